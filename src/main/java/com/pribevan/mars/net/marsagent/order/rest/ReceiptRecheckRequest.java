/*
 * Asks the server to recheck a purchase and reports the result to GoogleBillingManager through
 * onRecheckResult. A parsed reply passes the server status. Service, network, HTTP and JSON
 * failures each pass a fixed error code with empty strings.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.GoogleBillingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptRecheckRequest extends BaseRequest
{
    public ReceiptRecheckRequest(int requestId)
    {
        super(requestId);
        cmdCode = 113;
        responseCode = 1131;
    }

    @Override
    public String buildBody()
    {
        // Five positional params are required. These reads sit outside the try, so a shorter array
        // is not caught here.
        String purchaseToken = params[0];
        String order = params[1];
        String productId = params[2];
        String serverId = params[3];
        String characterId = params[4];

        JSONObject rst = new JSONObject();
        try {
            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 27);
            rst.put("signature", purchaseToken);
            rst.put("originalJson", order);
            rst.put("order", productId);
            rst.put("pay_source", 1);
            rst.put("serverId", serverId);
            rst.put("characterId", characterId);
        }
        catch (JSONException ex) {
            UjLog.LogErr(ReceiptRecheckRequest.class.getSimpleName(), ex);
        }

        return this.toRequestString(rst);
    }

    @Override
    public void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = "+ cmdName);
        onRequestError(41008);
    }

    @Override
    public void onNetError(String error) {
        onRequestError(41006);
    }

    @Override
    public void onHttpError(String error, int code) {
        onRequestError(41007);
    }

    @Override
    public void parseResponse() {
        try {
            int status = Integer.parseInt(response.getString("status"));
            // Only status is required. The other fields default to empty strings, so a reply
            // carrying just a status still reports it.
            String productId = response.optString("productId", "");
            String ujOrderId = response.optString("ujOrderId", "");
            // payOrderId is taken from the purchaseToken field.
            String payOrderId = response.optString("purchaseToken", "");

            GoogleBillingManager.getInstance().onRecheckResult(status, ujOrderId, productId, payOrderId);
        }
        catch (JSONException ex) {
            // Reached when status is missing. The fixed code is reported before logging, so the
            // manager still gets a result.
            onRequestError(41005);
            UjLog.LogErr(ReceiptRecheckRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
        GoogleBillingManager.getInstance().onRecheckResult(error, "", "", "");
    }
}
