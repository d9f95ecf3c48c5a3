/*
 * Asks the server to send a pass code to the account's phone, the code that lets the phone log
 * in (protocol 28).
 * args: telephone number.
 * Sends cmd 139: session, telephoneNumber, language_code.
 * Reads reply 1391: status; on 0 verifyCodeExpiryTime (seconds the code lasts).
 * Result, as for a bind code: TelephoneVerify.SetVerifyCodeExpiryTime, then
 * SendRequestVerifyCodeResult(status).
 */
package com.pribevan.mars.net.marsagent.request.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneVerifyPassRequest extends BaseRequest
{
    public TelephoneVerifyPassRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 139;
        this.replyCode = 1391;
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
            json.put("language_code", UjTools.GetSDKLanguage());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(TelephoneVerifyPassRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        try
        {
            int status = Integer.parseInt(this.reply.getString("status"));
            int expiryTime = 0;
            if (status == 0)
            {
                expiryTime = Integer.parseInt(this.reply.getString("verifyCodeExpiryTime"));
            }
            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);
            TelephoneVerify.Instance().SendRequestVerifyCodeResult(status);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(TelephoneVerifyPassRequest.class.getSimpleName(), e);
        }
    }
}
