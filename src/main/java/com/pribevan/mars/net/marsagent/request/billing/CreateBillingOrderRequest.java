/*
 * Asks the server to create a billing order and reports the outcome to
 * PlatformMgr.OnCreateUjOrder. buildBody sends eight params under cmd 124 with action 30. It keeps
 * the platform in the platformCode field, which parseResponse and onRequestError later pass back,
 * so buildBody must run before a reply is handled. A parsed reply always yields a three-entry info
 * array, while the error paths send an empty one.
 */
package com.pribevan.mars.net.marsagent.request.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.PlatformMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBillingOrderRequest extends BaseRequest
{
    /**
     * Parsed from params[6] in buildBody; until then it holds 0.
     */
    private int platformCode;

    public CreateBillingOrderRequest(int requestId)
    {
        super(requestId);
        cmdCode = 124;
        responseCode = 1241;
    }

    @Override
    public String buildBody()
    {
        JSONObject rst = new JSONObject();
        try {
            // All eight params are read before any put. With fewer than eight entries the caught
            // exception leaves rst empty and platformCode unchanged, and a request with an empty
            // body is still returned.
            String designId = params[0];
            String serverId = params[1];
            String characterId = params[2];
            String characterName = params[3];
            String extraInformation = params[4];
            String paySource = params[5];
            String platform = params[6];
            String customObj = params[7];

            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 30);
            // designId and platform must be numeric: Integer.valueOf throws NumberFormatException,
            // which neither catch handles.
            rst.put("designId", Integer.valueOf(designId));
            rst.put("serverID", serverId);
            rst.put("characterID", characterId);
            rst.put("characterName", characterName);
            rst.put("extraInformation", extraInformation);
            rst.put("paySource", paySource);
            rst.put("platform", platform);
            rst.put("customObj", customObj);

            platformCode = Integer.valueOf(platform);
        }
        catch (JSONException ex) {
            UjLog.LogErr(CreateBillingOrderRequest.class.getSimpleName(), ex);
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
            String ujOrderId = "";
            String[] googleInfo = {"", "", ""};

            if (status == 0) {
                ujOrderId = response.getString("ujOrderId");
                googleInfo[0] = response.getString("productId");
                // googleInfo holds the product id, then the profile id, then the account id, in
                // that order.
                googleInfo[1] = response.getString("ObfuscatedProfileId");
                googleInfo[2] = response.getString("ObfuscatedAccountId");
            }

            PlatformMgr.Instance().OnCreateUjOrder(platformCode, status, ujOrderId, googleInfo);
        }
        catch (JSONException ex) {
            // A malformed reply is only logged, so OnCreateUjOrder is not called for it.
            UjLog.LogErr(CreateBillingOrderRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
        PlatformMgr.Instance().OnCreateUjOrder(platformCode, error, "", new String[0]);
    }
}
