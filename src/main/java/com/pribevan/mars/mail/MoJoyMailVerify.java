package com.pribevan.mars.mail;

import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

/**
 * Binds a MoJoy mail address to the logged-in account (requests 113 and 114, status 112); the twin of MailVerify.
 */
public class MoJoyMailVerify extends MailVerifyBase {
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

    private MoJoyMailVerify() {
        super(MarsNetworkAgent.PROTOCOL_REQUEST_SEND_MOJOY_MAIL_BIND, MarsNetworkAgent.PROTOCOL_REQUEST_DO_MOJOY_MAIL_BIND);
    }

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

    @Override
    protected void onCodeSent() {
        if (Callback != null) Callback.onCodeSent();
    }

    @Override
    protected void onCodeRepeated() {
        if (Callback != null) Callback.onCodeRepeated();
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
        if (Callback != null) Callback.onCodeExpired();
    }

    @Override
    protected void onVerifyFailed() {
        if (Callback != null) Callback.onVerifyFailed();
    }
}
