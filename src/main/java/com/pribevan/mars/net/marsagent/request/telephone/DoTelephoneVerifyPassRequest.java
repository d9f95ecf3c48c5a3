/*
 * Submits the pass code sent by protocol 28; when it matches, the phone may log in to the account
 * (protocol 29).
 * args: telephone number, verify code.
 * Sends cmd 140: session, telephoneNumber, verifyCode.
 * Reads reply 1401: status (0 passed).
 * Result, as for a bind code: TelephoneVerify.SendRequestBindResult(status).
 */
package com.pribevan.mars.net.marsagent.request.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTelephoneVerifyPassRequest extends BaseRequest
{
    public DoTelephoneVerifyPassRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 140;
        this.replyCode = 1401;
    }

    @Override
    public String buildRequest()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("telephoneNumber", this.params[0]);
            json.put("verifyCode", this.params[1]);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(DoTelephoneVerifyPassRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        try
        {
            TelephoneVerify.Instance().SendRequestBindResult(Integer.parseInt(this.reply.getString("status")));
        }
        catch (JSONException e)
        {
            UjLog.LogErr(DoTelephoneVerifyPassRequest.class.getSimpleName(), e);
        }
    }
}
