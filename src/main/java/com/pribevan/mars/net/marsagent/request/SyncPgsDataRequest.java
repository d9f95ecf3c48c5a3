/*
 * Sends a PGS token with a session supplied by the caller, and on success reports result "0" to
 * the platform. Failure and error send no message, so callers hear back only on success.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncPgsDataRequest extends NetRequest {

    public SyncPgsDataRequest(int requestId) {
        super(requestId);
        this.cmd = 125 ;
        this.replyCmd = 1251 ;
    }



    @Override
    public void onSuccess() {
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT ,new String[] { "0" });
    }

    @Override
    public void onFailure(String status) {

    }

    @Override
    public String getTransmitData() {
        // The session comes from args[0] rather than from LoginMgr, so the caller chooses the
        // session; args[1] carries the token.
        String session = this.args[0];
        String pgsToken = this.args[1];
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", this.cmd);
            json.put("session", session);
            json.put("PGSToken", pgsToken);
        } catch (JSONException e) {
            UjLog.LogErr(SyncPgsDataRequest.class.getSimpleName(), e);
        }
        return encode(json);
    }

    @Override
    public void onError(String result, int code) {

    }
}
