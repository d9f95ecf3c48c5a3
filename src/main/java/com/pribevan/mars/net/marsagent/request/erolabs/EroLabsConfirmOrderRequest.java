/*
 * Completes a purchase on the server and notifies EroLabsMgr. buildRequestData reads the token,
 * server id, character id and character name from params[0] to params[3]. It sends them with the
 * session under command 302, action 4. onResponse passes any non-zero status to
 * MarsAgentErrorHandler and calls the argument-less SendFinishPurchaseResult only on status 0.
 */
package com.pribevan.mars.net.marsagent.request.erolabs;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.erolabs.EroLabsMgr;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EroLabsConfirmOrderRequest extends BaseRequest {
    public EroLabsConfirmOrderRequest(int requestId) {
        super(requestId);
        // Command 302 is shared by the order list, purchase, ecoin update and finish purchase
        // requests. The action field tells them apart, and all of them expect result 303.
        cmdId = 302;
        resultCmdId = 303;
    }

    @Override
    public void onResponse() {
        try {
            int status = Integer.parseInt(responseJson.getString("status"));

            // Returning here means EroLabsMgr is told nothing on failure, beyond whatever the
            // error handler does.
            if(status != 0){
                MarsAgentErrorHandler.handleError(responseJson);
                return;
            }

            EroLabsMgr.Instance().SendFinishPurchaseResult();
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsConfirmOrderRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestData() {
        String token = params[0];
        String serverId = params[1];
        String characterId = params[2];
        String characterName = params[3];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 4);
            jsonObject.put("token", token);
            jsonObject.put("serverId", serverId);
            jsonObject.put("characterId", characterId);
            jsonObject.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsConfirmOrderRequest.class.getSimpleName(), e);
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
