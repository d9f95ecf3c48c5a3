package com.pribevan.mars.platform;

import com.pribevan.mars.mail.MailVerify;

/**
 * The mail screen's face of MailVerify.
 */
public class MailVerifyPlatform {
	/** When the code last asked about expires (epoch seconds); 0 when there is none. */
	public static long _tmpTime = 0;

	static private MailVerifyPlatform instance = null;

	static public MailVerifyPlatform Instance() {
		if(null == instance) {
			instance = new MailVerifyPlatform();
		}
		return instance;
	}

	public boolean GetLockStatus() {
		return MailVerify.Instance().GetLockStatus();
	}

	public long GetVerifyCodeExpiryTime() {
		_tmpTime = MailVerify.Instance().GetVerifyCodeExpiryTime();
		return _tmpTime;
	}

	public void RequestSendVerifyCode(String mail) {
		MailVerify.Instance().RequestSendVerifyCode(mail);
	}
}
