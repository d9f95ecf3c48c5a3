/*
 * Fetches the mail verification status for the logged-in session with command 122. The whole
 * response JSON goes to MailVerify.UpdateStatusData without this class reading any field.
 */
package com.pribevan.mars.net.marsagent.request.mail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.mail.MailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMailVerifyStatusRequest extends BaseRequest {

    public RequestMailVerifyStatusRequest(int requestId) {
        super(requestId);
        cmdId = 122;
        resultCmdId = 1221;
    }

    @Override
    public void onResponse() {
        // No status check or parsing happens here. Interpreting responseJson, including any error
        // status, is left entirely to UpdateStatusData.
        MailVerify.Instance().UpdateStatusData(responseJson);
    }

    @Override
    public String buildRequestData() {
        // The body carries only the command and the session.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(RequestMailVerifyStatusRequest.class.getSimpleName(), e);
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
