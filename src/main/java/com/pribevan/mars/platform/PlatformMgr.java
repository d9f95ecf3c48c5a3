package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.googlebilling.GoogleBillingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in platforms by SNS id: 1 and 16 Facebook, 3 Google, 6 Twitter, 18 telephone, 19
 * mobile mail. Ids without a platform here (22 DMM, 23 Apple, ...) are not registered.
 */
public class PlatformMgr {
	private static PlatformMgr instance = null;

	private Map<Integer, BasePlatform> platforms = new HashMap<Integer, BasePlatform>();

	public static PlatformMgr Instance() {
		if (instance == null) {
			instance = new PlatformMgr();
			instance.RegisterPlatforms();
		}
		return instance;
	}

	private void RegisterPlatforms() {
		Register(1, FacebookPlatform.Instance());
		Register(16, FacebookPlatform.Instance());
		Register(3, GooglePlatform.Instance());
		Register(6, TwitterPlatform.Instance());
		Register(18, new BasePlatform(18) {
			@Override
			protected boolean DoLogin(Object[] args) {
				TelephoneLoginPlatform.Instance().StartTelephoneLogin();
				return true;
			}
		});
		Register(19, MobileMailPlatform.Instance());
	}

	public void Register(int platformId, BasePlatform platform) {
		platform.Initialize(null);
		platforms.put(platformId, platform);
	}

	public boolean isRegister(int platformId) {
		return platforms.containsKey(platformId);
	}

	public BasePlatform GetPlatform(int platformId) {
		return platforms.get(platformId);
	}

	/**
	 * Hands a created order to the store that asked for it (billing platform 1 is Google Play).
	 * googleInfo is {productId, ObfuscatedProfileId, ObfuscatedAccountId}, or empty on an error.
	 */
	public void OnCreateUjOrder(int platformCode, int status, String ujOrderId, String[] googleInfo) {
		if (platformCode != 1) {
			UjLog.LogWarn("OnCreateUjOrder: no store for platform " + platformCode + ", status " + status);
			return;
		}
		String productId = googleInfo.length > 0 ? googleInfo[0] : "";
		String profileId = googleInfo.length > 1 ? googleInfo[1] : "";
		String accountId = googleInfo.length > 2 ? googleInfo[2] : "";
		GoogleBillingManager.getInstance().onCreateOrderResult(status, ujOrderId, "", productId, profileId, accountId);
	}
}
