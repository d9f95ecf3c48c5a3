package com.pribevan.mars.mail;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONObject;

/**
 * Binds a mail address to the logged-in account: a code is sent to the address and the code the
 * player enters is checked. The replies set the state here; each kind of mail names its requests
 * and tells its own Callback, which its screen installs.
 */
public abstract class MailVerifyBase {
    private final int sendProtocol;
    private final int bindProtocol;

    private String verifyPrefix = "";
    private String pendingMail = "";
    private long resendTime = 0;
    private long expiryTime = 0;
    private int dailyLock = 0;
    private int accountVerifyLock = 0;
    private boolean verified = false;

    protected MailVerifyBase(int sendProtocol, int bindProtocol) {
        this.sendProtocol = sendProtocol;
        this.bindProtocol = bindProtocol;
    }

    /** The code was sent; the code screen opens. */
    protected abstract void onCodeSent();
    /** The address is bound to another account already. */
    protected abstract void onCodeRepeated();
    protected abstract void onSendFailed();
    protected abstract void onVerified();
    protected abstract void onCodeExpired();
    /** The server refused the code. */
    protected abstract void onVerifyFailed();

    /**
     * Sends a code to the address, unless the last code sent to it is still valid: then the code
     * screen opens again.
     */
    public void RequestSendVerifyCode(String mail) {
        if (mail.equals(pendingMail) && UjTools.GetSystemSeconds() < expiryTime) {
            onCodeSent();
            return;
        }
        pendingMail = mail;
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, sendProtocol, new String[] { mail });
    }

    /** Checks the code the player entered. */
    public void RequestBind(String verifyCode) {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, bindProtocol, new String[] { verifyCode });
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
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            onCodeSent();
        } else if (status == MarsNetworkAgent.STATUS_ALREADY_BIND || status == MarsNetworkAgent.STATUS_ALREADY_BIND_OTHER) {
            onCodeRepeated();
        } else {
            onSendFailed();
        }
    }

    public void SendRequestBindResult(int status) {
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            verified = true;
            expiryTime = 0;
            pendingMail = "";
        }
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            onVerified();
        } else if (expiryTime != 0 && UjTools.GetSystemSeconds() >= expiryTime) {
            onCodeExpired();
        } else {
            onVerifyFailed();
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
