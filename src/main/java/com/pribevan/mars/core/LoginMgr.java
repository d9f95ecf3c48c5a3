package com.pribevan.mars.core;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.common.ConfigData;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SdkConfig;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.BasePlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's Mars account: the ids and bind lists (kept in LocalStorage, with "SYS_" copies in
 * SystemSettings that win when MarsDefine.USE_SYSTEM_DATA is on and they are non-empty), the
 * login's token, session and pass key (in memory), the login state, and the login and bind
 * requests. Every login ends with LoginByHashAccountId, whose reply installs the session.
 */
public class LoginMgr {
    public enum LoginState {
        NOT_LOGIN,
        LOGIN_SUCCESS
    }

    /**
     * The step to run once the pending login succeeds (LoginQuickRequest.performActionAfterLogin).
     */
    public enum ActionAfterLogin {
        ACTION_NONE,
        ACTION_BINDFACEBOOK,
        ACTION_UNBINDFACEBOOK,
        ACTION_BINDGOOGLE,
        ACTION_UNBINDGOOGLE,
        ACTION_BINDTWITTER,
        ACTION_UNBINDTWITTER,
        ACTION_BINDAPPLE,
        ACTION_UNBINDAPPLE,
        ACTION_BINDDMM,
        ACTION_UNBINDDMM,
        ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
        ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_RESETACCOUNT,
        ACTION_OPEN_USER_CENTER_PANEL,
        ACTION_VERTIFY_MOBILE,
        ACTION_VERIFY_EMAIL,
        ACTION_MOJOY_VERIFY_EMAIL,
        ACTION_OPEN_CUSTOM_SERVICE,
        ACTION_OPEN_NEWS,
        ACTION_OPEN_FAQ
    }

    private static final String KEY_DEVICE_ID = "Mars_DeviceID";
    private static final String KEY_ACCOUNT_ID = "Mars_AccountID";
    private static final String KEY_PLAYER_ID = "Mars_PlayerID";
    private static final String KEY_PASSWORD_VERSION = "Mars_PasswordVersion";
    private static final String KEY_MOBILE_MAIL_ACCOUNT = "Mars_MobileMail_Account";
    private static final String KEY_BIND_PLATFORM_LIST = "Mars_Bind_Platform_List";

    /** Set by the success screen; read when it closes. */
    public static boolean ShowSuccessFrame = false;
    public static boolean DoScreenshot = false;
    public static String Nickname = "";

    /** The one login state: LoginQuickRequest sets LOGIN_SUCCESS; a blank session or a clear ends it. */
    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;

    /** Written by IsBindRequest. */
    public String GetIsBindResult = "";
    public String GetIsBindPlatform = "";

    private String accessToken = "";
    private String loginSession = "";
    private String passKey = "";
    private String oneClickPassword = "";
    private boolean isNewAccount = false;
    private boolean isLoginUI = false;
    private boolean requestSetNickname = false;
    private ActionAfterLogin actionAfterLogin = ActionAfterLogin.ACTION_NONE;

    /** What the next RequestDispatcherSns sends: SNS_LOGIN, SNS_BIND, SNS_UNBIND or SNS_LOGIN_EXIST_ACCOUNT. */
    private int snsMode = MarsNetworkAgent.SNS_LOGIN;
    private int bindOption = MarsNetworkAgent.BIND_NO_REPLACE;

    private static LoginMgr instance = null;

    public static LoginMgr Instance() {
        if (instance == null) {
            instance = new LoginMgr();
        }
        return instance;
    }

    //region Storage

    private static String GetStored(String key) {
        String sys = SystemSettings.getInstance().getValue("SYS_" + key);
        if (MarsDefine.USE_SYSTEM_DATA && !sys.equals(""))
            return sys;
        return LocalStorage.getInstance().getString(key, "");
    }

    private static void SetStored(String key, String value) {
        LocalStorage.getInstance().setString(key, value);
    }

