/*
 * Sends the one-click login command with the device session and client version, then copies the
 * returned account and player ids and password version, each with its Sys copy, into the shared
 * LoginMgr singleton and hands control to LoginMgr's hashed-account login. buildRequest reads
 * params in a fixed order (session, then client version), so the caller must pass at least two
 * entries. onReply always runs handleReply first, so the ids and new-account flag are stored
 * before the follow-up login reads them. The failure and error callbacks do nothing, so a failed
 * request leaves LoginMgr untouched.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOneClickRequest extends BaseRequest
{
	/**
	 * Both fields hold values parsed from the most recent reply and are only set inside
	 * handleReply.
	 */
	String platformId = null;
	int statusCode;
	
    public LoginOneClickRequest(int cmd)
    {
        super(cmd);
        this.requestCode = 40;
        this.replyCode = 42;
    }

    @Override
    public String buildRequest()
    {
        String session = params[0];
        String clientVersion = params[1];

        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", session);
            json.put("f", clientVersion);
            // The regid field is always sent as this fixed placeholder string.
            json.put("regid", "NOREGID");
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginOneClickRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        // Order matters here: handleReply stores the new-account flag from reply key "2" before
        // the next line reads it. A refused or unreadable reply, or another platform, logs nobody
        // in.
        if (this.handleReply())
            LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
    }

    /** True once the reply's account is stored. */
    public boolean handleReply()
    {
        try
        {
            // The status arrives as a string; parseInt throws NumberFormatException for
            // non-numeric text, and that exception is not caught in this method.
            this.statusCode = Integer.parseInt(this.reply.getString("status"));
            if (this.statusCode != 0) 
            {
				MarsAgentErrorHandler.handleError(this.reply);
				return false;
			}

            this.platformId = this.reply.getString("platformId");
            // 9 is the one-click platform
            if (Integer.parseInt(this.platformId) != 9)
            {
            	UjLog.LogErr( "NG... platform is not onclick (platformID = "+ platformId + ")" );
            	return false;
			}
            
            // Reply keys "0" and "1" carry the account and player ids, and each is written twice,
            // into the current slots and the Sys slots, so both pairs stay in step.
            LoginMgr.Instance().SetAccountID(this.reply.getString("0"));
            LoginMgr.Instance().SetPlayerID(this.reply.getString("1"));
            LoginMgr.Instance().SetIsNewAccount(this.reply.getString("2"));
            LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
            LoginMgr.Instance().SetSysAccount(this.reply.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(this.reply.getString("1"));
            LoginMgr.Instance().SetPasswordVersion(this.reply.getString("4"));
            LoginMgr.Instance().SetSysPasswordVersion(this.reply.getString("4"));

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
            return true;
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginOneClickRequest.class.getSimpleName(), e);
        }
        return false;
    }

    @Override
    public void onFailed(String jsonResult)
    {
    }

    @Override
    public void onError(String functionName, int errCode)
    {
    }
}
