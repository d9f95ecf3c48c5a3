/*
 * Asks the server to send a telephone verification message (action 2) with the session, code,
 * number and SDK language. onReply turns the reply status into TelephoneLoginPlatform updates or a
 * toast. Every parsed reply, whatever its status, is then forwarded to MarsMain as a send-message
 * result carrying the status and platform code.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TlVerifySendMessageRequest extends BaseRequest
{
	public TlVerifySendMessageRequest(int requestID) {
		super(requestID);

		requestCmd	= 109;
		replyCmd	= 110;
	}

	@Override
	public String buildRequest() {
		// requestArgs needs three entries, in this order: session, verify code, telephone number.
		String _session 		= requestArgs[0];
		String _verifyCode 		= requestArgs[1];
		String _telephoneNumber = requestArgs[2];

		JSONObject json = new JSONObject();

		try
		{
			json.put("cmd", requestCmd);
			json.put("session", _session);
			json.put("action", 2);
			json.put("verifyCode", _verifyCode);
			json.put("telephoneNumber", _telephoneNumber);
			json.put("language_code", UjTools.GetSDKLanguage());

		} catch (JSONException e) {
			UjLog.LogErr(TlVerifySendMessageRequest.class.getSimpleName(), e);
		}
		return packRequest(json);
	}

	@Override
	public void onReply() {
		handleVerifyReply();
	}

	@Override
	public void onResponse(String sResData) {

	}

	@Override
	public void onError(String sMsg, int iMsgCode) {

	}

	public void handleVerifyReply()
	{
		try
		{
			// Starts empty so the forwarded result and the toast suffix still have a value when
			// the reply has no "platformCode".
			String _platformCode = "";

			if(replyData.has("platformCode"))
				_platformCode = replyData.getString("platformCode");

			int status = Integer.parseInt(replyData.getString("status"));

			switch (status) {
			case 0://success

				long expiry 	= Long.parseLong(replyData.getString("expiry"));
				int messageCount= Integer.parseInt(replyData.getString("messageCount"));
				// The reply gives expiry as an offset in seconds, turned into an absolute time:
				// expiry 300 at system second 1000 stores 1300.
				expiry+= UjTools.GetSystemSeconds();

				TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(expiry);
				TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
				// A successful send resets the failed-verify counter.
				TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0);

				break;

			case 4:
				// Status 4 stores a fixed message count of 20 instead of reading one from the
				// reply.
				TelephoneLoginPlatform.Instance().SetMessageCount(20);
				break;

			case 5:
				String fCodeMsg = "";
				// A platform code such as "E1" is appended to the toast as "(E1)".
				if(!_platformCode.isEmpty())
					fCodeMsg = "(" + _platformCode + ")";

				UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt") + fCodeMsg);
				break;

			case 8://account is lock
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
				break;

			case 9:
				UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
				break;

			default:
				break;
			}

			// Runs after every status, including ones no case handles; the status is sent as its
			// decimal string.
			MarsMain.Instance().SendMessage(
					"11",
					TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT,
					new String[]{status + "", _platformCode});
		}
		catch (JSONException e) {
			UjLog.LogErr(TlVerifySendMessageRequest.class.getSimpleName(), e);
		}
	}
}
