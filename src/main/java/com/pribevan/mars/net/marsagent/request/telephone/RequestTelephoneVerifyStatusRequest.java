/*
 * Reads the account's phone verification state (protocol 25).
 * args: none.
 * Sends cmd 138: session.
 * Reads reply 1381, all in TelephoneVerify.UpdateStatusData: status; on 0 telephoneNumber (the
 * bound number, "" when none), messageCount (codes left today), dailyLock and lockForever (1 locked).
 */
package com.pribevan.mars.net.marsagent.request.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneVerifyStatusRequest extends BaseRequest
{
    public RequestTelephoneVerifyStatusRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 138;
        this.replyCode = 1381;
    }

    @Override
    public String buildRequest()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", LoginMgr.Instance().GetLoginSession());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(RequestTelephoneVerifyStatusRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        TelephoneVerify.Instance().UpdateStatusData(this.reply);
    }
}
