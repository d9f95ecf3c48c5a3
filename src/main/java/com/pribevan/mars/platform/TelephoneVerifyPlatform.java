/*
 * Passes the phone screen's two questions, the lock status and the remaining bind-code count,
 * straight to the TelephoneVerify singleton, and holds no state of its own.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;

/**
 * The phone screen's face of TelephoneVerify.
 */
public class TelephoneVerifyPlatform {
	static private TelephoneVerifyPlatform instance = null;

	static public TelephoneVerifyPlatform Instance() {
		if(null == instance) {
			instance = new TelephoneVerifyPlatform();
		}
		return instance;
	}

	public boolean GetLockStatus() {
		return TelephoneVerify.Instance().GetLockStatus();
	}

	public int GetBindCodeRemainingCount() {
		return TelephoneVerify.Instance().GetBindCodeRemainingCount();
	}
}
