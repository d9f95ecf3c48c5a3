/*
 * Sends a purchase for server verification and passes the result to
 * GoogleBillingManager.onOrderResult. buildBody builds a cmd 113 body with action 21 from five
 * params. parseResponse reads the status and platform code, and reads the product, order and token
 * fields only on status 0. Service, network and HTTP errors and a reply missing a required field
 * reach onOrderResult through onRequestError, with empty strings and platform code -1.
 */
package com.pribevan.mars.net.marsagent.request.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.GoogleBillingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClientVerifyRequest extends BaseRequest
{
    public BillingClientVerifyRequest(int requestId)
    {
        super(requestId);
        cmdCode = 113;
        responseCode = 1131;
    }

    @Override
    public String buildBody()
    {
        // The keys do not follow the param names: params[0] is sent as signature, params[1] as
        // originalJson and params[2] as order.
        String purchaseToken = params[0];
        String order = params[1];
        String productId = params[2];
        String serverId = params[3];
        String characterId = params[4];

        JSONObject rst = new JSONObject();
        try {
            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 21);
            rst.put("signature", purchaseToken);
            rst.put("originalJson", order);
            rst.put("order", productId);
            rst.put("pay_source", 1);
            rst.put("serverId", serverId);
            rst.put("characterId", characterId);
        }
        catch (JSONException ex) {
            UjLog.LogErr(BillingClientVerifyRequest.class.getSimpleName(), ex);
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
            // A reply without ujPlatformCode parses the default "-1", which matches the -1 that
            // onRequestError passes.
            int ujPlatformCode = Integer.parseInt(response.optString("ujPlatformCode", "-1"));
            String productId = "";
            String ujOrderId = "";
            String payOrderId = "";

            // On a non-zero status the three strings stay empty, and the status itself is handed
            // on as the result code.
            if (status == 0) {
                productId =  response.getString("productId");
                ujOrderId =  response.getString("ujOrderId");
                payOrderId =  response.optString("purchaseToken", "");
            }

            GoogleBillingManager.getInstance().onOrderResult(status, ujOrderId, productId, payOrderId, ujPlatformCode);
        }
        catch (JSONException ex) {
            onRequestError(41005);
            UjLog.LogErr(BillingClientVerifyRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
        GoogleBillingManager.getInstance().onOrderResult(error, "", "", "", -1);
    }
}
