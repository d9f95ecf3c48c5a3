package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;

/**
 * Forwards a mobile-mail result to the host: the kind (MobileMailPlatform.CREATE_ACCOUNT, LOGIN,
 * FORGOT_PASSWORD or MODIFY_PASSWORD) is the message code, the reply's code its one argument.
 */
public class MobileMailNotifier {
    /** Dispatch id of the mobile-mail results (not the SNS id 19). */
    public static final String PLATFORM_ID = "12";

    public static void notifyResult(String kind, String code) {
        MarsMain.Instance().SendMessage(PLATFORM_ID, kind, new String[]{code});
    }
}
