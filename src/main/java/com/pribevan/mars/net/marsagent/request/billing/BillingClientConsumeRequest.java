/*
 * Reports a purchase to the server for consumption and passes the server's verdict to
 * GoogleBillingManager.onPurchaseVerified. buildBody packs six params into a cmd 113 body with
 * action 22, the same command BillingClientVerifyRequest sends with action 21. parseResponse
 * forwards the status with order and product details, and on status 0 it also logs an
 * initiated-checkout event to Facebook. Service, network, HTTP and JSON failures go through
 * onRequestError, each with its own code, so the manager also gets a callback on those paths.
 */
package com.pribevan.mars.net.marsagent.request.billing;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.facebook.FacebookInterface;
import com.pribevan.mars.googlebilling.GoogleBillingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClientConsumeRequest extends BaseRequest
{
    public BillingClientConsumeRequest(int requestId)
    {
        super(requestId);
        cmdCode = 113;
        responseCode = 1131;
    }

    @Override
    public String buildBody()
    {
        // params must hold six entries, and their values land under different keys: params[0] goes
        // to originalJson, params[1] to order and params[2] to c_status.
        String purchaseToken = params[0];
        String productId = params[1];
        String packageName = params[2];
        String serverId = params[3];
        String characterId = params[4];
        String signature = params[5];

        JSONObject rst = new JSONObject();
        try {
            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 22);
            rst.put("originalJson", purchaseToken);
            rst.put("order", productId);
            rst.put("c_status", packageName);
            rst.put("pay_source", 1);
            rst.put("serverId", serverId);
            rst.put("characterId", characterId);
            rst.put("signature", signature);
        }
        catch (JSONException ex) {
            UjLog.LogErr(BillingClientConsumeRequest.class.getSimpleName(), ex);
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
            // These two come from the top level of the reply for any status, so a failed reply can
            // still pass them to the manager.
            String purchaseToken = response.optString("purchaseToken", "");
            String productId = response.optString("payOrderId", "");
            String ujOrderId = "";
            String designId = "";
            int orderListCount = 0;

            if (status == 0) {
                // A status 0 reply must include partyTrack with a productId and a top-level
                // orderListCount. If either is missing, the getter throws, and the manager
                // receives 41005 with empty fields instead.
                JSONObject track = response.getJSONObject("partyTrack");
                designId =  track.getString("productId");
                orderListCount = response.getInt("orderListCount");
                ujOrderId =  track.optString("ujOrderId", "");

                Bundle bundle = new Bundle();
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, designId);
                bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
                bundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
                // The event always records one item and a fixed TWD currency, with partyTrack's
                // productId as the content id.
                bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TWD");
                FacebookInterface.Instance().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, bundle);
            }

            GoogleBillingManager.getInstance().onPurchaseVerified(status, ujOrderId, designId, productId, purchaseToken, orderListCount);
        }
        catch (JSONException ex) {
            onRequestError(41005);
            UjLog.LogErr(BillingClientConsumeRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
        GoogleBillingManager.getInstance().onPurchaseVerified(error, "", "", "", "", 0);
    }
}
