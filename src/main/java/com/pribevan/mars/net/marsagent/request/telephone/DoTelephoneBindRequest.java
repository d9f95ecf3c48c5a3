/*
 * Submits the bind code the player received, binding the phone number to the account
 * (protocol 27).
 * args: telephone number, verify code.
 * Sends cmd 137: session, telephoneNumber, verifyCode.
 * Reads reply 1371: status (0 bound).
 * Result: TelephoneVerify.SendRequestBindResult(status).
 */
package com.pribevan.mars.net.marsagent.request.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DoTelephoneBindRequest extends BaseRequest
{
    public DoTelephoneBindRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 137;
        this.replyCode = 1371;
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
            UjLog.LogErr(DoTelephoneBindRequest.class.getSimpleName(), e);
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
            UjLog.LogErr(DoTelephoneBindRequest.class.getSimpleName(), e);
        }
    }
}
