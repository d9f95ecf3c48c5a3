/*
 * Asks the server to send a verification code to a mail address and records the outcome in
 * MailVerify. buildRequestData sends params[0] as the address, with the session and SDK language,
 * under command 121, action 1. onResponse reads the status and, depending on it, stores the code
 * prefix and resend time or the lock flags. It then sets the expiry and reports the status.
 */
package com.pribevan.mars.net.marsagent.request.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMailBindRequest extends BaseRequest {
    public SendMailBindRequest(int requestId) {
        super(requestId);
        cmdId = 121;
        resultCmdId = 1211;
    }

    @Override
    public void onResponse() {
        try {
            int status = Integer.parseInt(responseJson.getString("status"));
            // This stays 0 unless status is 0, so every other status, including a lock, writes an
            // expiry of 0 below.
            int expiryTime = 0;
            if(status == 0) {
                expiryTime = Integer.parseInt(responseJson.getString("verifyCodeExpiryTime"));
                String prefix = responseJson.getString("prefix");
                MailVerify.Instance().SetVerifyPrefix(prefix);
                // The prefix is stored both on the instance and through the static cache setter.
                MailVerify.SetPrefixCache(prefix);
                MailVerify.Instance().SetVerifyCodeResendTime();
            }else if(status == 4){
                int dailyLock = Integer.parseInt(responseJson.getString("dailyLock"));
                int lockForever = Integer.parseInt(responseJson.getString("lockForever"));
                MailVerify.Instance().SetDailyLockStatus(dailyLock);
                MailVerify.Instance().SetAccountVerifyLockStatus(lockForever);
            }
            // All state for this response is written before SendRequestVerifyCodeResult dispatches
            // the status.
            MailVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);
            MailVerify.Instance().SendRequestVerifyCodeResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(SendMailBindRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestData() {
        String mail = params[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 1);
            jsonObject.put("mail", mail);
            jsonObject.put("language_code", UjTools.GetSDKLanguage());
        } catch (JSONException e) {
            UjLog.LogErr(SendMailBindRequest.class.getSimpleName(), e);
        }
        return packRequestData(jsonObject);
    }

    @Override
    public void onFailed(String s) {
    }

    @Override
    public void onFailedWithCode(String s, int i) {
    }
}
