/*
 * Shared request for the user-rule and privacy check. getTransmitData sends game id, company,
 * language, check option and player id with an empty session. onSuccess reads the URLs and publish
 * times from the reply, saves them through UJConfirmAgreement and schedules the next automatic
 * check. Failures and errors skip the check and go straight to proceedAfterRule, which subclasses
 * also call when no re-read is needed.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.view.UiManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AskUserRuleBase extends NetRequest {
    protected String userRuleUrl = "";
    protected String privacyUrl = "";
    /**
     * These stay zero until a reply is parsed, so a comparison made before onSuccess sees no
     * update.
     */
    protected Long userRuleTime = 0L;
    protected Long privacyTime = 0L;

    public AskUserRuleBase(int requestId) {
        super(requestId);
        this.cmd = 107;
        this.replyCmd = 108;
    }

    public static void proceedAfterRule(){
        // The pending agreement action picks the next step: open the user-center panel, or call
        // LoginByHashAccountId with whether the account is new.
        switch (UJConfirmAgreement.get().getAction()){
            case ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL:
                // user center panel
                UiManager.Instance().openFrame(111);
                break;
            default:
                LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
                break;
        }
    }

    @Override
    public void onSuccess() {
        UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(args));

        //get userrule information.
        this.userRuleUrl = this.reply.optString("uURL");
        this.privacyUrl = this.reply.optString("pURL");
        // optLong yields 0 when the key is absent or not a number, which matches the field
        // defaults.
        this.userRuleTime = this.reply.optLong("time");
        this.privacyTime = this.reply.optLong("ptime");

        //save local storage.

        UJConfirmAgreement.get().saveUserRule(this.userRuleTime, this.privacyTime, this.userRuleUrl, this.privacyUrl);

        // Seconds since the epoch plus the auto-update interval. For example, now at 1,000,000 s
        // with an interval of 86400 gives 1,086,400.
        Long updateTime = System.currentTimeMillis()/1000L + MarsDefine.USER_RULE_AUTO_UPDATE_TIME;
        LocalStorage.Instance().setLong("Mars_UserRule_UpdateTime", updateTime);

    }

    @Override
    public String getTransmitData() {
        JSONObject json = new JSONObject();
        try {
            UjLog.LogDebug("GetTransmitData");
            json.put("cmd", this.cmd);
            json.put("session", "");
            json.put("id", LoginMgr.Instance().GetGameID());
            json.put("comp", UjTools.GetSDKCompany());
            json.put("lang", UjTools.GetSDKLanguage());
            json.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
            json.put("p", LoginMgr.Instance().GetPlayerID());
        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
        return encode(json);
    }

    @Override
    public void onFailure(String status) {
        this.proceedAfterRule();
    }

    @Override
    public void onError(String result, int code) {
        UjLog.LogDebug("OnResponseCodeError - ");
        this.proceedAfterRule();
    }
}
