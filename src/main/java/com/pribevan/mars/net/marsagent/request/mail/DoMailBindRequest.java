/*
 * Sends a mail verification code to the server and passes the returned status to MailVerify.
 * buildRequestData packs the code from params[0] with the login session under command 121, action
 * 2. onResponse parses the status string into an int and forwards it through
 * SendRequestBindResult.
 */
package com.pribevan.mars.net.marsagent.request.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class DoMailBindRequest extends BaseRequest {
    public DoMailBindRequest(int requestId) {
        super(requestId);
        cmdId = 121;
        resultCmdId = 1211;
    }

    @Override
    public void onResponse() {
        try {
            // The status arrives as a string. If the field is missing, a JSONException is logged
            // and nothing is forwarded to MailVerify.
            int status = Integer.parseInt(responseJson.getString("status"));
            MailVerify.Instance().SendRequestBindResult(status);
        } catch (JSONException e) {
            UjLog.LogErr(DoMailBindRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestData() {
        String verifyCode = params[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 2 marks this as code submission. The address request uses the same command
            // 121 with action 1 and the same result command.
            jsonObject.put("action", 2);
            jsonObject.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(DoMailBindRequest.class.getSimpleName(), e);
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
