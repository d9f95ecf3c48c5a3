/*
 * Logs a user in with a mobile mail account and password. buildRequest keeps the account and
 * password in fields and uses params[0] as the session. handleReply reports every reply code to
 * MobileMailNotifier. Only the SUCCESS code saves the mail account in LoginMgr, shows screen 0 in
 * the login UI and dispatches SNS request 19. A non-zero status stops at MarsAgentErrorHandler
 * before any code is read.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MobileMailCode;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.net.marsagent.MobileMailNotifier;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMobileMailRequest extends NetRequest
{
    /**
     * Both hold values from the last reply and stay "" until a reply with status 0 arrives.
     */
    String replyCode = "";
    String ujAccountId = "";
    private String mailAccount = "";
    private String mailPassword = "";

    public LoginMobileMailRequest(int id) {
        super(id);
        this.requestCmd = 82;
        this.responseCmd = 821;
    }

    public void handleReply() {
        try {
            int loginStatus = Integer.parseInt(this.reply.getString("status"));
            if (loginStatus != 0) {
                MarsAgentErrorHandler.handleError(this.reply);
                return;
            }
            // Status 0 only means the server accepted the call; whether the login worked depends
            // on this separate code.
            replyCode = this.reply.getString("code");
            UjLog.LogInfo("API Reply Code : "+replyCode);
            MobileMailNotifier.notifyResult(MobileMailPlatform.LOGIN,replyCode);
            if (replyCode.equals(MobileMailCode.SUCCESS)) {
                ujAccountId = this.reply.getString("gameaccount");
                UjLog.LogInfo("登入成功 UJ_id : "+ujAccountId);
                // mailAccount is set in buildRequest, so buildRequest must run before the reply is
                // handled or "" is stored.
                LoginMgr.Instance().SetMobileMailAccount(mailAccount);
                LoginMgr.Instance().SetSysMobileMailAccount(mailAccount);
                if (LoginMgr.Instance().IsLoginUI()) {
                    UiManager.getInstance().closeAllPages();
                }

                String data = String.format("%s,%s", ujAccountId,mailAccount);
                LoginMgr.Instance().RequestDispatcherSns(19, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse()
    {
        handleReply();
    }

    @Override
    public String buildRequest() {
        // params needs three entries: the session, the mail account and the password.
        String session = this.params[0];
        mailAccount = this.params[1];
        mailPassword = this.params[2];
        UjLog.LogInfo("MailAccount : "+mailAccount);
        JSONObject js = new JSONObject();
        try {
            js.put("cmd", requestCmd);
            js.put("session", session);
            js.put("mobilemailaccount", mailAccount);
            js.put("mobilemailpassword", mailPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return encode(js);
    }

    @Override
    public void onRequestSent(String requestMessage) {

    }

    @Override
    public void onRequestFailed(String requestMessage, int error) {

    }
}
