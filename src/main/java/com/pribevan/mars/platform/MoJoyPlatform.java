package com.pribevan.mars.platform;

import com.pribevan.mars.mail.MoJoyMailVerify;

/**
 * The MoJoy mail screen's face of MoJoyMailVerify.
 */
public class MoJoyPlatform {
	/** When the code last asked about expires (epoch seconds); 0 when there is none. */
	public static long _tmpTime = 0;

	static private MoJoyPlatform instance = null;

	static public MoJoyPlatform Instance() {
		if(null == instance) {
			instance = new MoJoyPlatform();
		}
		return instance;
	}

	public boolean GetLockStatus() {
		return MoJoyMailVerify.Instance().GetLockStatus();
	}

	public long GetVerifyCodeExpiryTime() {
		_tmpTime = MoJoyMailVerify.Instance().GetVerifyCodeExpiryTime();
		return _tmpTime;
	}

	public void RequestSendVerifyCode(String mail) {
		MoJoyMailVerify.Instance().RequestSendVerifyCode(mail);
	}
}