    private static void SetSysStored(String key, String value) {
        SystemSettings.getInstance().setValue("SYS_" + key, value);
    }

    private static JSONObject ParseList(String text) {
        try {
            return text.equals("") ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            UjLog.LogErr(LoginMgr.class.getSimpleName(), e);
            return new JSONObject();
        }
    }

    //endregion

    //region Credentials (memory only)

    public void SetAccessToken(String token) {
        accessToken = token;
    }

    public String GetAccessToken() {
        return accessToken;
    }

    public void SetLoginSession(String session) {
        loginSession = session;
        if (session == null || session.equals("")) {
            CurrentLoginState = LoginState.NOT_LOGIN;
        }
    }

    public String GetLoginSession() {
        return loginSession;
    }

    public void SetPassKey(String key) {
        passKey = key;
    }

    public String GetPassKey() {
        return passKey;
    }

    public void SetOnClickPassword(String password) {
        oneClickPassword = password;
    }

    public String GetOneClickPassword() {
        return oneClickPassword;
    }

    //endregion

    //region Identity (persistent)

    /**
     * The device's id, made on first use from UjTools.GetUniqueUIDForDevice. It is the session of
     * the requests sent before a login.
     */
    public String GetDeviceID() {
        String deviceId = GetStored(KEY_DEVICE_ID);
        if (deviceId.equals("")) {
            deviceId = UjTools.GetUniqueUIDForDevice();
            SetDeviceID(deviceId);
        }
        return deviceId;
    }

    public String DeviceID() {
        return GetDeviceID();
    }

    public void SetDeviceID(String deviceId) {
        SetStored(KEY_DEVICE_ID, deviceId);
    }

    public void SetSysDeviceID(String deviceId) {
        SetSysStored(KEY_DEVICE_ID, deviceId);
    }

    public String GetAccountID() {
        return GetStored(KEY_ACCOUNT_ID);
    }

    public String AccountID() {
        return GetAccountID();
    }

    public void SetAccountID(String accountId) {
        SetStored(KEY_ACCOUNT_ID, accountId);
    }

    public void SetSysAccount(String accountId) {
        SetSysStored(KEY_ACCOUNT_ID, accountId);
    }

    public String GetPlayerID() {
        return GetStored(KEY_PLAYER_ID);
    }

    public String PlayerID() {
        return GetPlayerID();
    }

    public void SetPlayerID(String playerId) {
        SetStored(KEY_PLAYER_ID, playerId);
    }

    public void SetSysPlayerID(String playerId) {
        SetSysStored(KEY_PLAYER_ID, playerId);
    }

    public String GetPasswordVersion() {
        return GetStored(KEY_PASSWORD_VERSION);
    }

    public void SetPasswordVersion(String version) {
        SetStored(KEY_PASSWORD_VERSION, version);
    }

    public void SetSysPasswordVersion(String version) {
        SetSysStored(KEY_PASSWORD_VERSION, version);
    }

    public String GetMobileMailAccount() {
        return GetStored(KEY_MOBILE_MAIL_ACCOUNT);
    }

    public void SetMobileMailAccount(String account) {
        SetStored(KEY_MOBILE_MAIL_ACCOUNT, account);
    }

    public void SetSysMobileMailAccount(String account) {
        SetSysStored(KEY_MOBILE_MAIL_ACCOUNT, account);
    }

    /** "1" or "true" marks an account the server has just made. */
    public void SetIsNewAccount(String isNew) {
        isNewAccount = "1".equals(isNew) || "true".equalsIgnoreCase(isNew);
    }

    public boolean IsNewAccount() {
        return isNewAccount;
    }

    /** The server the stored ids belong to. */
    public void SetLoginedMarsUrl(String url) {
        SetStored("Mars_Logined_Url", url);
    }

    public String GetServiceURL() {
        return ConfigData.getInstance().getServiceUrl();
    }

