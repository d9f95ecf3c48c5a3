package com.pribevan.mars.TelephoneVerify;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

import org.json.JSONObject;

/**
 * Binds a phone number to the logged-in account: a code is sent by SMS (request 26) and the code
 * the player enters is checked (request 27); request 25 reads the state and 83 the area codes. The
 * replies set the state here and call Callback, which the phone screen installs.
 */
public class TelephoneVerify {
    public interface VerifyCallback {
        void onSendCodeSuccess();
        void onCancelled();
        void onRemainingCountUpdated();
        void onSendCodeFailed();
        void onLockStatusChanged();
        void onVerifySuccess();
        void onAreaCodeListLoaded();
        void onVerifyFailed();
    }

    public static VerifyCallback Callback = null;

    /** RequestSendVerifyCode results. */
    public static final int SEND_REQUESTED = 0, FORMAT_INCORRECT = 2, LOCKED = 4, CODE_STILL_VALID = 6;

    private static TelephoneVerify instance = null;

    private String phoneNumber = "";
    private boolean isWaitToVerify = false;
    private long expiryTime = 0;
    private int remainingCount = 0;
    private int dailyLock = 0;
    private int accountVerifyLock = 0;
    private boolean verified = false;
    private String[] areaCodes = new String[0];

    public static TelephoneVerify Instance() {
        if (instance == null) {
            instance = new TelephoneVerify();
        }
        return instance;
    }

    /** Opens the phone screen and loads the state and the area codes. */
    public void SwitchToView() {
        UiManager.getInstance().openFrame(123);
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_STATUS, new String[0]);
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_TELEPHONE_VERIFY_AREA_CODE, new String[0]);
    }

    /**
     * Digits with a leading '+' only; a trunk '0' after a listed area code is dropped, so
     * "+82 010-1234-5678" gives "+821012345678".
     */
    public String TelephoneNumberFixedFormat(String number) {
        String fixed = number == null ? "" : number.replaceAll("[^\\d+]", "");
        for (String area : UjTools.GetAreaCodeList()) {
            String code = area.replaceAll("[^\\d+]", "");
            if (!code.equals("") && fixed.startsWith(code + "0")) {
                return code + fixed.substring(code.length() + 1);
            }
        }
        return fixed;
    }

    private static boolean IsValidNumber(String number) {
        return number.matches("^\\+\\d{8,15}$");
    }

    /**
     * Sends a code to the number: 0 sent, 2 bad number, 4 locked, 6 the code sent to this number
     * is still valid (open the code screen).
     */
    public int RequestSendVerifyCode(String number) {
        String fixed = TelephoneNumberFixedFormat(number);
        if (!IsValidNumber(fixed))
            return FORMAT_INCORRECT;
        if (GetLockStatus())
            return LOCKED;
        if (isWaitToVerify && fixed.equals(phoneNumber) && UjTools.GetSystemSeconds() < expiryTime)
            return CODE_STILL_VALID;
        phoneNumber = fixed;
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_START_TELEPHONE_BIND, new String[] { fixed });
        return SEND_REQUESTED;
    }

    /** Checks the code the player entered for the number it was sent to. */
    public void RequestBind(String verifyCode) {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_DO_TELEPHONE_BIND, new String[] { phoneNumber, verifyCode });
    }

    /** The player gives up the code sent. */
    public void CancelVerify() {
        clearIsWaitToVerify();
        if (Callback != null) Callback.onCancelled();
    }

    public void clearIsWaitToVerify() {
        isWaitToVerify = false;
        expiryTime = 0;
    }

    public String GetPhoneNumber() {
        return phoneNumber;
    }

    public boolean IsVerified() {
        return verified;
    }

    public boolean GetLockStatus() {
        return dailyLock != 0 || accountVerifyLock != 0;
    }

    public int GetBindCodeRemainingCount() {
        return remainingCount;
    }

    /** When the code sent expires (epoch seconds), 0 when there is none. */
    public long GetVerifyCodeExpiryTime() {
        return expiryTime;
    }

    public String[] GetAreaCodeList() {
        return areaCodes;
    }

    //region Reply side (requests 25, 26, 27, 83)

    /** seconds: how long the code sent lasts. */
    public void SetVerifyCodeExpiryTime(int seconds) {
        expiryTime = seconds > 0 ? UjTools.GetSystemSeconds() + seconds : 0;
    }

    /** How many more codes may be sent today. */
    public void SetBindCodeRemainingCount(int count) {
        remainingCount = count;
        if (Callback != null) Callback.onRemainingCountUpdated();
    }

    public void SetDailyLockStatus(int lock) {
        dailyLock = lock;
        if (Callback != null) Callback.onLockStatusChanged();
    }

    public void SetAccountVerifyLockStatus(int lock) {
        accountVerifyLock = lock;
        if (Callback != null) Callback.onLockStatusChanged();
    }

    public void SendRequestVerifyCodeResult(int status) {
        isWaitToVerify = status == MarsNetworkAgent.STATUS_SUCCESS;
        if (!isWaitToVerify)
            UjTools.SafeToast(UjTools.GetStringResource("phone_verify_send_message_failed_prompt"));
        if (Callback == null)
            return;
        if (isWaitToVerify)
            Callback.onSendCodeSuccess();
        else
            Callback.onSendCodeFailed();
    }

    public void SendRequestBindResult(int status) {
        if (status == MarsNetworkAgent.STATUS_SUCCESS) {
            verified = true;
            clearIsWaitToVerify();
        }
        if (Callback == null)
            return;
        if (status == MarsNetworkAgent.STATUS_SUCCESS)
            Callback.onVerifySuccess();
        else
            Callback.onVerifyFailed();
    }

    /**
     * The status reply: "telephoneNumber" (the bound number, "" when none), "messageCount",
     * "dailyLock", "lockForever".
     */
    public void UpdateStatusData(JSONObject data) {
        if (data == null || data.optInt("status", -1) != MarsNetworkAgent.STATUS_SUCCESS)
            return;
        verified = !data.optString("telephoneNumber", "").equals("");
        dailyLock = data.optInt("dailyLock", 0);
        accountVerifyLock = data.optInt("lockForever", 0);
        SetBindCodeRemainingCount(data.optInt("messageCount", remainingCount));
        if (Callback != null) Callback.onLockStatusChanged();
    }

    public void SetAreaCodeList(String[] list) {
        areaCodes = list;
        if (Callback != null) Callback.onAreaCodeListLoaded();
    }

    //endregion
}
