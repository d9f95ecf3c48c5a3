package com.pribevan.mars.agreement;

import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The terms of use and privacy policy the server last published (times in epoch seconds and the
 * pages' URLs, kept in LocalStorage), and what the pending user-rule check is for: the platform
 * that asked and the step that follows it.
 */
public class UJConfirmAgreement {
    public enum Action {
        ACTION_AGREEMENT_LOGIN,
        ACTION_AGREEMENT_OPEN_USER_CENTER_PANEL
    }

    private static UJConfirmAgreement instance = null;

    private Action action = Action.ACTION_AGREEMENT_LOGIN;
    private int platform = 0;

    public static UJConfirmAgreement getInstance() {
        if (instance == null) {
            instance = new UJConfirmAgreement();
        }
        return instance;
    }

    public static UJConfirmAgreement get() {
        return getInstance();
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action == null ? Action.ACTION_AGREEMENT_LOGIN : action;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void saveUserRule(Long userRuleTime, Long privacyTime, String userRuleUrl, String privacyUrl) {
        LocalStorage.getInstance().setLong("Mars_UserRule_Time", userRuleTime);
        LocalStorage.getInstance().setLong("Mars_Privacy_Time", privacyTime);
        LocalStorage.getInstance().setString("Mars_UserRule_Url", userRuleUrl);
        LocalStorage.getInstance().setString("Mars_Privacy_Url", privacyUrl);
    }

    public Long getUserRuleUpdateTime() {
        return LocalStorage.getInstance().getLong("Mars_UserRule_Time", Long.valueOf(0));
    }

    public Long getPrivacyUpdateTime() {
        return LocalStorage.getInstance().getLong("Mars_Privacy_Time", Long.valueOf(0));
    }

    /**
     * The saved terms as JSON: {"time", "ptime", "uURL", "pURL"}, the fields of the server's reply.
     */
    public String getAgreementContent() {
        JSONObject content = new JSONObject();
        try {
            content.put("time", getUserRuleUpdateTime());
            content.put("ptime", getPrivacyUpdateTime());
            content.put("uURL", LocalStorage.getInstance().getString("Mars_UserRule_Url", ""));
            content.put("pURL", LocalStorage.getInstance().getString("Mars_Privacy_Url", ""));
        } catch (JSONException e) {
            UjLog.LogErr(UJConfirmAgreement.class.getSimpleName(), e);
        }
        return content.toString();
    }
}
