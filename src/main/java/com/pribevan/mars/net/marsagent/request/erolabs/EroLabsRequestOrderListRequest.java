/*
 * Asks the server how many orders exist for one character and passes the count to EroLabsMgr.
 * buildRequestData reads the server id, character id and character name from params[0] to
 * params[2]. It sends them with the session under command 302, action 2. onResponse hands any
 * non-zero status to MarsAgentErrorHandler and returns; on status 0 it parses count and calls
 * SendOrderListResult.
 */
package com.pribevan.mars.net.marsagent.request.erolabs;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.erolabs.EroLabsMgr;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EroLabsRequestOrderListRequest extends BaseRequest {
    public EroLabsRequestOrderListRequest(int requestId) {
        super(requestId);
        cmdId = 302;
        resultCmdId = 303;
    }

    @Override
    public void onResponse() {
        try {
            int status = Integer.parseInt(responseJson.getString("status"));

            if(status != 0){
                MarsAgentErrorHandler.handleError(responseJson);
                return;
            }
            // count is read only on status 0. If it is missing, the JSONException is logged and no
            // result is sent.
            int count = Integer.parseInt(responseJson.getString("count"));
            EroLabsMgr.Instance().SendOrderListResult(count);
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsRequestOrderListRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestData() {
        // The three values are sent through as strings, with no checks.
        String serverId = params[0];
        String characterId = params[1];
        String characterName = params[2];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 2);
            jsonObject.put("serverId", serverId);
            jsonObject.put("characterId", characterId);
            jsonObject.put("characterName", characterName);
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsRequestOrderListRequest.class.getSimpleName(), e);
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
