package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONObject;

/**
 * The one handler for a Mars agent reply entry that carries a non-zero status, or the
 * update-login code 56 (as reply id or status). It tells the player what the status means with a toast; a reply 56 or
 * a player who is not logged in asks the host to log in again.
 */
public class MarsAgentErrorHandler {
    public static final int REPLY_UPDATE_LOGIN = 56;

    public static void handleError(JSONObject reply) {
        int status = reply.optInt(MarsNetworkAgent.JDKEY_STATUS, MarsNetworkAgent.NONE);
        UjLog.LogWarn("Mars agent error, reply = " + reply.optInt(MarsNetworkAgent.JDKEY_REPLY) + ", status = " + status);

        if (reply.optInt(MarsNetworkAgent.JDKEY_REPLY) == REPLY_UPDATE_LOGIN || status == REPLY_UPDATE_LOGIN) {
            needRelogin();
            return;
        }

        switch (status) {
            case MarsNetworkAgent.STATUS_CHECK_PASSWORD_FAIL:
            case MarsNetworkAgent.STATUS_PASSWORD_NOT_MATCH:
                UjTools.SafeToast(UjTools.GetStringResource("password_not_match"));
                break;
            case MarsNetworkAgent.STATUS_PASSWORD_FORMAT_INVALID:
                UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
                break;
            case MarsNetworkAgent.STATUS_ACCOUNT_IS_LOCKED:
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_AccountLock"));
                break;
            case MarsNetworkAgent.STATUS_ACCOUNT_IS_RESET:
                UjTools.SafeToast(UjTools.GetStringResource("account_is_rest"));
                break;
            case MarsNetworkAgent.STATUS_AUTH_FAIL:
            case MarsNetworkAgent.STATUS_FACEBOOK_NOT_AUTH:
                UjTools.SafeToast(UjTools.GetStringResource("SNSTokenVerifyFailed1") + status
                        + UjTools.GetStringResource("SNSTokenVerifyFailed2"));
                break;
            case MarsNetworkAgent.STATUS_TOO_MANY_REQUEST:
                UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + status);
                break;
            case MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN:
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                needRelogin();
                break;
            default:
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + status);
                break;
        }
    }

    private static void needRelogin() {
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});
    }
}
