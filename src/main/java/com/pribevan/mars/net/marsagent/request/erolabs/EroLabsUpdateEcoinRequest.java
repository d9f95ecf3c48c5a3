/*
 * Refreshes the ecoin balance through the server and can continue into a purchase.
 * buildRequestData reads the token and a mode from params. In "Update_And_Purchase" mode it also
 * keeps the product code and count, but only the token and session are sent, under command 302,
 * action 3. onResponse uses the saved mode to choose between SendUpdateEcoinAndPurchaseResult,
 * which carries the product back, and SendUpdateEcoinResult. buildRequestData must therefore have
 * run on the same instance first.
 */
package com.pribevan.mars.net.marsagent.request.erolabs;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.erolabs.EroLabsMgr;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EroLabsUpdateEcoinRequest extends BaseRequest {
    /**
     * These fields are set in buildRequestData and read in onResponse. They carry the request's
     * arguments across to the response handling.
     */
    private String purchaseMode;
    private String productCode;
    private int productCount;

    public EroLabsUpdateEcoinRequest(int requestId) {
        super(requestId);
        cmdId = 302;
        resultCmdId = 303;
    }

    @Override
    public void onResponse() {
        try {
            int status = Integer.parseInt(responseJson.getString("status"));

            int ecoin = 0;
            String erolabsResultCode = "";
            // Status 0 carries the new balance and 67045 carries a result code. 67044 passes
            // through with ecoin 0 and an empty code. Every other status goes to
            // MarsAgentErrorHandler and nothing is dispatched.
            if(status == 0){
                ecoin = Integer.parseInt(responseJson.getString("ecoin"));
            }else if(status == MarsNetworkAgent.STATUS_THIRD_WEB_API_ERROR_RESPONSE){
                erolabsResultCode = responseJson.getString("erolabsResultCode");
            }else if(status != MarsNetworkAgent.STATUS_THIRD_WEB_API_NO_RESPONSE){
                MarsAgentErrorHandler.handleError(responseJson);
                return;
            }

            // 是否要繼續購買？
            if(purchaseMode.equals("Update_And_Purchase")){
                // 是否要繼續購買？
                EroLabsMgr.Instance().SendUpdateEcoinAndPurchaseResult(
                        status,
                        erolabsResultCode,
                        ecoin,
                        productCode,
                        productCount
                );
            }else{
                EroLabsMgr.Instance().SendUpdateEcoinResult(
                        status,
                        erolabsResultCode,
                        ecoin);
            }
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsUpdateEcoinRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public String buildRequestData() {
        String token = params[0];
        purchaseMode = params[1];

        if(purchaseMode.equals("Update_And_Purchase")){
            // 是否要繼續購買？
            productCode = params[2];
            // Only this mode reads params[2] and params[3]. In any other mode the product code
            // stays null and the count stays 0.
            productCount = Integer.parseInt(params[3]);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("action", 3);
            jsonObject.put("token", token);
        } catch (JSONException e) {
            UjLog.LogErr(EroLabsUpdateEcoinRequest.class.getSimpleName(), e);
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
