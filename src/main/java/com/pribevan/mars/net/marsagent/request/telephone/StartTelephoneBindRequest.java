/*
 * Asks the server to send a bind code to a phone number (protocol 26).
 * args: telephone number.
 * Sends cmd 136: session, telephoneNumber, language_code.
 * Reads reply 1361: status; on 0 verifyCodeExpiryTime (seconds the code lasts) and, optional,
 * messageCount (codes left today); on 4 (locked) dailyLock and lockForever (1 locked, else 0).
 * Result: TelephoneVerify's expiry, remaining count and lock states, then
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

public class StartTelephoneBindRequest extends BaseRequest
{
    public StartTelephoneBindRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 136;
        this.replyCode = 1361;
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
            UjLog.LogErr(StartTelephoneBindRequest.class.getSimpleName(), e);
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
                if (this.reply.has("messageCount"))
                {
                    TelephoneVerify.Instance().SetBindCodeRemainingCount(Integer.parseInt(this.reply.getString("messageCount")));
                }
            }
            else if (status == 4)
            {
                TelephoneVerify.Instance().SetDailyLockStatus(Integer.parseInt(this.reply.getString("dailyLock")));
                TelephoneVerify.Instance().SetAccountVerifyLockStatus(Integer.parseInt(this.reply.getString("lockForever")));
            }

            TelephoneVerify.Instance().SetVerifyCodeExpiryTime(expiryTime);
            TelephoneVerify.Instance().SendRequestVerifyCodeResult(status);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(StartTelephoneBindRequest.class.getSimpleName(), e);
        }
    }
}
