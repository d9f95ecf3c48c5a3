package com.pribevan.mars.TelephoneLogin;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.util.Locale;

/**
 * Login by phone number (SNS id 18), in three requests sent with the device id as session: a
 * robot check whose code the player types back (34), the SMS code sent to the number (35), and
 * the SMS code checked, which logs in (36). The int results are 0 sent, 1 robot code not
 * matching, 2 bad number, 3 SMS code expired, 4 daily limit reached.
 */
public class TelephoneLogin {
    public static final int SENT = 0, ROBOT_CODE_NOT_MATCH = 1, FORMAT_INCORRECT = 2, CODE_TIMEOUT = 3, DAILY_LIMIT = 4;
    /** SMS codes a number may get a day; the server answers 4 past it. */
    public static final int DAILY_MESSAGE_LIMIT = 20;

    private static TelephoneLogin instance = null;

    private String iAmNotARobot = "";
    private String phoneNumber = "";
    private int messageCount = 0;
    private long verifyCodeExpiry = 0;
    private int verifyMessageFailedCount = 0;

    public static TelephoneLogin Instance() {
        if (instance == null) {
            instance = new TelephoneLogin();
        }
        return instance;
    }

    private static void Send(int protocol, String[] args) {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocol, args);
    }

    /** Asks for the robot-check code. */
    public int StartTelephoneLogin() {
        Send(MarsNetworkAgent.PROTOCOL_TL_CHECK_IS_ROBOT, new String[] { LoginMgr.Instance().GetDeviceID() });
        return SENT;
    }

    /**
     * robotCode: the robot-check code as the player typed it; phoneNumber in the fixed format.
     */
    public int RequestSendMessage(String robotCode, String phoneNumber) {
        if (iAmNotARobot.equals("") || !iAmNotARobot.equals(robotCode))
            return ROBOT_CODE_NOT_MATCH;
        if (!phoneNumber.matches("^\\+\\d{8,15}$"))
            return FORMAT_INCORRECT;
        if (messageCount >= DAILY_MESSAGE_LIMIT)
            return DAILY_LIMIT;
        this.phoneNumber = phoneNumber;
        Send(MarsNetworkAgent.PROTOCOL_TL_VERIFY_AND_SEND_MESSAGE, new String[] { LoginMgr.Instance().GetDeviceID(), iAmNotARobot, phoneNumber });
        return SENT;
    }

    /** Checks the SMS code; on success the reply logs in. */
    public int VerifyMessage(String verifyCode) {
        if (UjTools.GetSystemSeconds() >= verifyCodeExpiry)
            return CODE_TIMEOUT;
        Send(MarsNetworkAgent.PROTOCOL_TL_VERIFY_MESSAGE_AND_LOGIN, new String[] { LoginMgr.Instance().GetDeviceID(), verifyCode, phoneNumber });
        return SENT;
    }

    public String GetIAmNotARobot() {
        return iAmNotARobot;
    }

    public void SetIAmNotARobot(String checkNumber) {
        iAmNotARobot = checkNumber;
    }

    /** SMS codes sent to the number today. */
    public int GetMessageCount() {
        return messageCount;
    }

    public void SetMessageCount(int count) {
        messageCount = count;
    }

    /** When the SMS code expires (epoch seconds). */
    public long GetVerifyCodeExpiry() {
        return verifyCodeExpiry;
    }

    public void SetVerifyCodeExpiry(long serverTime) {
        verifyCodeExpiry = serverTime;
    }

    /** The time left on the SMS code as "mm:ss", "00:00" once expired. */
    public String GetVerifyCodeExpiryCountDownString() {
        long left = Math.max(0, verifyCodeExpiry - UjTools.GetSystemSeconds());
        return String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
    }

    public int GetVerifyMessageFailedCount() {
        return verifyMessageFailedCount;
    }

    public void SetVerifyMessageFailedCount(int count) {
        verifyMessageFailedCount = count;
    }
}
