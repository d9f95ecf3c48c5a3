/*
 * Builds the billing setup request from five caller params and turns the server's reply into
 * product id collections for GoogleBillingManager. buildBody packs the login session, the app
 * package name and the params into a JSON body. parseResponse reads the status and, only when it
 * is 0, collects the one-time, subscription and optional keyed id maps. onBillingInit is called
 * once for each reply whose fields parse, with empty collections for a nonzero status. Network and
 * HTTP failures make no call.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.GoogleBillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingInitRequest extends BaseRequest
{
    public BillingInitRequest(int requestId)
    {
        super(requestId);
        cmdCode = 57;
        responseCode = 58;
    }

    @Override
    public String buildBody()
    {
        // Params are read by position outside the try, so the caller must pass at least five, in
        // this order.
        String googleRsaKey = params[0];
        String country = params[1];
        String serverId = params[2];
        String characterId = params[3];
        String characterName = params[4];

        JSONObject rst = new JSONObject();
        try {
            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 23);
            rst.put("packageName", MarsMain.Instance().GetContext().getPackageName());
            rst.put("googleRSAKey", googleRsaKey);
            rst.put("country", country);
            rst.put("serverID", serverId);
            rst.put("characterID", characterId);
            rst.put("characterName", characterName);
        }
        catch (JSONException ex) {
            UjLog.LogErr(BillingInitRequest.class.getSimpleName(), ex);
        }

        return this.toRequestString(rst);
    }

    @Override
    public void onNetError(String error) {
    }

    @Override
    public void onHttpError(String error, int code) {
    }

    @Override
    public void parseResponse() {
        try {
            int status = Integer.parseInt(response.getString("status"));
            ArrayList<String> skuIAP = new ArrayList<String>();
            ArrayList<String> skuSub = new ArrayList<String>();
            HashMap<String, String> skuUnc = new HashMap<String, String>();

            if (status == 0) {
                // Both list and s_list are required. If either is missing, getJSONObject throws,
                // the catch logs it and onBillingInit is never called.
                JSONObject list = response.getJSONObject("list");
                JSONObject sub_list = response.getJSONObject("s_list");

                // unc_list is optional: optJSONObject yields null when it is absent, which leaves
                // skuUnc empty.
                JSONObject unc_list = response.optJSONObject("unc_list");

                // Only values are kept for subscriptions and one-time products, and keys are
                // dropped, so s_list {"a":"x","b":"y"} gives skuSub [x, y] in key iteration order.
                Iterator<String> it = sub_list.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    skuSub.add(sub_list.getString(key));
                }

                it = list.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    skuIAP.add(list.getString(key));
                }

                if (unc_list != null) {
                    it = unc_list.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Unlike the two lists above, this map keeps each key with its value.
                        skuUnc.put(key, unc_list.getString(key));
                    }
                }
            }

            GoogleBillingManager.getInstance().onBillingInit(status, skuIAP, skuSub, skuUnc);
        }
        catch (JSONException ex) {
            UjLog.LogErr(BillingInitRequest.class.getSimpleName(), ex);
        }
    }
}