    public String GetGameID() {
        return SdkConfig.getInstance().getGameId();
    }

    /** The ids the next LoginByHashAccountId sends are there. */
    public boolean HasInfoForLogin() {
        return !GetAccountID().equals("") && !GetPlayerID().equals("");
    }

    /** The system copy of the account is in use. */
    public boolean CheckUseSysAccount() {
        return MarsDefine.USE_SYSTEM_DATA && !SystemSettings.getInstance().getValue("SYS_" + KEY_ACCOUNT_ID).equals("");
    }

    /**
     * Forgets the account (both copies) and ends the login; the device id stays.
     */
    public void ClearMarsInfoForLogin() {
        String[] keys = { KEY_ACCOUNT_ID, KEY_PLAYER_ID, KEY_PASSWORD_VERSION, KEY_MOBILE_MAIL_ACCOUNT, KEY_BIND_PLATFORM_LIST };
        for (String key : keys) {
            SetStored(key, "");
            SetSysStored(key, "");
        }
        oneClickPassword = "";
        isNewAccount = false;
        accessToken = "";
        passKey = "";
        SetLoginSession("");
    }

    //endregion

    //region Bind state

    /**
     * The key of a platform in the bind list, whose values are the bound platform uids.
     */
    private static String GetBindKey(int platformId) {
        switch (platformId) {
            case 1:
                return "_FB_";
            case 16:
                return "_FG_";
            case 3:
                return "_GO_";
            case 6:
                return "_TW_";
            case 18:
                return "_TEL_";
            case 19:
                return "_MM_";
            case 21:
                return "_GC_";
            case 22:
                return "_DMM_";
            case 23:
                return "_AP_";
            default:
                return "_" + platformId + "_";
        }
    }

    public void SetBindPlatformList(JSONObject list) {
        SetStored(KEY_BIND_PLATFORM_LIST, list.toString());
    }

    public void SetSysBindPlatformList(JSONObject list) {
        SetSysStored(KEY_BIND_PLATFORM_LIST, list.toString());
    }

    public JSONObject GetBindPlatformList() {
        return ParseList(GetStored(KEY_BIND_PLATFORM_LIST));
    }

    public JSONObject GetSysBindPlatformList() {
        return ParseList(SystemSettings.getInstance().getValue("SYS_" + KEY_BIND_PLATFORM_LIST));
    }

    // An empty uid, or the text of an empty object, is no binding.
    private static boolean IsBoundValue(String uid) {
        return !uid.equals("") && !uid.equals(new JSONObject().toString());
    }

    public boolean IsBindPlatform(int platformId) {
        return IsBoundValue(GetBindPlatformList().optString(GetBindKey(platformId), ""));
    }

    public boolean IsBindAnyPlatform() {
        JSONObject list = GetBindPlatformList();
        Iterator<String> keys = list.keys();
        while (keys.hasNext()) {
            if (IsBoundValue(list.optString(keys.next(), "")))
                return true;
        }
        return false;
    }

    //endregion

    //region Login state and UI flags

    public LoginState GetLoginState() {
        return CurrentLoginState;
    }

    public boolean CheckLoginState() {
        return CurrentLoginState == LoginState.LOGIN_SUCCESS;
    }

    /** The login runs from the SDK's own screens, which then show its result. */
    public void SetIsUJLoginUI(boolean isLoginUI) {
        this.isLoginUI = isLoginUI;
    }

    public boolean IsLoginUI() {
        return isLoginUI;
    }

    public void SetActionAfterLogin(ActionAfterLogin action) {
        actionAfterLogin = action;
    }

    public ActionAfterLogin GetActionAfterLogin() {
        return actionAfterLogin;
    }

    /** Whether the game still has to ask the player for a nickname. */
    public void RequestSetNickname(boolean request) {
        requestSetNickname = request;
    }

