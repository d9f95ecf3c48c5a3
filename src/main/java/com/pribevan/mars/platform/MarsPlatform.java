/*
 * Delivers the SDK's messages to the host and opens the SDK's web and notice screens. The
 * constructor builds messageHandlers from a table of code and method name. DoMessageProcess looks
 * up a code and runs the matching MsgProcess method, which passes the data array unchanged to the
 * static Callback, or logs the event name and drops the message while Callback is null. The static
 * Open methods drive UiManager. The news and FAQ pages use a configured URL when one is set and
 * otherwise the web service page, which needs a login, so OpenWebServicePage queues the page on
 * LoginMgr as the action after login.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.gift.GiftManager;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own messages to the host (dispatch id "1": login, bind, network, settings, uploads,
 * user rule, account reset, gift codes), each forwarded to Callback, and the static helpers that
 * open the SDK's web and notice screens.
 */
public class MarsPlatform {
	/**
	 * Codes are the strings "1" to "22", each paired with a MsgProcess method in the constructor's
	 * table. Adding a message needs a constant here, a table row, a public handler and an
	 * interface method.
	 */
	public static String MARS_PLATFORM_MSG_SUCCESS = "1";
	public static String MARS_PLATFORM_MSG_NET_ERROR = "2";
	public static String MARS_PLATFORM_MSG_NEED_RELOGIN = "3";
	public static String MARS_PLATFORM_MSG_ADD_PROTOCOL = "4";
	public static String MARS_PLATFORM_MSG_BIND_SUCCESS = "5";
	public static String MARS_PLATFORM_MSG_UNBIND_SUCCESS = "6";
	public static String MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE = "7";
	public static String MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED = "8";
	public static String MARS_PLATFORM_MSG_INIT_MSDK_FAILED = "9";
	public static String MARS_PLATFORM_MSG_GET_UJ_WEB_URL = "10";
	public static String MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT = "11";
	public static String MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT = "12";
	public static String MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT = "13";
	public static String MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT = "14";
	public static String MARS_PLATFORM_MSG_MODIFY_SUCCESS = "15";
	public static String MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO = "16";
	public static String MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE = "17";
	public static String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS = "18";
	public static String MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE = "19";
	public static String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS = "20";
	public static String MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE = "21";
	public static String MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT = "22";

	static private MarsPlatform instance = null;

	static public MarsPlatform Instance() {
		if(null == instance) {
			instance = new MarsPlatform();
		}
		return instance;
	}

	/**
	 * Filled only by the constructor. synchronizedMap makes each single get or put atomic.
	 */
	private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

