/*
 * Sends a Google purchase claim to the server under command 115, action 2, and handles result 116.
 * buildBody packs the login session with the server id, character id, character name, signature
 * and order JSON, taken from params[0] to params[4]. parseResponse reports to MarsMain and moves
 * PurchaseReporter along: on failure it starts the next pending consume, and on success it marks
 * the consume finished. The network, HTTP and service error callbacks each pass a distinct code to
 * onRequestError.
 */
package com.pribevan.mars.net.marsagent.request.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.PurchaseReporter;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class GppClaimOrderRequest extends BaseRequest
{
    public GppClaimOrderRequest(int requestId)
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
            String serverId = params[0];
            String characterId = params[1];
            String characterName = params[2];
            String signature = params[3];
            // All five reads come before any put. With fewer than five params, the exception is
            // caught below and toRequestString still packs the empty object.
            String orderIdList = params[4];

            rst.put("cmd", cmdCode);
            rst.put("session", LoginMgr.Instance().GetLoginSession());
            rst.put("action", 2);
            rst.put("serverID", serverId);
            rst.put("characterID", characterId);
            rst.put("characterName", characterName);
            rst.put("signature", signature);
            rst.put("originalJson", orderIdList);
        }
        catch (JSONException ex) {
            UjLog.LogErr(GppClaimOrderRequest.class.getSimpleName(), ex);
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
                // On a non-zero status, the next pending purchase is consumed before the failure
                // is reported. The return then skips onConsumeFinished.
                if (PurchaseReporter.getInstance().getConsumingCount() > 0) {
                    PurchaseReporter.getInstance().consumeNext();
                }
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{status + ""});
                return;
            }

            // Gold is requested only when no consumes are pending. For example, orderListCount "3"
            // sends "3", while "0" sends nothing.
            if (PurchaseReporter.getInstance().getConsumingCount() <= 0) {
                String orderListCount = response.getString("orderListCount");
                if (Integer.parseInt(orderListCount) > 0) {
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[]{orderListCount});
                }
            }

            // Reached only on status 0, whether or not the gold message was sent.
            PurchaseReporter.getInstance().onConsumeFinished();
        }
        catch (JSONException ex) {
            UjLog.LogErr(GppClaimOrderRequest.class.getSimpleName(), ex);
        }
    }

    private void onRequestError(int error) {
    }
}
