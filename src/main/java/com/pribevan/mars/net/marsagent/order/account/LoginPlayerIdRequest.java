/*
 * Logs in with a player-id session string that is passed through unchanged. handleReply branches
 * on the statusCode field. Code 56 goes to MarsAgentErrorHandler.handleError. Any other code
 * stores the returned account id, player id, password version, new-account flag and device id in
 * LoginMgr, with Sys copies of the account, player and device ids and the password version, then
 * logs in with them.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlayerIdRequest extends NetRequest
{
    /**
     * The reply's status, read by handleReply.
     */
    String statusCode = null;

    public LoginPlayerIdRequest(int id)
    {
        super(id);
        this.requestCmd = 43;
        this.responseCmd = 45;
    }

    public void handleReply()
    {
        try
        {
            statusCode = this.reply.getString("status");
            // Only 56 is treated as an error here; every other value takes the success path and
            // reads fields "0" to "3".
            if(Integer.parseInt(statusCode) == MarsAgentErrorHandler.REPLY_UPDATE_LOGIN)
            {
                MarsAgentErrorHandler.handleError(this.reply);
            }
            else
            {
                LoginMgr.Instance().SetAccountID(this.reply.getString("0"));
                LoginMgr.Instance().SetPlayerID(this.reply.getString("1"));
                LoginMgr.Instance().SetPasswordVersion(this.reply.getString("pwd_version"));
                LoginMgr.Instance().SetIsNewAccount(this.reply.getString("2"));
                // Field "3" is the device id, kept in both the normal and the Sys copy.
                LoginMgr.Instance().SetDeviceID(this.reply.getString("3"));
                LoginMgr.Instance().SetSysAccount(this.reply.getString("0"));
                LoginMgr.Instance().SetSysPlayerID(this.reply.getString("1"));
                LoginMgr.Instance().SetSysDeviceID(this.reply.getString("3"));
                LoginMgr.Instance().SetSysPasswordVersion(this.reply.getString("pwd_version"));

                UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
                UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
                UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
                UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());

                // As every login kind, it ends with the quick login of the ids just stored.
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginPlayerIdRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onResponse() {
        handleReply();
    }

    @Override
    public String buildRequest() {
        // params[0] is sent verbatim as the session, so the caller builds the whole string.
        String session = this.params[0];
        JSONObject js = new JSONObject();
        try
        {
            js.put("cmd", this.requestCmd);
            js.put("session", session);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginPlayerIdRequest.class.getSimpleName(), e);
        }
        return encode(js);
    }

    @Override
    public void onRequestSent(String requestMessage) {

    }

    @Override
    public void onRequestFailed(String requestMessage, int error)
    {

    }
}
