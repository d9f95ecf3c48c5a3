/*
 * Fetches a session key for DSSManager using the current login session. A reply is used only when
 * its status is 0; its sessionKey is then passed to DSSManager.SetSessionKey. Any other status,
 * failure or error changes nothing. JSON errors are only logged.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadSessionKeyRequest extends NetRequest {
    public UploadSessionKeyRequest(int requestId) {
        super(requestId);
        this.cmd = 94;
        this.replyCmd = 95;
    }

    @Override
    public void onSuccess() {
        try {
            int status = Integer.parseInt(this.reply.getString("status"));
            // A nonzero status returns before sessionKey is read, so SetSessionKey is not called.
            if (status != 0) {
                return;
            }
            String sessionKey = this.reply.getString("sessionKey");
            DSSManager.Instance().SetSessionKey(sessionKey);
        } catch (JSONException e) {
            UjLog.LogErr(UploadSessionKeyRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onFailure(String status) {

    }

    @Override
    public String getTransmitData() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", this.cmd);
            json.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(UploadSessionKeyRequest.class.getSimpleName(), e);
        }
        return encode(json);
    }

    @Override
    public void onError(String result, int code) {

    }
}
