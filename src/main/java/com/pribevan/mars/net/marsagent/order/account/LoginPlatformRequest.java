/*
 * Logs in through an external platform credential. buildRequest packs the credential, platform id
 * and language into a single session string. handleReply copies the returned account id, player id
 * and new-account flag into LoginMgr, along with Sys copies and the current service URL as the
 * logged-in URL, and the password version (field "5") with its Sys copy. onResponse then calls
 * LoginByHashAccountId with the new-account flag, once the reply is stored.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlatformRequest extends NetRequest
{
    /**
     * Holds the last parsed reply status; this class only writes it.
     */
    int status;

    public LoginPlatformRequest(int id)
    {
        super(id);
        this.requestCmd = 41;
        this.responseCmd = 42;
    }

    /** True once the reply's account is stored. */
    public boolean handleReply()
    {
        try
        {
            // 帳號狀態
            status = Integer.parseInt(this.reply.getString("status"));

            if(status  != 0)
            {
                MarsAgentErrorHandler.handleError(this.reply);
                return false;
            }

            LoginMgr.Instance().SetAccountID(this.reply.getString("0"));
            LoginMgr.Instance().SetPlayerID(this.reply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(this.reply.getString("2"));
            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());

            // The value is discarded, but a missing key throws JSONException and skips the Sys
            // stores below.
            this.reply.getString("platformId");
            LoginMgr.Instance().SetSysAccount(this.reply.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(this.reply.getString("1"));
            LoginMgr.Instance().SetPasswordVersion(this.reply.getString("5"));
            LoginMgr.Instance().SetSysPasswordVersion(this.reply.getString("5"));

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID() );
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID()   );
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount() );
            return true;
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginPlatformRequest.class.getSimpleName(), e);
        }
        return false;
    }

    @Override
    public void onResponse()
    {
        // Runs only on a stored reply, using the flag handleReply just stored.
        if (handleReply())
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
    }

    @Override
    public String buildRequest()
    {
        String token = this.params[0];
        String platformId = this.params[1];
        String language = this.params[2];

        JSONObject js = new JSONObject();
        try {
            js.put("cmd", requestCmd);
            // With token "tok", platform "3" and language "en" the session is
            // "tok,3,1,NOREGID,en".
            js.put("session", (token + "," + platformId + ",1,NOREGID," + language));
        } catch (JSONException e) {
            UjLog.LogErr(LoginPlatformRequest.class.getSimpleName(), e);
        }
        return encode(js);
    }

    @Override
    public void onRequestSent(String requestMessage)
    {
    }

    @Override
    public void onRequestFailed(String requestMessage, int error)
    {
    }
}
