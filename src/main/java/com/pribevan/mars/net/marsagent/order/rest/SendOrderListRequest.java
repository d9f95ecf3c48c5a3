package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PribevanPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pending order count (cmd 135) and forwards it to either the Pribevan or the Google
 * platform, chosen by platformType.
 */
public class SendOrderListRequest extends BaseRequest
{
    private int platformType = 0;

    public SendOrderListRequest(int requestId)
    {
        super(requestId);
        cmdCode = 135;
        responseCode = 1351;
    }

    @Override
    public String buildBody()
    {
        JSONObject rst = new JSONObject();
        try {
            // Any exception here, including a missing param, is caught, and the body is still sent
            // with whatever fields were set.
            String serverId = getParams(0);
            String characterId = getParams(1);
            String characterName = getParams(2);

            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("serverID", serverId);
            rst.put("characterID", characterId);
            rst.put("characterName", characterName);
            // The fourth param is the billing platformType (1 Google); a caller without it gets 0.
            platformType = Integer.parseInt(getParam(3, "0"));
        }
        catch (JSONException ex) {
            UjLog.LogErr(SendOrderListRequest.class.getSimpleName(), ex);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return this.toRequestString(rst);
    }

    @Override
    public void parseResponse() {
        try {
            int status = Integer.parseInt(response.getString("status"));
            // A missing count defaults to "0", so the platform is still notified, with zero.
            String orderListCount = response.optString("orderListCount", "0");

            if (status == 0) {
                // Any platformType other than 1 goes to the Pribevan platform. Type 1 goes to
                // Google, which also requests gold when the count is above zero.
                if (platformType != 1) {
                    MarsMain.Instance().SendMessage("3", PribevanPlatform.PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{orderListCount});
                }
                else {
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{orderListCount});
                    if (Integer.parseInt(orderListCount) > 0) {
                        MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[]{orderListCount});
                    }
                }
            }
        }
        catch (Exception ex) {
            UjLog.LogErr(ex.getLocalizedMessage(), ex);
        }
    }
}
