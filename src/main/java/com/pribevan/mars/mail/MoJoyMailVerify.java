package com.pribevan.mars.mail;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

import org.json.JSONObject;

/**
 * Binds a MoJoy mail address to the logged-in account: a code is sent to the address (request
 * 113) and the code the player enters is checked (request 114); the twin of MailVerify. The replies set the state here and call
 * Callback, which the mail screen installs.
 */
public class MoJoyMailVerify {
    public interface VerifyListener {
        /** The code was sent; the code screen opens. */
        void onCodeSent();
        /** The address is bound to another account already. */
        void onCodeRepeated();
        void onSendFailed();
        /** The server refused the code. */
        void onVerifyFailed();
        void onCodeExpired();
        void onVerified();
    }

    public static VerifyListener Callback = null;

    private static String emailAddressCache = "";
    private static String prefixCache = "";

    private static MoJoyMailVerify instance = null;

    private String verifyPrefix = "";
    private String pendingMail = "";
    private long resendTime = 0;
    private long expiryTime = 0;
    private int dailyLock = 0;
    private int accountVerifyLock = 0;
    private boolean verified = false;

    public static MoJoyMailVerify Instance() {
        if (instance == null) {
            instance = new MoJoyMailVerify();
        }
        return instance;
    }

    public static String GetEmailAddressCache() {
        return emailAddressCache;
    }

    public static void SetEmailAddressCache(String mail) {
        emailAddressCache = mail;
    }

    /** The prefix shown before the code, e.g. "AB-". */
    public static String GetPrefixCache() {
        return prefixCache;
    }

    public static void SetPrefixCache(String prefix) {
        prefixCache = prefix;
    }

    /** Refreshes the state from the server and opens the MoJoy mail dialog. */
    public void SwitchToView() {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MOJOY_MAIL_VERIFY_STATUS, new String[0]);
        UiManager.getInstance().openDialogFrame(128);
    }

    /**
     * Sends a code to the address, unless the last code sent to it is still valid: then the code
     * screen opens again.
     */
    public void RequestSendVerifyCode(String mail) {
        if (mail.equals(pendingMail) && UjTools.GetSystemSeconds() < expiryTime) {
            if (Callback != null) Callback.onCodeSent();
            return;
        }
        pendingMail = mail;
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND, new String[] { mail });
    }

    /** Checks the code the player entered. */
    public void RequestBind(String verifyCode) {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND, new String[] { verifyCode });
    }

    public void SetVerifyPrefix(String prefix) {
        verifyPrefix = prefix;
    }

    public String GetVerifyPrefix() {
        return verifyPrefix;
    }

    /** Records the time a code was sent (epoch seconds). */
    public void SetVerifyCodeResendTime() {
        resendTime = UjTools.GetSystemSeconds();
    }

    public long GetVerifyCodeResendTime() {
        return resendTime;
    }

    /** seconds: how long the code sent lasts; 0 when none was sent. */
    public void SetVerifyCodeExpiryTime(int seconds) {
        expiryTime = seconds > 0 ? UjTools.GetSystemSeconds() + seconds : 0;
    }

    /** When the code sent expires (epoch seconds), 0 when there is none. */
    public long GetVerifyCodeExpiryTime() {
        return expiryTime;
    }

    public void SetDailyLockStatus(int lock) {
        dailyLock = lock;
    }

    public void SetAccountVerifyLockStatus(int lock) {
        accountVerifyLock = lock;
    }

    /** No code can be sent: the daily limit is reached or the account is locked. */
    public boolean GetLockStatus() {
        return dailyLock != 0 || accountVerifyLock != 0;
    }

    public boolean IsVerified() {
        return verified;
    }

    public void SendRequestVerifyCodeResult(int status) {
        if (Callback == null)
            return;
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            Callback.onCodeSent();
        } else if (status == MarsNetworkAgent.STATUS_ALREADY_BIND || status == MarsNetworkAgent.STATUS_ALREADY_BIND_OTHER) {
            Callback.onCodeRepeated();
        } else {
            Callback.onSendFailed();
        }
    }

    public void SendRequestBindResult(int status) {
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            verified = true;
            expiryTime = 0;
            pendingMail = "";
        }
        if (Callback == null)
            return;
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            Callback.onVerified();
        } else if (expiryTime != 0 && UjTools.GetSystemSeconds() >= expiryTime) {
            Callback.onCodeExpired();
        } else {
            Callback.onVerifyFailed();
        }
    }

    /**
     * The status reply: "mail" (the bound address, "" when none), "dailyLock", "lockForever".
     */
    public void UpdateStatusData(JSONObject data) {
        if (data == null || data.optInt("status", -1) != MarsNetworkAgent.STATUS_SUCCESS)
            return;
        verified = !data.optString("mail", "").equals("");
        dailyLock = data.optInt("dailyLock", 0);
        accountVerifyLock = data.optInt("lockForever", 0);
    }
}
