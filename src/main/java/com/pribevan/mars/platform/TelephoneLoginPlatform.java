/*
 * Connects a phone-number login flow between the TelephoneLogin singleton and a listener that the
 * host supplies. StartTelephoneLogin, RequestSendMessage and VerifyMessage pass TelephoneLogin's
 * return code through handleErrorCode. Results that arrive as string ids go through
 * DoMessageProcess, which calls a reflected MsgProcess* handler on the shared instance. Both paths
 * report by calling the static Callback, which has to be set before either runs, and the getters
 * and setters forward directly to TelephoneLogin.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.TelephoneLogin.TelephoneLogin;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/* Dispatches telephone login messages by id to the MsgProcess* handlers, which forward them to Callback. */
public class TelephoneLoginPlatform {
	public interface MessageProcess {
		void doTLEventTelephoneNumberFormatIncorrect();
		void doTLEventVerifyCodeTimeout();
		void doTLEventAccountIsLocked();
		void doTLEventAccountIsReset();
		void doTLEventCheckIsRobot();
		void doTLEventDailyMessageLimit();
		void doTLEventSendMessageFailed(String[] args); /* ErrorCode */
		void doTLEventVerifyMessageFailed();
		void doTLEventVerifyCodeReady();
		void doTLEventVerifyRobotCodeNotMatch();
	}
	/**
	 * Maps each id to its handler; the constructor fills it once with the three public MsgProcess*
	 * methods.
	 */
	private Map<String, Method> methods = Collections.synchronizedMap(new HashMap<String, Method>());
	public static String TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT = "1";
	public static String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT = "2";
	public static String TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT = "3";

	public static TelephoneLoginPlatform Instance() {
		if (instance == null) {
			instance = new TelephoneLoginPlatform();
		}
		return instance;
	}

	public static MessageProcess Callback;

	/**
	 * Ignores the message content. None of these handlers checks Callback, so a null Callback
	 * throws NullPointerException, which DoMessageProcess catches and prints.
	 */
	public void MsgProcessCheckIsRobot(String[] message) {
		Callback.doTLEventCheckIsRobot();
	}

	public void MsgProcessSendMessageResult(String[] message) {
		 // message[0] must hold an integer code; a non-numeric or missing first element throws,
		 // and DoMessageProcess prints the exception. For example, {"8"} calls
		 // doTLEventAccountIsLocked, while {"5"} falls to the default branch and passes the whole
		 // array to doTLEventSendMessageFailed.
		 int ErrorCode = Integer.parseInt(message[0]);
		 switch (ErrorCode) {
			 case 0:
					 Callback.doTLEventVerifyCodeReady();
					 break;
			 case 4:
				     Callback.doTLEventDailyMessageLimit();
					 break;
			 case 8:
				     Callback.doTLEventAccountIsLocked();
					 break;
			 case 9:
				     Callback.doTLEventAccountIsReset();
					 break;
			 default: 
				     Callback.doTLEventSendMessageFailed(message);
					 break;
		 }
	}

	public void MsgProcessVerifyMessageResult(String[] message) {
		int ErrorCode = Integer.parseInt(message[0]);
		 // Only code 0 produces a callback, doTLEventVerifyMessageFailed; any other code returns
		 // without one.
		 switch (ErrorCode) {
			 case 0:
				     Callback.doTLEventVerifyMessageFailed();
					 break;
		 }
	}

	public String GetIAmNotARobot() {
		return TelephoneLogin.Instance().GetIAmNotARobot();
	}

	public int GetMessageCount() {
		return TelephoneLogin.Instance().GetMessageCount();
	}

	public long GetVerifyCodeExpiry() {
		return TelephoneLogin.Instance().GetVerifyCodeExpiry();
	}

	public String GetVerifyCodeExpiryCountDownString() {
		return TelephoneLogin.Instance().GetVerifyCodeExpiryCountDownString();
	}

	public int GetVerifyMessageFailedCount() {
		return TelephoneLogin.Instance().GetVerifyMessageFailedCount();
	}

	public void SetIAmNotARobot(String checkNumber) {
		TelephoneLogin.Instance().SetIAmNotARobot(checkNumber);
	}

	public void SetMessageCount(int CountDownToZero) {
		TelephoneLogin.Instance().SetMessageCount(CountDownToZero);
	}

	public void SetVerifyCodeExpiry(long serverTime) {
		TelephoneLogin.Instance().SetVerifyCodeExpiry(serverTime);
	}

	public void SetVerifyMessageFailedCount(int CountDownToZero) {
		TelephoneLogin.Instance().SetVerifyMessageFailedCount(CountDownToZero);
	}

	public void StartTelephoneLogin() {
		handleErrorCode(TelephoneLogin.Instance().StartTelephoneLogin());
	}

	/**
	 * Only the four listed TelephoneLogin codes produce a callback; any other return value passes
	 * without one.
	 */
	private void handleErrorCode(int ErrorCode) {
		 switch (ErrorCode) {
			 case TelephoneLogin.ROBOT_CODE_NOT_MATCH:
				     Callback.doTLEventVerifyRobotCodeNotMatch();
					 break;
			 case TelephoneLogin.FORMAT_INCORRECT:
			         Callback.doTLEventTelephoneNumberFormatIncorrect();
					 break;
			 case TelephoneLogin.CODE_TIMEOUT:
				     Callback.doTLEventVerifyCodeTimeout();
					 break;
			 case TelephoneLogin.DAILY_LIMIT:
				     Callback.doTLEventDailyMessageLimit();
					 break;
		 }
	}

	public void RequestSendMessage(String timeEndString, String phoneNumber) {
		// Normalizes the number through TelephoneVerify before it reaches TelephoneLogin.
		phoneNumber = TelephoneVerify.Instance().TelephoneNumberFixedFormat(phoneNumber);
		handleErrorCode(TelephoneLogin.Instance().RequestSendMessage(timeEndString, phoneNumber));
	}

	public void VerifyMessage(String verifyCode) {
		handleErrorCode(TelephoneLogin.Instance().VerifyMessage(verifyCode));
	}
	
	private static TelephoneLoginPlatform instance = null;

	/**
	 * The three lookups share one try block, so if one name fails to resolve, the later puts are
	 * skipped.
	 */
	public TelephoneLoginPlatform() {
		try {
			methods.put(TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT, this.getClass().getMethod("MsgProcessCheckIsRobot", new Class[] {String[].class}));
			methods.put(TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, this.getClass().getMethod("MsgProcessSendMessageResult", new Class[] {String[].class}));
			methods.put(TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, this.getClass().getMethod("MsgProcessVerifyMessageResult", new Class[] {String[].class}));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void DoMessageProcess(String msgID, String[] message) {
		try {
			// An unknown id gets null from the map, and the resulting NullPointerException is
			// caught and printed; the handler always runs on Instance(), not on this object.
			methods.get(msgID).invoke(TelephoneLoginPlatform.Instance(), new Object[] { message });
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