	public MarsPlatform() {
		// Each row is {code, handler name}. The two gift rows use GiftManager's codes; if either
		// equals a code above, put keeps the method from the later row.
		String[][] handlers = {
				{ MARS_PLATFORM_MSG_SUCCESS, "MsgProcessLoginSuccess" },
				{ MARS_PLATFORM_MSG_NET_ERROR, "MsgProcessNetError" },
				{ MARS_PLATFORM_MSG_NEED_RELOGIN, "MsgProcessNeedRelogin" },
				{ MARS_PLATFORM_MSG_ADD_PROTOCOL, "MsgProcessAddProtocol" },
				{ MARS_PLATFORM_MSG_BIND_SUCCESS, "MsgProcessBindSuccess" },
				{ MARS_PLATFORM_MSG_UNBIND_SUCCESS, "MsgProcessUnbindSuccess" },
				{ MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, "MsgProcessGetSettingsComplete" },
				{ MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED, "MsgProcessInitCompleted" },
				{ MARS_PLATFORM_MSG_INIT_MSDK_FAILED, "MsgProcessInitFailed" },
				{ MARS_PLATFORM_MSG_GET_UJ_WEB_URL, "MsgProcessGetUJWebUrl" },
				{ MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, "MsgProcessImageMessageUploadResult" },
				{ MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, "MsgProcessImagePersonalUploadResult" },
				{ MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, "MsgProcessVoiceMessageUploadResult" },
				{ MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, "MsgProcessVoicePersonalUploadResult" },
				{ MARS_PLATFORM_MSG_MODIFY_SUCCESS, "MsgProcessModifySuccess" },
				{ MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO, "MsgProcessReplyUserRuleInfo" },
				{ MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, "MsgProcessUserRuleNeedUpdate" },
				{ MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS, "MsgProcessDeleteAccountSuccess" },
				{ MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE, "MsgProcessDeleteAccountFailure" },
				{ MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS, "MsgProcessRestoreAccountSuccess" },
				{ MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE, "MsgProcessRestoreAccountFailure" },
				{ MARS_PLATFORM_MSG_SYNC_PGS_DATA_RESULT, "MsgProcessSyncPgsDataResult" },
				{ GiftManager.GIFT_CODE_RESULT, "MsgProcessGiftCodeResult" },
				{ GiftManager.GIFT_COUNT_RESULT, "MsgProcessGiftCountResult" },
		};
		try {
			// The whole loop sits inside one try. A name with no public method taking String[]
			// therefore stops the loop and leaves that row, and every row after it, unregistered,
			// with only a printed trace.
			for (String[] handler : handlers) {
				messageHandlers.put(handler[0], this.getClass().getMethod(handler[1], String[].class));
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the handler of the code on Instance(). An unknown code or a failing handler is only
	 * printed.
	 */
	public void DoMessageProcess(String code, String[] messages) {
		try {
			// new Object[] { messages } makes reflection pass the array as the single String[]
			// argument; passed bare, its elements would be spread as separate arguments. The
			// handler runs on Instance() rather than this, but the handlers only read the static
			// Callback, so the target does not change the result.
			messageHandlers.get(code).invoke(Instance(), new Object[] { messages });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The host implements every method. Each method receives the data array as the sender built
	 * it, since the handlers neither copy nor alter it.
	 */
	public interface MessageProcess {
		/** {accessToken, loginSession, passKey} */
		void doEventLoginSuccess(String[] data);
		/** {"1"|"2", httpCode, [exception,] "agentID=...", "cmdID=..."} */
		void doEventNetError(String[] data);
		void doEventNeedRelogin(String[] data);
		void doEventAddProtocol(String[] data);
		/** {playerId, platformId} */
		void doEventBindSuccess(String[] data);
		void doEventUnbindSuccess(String[] data);
		void doEventGetSettingsComplete(String[] data);
		void doEventInitCompleted(String[] data);
		void doEventInitFailed(String[] data);
		void doEventGetUJWebUrl(String[] data);
		void doEventImageMessageUploadResult(String[] data);
		void doEventImagePersonalUploadResult(String[] data);
		void doEventVoiceMessageUploadResult(String[] data);
		void doEventVoicePersonalUploadResult(String[] data);
		/** {status, password} */
		void doEventModifySuccess(String[] data);
		void doEventReplyUserRuleInfo(String[] data);
		/** {userRuleTime, privacyTime, userRuleUrl, privacyUrl} */
		void doEventUserRuleNeedUpdate(String[] data);
		void doEventDeleteAccountSuccess(String[] data);
		void doEventDeleteAccountFailure(String[] data);
		void doEventRestoreAccountSuccess(String[] data);
		void doEventRestoreAccountFailure(String[] data);
		void doEventSyncPgsDataResult(String[] data);
		/** {status, giftToken, giftCount} */
		void doEventGiftCodeResult(String[] data);
		/** {status, giftCount} */
		void doEventGiftCountResult(String[] data);
	}

	/**
	 * The host's receiver; while it is null every message is logged and dropped.
	 */
	static public MessageProcess Callback = null;

	/**
	 * The event names the interface method, so the log shows which handler had no receiver.
	 * Callback is read again for every message, so setting it takes effect from the next message
	 * on; nothing stores the messages that were dropped.
	 */
	private static boolean HasCallback(String event) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsPlatform.Callback " + event);
			return false;
		}
		return true;
	}

	/**
	 * Every handler below has the same shape: check Callback, then forward data untouched. The
	 * method names must match the constructor's table exactly, because the methods are found by
	 * name.
	 */
	public void MsgProcessLoginSuccess(String[] data) { if (HasCallback("doEventLoginSuccess")) Callback.doEventLoginSuccess(data); }
	public void MsgProcessNetError(String[] data) { if (HasCallback("doEventNetError")) Callback.doEventNetError(data); }
	public void MsgProcessNeedRelogin(String[] data) { if (HasCallback("doEventNeedRelogin")) Callback.doEventNeedRelogin(data); }
	public void MsgProcessAddProtocol(String[] data) { if (HasCallback("doEventAddProtocol")) Callback.doEventAddProtocol(data); }
	public void MsgProcessBindSuccess(String[] data) { if (HasCallback("doEventBindSuccess")) Callback.doEventBindSuccess(data); }
	public void MsgProcessUnbindSuccess(String[] data) { if (HasCallback("doEventUnbindSuccess")) Callback.doEventUnbindSuccess(data); }
	public void MsgProcessGetSettingsComplete(String[] data) { if (HasCallback("doEventGetSettingsComplete")) Callback.doEventGetSettingsComplete(data); }
	public void MsgProcessInitCompleted(String[] data) { if (HasCallback("doEventInitCompleted")) Callback.doEventInitCompleted(data); }
	public void MsgProcessInitFailed(String[] data) { if (HasCallback("doEventInitFailed")) Callback.doEventInitFailed(data); }
	public void MsgProcessGetUJWebUrl(String[] data) { if (HasCallback("doEventGetUJWebUrl")) Callback.doEventGetUJWebUrl(data); }
	public void MsgProcessImageMessageUploadResult(String[] data) { if (HasCallback("doEventImageMessageUploadResult")) Callback.doEventImageMessageUploadResult(data); }
	public void MsgProcessImagePersonalUploadResult(String[] data) { if (HasCallback("doEventImagePersonalUploadResult")) Callback.doEventImagePersonalUploadResult(data); }
	public void MsgProcessVoiceMessageUploadResult(String[] data) { if (HasCallback("doEventVoiceMessageUploadResult")) Callback.doEventVoiceMessageUploadResult(data); }
	public void MsgProcessVoicePersonalUploadResult(String[] data) { if (HasCallback("doEventVoicePersonalUploadResult")) Callback.doEventVoicePersonalUploadResult(data); }
	public void MsgProcessModifySuccess(String[] data) { if (HasCallback("doEventModifySuccess")) Callback.doEventModifySuccess(data); }
	public void MsgProcessReplyUserRuleInfo(String[] data) { if (HasCallback("doEventReplyUserRuleInfo")) Callback.doEventReplyUserRuleInfo(data); }
	public void MsgProcessUserRuleNeedUpdate(String[] data) { if (HasCallback("doEventUserRuleNeedUpdate")) Callback.doEventUserRuleNeedUpdate(data); }
	public void MsgProcessDeleteAccountSuccess(String[] data) { if (HasCallback("doEventDeleteAccountSuccess")) Callback.doEventDeleteAccountSuccess(data); }
	public void MsgProcessDeleteAccountFailure(String[] data) { if (HasCallback("doEventDeleteAccountFailure")) Callback.doEventDeleteAccountFailure(data); }
	public void MsgProcessRestoreAccountSuccess(String[] data) { if (HasCallback("doEventRestoreAccountSuccess")) Callback.doEventRestoreAccountSuccess(data); }
	public void MsgProcessRestoreAccountFailure(String[] data) { if (HasCallback("doEventRestoreAccountFailure")) Callback.doEventRestoreAccountFailure(data); }
	public void MsgProcessSyncPgsDataResult(String[] data) { if (HasCallback("doEventSyncPgsDataResult")) Callback.doEventSyncPgsDataResult(data); }
	public void MsgProcessGiftCodeResult(String[] data) { if (HasCallback("doEventGiftCodeResult")) Callback.doEventGiftCodeResult(data); }
	public void MsgProcessGiftCountResult(String[] data) { if (HasCallback("doEventGiftCountResult")) Callback.doEventGiftCountResult(data); }

	/**
	 * Shows the terms and privacy notice that changed; the login goes on from that screen.
	 */
	public static void OpenReadmePanel(boolean userRuleUpdated, boolean privacyUpdated, String userRuleUrl, String privacyUrl) {
		UiManager.getInstance().openReadmePanel(userRuleUpdated, privacyUpdated, userRuleUrl, privacyUrl);
	}

	/**
	 * Opens the URL in the SDK's web view, embedded in the SDK's frame or full screen.
	 */
	public static void OpenURL(String url, boolean embedded, String title) {
		// Frame 120 receives {url, title, view}. embedded selects view_webview_embedded; otherwise
		// view_webview_fullscreen is used.
		UiManager.getInstance().openFrameWithParams(120,
				new Object[] { url, title, embedded ? "view_webview_embedded" : "view_webview_fullscreen" });
	}

	/**
	 * NEWS_URL when set; otherwise the news page of the web service, which needs a login, so
	 * without one the page opens after logging in (on the login screen when no account is stored).
	 */
	public static void OpenNewsPanel() {
		// An empty NEWS_URL selects the web service path. The embedded view takes its title from
		// user center item 2, and the web service path uses redirect "2".
		if (!MarsDefine.NEWS_URL.equals("")) {
			OpenURL(MarsDefine.NEWS_URL, true, new SingleUserCenterItem(2).getMenuTitle());
		} else {
			OpenWebServicePage(LoginMgr.ActionAfterLogin.ACTION_OPEN_NEWS, "2");
		}
	}

	/**
	 * FAQ_URL when set; otherwise the FAQ page of the web service, as OpenNewsPanel does.
	 */
	public static void OpenFaqPanel() {
		// Same split as OpenNewsPanel, with user center item 5 supplying the title and redirect
		// "8" selecting the FAQ on the web service.
		if (!MarsDefine.FAQ_URL.equals("")) {
			OpenURL(MarsDefine.FAQ_URL, true, new SingleUserCenterItem(5).getMenuTitle());
		} else {
			OpenWebServicePage(LoginMgr.ActionAfterLogin.ACTION_OPEN_FAQ, "8");
		}
	}

	private static void OpenWebServicePage(LoginMgr.ActionAfterLogin action, String redirectNo) {
		// Only NOT_LOGIN takes the login path; any other login state opens the page at once.
		if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
			// The UJ login UI flag and the queued action are set before either login path starts,
			// so they are already in place when that login completes.
			LoginMgr.Instance().SetIsUJLoginUI(true);
			LoginMgr.Instance().SetActionAfterLogin(action);
			// With stored login information the account signs in by its hashed account id without
			// a screen; otherwise frame 109 opens so the user can log in.
			if (LoginMgr.Instance().HasInfoForLogin()) {
				LoginMgr.Instance().LoginByHashAccountId();
			} else {
				UiManager.getInstance().openFrame(109);
			}
		} else {
			// When already logged in, the page opens under the display name of the last login
			// platform type, with empty second and fourth arguments. redirectNo selects news ("2")
			// or FAQ ("8").
			PribevanPlatform.StartUJWeb(
					LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),
					"", redirectNo, "");
		}
	}

	/**
	 * The list of the game's fan pages.
	 */
	public static void OpenFanPagePanel() {
		UiManager.getInstance().openFanPagePanel();
	}
}
