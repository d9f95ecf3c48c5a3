/*
 * Requests the number of pending orders for a character and forwards it to the Google platform as
 * messages. It uses the same command and response codes as the create-order and recheck requests,
 * and differs from them only by the action value in the body. Network and HTTP failures are
 * ignored.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListRequest extends BaseRequest
{
    public OrderListRequest(int requestId)
    {
        super(requestId);
        cmdCode = 113;
        responseCode = 1131;
    }

    @Override
    public String buildBody()
    {
        String serverId = params[0];
        String characterId = params[1];
        String characterName = params[2];

        JSONObject rst = new JSONObject();
        try {
            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 24);
            rst.put("serverID", serverId);
            rst.put("characterID", characterId);
            rst.put("characterName", characterName);
        }
        catch (JSONException ex) {
            UjLog.LogErr(OrderListRequest.class.getSimpleName(), ex);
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
            // orderListCount is read before the status check, so a reply without it throws and is
            // logged even when the status is nonzero.
            String orderListCount = response.getString("orderListCount");

            if (status != 0) {
                return;
            }

            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{orderListCount});
            // On status 0 the count is always sent first. A count such as "3" also triggers the
            // gold request, while "0" sends only the first message.
            if (Integer.parseInt(orderListCount) > 0) {
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[]{orderListCount});
            }
        }
        catch (JSONException ex) {
            UjLog.LogErr(OrderListRequest.class.getSimpleName(), ex);
        }
    }
}
