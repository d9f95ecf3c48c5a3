/*
 * Sends a list of order ids and hands PurchaseReporter the state and designId that the server
 * reports for each order. parseResponse stops silently on a nonzero status. Otherwise it fills two
 * maps keyed by the same order ids and passes both to setOrderStates in one call.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.PurchaseReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateRequest extends BaseRequest
{
    public OrderStateRequest(int requestId)
    {
        super(requestId);
        cmdCode = 115;
        responseCode = 116;
    }

    @Override
    public String buildBody()
    {
        JSONObject rst = new JSONObject();
        try {
            // The whole list travels as one string in orderInfoList. With no params the catch
            // prints the error and an empty body is sent.
            String orderIdList = params[0];
            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 1);
            rst.put("orderInfoList", orderIdList);
        }
        catch (JSONException ex) {
            UjLog.LogErr(OrderStateRequest.class.getSimpleName(), ex);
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
            if (status != 0) {
                return;
            }

            JSONObject orderStates = response.getJSONObject("orderStateList");
            Iterator<String> it = orderStates.keys();
            Map<String, String> stateList = new HashMap<>();
            Map<String, String> designIdList = new HashMap<>();
            while (it.hasNext()) {
                String order = it.next();
                // Each entry must be an object holding both state and designId. For
                // {"A1":{"state":"2","designId":"d"}} the maps become A1→2 and A1→d. A single
                // incomplete entry throws, so setOrderStates is skipped for the whole reply.
                JSONObject orderState = orderStates.getJSONObject(order);
                String state = orderState.getString("state");
                String designId = orderState.getString("designId");
                stateList.put(order, state);
                designIdList.put(order, designId);
            }

            PurchaseReporter.getInstance().setOrderStates(stateList, designIdList);
        }
        catch (JSONException ex) {
            UjLog.LogErr(OrderStateRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
    }
}
