/*
 * Logs in with a Facebook credential. buildRequest keeps the login type and builds the session
 * string. On status 0, handleReply stores the account id, player id, new-account flag, optional
 * one-click password and password version in LoginMgr. It also copies the current Facebook profile
 * into FacebookPlatform. onResponse continues only after a successful reply, either to the
 * user-rule check or straight to LoginByHashAccountId.
 */
package com.pribevan.mars.net.marsagent.request.account;

import android.net.Uri;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginExistPlatformRequest extends NetRequest
{
    /**
     * Written only by buildRequest; handleReply and onResponse parse it, so buildRequest must run
     * first.
     */
    private String loginType;
    /**
     * Stays -1 until a reply's status is parsed, so onResponse does nothing if that first read
     * fails.
     */
    private int status = -1;


    public LoginExistPlatformRequest(int mId)
    {
        super(mId);
        this.requestCmd = 132;
        this.responseCmd = 1321;
    }

    public void handleReply()
    {
        try
        {
            // 帳號狀態
            this.status = Integer.parseInt(this.reply.getString("status"));

            if(this.status != 0)
            {
                MarsAgentErrorHandler.handleError(this.reply);
                return;
            }

            LoginMgr.Instance().SetAccountID(this.reply.getString("0"));
            LoginMgr.Instance().SetPlayerID(this.reply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(this.reply.getString("2"));

            // A one-click password is stored only when field "3" is non-empty, so an earlier value
            // survives an empty reply.
            if(this.reply.has("3") && !this.reply.getString("3").equals(""))
            {
                LoginMgr.Instance().SetOnClickPassword(this.reply.getString("3"));
            }

            // The value is discarded, but a missing key throws JSONException and skips everything
            // below.
            this.reply.getString("platformId");
            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            LoginMgr.Instance().SetSysAccount(this.reply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(this.reply.getString("1"));

            // 新帳號不用秀顯示登入成功畫面
            if(LoginMgr.Instance().IsNewAccount())
            {
                // ShowSuccessFrame is static, so this choice persists for later screens; this
                // class never sets it back to true.
                LoginMgr.ShowSuccessFrame = false;
            }

            // loginType must be numeric text; for example "16" parses but copies no profile here,
            // since only 1 is handled.
            syncFacebookProfile(Integer.parseInt(this.loginType));

            // Field "5" is the password version, kept in both the normal and the Sys copy.
            if(this.reply.has("5"))
            {
                LoginMgr.Instance().SetPasswordVersion(this.reply.getString("5"));
                LoginMgr.Instance().SetSysPasswordVersion(this.reply.getString("5"));
            }

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginExistPlatformRequest.class.getSimpleName(), e);
            this.status = -1;
        }
    }

    @Override
    public void onResponse()
    {
        handleReply();
        // A JSONException in handleReply sets the status back to -1, so the login stops there.
        if(this.status == 0)
        {
            if (UjTools.IsAskUserRuleEnabled() &&
                    LoginMgr.Instance().IsLoginUI()){
                // The user-rule request runs only when the rule prompt is enabled and the login UI
                // is open; it gets the platform id and true.
                LoginMgr.Instance().RequestUserRuleStatusInner(Integer.valueOf(loginType),true,null);
            } else {
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
            }
        }
    }

    @Override
    public String buildRequest()
    {
        String token        = this.params[0];
        loginType           = this.params[1];
        String language     = this.params[2];

        JSONObject js = new JSONObject();
        try
        {
            js.put("cmd", this.requestCmd);
            // For token "t", type "1" and language "en" the session is "t,1,1,NOREGID,en".
            js.put("session", (token + "," + loginType + ",1,NOREGID," + language));
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginExistPlatformRequest.class.getSimpleName(), e);
        }

        return encode(js);
    }

    /**
     * Takes the Facebook SDK's current profile; a null profile or picture URI leaves the stored
     * values unchanged.
     */
    private void syncFacebookProfile(int platformId) {
        if(platformId == 1)
        {
            Profile fbProfile = Profile.getCurrentProfile();

            if(fbProfile != null)
            {
                FacebookPlatform.Instance().SetFacebookDisplayName(fbProfile.getName());
                FacebookPlatform.Instance().SetSysFacebookDisplayName(fbProfile.getName());
                FacebookPlatform.Instance().SetFacebookUID(fbProfile.getId());
                FacebookPlatform.Instance().SetSysFacebookUID(fbProfile.getId());

                // Asks for a 960x960 picture URI and stores it as text in both copies.
                Uri pictureUri = fbProfile.getProfilePictureUri(960, 960);
                if(pictureUri != null) {
                    FacebookPlatform.Instance().SetFacebookPhotoUri(pictureUri.toString());
                    FacebookPlatform.Instance().SetSysFacebookPhotoUri(pictureUri.toString());
                }
            }
        }
    }

    @Override
    public void onRequestSent(String requestMessage) {}
    @Override
    public void onRequestFailed(String requestMessage, int error) {

    }
}
