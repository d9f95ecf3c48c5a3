/*
 * Changes the account password. buildRequest sends both password fields with the current login
 * session. handleReply acts only on status 0. It then stores the returned password version in both
 * copies, clears the one-click password and broadcasts a modify-success message. If the login UI
 * is open, it shows either screen 0 or the success screen 110, depending on
 * LoginMgr.ShowSuccessFrame.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPlayerIdPasswordRequest extends NetRequest
{
    public ModifyPlayerIdPasswordRequest(int id)
    {
        super(id);
        this.requestCmd = 70;
        this.responseCmd = 71;
    }

    public void handleReply()
    {
        try
        {
            int status = Integer.parseInt(this.reply.getString("status"));
            if(status != 0)
            {
                MarsAgentErrorHandler.handleError(this.reply);
                return;
            }
            // The toast is shown only when the reply echoes a password.
            if(this.reply.has("password"))
            {
                UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
            }
            if(this.reply.has("pwd_version"))
            {
                LoginMgr.Instance().SetPasswordVersion(this.reply.getString("pwd_version"));
                LoginMgr.Instance().SetSysPasswordVersion(this.reply.getString("pwd_version"));
            }
            // Clears any one-click password set by a platform login, since the user now has a
            // chosen password.
            LoginMgr.Instance().SetOnClickPassword("");

            // Status is always "0" at this point, so receivers get {"0", newPassword}.
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[]{Integer.toString(status), this.reply.optString("password")});
            if(LoginMgr.Instance().IsLoginUI())
            {
                // With ShowSuccessFrame false the user returns to screen 0. Otherwise DoScreenshot
                // is raised and screen 110 gets the new password as its data.
                if(!LoginMgr.ShowSuccessFrame)
                {
                    UiManager.getInstance().closeAllPages();
                }
                else
                {
                    LoginMgr.DoScreenshot = true;
                    UiManager.getInstance().openFrameWithParams(110, new Object[] {this.reply.optString("password")});
                }
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(ModifyPlayerIdPasswordRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse() {
        handleReply();
    }

    @Override
    public String buildRequest() {
        // Both values are forwarded unchanged; this request does not compare them.
        String password = this.params[0];
        String confirmPassword = this.params[1];
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", this.requestCmd);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("password", password);
            js.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            UjLog.LogErr(ModifyPlayerIdPasswordRequest.class.getSimpleName(), e);
        }
        return encode(js);
    }

    @Override
    public void onRequestSent(String requestMessage) {}
    @Override
    public void onRequestFailed(String requestMessage, int error) {}
}