    public int GetLastLoginPlatformType() {
        return LocalStorage.getInstance().getInt("Mars_Last_Login_Platform", 0);
    }

    private void SetLastLoginPlatformType(int platformId) {
        LocalStorage.getInstance().setInt("Mars_Last_Login_Platform", platformId);
    }

    public String getPlatformDisplayName(int platformId) {
        switch (platformId) {
            case 1:
            case 16:
                return "Facebook";
            case 3:
                return "Google";
            case 6:
                return "X";
            case 9:
                return "Guest";
            case 18:
                return "Phone";
            case 19:
                return "Mail";
            case 21:
                return "Game Center";
            case 22:
                return "DMM";
            case 23:
                return "Apple";
            default:
                return "";
        }
    }

    //endregion

    //region Account reset

    public void SetWaitingToReset(boolean waiting) {
        LocalStorage.getInstance().setBoolean("Mars_Waiting_To_Reset", waiting);
        if (!waiting) {
            LocalStorage.getInstance().setLong("Mars_Restore_Account_Time", Long.valueOf(0));
        }
    }

    public boolean IsWaitingToReset() {
        return LocalStorage.getInstance().getBoolean("Mars_Waiting_To_Reset", false);
    }

    /**
     * regretCountDown: seconds left to take the reset back; the account is deleted after them.
     */
    public void SetRestoreAccountTimestamp(long regretCountDown) {
        long deleteTime = regretCountDown > 0 ? UjTools.GetSystemSeconds() + regretCountDown : 0;
        LocalStorage.getInstance().setLong("Mars_Restore_Account_Time", Long.valueOf(deleteTime));
    }

    public boolean GetAccountIsDelete() {
        long deleteTime = LocalStorage.getInstance().getLong("Mars_Restore_Account_Time", Long.valueOf(0));
        return deleteTime > 0 && UjTools.GetSystemSeconds() >= deleteTime;
    }

    //endregion

    //region Requests

