/*
 * Asks the server to create a purchase order for one item and reports the outcome to
 * GoogleBillingManager through onCreateOrderResult. A parsed reply passes the server status.
 * Service, network and HTTP failures each pass their own fixed code as the status, with empty
 * strings for every id. The itemId read in buildBody is kept in a field because parseResponse
 * needs it for the lost-gold message.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.GoogleBillingManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends BaseRequest
{
    /**
     * Set from params[0] in buildBody, and stays "0" until then.
     */
    private String itemId = "0";

    public CreateOrderRequest(int requestId)
    {
        super(requestId);
        cmdCode = 113;
        responseCode = 1131;
    }

    @Override
    public String buildBody()
    {
        JSONObject rst = new JSONObject();
        try {
            // All params are read before any put. With only three entries, the read of params[3]
            // throws after itemId is already set, the catch prints it, and an empty JSON object is
            // still sent.
            itemId = params[0];
            String serverId = params[1];
            String characterId = params[2];
            String characterName = params[3];
            String extraInformation = params[4];
            // The sixth param is optional and falls back to an empty string.
            String country = getParam(5, "");

            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 20);
            // itemId is sent as a number, so it must hold a decimal integer string.
            rst.put("itemId", Integer.valueOf(itemId));
            rst.put("serverID", serverId);
            rst.put("characterID", characterId);
            rst.put("characterName", characterName);
            rst.put("extraInformation", extraInformation);
            rst.put("country", country);
            rst.put("platform", 1);
        }
        catch (JSONException ex) {
            UjLog.LogErr(CreateOrderRequest.class.getSimpleName(), ex);
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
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
            String designId = "";
            String ujOrderId = "";
            String productId = "";
            String profileId = "";
            String accountId = "";

            if (status == 0) {
                ujOrderId = response.getString("ujOrderId");
                productId = response.getString("productId");
                profileId = response.getString("ObfuscatedProfileId");
                accountId = response.getString("ObfuscatedAccountId");
                // Only designId is optional here. The other four fields must be present for status
                // 0, or the catch logs the error and no result is reported.
                designId = response.optString("designId", "");
            }
            else if (status == MarsNetworkAgent.STATUS_CREATE_HANDLE_LOST_GOLD_EVENT) {
                // This status also notifies the Google platform with the item id, then still falls
                // through to onCreateOrderResult with empty ids.
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, new String[]{itemId});
            }

            GoogleBillingManager.getInstance().onCreateOrderResult(status, ujOrderId, designId, productId, profileId, accountId);
        }
        catch (JSONException ex) {
            UjLog.LogErr(CreateOrderRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
        GoogleBillingManager.getInstance().onCreateOrderResult(error, "", "", "", "", "");
    }
}
