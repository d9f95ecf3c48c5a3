/*
 * Sends an unbind request for one linked login platform and, on success, wipes that platform's
 * cached profile on the device. buildRequest joins params[0] and the platform id into the data
 * field and attaches the current login session. handleReply checks the status, compares the echoed
 * account and player ids with LoginMgr, and clears the platform's stored fields. It then stores
 * reply field "5" as both bind lists, broadcasts an unbind message through MarsMain and, when the
 * login UI is open, shows screen 1. A non-zero status goes to MarsAgentErrorHandler and no local
 * state changes.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.facebook.FacebookSessionManager;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindPlatformRequest extends NetRequest
{
    public UnbindPlatformRequest(int id)
    {
        super(id);
        // Command code for the outgoing request and the one expected back for its reply.
        this.requestCmd = 38;
        this.responseCmd = 39;
    }

    public void handleReply()
    {
        try {
            // The status arrives as a string. A non-numeric value throws NumberFormatException,
            // which the JSONException handler below does not catch.
            int status = Integer.parseInt(this.reply.getString("status"));
            if (status != 0) {
                MarsAgentErrorHandler.handleError(this.reply);
            } else {
                // Mismatched ids are only logged; the unbind is still applied locally.
                if (!LoginMgr.Instance().GetAccountID().equals(this.reply.getString("0"))) {
                    UjLog.LogErr("AccountId not match");
                }
                if (!LoginMgr.Instance().GetPlayerID().equals(this.reply.getString("1"))) {
                    UjLog.LogErr("PlayerId not match");
                }
                UjTools.SafeToast(UjTools.GetStringResource("UnBindSuccess"));

                // Field "2" selects what clearPlatformAccount wipes; an id with no case there
                // leaves the cached profiles untouched.
                int platformId = this.reply.getInt("2");
                clearPlatformAccount(platformId);

                // needRestart is only written to the log further down; nothing here restarts
                // anything.
                int needRestart = this.reply.getInt("3");
                // The same parsed object feeds both the normal and the Sys bind list, so the two
                // always match after an unbind.
                JSONObject bindList = !this.reply.has("5") ? new JSONObject() : new JSONObject(this.reply.getString("5"));
                LoginMgr.Instance().SetBindPlatformList(bindList);
                LoginMgr.Instance().SetSysBindPlatformList(bindList);
                // Receivers get the player id and the platform id as text, for example {playerId,
                // "3"} after a Google unbind.
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS, new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(platformId) });
                if (LoginMgr.Instance().IsLoginUI()) {
                    UiManager.getInstance().openFrame(UiManager.SCREEN_REFRESH);
                }
                UjLog.LogInfo("Platform " + platformId +
                        " Is Bind, need restart?" + " " + needRestart);
            }
        } catch (JSONException e) {
            UjLog.LogErr(UnbindPlatformRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse() {
        handleReply();
    }

    @Override
    public String buildRequest() {
        // params must hold at least two entries; with uid "abc" and platformId "3" the data field
        // becomes "abc,3".
        String uid = this.params[0];
        String platformId = this.params[1];
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", this.requestCmd);
            js.put("session", LoginMgr.Instance().GetLoginSession());
            js.put("data", uid + "," + platformId);
        } catch (JSONException e) {
            UjLog.LogErr(UnbindPlatformRequest.class.getSimpleName(), e);
        }
        return encode(js); }

    /**
     * Every branch overwrites both the normal and the Sys copy of each field with "". Ids 1 and 16
     * share the Facebook branch, 3 is Google and 6 is Twitter.
     */
    private void clearPlatformAccount(int platformId)
    {
        switch (platformId) {
            case 1:
            case 16:
                FacebookPlatform.SetFacebookDisplayName("");
                FacebookPlatform.SetSysFacebookDisplayName("");
                FacebookPlatform.SetFacebookUID("");
                FacebookPlatform.SetSysFacebookUID("");
                FacebookPlatform.SetFacebookPhotoUri("");
                FacebookPlatform.SetSysFacebookPhotoUri("");
                // Only the Facebook branch also drops the SDK session and logs out, so a later
                // Facebook login has to start fresh.
                FacebookSessionManager.getInstance().clearSession();
                FacebookPlatform.LogOut();
                return;
            case 3:
                GooglePlatform.SetGoogleAccountDisplayName("");
                GooglePlatform.SetSysGoogleAccountDisplayName("");
                GooglePlatform.SetGoogleAccountEmail("");
                GooglePlatform.SetSysGoogleAccountEmail("");
                GooglePlatform.SetGoogleAccountUID("");
                GooglePlatform.SetSysGoogleAccountUID("");
                GooglePlatform.SetGoogleAccountPhotoUri("");
                GooglePlatform.SetSysGoogleAccountPhotoUri("");
                GooglePlatform.SetGoogleAccountType("");
                GooglePlatform.SetSysGoogleAccountType("");
                return;
            case 6:
                TwitterPlatform.SetTwitterAccountUID("");
                TwitterPlatform.SetSysTwitterAccountUID("");
                TwitterPlatform.SetTwitterAccountDisplayName("");
                TwitterPlatform.SetSysTwitterAccountDisplayName("");
                TwitterPlatform.SetTwitterAccountPhotoURL("");
                TwitterPlatform.SetSysTwitterAccountPhotoURL("");
                return;
        }
    }

    /**
     * Sending and failure need no local handling; all work happens in handleReply.
     */
    @Override
    public void onRequestSent(String requestMessage)
    {
    }

    @Override
    public void onRequestFailed(String requestMessage, int error)
    {
    }
}