    private static int Send(int protocol, String[] args) {
        return NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocol, args);
    }

    /**
     * Logs in with the stored ids; the reply installs the token, session and pass key.
     */
    public void LoginByHashAccountId() {
        Send(MarsNetworkAgent.PROTOCOL_LOGIN_QUICKLOGIN,
                new String[] { GetDeviceID(), GetAccountID(), GetPlayerID(), GetPasswordVersion() });
    }

    public void LoginByHashAccountId(boolean isNewAccount) {
        this.isNewAccount = isNewAccount;
        LoginByHashAccountId();
    }

    /**
     * Makes a guest account (platform 9); f is the client's form of the request.
     */
    public void LoginByOneClickV2(int f) {
        SetLastLoginPlatformType(9);
        Send(MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2, new String[] { GetDeviceID(), String.valueOf(f) });
    }

    /**
     * Starts the platform's sign-in; its token comes back to RequestDispatcherSns. existAccount
     * logs in to the account the platform is bound to (request 19) rather than the platform login
     * that may make one (request 8).
     */
    public void LoginBySNS(int platformId, boolean existAccount) {
        StartPlatform(platformId, existAccount ? MarsNetworkAgent.SNS_LOGIN_EXIST_ACCOUNT : MarsNetworkAgent.SNS_LOGIN, new Object[] { platformId });
    }

    public void LoginByGooglePlay() {
        LoginBySNS(3, false);
    }

    public void LoginByFacebook() {
        LoginBySNS(1, false);
    }

    public void LoginByTwitter() {
        LoginBySNS(6, false);
    }

    public void LoginByApple() {
        LoginBySNS(23, false);
    }

    /**
     * Binds the platform to the logged-in account; bindOption is MarsNetworkAgent.BIND_*.
     */
    public void BindBySNS(int platformId, int bindOption) {
        BindBySNS(platformId, bindOption, new String[0]);
    }

    public void BindBySNS(int platformId, int bindOption, String[] args) {
        this.bindOption = bindOption;
        StartPlatform(platformId, MarsNetworkAgent.SNS_BIND, new Object[] { platformId, args });
    }

    public void BindByFacebook() {
        BindBySNS(1, MarsNetworkAgent.BIND_NO_REPLACE);
    }

    public void BindByGooglePlay() {
        BindBySNS(3, MarsNetworkAgent.BIND_NO_REPLACE);
    }

    public void BindByTwitter() {
        BindBySNS(6, MarsNetworkAgent.BIND_NO_REPLACE);
    }

    public void BindByApple() {
        BindBySNS(23, MarsNetworkAgent.BIND_NO_REPLACE);
    }

    private void StartPlatform(int platformId, int mode, Object[] args) {
        BasePlatform platform = PlatformMgr.Instance().GetPlatform(platformId);
        if (platform == null) {
            UjLog.LogWarn("Platform[" + platformId + "] not initialized yet.");
            UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
            return;
        }
        snsMode = mode;
        platform.Login(args);
    }

    /**
     * Unbinds the platform; args[0], when given, is the uid to unbind, else the bound uid in the
     * bind list.
     */
    public void UnBindSNS(int platformId, String[] args) {
        String uid = (args != null && args.length > 0) ? args[0] : GetBindPlatformList().optString(GetBindKey(platformId), "");
        snsMode = MarsNetworkAgent.SNS_UNBIND;
        RequestDispatcherSns(platformId, uid);
    }

    public void UnBindFacebook() {
        UnBindSNS(1, null);
    }

    public void UnBindGooglePlay() {
        UnBindSNS(3, null);
    }

    public void UnBindTwitter() {
        UnBindSNS(6, null);
    }

    public void UnBindApple() {
        UnBindSNS(23, null);
    }

    /**
     * Sends a platform's credential (data: its token, or "gameaccount,mail" for mobile mail) as
     * the pending SNS action asks; the next one is a login again.
     */
    public void RequestDispatcherSns(int platformId, String data) {
        String platform = String.valueOf(platformId);
        String language = String.valueOf(UjTools.GetSDKLanguage());
        int mode = snsMode;
        snsMode = MarsNetworkAgent.SNS_LOGIN;

        switch (mode) {
            case MarsNetworkAgent.SNS_BIND:
                Send(MarsNetworkAgent.PROTOCOL_REQUEST_BINDPLATFORM, new String[] { data, platform, String.valueOf(bindOption), language });
                break;
            case MarsNetworkAgent.SNS_UNBIND:
                Send(MarsNetworkAgent.PROTOCOL_REQUEST_UNBINDPLATFORM, new String[] { data, platform });
                break;
            case MarsNetworkAgent.SNS_LOGIN_EXIST_ACCOUNT:
                SetLastLoginPlatformType(platformId);
                Send(MarsNetworkAgent.PROTOCOL_LOGIN_EXIST_PLATFORM, new String[] { data, platform, language });
                break;
            default:
                SetLastLoginPlatformType(platformId);
                Send(MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORMV2, new String[] { data, platform, language });
                break;
        }
    }

    /**
     * Asks the server for the current terms and privacy times; a newer one is shown before the
     * login goes on. action null means the login follows (UJConfirmAgreement.Action).
     */
    public void RequestUserRuleStatusInner(int platformId, boolean isSnsLogin, UJConfirmAgreement.Action action) {
        UJConfirmAgreement.get().setPlatform(platformId);
        UJConfirmAgreement.get().setAction(action);
        Send(MarsNetworkAgent.PROTOCOL_ASK_USER_RULE_INNER, new String[] { String.valueOf(platformId) });
    }

    public void ModifyMarsPassword(String password, String confirmPassword) {
        Send(MarsNetworkAgent.PROTOCOL_MODIFY_PLAYERID_PASSWORD, new String[] { password, confirmPassword });
    }

    //endregion
}
