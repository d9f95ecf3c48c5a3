/*
 * Wires Twitter sign-in into the platform list and routes three reply codes to the host's static
 * Callback. The constructor maps each code to a public MsgProcess method by reflection.
 * DoMessageProcess invokes that method on the singleton, and the method forwards the data when
 * Callback is set or else logs an error. Setters write the local key or the SYS_ key, and getters
 * read through LocalOrSys.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.twitter.TwitterManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Twitter (X) sign-in (SNS id 6, dispatch id "6"): the sign-in runs through TwitterManager, whose
 * token reaches LoginMgr.RequestDispatcherSns. Keeps the account fields locally and in system
 * storage, like GooglePlatform.
 */
public class TwitterPlatform extends BasePlatform {
	/**
	 * The constructor reads these values once as map keys, so reassigning them afterwards does not
	 * change the routing.
	 */
	public static String TWITTER_PLATFORM_LOGIN_VERIFY_FAILED = "1";
	public static String TWITTER_PLATFORM_POST_TWEET_SUCCEEDED = "2";
	public static String TWITTER_PLATFORM_POST_TWEET_FAILED = "3";

	static private TwitterPlatform instance = null;

	static public TwitterPlatform Instance() {
		if(null == instance) {
			instance = new TwitterPlatform();
		}
		return instance;
	}

	private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

	public TwitterPlatform() {
		// Passes SNS id 6 to BasePlatform, the same id PlatformMgr registers this singleton under.
		super(6);

		// All three lookups share one try, so a failed lookup leaves it and the later codes
		// unmapped.
		try {
			messageHandlers.put(TWITTER_PLATFORM_LOGIN_VERIFY_FAILED, this.getClass().getMethod("MsgProcessLoginVerifyFailed", String[].class));
			messageHandlers.put(TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, this.getClass().getMethod("MsgProcessPostTweetSucceeded", String[].class));
			messageHandlers.put(TWITTER_PLATFORM_POST_TWEET_FAILED, this.getClass().getMethod("MsgProcessPostTweetFailed", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void DoMessageProcess(String code, String[] messages) {
		try {
			// An unmapped code throws NullPointerException here, which is caught and printed, so
			// the message is lost. Invoking on Instance() means the singleton handles it even when
			// the call comes through another instance.
			messageHandlers.get(code).invoke(Instance(), new Object[] { messages });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface MessageProcess {
		/** {"RAT" + errorCode} */
		void doEventLoginVerifyFailed(String[] data);
		/** null */
		void doEventPostTweetSucceeded(String[] data);
		/** {errorCode} */
		void doEventPostTweetFailed(String[] data);
	}

	/**
	 * While this is null, every result is logged and dropped.
	 */
	static public MessageProcess Callback = null;

	public void MsgProcessLoginVerifyFailed(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doEventLoginVerifyFailed");
		}
		else {
			Callback.doEventLoginVerifyFailed(data);
		}
	}

	public void MsgProcessPostTweetSucceeded(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doEventPostTweetSucceeded");
		}
		else {
			Callback.doEventPostTweetSucceeded(data);
		}
	}

	public void MsgProcessPostTweetFailed(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doEventPostTweetFailed");
		}
		else {
			Callback.doEventPostTweetFailed(data);
		}
	}

	/**
	 * Starts the PIN sign-in; TwitterManager must be configured first.
	 */
	@Override
	protected boolean DoLogin(Object[] args) {
		TwitterManager.getInstance().login();
		// Returns true without any check once the request is handed to TwitterManager.
		return true;
	}

	public static void SetTwitterAccountUID(String uid) {
		// Writes only the local key. While MarsDefine.USE_SYSTEM_DATA is on and SYS_Twitter_Uid is
		// non-empty, GetTwitterAccountUID keeps returning the system value instead.
		LocalStorage.getInstance().putString("Twitter_Uid", uid);
	}
	public static String GetTwitterAccountUID() {
		return LocalOrSys("Twitter_Uid");
	}

	public static void SetTwitterAccountDisplayName(String displayName) {
		LocalStorage.getInstance().putString("Twitter_Display_Name", displayName);
	}
	public static String GetTwitterAccountDisplayName() {
		return LocalOrSys("Twitter_Display_Name");
	}

	public static void SetTwitterAccountPhotoURL(String photoUrl) {
		LocalStorage.getInstance().putString("Twitter_Photo_Url", photoUrl);
	}
	public static String GetTwitterAccountPhotoURL() {
		return LocalOrSys("Twitter_Photo_Url");
	}

	/**
	 * These keys must stay "SYS_" plus the local key, because LocalOrSys builds the system key by
	 * that prefix.
	 */
	public static void SetSysTwitterAccountUID(String uid) {
		SystemSettings.getInstance().setValue("SYS_Twitter_Uid", uid);
	}

	public static void SetSysTwitterAccountDisplayName(String displayName) {
		SystemSettings.getInstance().setValue("SYS_Twitter_Display_Name", displayName);
	}

	public static void SetSysTwitterAccountPhotoURL(String photoUrl) {
		SystemSettings.getInstance().setValue("SYS_Twitter_Photo_Url", photoUrl);
	}

	// The system value, when enabled and non-empty, overrides the local one.
	private static String LocalOrSys(String key) {
		String sys = SystemSettings.getInstance().getValue("SYS_" + key);
		// Example with USE_SYSTEM_DATA on: SYS_Twitter_Uid "abc" and Twitter_Uid "xyz" give "abc",
		// and an empty system value gives "xyz". With the flag off, the local value is returned
		// even when the system one is set.
		if(MarsDefine.USE_SYSTEM_DATA && !sys.equals(""))
			return sys;
		// A local key that was never written yields "".
		return LocalStorage.getInstance().getString(key, "");
	}
}
