/*
 * Starts a purchase of one design on the server and reports the outcome to EroLabsMgr.
 * buildRequestData takes the design id, token, server id, character id, character name and user id
 * from params[0] to params[5]. It sends them with the session under command 302, action 1.
 * onResponse reads the result code and count on status 0, then always calls
 * SendRequestPurchaseResult with the status and the remembered design id.
 */
package com.pribevan.mars.net.marsagent.request.erolabs;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.erolabs.EroLabsMgr;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EroLabsRequestPurchaseRequest extends BaseRequest {
    /**
     * This is "0" until buildRequestData copies params[0] into it, so the response can report
     * which design was requested.
     */
    private String designId = "0";
    public EroLabsRequestPurchaseRequest(int requestId) {
        super(requestId);
        cmdId = 302;
        resultCmdId = 303;
    }

    @Override
    public void onResponse() {
        try {
            int status = Integer.parseInt(responseJson.getString("status"));

            String erolabsResultCode = "";
            int count = 0;
            if(status == 0){
                erolabsResultCode = responseJson.getString("erolabsResultCode");
                count = Integer.parseInt(responseJson.getString("count"));
            }else{
                MarsAgentErrorHandler.handleError(responseJson);
            }

            EroLabsMgr.Instance().SendRequestPurchaseResult(
                    status,
                    erolabsResultCode,
                    designId,
                    count);
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsRequestPurchaseRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestData() {

        designId = params[0];
        String token = params[1];
        String serverId = params[2];
        String characterId = params[3];
        String characterName = params[4];
        String userId = params[5];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 1);
            jsonObject.put("designId", designId);
            jsonObject.put("token", token);
            jsonObject.put("serverId", serverId);
            jsonObject.put("characterId", characterId);
            jsonObject.put("characterName", characterName);
            jsonObject.put("userId", userId);
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsRequestPurchaseRequest.class.getSimpleName(), e);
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
