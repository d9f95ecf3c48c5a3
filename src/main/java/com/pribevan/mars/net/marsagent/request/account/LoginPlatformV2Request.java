/*
 * Logs in with a Facebook credential using command 72, which replies with command 42. buildRequest
 * records the login type and builds the session string. handleReply stores the account data,
 * optional one-click password and password version in LoginMgr. It also mirrors the current
 * Facebook profile into FacebookPlatform for platform 1 or 16. onResponse continues only on status
 * 0, either to the user-rule check or to LoginByHashAccountId.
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

public class LoginPlatformV2Request extends NetRequest
{
    /**
     * Set only in buildRequest and parsed later by handleReply and onResponse, so a request must
     * be built before its reply is handled.
     */
    private String loginType;
    /**
     * Starts at -1, so a reply whose status cannot be read never advances the login in onResponse.
     */
    private int status = -1;


    public LoginPlatformV2Request(int mId)
    {
        super(mId);
        this.requestCmd = 72;
        this.responseCmd = 42;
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

            // Field "3" replaces the one-click password only when it is non-empty.
            if(this.reply.has("3") && !this.reply.getString("3").equals(""))
            {
                LoginMgr.Instance().SetOnClickPassword(this.reply.getString("3"));
            }

            // Read and discarded; a missing key throws JSONException, skipping the Sys stores,
            // profile sync and password version.
            this.reply.getString("platformId");
            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            LoginMgr.Instance().SetSysAccount(this.reply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(this.reply.getString("1"));

            // 新帳號不用秀顯示登入成功畫面
            if(LoginMgr.Instance().IsNewAccount()) {
                // This static flag is shared with other screens, for example
                // ModifyPlayerIdPasswordRequest's choice of success screen.
                LoginMgr.ShowSuccessFrame = false;
            }

            // For type "16" the profile is synced too, since syncFacebookProfile here accepts both
            // 1 and 16.
            syncFacebookProfile(Integer.parseInt(this.loginType));

            // Field "5" is stored as the password version in both copies.
            if(this.reply.has("5")) {
                LoginMgr.Instance().SetPasswordVersion(this.reply.getString("5"));
                LoginMgr.Instance().SetSysPasswordVersion(this.reply.getString("5"));
            }

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginPlatformV2Request.class.getSimpleName(), e);
            this.status = -1;
        }
    }

    @Override
    public void onResponse()
    {
        handleReply();
        // The check reads the field handleReply set; a reply it could not read leaves -1.
        if(this.status == 0)
        {
            if (UjTools.IsAskUserRuleEnabled() &&
                    LoginMgr.Instance().IsLoginUI()){
                // With the rule prompt enabled and the login UI open, the login waits on the
                // user-rule request instead of logging in directly.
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
            // For token "t", type "16" and language "en" the session is "t,16,1,NOREGID,en".
            js.put("session", (token + "," + loginType + ",1,NOREGID," + language));
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginPlatformV2Request.class.getSimpleName(), e);
        }

        return encode(js);
    }

    /**
     * Copies name, id and a 960x960 picture URI from the SDK's current profile into both copies; a
     * null profile changes nothing.
     */
    private void syncFacebookProfile(int platformId) {
        if(platformId == 1 ||
                platformId == 16)
        {
            Profile fbProfile = Profile.getCurrentProfile();

            if(fbProfile != null)
            {
                FacebookPlatform.Instance().SetFacebookDisplayName(fbProfile.getName());
                FacebookPlatform.Instance().SetSysFacebookDisplayName(fbProfile.getName());
                FacebookPlatform.Instance().SetFacebookUID(fbProfile.getId());
                FacebookPlatform.Instance().SetSysFacebookUID(fbProfile.getId());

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
