/*
 * Loads the phone area codes the server can send codes to (protocol 83).
 * args: none.
 * Sends cmd 141: session, language_code.
 * Reads reply 1411: status; on 0 areaCodes, a JSON array of entries such as "+44 (UK)" (the digits
 * are the area code, the rest a label).
 * Result on status 0: TelephoneVerify.SetAreaCodeList(areaCodes).
 */
package com.pribevan.mars.net.marsagent.request.telephone;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneVerifyAreaCodeRequest extends BaseRequest
{
    public RequestTelephoneVerifyAreaCodeRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 141;
        this.replyCode = 1411;
    }

    @Override
    public String buildRequest()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("language_code", UjTools.GetSDKLanguage());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(RequestTelephoneVerifyAreaCodeRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        try
        {
            if (Integer.parseInt(this.reply.getString("status")) != 0)
            {
                return;
            }

            JSONArray list = this.reply.getJSONArray("areaCodes");
            String[] areaCodes = new String[list.length()];
            for (int i = 0; i < areaCodes.length; i++)
            {
                areaCodes[i] = list.getString(i);
            }
            TelephoneVerify.Instance().SetAreaCodeList(areaCodes);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(RequestTelephoneVerifyAreaCodeRequest.class.getSimpleName(), e);
        }
    }
}
