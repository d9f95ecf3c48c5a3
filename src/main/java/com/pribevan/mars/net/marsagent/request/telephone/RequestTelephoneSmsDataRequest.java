/*
 * Test tool: fetches the text of the last verification SMS the server made for a phone number
 * and shows it in a dialog, as RequestMailContentDataRequest does for mails (protocol 84).
 * args: telephone number.
 * Sends cmd 142: session, telephoneNumber, language_code.
 * Reads reply 1421: mode (the server's mode) and msg (the SMS text).
 */
package com.pribevan.mars.net.marsagent.request.telephone;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTelephoneSmsDataRequest extends BaseRequest
{
    public RequestTelephoneSmsDataRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 142;
        this.replyCode = 1421;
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
            UjLog.LogErr(RequestTelephoneSmsDataRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        final String mode = this.reply.optString("mode");
        final String msg = this.reply.optString("msg");
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
                builder.setTitle("MSDK Server SMS TEST");
                builder.setMessage("Server mode: " + mode + "\n\n" + msg);
                builder.setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"), null);
                builder.show();
            }
        });
    }
}
