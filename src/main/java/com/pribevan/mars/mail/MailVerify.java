package com.pribevan.mars.mail;

import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

/**
 * Binds a mail address to the logged-in account (requests 81 and 82, status 80).
 */
public class MailVerify extends MailVerifyBase {
    public interface VerifyCallback {
        /** The code was sent; the code screen opens. */
        void onVerifyRequired();
        void onVerified();
        void onSendFailed();
        /** The address is bound to another account already. */
        void onNumberRepeat();
        void onExpired();
        /** The server refused the code. */
        void onCancel();
    }

    public static VerifyCallback Callback = null;

    private static String emailAddressCache = "";
    private static String prefixCache = "";

    private static MailVerify instance = null;

    private MailVerify() {
        super(MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MAIL_BIND, MarsNetworkAgent.PROTOCOL_REQUEST_DO_MAIL_BIND);
    }

    public static MailVerify Instance() {
        if (instance == null) {
            instance = new MailVerify();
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

    /** Refreshes the state from the server and opens the mail screen. */
    public void SwitchToView() {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_MAIL_VERIFY_STATUS, new String[0]);
        UiManager.getInstance().openFrame(127);
    }

    @Override
    protected void onCodeSent() {
        if (Callback != null) Callback.onVerifyRequired();
    }

    @Override
    protected void onCodeRepeated() {
        if (Callback != null) Callback.onNumberRepeat();
    }

    @Override
    protected void onSendFailed() {
        if (Callback != null) Callback.onSendFailed();
    }

    @Override
    protected void onVerified() {
        if (Callback != null) Callback.onVerified();
    }

    @Override
    protected void onCodeExpired() {
        if (Callback != null) Callback.onExpired();
    }

    @Override
    protected void onVerifyFailed() {
        if (Callback != null) Callback.onCancel();
    }
}
