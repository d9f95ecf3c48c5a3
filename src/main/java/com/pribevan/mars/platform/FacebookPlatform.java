/*
 * Signs the player in through the Facebook SDK and passes Facebook results on to the host. DoLogin
 * records which SNS id asked for the sign-in. It then either reuses a current access token or
 * starts the SDK sign-in, and in both cases hands the token to LoginMgr.RequestDispatcherSns under
 * that id. Messages coming back are looked up by code in messageHandlers and run through
 * MsgProcessOnSuccess or MsgProcessOnError, which forward to the static Callback. The profile
 * getters read the SYS_ copy of a key when system data is enabled and that copy is non-empty, and
 * the local copy otherwise.
 */
package com.pribevan.mars.platform;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook sign-in (SNS ids 1 and 16, dispatch id "4"). The Facebook SDK's access token goes to
 * LoginMgr.RequestDispatcherSns; Graph API results reach Callback as {api, code}. Keeps the profile
 * fields locally and in system storage, like GooglePlatform.
 */
public class FacebookPlatform extends BasePlatform {
	/**
	 * These are message codes used as keys of messageHandlers; the sign-in error path sends code
	 * "2" with {LOGIN_API, "-1"}.
	 */
	public static String FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG = "2";

	public static String LOGIN_API = "Login";
	public static String FRIENDLIST_API = "FriendList";

	static private FacebookPlatform instance = null;

	static public FacebookPlatform Instance() {
		if(null == instance) {
			instance = new FacebookPlatform();
		}
		return instance;
	}

	/**
	 * Maps a message code to the public handler method that the constructor finds by reflection.
	 */
	private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());
	private CallbackManager callbackManager = null;
	/** The SNS id (1 or 16) of the sign-in in progress. */
	private int loginPlatformId = 1;

	public FacebookPlatform() {
		super(1);

		try {
			// getMethod finds only public methods taking a single String[], so renaming either
			// handler or changing its parameter leaves its code without a handler. A failure on
			// this first lookup also skips the second put, because both share one try.
			messageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, this.getClass().getMethod("MsgProcessOnSuccess", String[].class));
			messageHandlers.put(FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, this.getClass().getMethod("MsgProcessOnError", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void DoMessageProcess(String code, String[] messages) {
		try {
			// The messages array is wrapped in Object[] so that reflection passes it as the one
			// String[] argument instead of spreading its elements. An unknown code makes get
			// return null, and the resulting exception is only printed, as a failing handler's is.
			messageHandlers.get(code).invoke(Instance(), new Object[] { messages });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface MessageProcess {
		/** {api, "0"} */
		void doEventCallbackOnSuccess(String[] data);
		/** {api, errorCode} */
		void doEventCallbackOnError(String[] data);
	}

	static public MessageProcess Callback = null;

	public void MsgProcessOnSuccess(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doEventCallbackOnSuccess");
		}
		else {
			Callback.doEventCallbackOnSuccess(data);
		}
	}

	public void MsgProcessOnError(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for FacebookPlatform.Callback doEventCallbackOnError");
		}
		else {
			Callback.doEventCallbackOnError(data);
		}
	}

	/**
	 * Uses the current access token when there is one; otherwise asks the Facebook SDK to sign in.
	 */
	@Override
	protected boolean DoLogin(Object[] args) {
		// Falls back to platformId (1) when args is null or empty, or when args[0] is not an
		// Integer. For example, Login(new Object[]{16}) dispatches the token under 16.
		loginPlatformId = (args != null && args.length > 0 && args[0] instanceof Integer) ? (Integer) args[0] : platformId;

		AccessToken token = AccessToken.getCurrentAccessToken();
		// A token the SDK still holds is sent at once, and no sign-in screen opens.
		if(token != null) {
			LoginMgr.Instance().RequestDispatcherSns(loginPlatformId, token.getToken());
			return true;
		}

		// The SDK callback is registered only once. It reads loginPlatformId when it fires, so it
		// reports the id from the most recent DoLogin.
		if(callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult result) {
					LoginMgr.Instance().RequestDispatcherSns(loginPlatformId, result.getAccessToken().getToken());
				}

				@Override
				public void onCancel() {
					UjLog.LogInfo("Facebook login canceled");
				}

				@Override
				public void onError(FacebookException error) {
					UjLog.LogErr("Facebook login failed : " + error.getMessage());
					// Only an error reaches the host, as code "2" with {"Login", "-1"}; a cancel
					// is only logged.
					MarsMain.Instance().SendMessage("4", FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[] { LOGIN_API, "-1" });
				}
			});
		}
		LoginManager.getInstance().logInWithReadPermissions(MarsMain.Instance().GetActivity(), Arrays.asList("public_profile", "user_friends"));
		return true;
	}

	public static void LogOut() {
		LoginManager.getInstance().logOut();
	}

	public static void SetFacebookDisplayName(String displayName) {
		LocalStorage.getInstance().putString("Facebook_Display_Name", displayName);
	}
	public static String GetFacebookDisplayName() {
		return LocalOrSys("Facebook_Display_Name");
	}

	public static void SetFacebookUID(String uid) {
		LocalStorage.getInstance().putString("Facebook_Uid", uid);
	}
	public static String GetFacebookUID() {
		return LocalOrSys("Facebook_Uid");
	}

	public static void SetFacebookPhotoUri(String photoUri) {
		LocalStorage.getInstance().putString("Facebook_Photo_Uri", photoUri);
	}
	public static String GetFacebookPhotoUri() {
		return LocalOrSys("Facebook_Photo_Uri");
	}

	public static void SetSysFacebookDisplayName(String displayName) {
		SystemSettings.getInstance().setValue("SYS_Facebook_Display_Name", displayName);
	}

	public static void SetSysFacebookUID(String uid) {
		SystemSettings.getInstance().setValue("SYS_Facebook_Uid", uid);
	}

	public static void SetSysFacebookPhotoUri(String photoUri) {
		SystemSettings.getInstance().setValue("SYS_Facebook_Photo_Uri", photoUri);
	}

	// The system value, when enabled and non-empty, overrides the local one.
	private static String LocalOrSys(String key) {
		// Example: key Facebook_Uid reads SYS_Facebook_Uid, the key SetSysFacebookUID writes.
		// Otherwise it falls back to the Facebook_Uid value that SetFacebookUID stored, or "" when
		// none is stored.
		String sys = SystemSettings.getInstance().getValue("SYS_" + key);
		if(MarsDefine.USE_SYSTEM_DATA && !sys.equals(""))
			return sys;
		return LocalStorage.getInstance().getString(key, "");
	}
}
