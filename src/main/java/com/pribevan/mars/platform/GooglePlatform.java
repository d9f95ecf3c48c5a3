/*
 * Connects the game to Google sign-in, stored Google account fields and Google Play billing, and
 * exchanges events with it through numeric string message codes. The constructor maps each code to
 * a handler method found by reflection. DoMessageProcess looks up a code and invokes that handler
 * on the singleton, and nearly every handler passes the string array on to the static Callback, or
 * logs an error when Callback is null. Billing calls go to GoogleBillingManager; on failure they
 * post one of these codes back through MarsMain.SendMessage, so the outcome reaches the game as a
 * message and not only as a return value. Account getters read LocalStorage but prefer a non-empty
 * SystemSettings copy when MarsDefine.USE_SYSTEM_DATA is set.
 */
package com.pribevan.mars.platform;

import android.content.Intent;

import com.android.billingclient.api.ProductDetails;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.googlebilling.GoogleBillingManager;
import com.pribevan.mars.googlebilling.PurchaseReporter;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlatform extends BasePlatform {
	/**
	 * Message codes used as keys in messageHandlers; "8" has no constant here. The fields are not
	 * final, but the constructor reads their values once when it builds the map, so changing one
	 * afterwards breaks lookup for that message.
	 */
	public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1";
	public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2";
	public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3";
	public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4";
	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";
	public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";
	public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";
	public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9";
	public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";
	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11";
	public static String GOOGLE_LOGIN_SUCCESS_MSG = "12";
	public static String GOOGLE_LOGIN_FAIL_MSG = "13";
	public static String GOOGLE_LOGIN_CANCEL_MSG = "14";
	public static String GOOGLE_REVOKE_ACCESS_MSG = "15";
	public static String GOOGLE_PLATFORM_QUERY_INVENTORY_MSG = "16";
	public static String GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO = "17";
	public static String GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT = "18";
	public static String GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG = "19";
	public static String GOOGLE_PLATFORM_PURCHASE_PENDING_MSG = "20";
	public static String GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG = "21";
	public static String GOOGLE_PLATFORM_REQUEST_GOLD = "22";

	/** 建立實體 */
	static private GooglePlatform instance = null;
	/**
	 * Creates the instance on the first call and returns that same one afterwards. The constructor
	 * is public, but DoMessageProcess always invokes handlers on this instance, whichever object
	 * receives the call.
	 */
	static public GooglePlatform Instance() {
		if(null == instance) {
			instance = new GooglePlatform();
		}
		return instance;
	}

	// 訊息代碼對應的處理函式
	private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<>());

	public GooglePlatform() {
		// The value 3 is also the one this class passes to LoginBySNS, BindBySNS and UnBindSNS.
		super(3);

		// All registrations share one try, so a single NoSuchMethodException stops the puts that
		// follow it and leaves those codes unmapped. getMethod finds public methods, including
		// inherited ones. getDeclaredMethod, used from code 17 on, looks only at methods declared
		// on the runtime class itself.
		try {
			messageHandlers.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, this.getClass().getMethod("MsgProcessInitFinished", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, this.getClass().getMethod("MsgProcessPurchaseFinished", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, this.getClass().getMethod("MsgProcessCancelPurchase", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, this.getClass().getMethod("MsgProcessPurchaseFail", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, this.getClass().getMethod("MsgProcessDeviceNotSupportGooglePlayService", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, this.getClass().getMethod("MsgProcessMissGoogleAccount", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, this.getClass().getMethod("MsgProcessRSAKeyNotMatch", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, this.getClass().getMethod("MsgProcessVerifyFail", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, this.getClass().getMethod("MsgProcessUJOrderListCount", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG, this.getClass().getMethod("MsgProcessGooglePlayApiInitResult", String[].class));
			messageHandlers.put(GOOGLE_LOGIN_SUCCESS_MSG, this.getClass().getMethod("MsgProcessLoginSuccess", String[].class));
			messageHandlers.put(GOOGLE_LOGIN_FAIL_MSG, this.getClass().getMethod("MsgProcessLoginFail", String[].class));
			messageHandlers.put(GOOGLE_LOGIN_CANCEL_MSG, this.getClass().getMethod("MsgProcessLoginCancel", String[].class));
			messageHandlers.put(GOOGLE_REVOKE_ACCESS_MSG, this.getClass().getMethod("MsgProcessRevokeAccess", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, this.getClass().getMethod("MsgProcessQueryInventory", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, this.getClass().getDeclaredMethod("MsgProcessSendGPPOrderInfo", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_CREATE_HANDLE_LOST_GOLD_EVENT, this.getClass().getDeclaredMethod("MsgProcessCreateHandleLostGoldEvent", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, this.getClass().getDeclaredMethod("MsgProcessPurchaseUpdated", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_PURCHASE_PENDING_MSG, this.getClass().getDeclaredMethod("MsgProcessPurchasePending", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_PLAY_STORE_NEED_UPGRATE_MSG, this.getClass().getDeclaredMethod("MsgProcessPlayStoreNeedUpgrate", String[].class));
			messageHandlers.put(GOOGLE_PLATFORM_REQUEST_GOLD, this.getClass().getDeclaredMethod("MsgProcessRequestGold", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An unregistered code makes get return null, and the NullPointerException from invoke is only
	 * printed. An exception thrown by a handler arrives wrapped in an InvocationTargetException
	 * and is also only printed. Wrapping messages in an Object[] passes the whole String[] as the
	 * handler's single argument instead of spreading it as varargs.
	 */
	public void DoMessageProcess(String code, String[] messages) {
		try {
			messageHandlers.get(code).invoke(Instance(), new Object[] { messages });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Game-side receiver for the dispatched events; each method gets the message's string array
	 * unchanged, except doEventQueryInventory, which gets it already parsed.
	 */
	public interface MessageProcess {
		void doEventQueryInventory(String resultCode, UJBillingProduct[] products);

		/** 取得 Google Order ID
		 *
		 * @param googleOrderId
         */
		void doEventGotGPPOrderInfo(String[] googleOrderId);

		/** 遺失的金幣事件需要被處理
		 *
         */
		void doEventHandleLostGold(String[] data);

		void doEventInitSucceeded(String[] iabProductIds);

		void doEventInitFailed(String[] Null);

		void doEventPurchaseSucceeded(String[] googleOrderId);

		void doEventPurchaseFailed(String[] resultCode);

		void doEventPurchaseUpdated(String[] data);

		void doEventPurchasePending(String[] data);

		void doEventUserCanceled(String[] data);

		void doEventDeviceNotSupportGooglePlayService(String[] need);

		void doEventMissGoogleAccount(String[] need);

		void doEventRSAKeyNotMatch(String[] data);

		void doEventVerifyFail(String[] data);

		void doEventUJOrderListCount(String[] data);

		void doEventGooglePlayApiConnected(String[] data);

		void doEventGooglePlayApiConnectionSuspended(String[] data);

		void doEventGooglePlayLoginSuccess(String[] data);

		void doEventGooglePlayLoginFail(String[] data);

		void doEventGooglePlayLoginCancel(String[] data);

		void doEventGooglePlayRevokeAccess(String[] data);

		void doEventPlayStoreNeedUpgrate(String[] data);

		void doEventRequestGold(String[] should_be_empty_null);
	};
	/**
	 * Shared by all handlers; while it is null, events are logged and dropped, and only the
	 * lost-gold event also shows a toast.
	 */
	static public MessageProcess Callback = null;

	@Override
	protected boolean DoInitialize(Object[] args) {
		UjLog.LogInfo("GooglePlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args) {
		UjLog.LogInfo("GooglePlatform : do init");

		if(false == NetworkManager.getInstance().checkNetwork())
			return false;

		LoginGooglePlay();

		return true;
	}

	/**
	 * 登入後呼叫的函式
	 * @param data
     */
	public void MsgProcessLoginSuccess(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginSuccess");
		}
		else {
			Callback.doEventGooglePlayLoginSuccess(data);
		}
	}

	/**
	 * 登入失敗時呼叫的函式
	 * @param data
	 */
	public void MsgProcessLoginFail(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginFail");
		}
		else {
			Callback.doEventGooglePlayLoginFail(data);
		}
	}

	/**
	 * 登入後並取消時呼叫的函式
	 * @param data
	 */
	public void MsgProcessLoginCancel(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginCancel");
		}
		else {
			Callback.doEventGooglePlayLoginCancel(data);
		}
	}

	/**
	 * 解除綁定Google帳號，呼叫時的函式
	 *
	 * @param data
	 */
	public void MsgProcessRevokeAccess(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayRevokeAccess");
		}
		else {
			Callback.doEventGooglePlayRevokeAccess(data);
		}
	}


	public void MsgProcessCancelPurchase(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUserCanceled");
		}
		else {
			Callback.doEventUserCanceled(data);
		}
	}

	public void MsgProcessDeviceNotSupportGooglePlayService(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventDeviceNotSupportGooglePlayService");
		}
		else {
			Callback.doEventDeviceNotSupportGooglePlayService(data);
		}
	}
	public void MsgProcessPlayStoreNeedUpgrate(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPlayStoreNeedUpgrate");
		}
		else {
			Callback.doEventPlayStoreNeedUpgrate(data);
		}
	}
	public void MsgProcessMissGoogleAccount(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventMissGoogleAccount");
		}
		else {
			Callback.doEventMissGoogleAccount(data);
		}
	}

	public void MsgProcessRSAKeyNotMatch(String[] data)
	{
		UjLog.LogErr("Google RSA Key is not match between server and client.");

		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRSAKeyNotMatch");
		}
		else {
			Callback.doEventRSAKeyNotMatch(data);
		}
	}

	public void MsgProcessVerifyFail(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventVerifyFail");
		}
		else {
			Callback.doEventVerifyFail(data);
		}
	}


	public void MsgProcessInitFinished(String[] iabProductIds)
	{
		String result = iabProductIds[0];
		if(Integer.parseInt(result) == 1)
		{
			if(Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitSucceeded");
			}
			else {
				Callback.doEventInitSucceeded(iabProductIds);
			}

		}
		else
		{
			if(Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitFailed");
			}
			else {
				Callback.doEventInitFailed(iabProductIds);
			}
		}
	}

	public void MsgProcessPurchaseFinished(String[] iabOrderInfo)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseSucceeded");
		}
		else {
			Callback.doEventPurchaseSucceeded(iabOrderInfo);
		}
	}

	public void MsgProcessPurchaseFail(String[] iabErrorCode)
	{
		int requireShow = Integer.parseInt(iabErrorCode[0]);

		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseFailed");
		}
		else {
			Callback.doEventPurchaseFailed(iabErrorCode);
		}
	}

	public void MsgProcessUJOrderListCount(String[] count)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUJOrderListCount");
		}
		else {
			Callback.doEventUJOrderListCount(count);
		}
	}

	public void MsgProcessGooglePlayApiInitResult(String[] result)
	{
		if(Integer.parseInt(result[0]) == 1) {
			if(Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnected");
			}
			else {
				Callback.doEventGooglePlayApiConnected(result);
			}
		}
		else {
			if(Callback == null) {
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnectionSuspended");
			}
			else {
				Callback.doEventGooglePlayApiConnectionSuspended(result);
			}
		}

	}

	/** 取得 Google Play Order ID
	 *
	 * @param googleOrderId
     */
	public void MsgProcessSendGPPOrderInfo(String[] googleOrderId)
	{
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGotGPPOrderInfo");
		}
		else {
			Callback.doEventGotGPPOrderInfo(googleOrderId);
		}
	}

	public void MsgProcessCreateHandleLostGoldEvent(String[] data) {
		// This event alone also tells the user when no callback exists, using the CreateOrderFail
		// text followed by the status constant.
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventHandleLostGold");
			UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + MarsNetworkAgent.STATUS_CREATE_HANDLE_LOST_GOLD_EVENT);
		}
		else {
			Callback.doEventHandleLostGold(data);
		}
	}

	public void MsgProcessPurchaseUpdated(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseUpdated");
		}
		else {
			Callback.doEventPurchaseUpdated(data);
		}
	}

	public void MsgProcessPurchasePending(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchasePending");
		}
		else {
			Callback.doEventPurchasePending(data);
		}
	}

	public void MsgProcessRequestGold(String[] should_be_empty_null) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRequestGold");
		}
		else {
			Callback.doEventRequestGold(should_be_empty_null);
		}
	}

	/**
	 * 取得商品資訊後欲進行的函式
	 */
	public void MsgProcessQueryInventory(String[] data)
	{
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback MsgProcessQueryInventory");
		}
		else {
			try {
				String code = data[0];
				List<UJBillingProduct> products = new ArrayList<>();
				if(Integer .parseInt(code) == 0 && data.length > 1) {
					int productCount = Integer.parseInt(data[1]);
					// Example: {"0","2","a","b"} gives end 4, so entries 2 and 3 become two
					// products. {"0","2"} gives end 0 and an empty array. If the count exceeds the
					// entries present, data[i] throws, the exception is printed and the callback
					// is skipped.
					int end = data.length > 2 ? productCount + 2 : 0;
					for (int i = 2; i < end; i++) {
						products.add(new UJBillingProduct(data[i]));
					}
				}

				// A non-zero code still reaches the callback, with an empty array; for example,
				// the not-ready message from queryInventoryInApp arrives as
				// {STATUS_BILLING_NOT_READY, "0"}.
				Callback.doEventQueryInventory(code, products.toArray(new UJBillingProduct[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void LoginByGoogle()
	{
		LoginMgr.Instance().LoginBySNS(3, true);
	}

	// 產生 GoogleLoginProxyActivity.class 來進行操作
	public static void LoginGooglePlay()
	{
		// The context only builds the intent; the activity from MarsMain starts it. The "action"
		// extra tells GoogleLoginProxyActivity which operation to perform.
		Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
		intent.putExtra("action", "Login");
		MarsMain.Instance().GetActivity().startActivity(intent);
	}

	// 產生 GoogleLoginProxyActivity.class 來進行操作
	public static void SignOut()
	{
		// Same launch as login but with the "Logout" action.
		UjLog.LogErr("Googleplay SignOut");
		Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
		intent.putExtra("action", "Logout");
		MarsMain.Instance().GetActivity().startActivity(intent);
	}

	/**
	 * 解除綁定Google帳號並解除授權
	 */
	public static void RevokeAccess()
	{
		UjLog.LogErr("Googleplay RevokeAccess");
		Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
		intent.putExtra("action", "RevokeAccess");	// 解除綁定Google帳號的判斷值
		MarsMain.Instance().GetActivity().startActivity(intent);
	}

	/**
	 * These stubs have empty bodies, so calling them has no effect.
	 */
	public static void ShowArchievemet(){}
	public static void UnlockAchievement(String resId, boolean cheat) {}
	public static void IncrementAchievements(String resId, int steps){}
	public static void InitGooglePlayApi(){}

	public static void ConsumeAllForTest() {}

	public static boolean IsBindGoogle()
	{
		// Only checks that the "_GO_" key exists; an empty value still counts as bound.
		JSONObject bind = LoginMgr.Instance().GetBindPlatformList();
		if(bind.has("_GO_"))
			return true;

		return false;
	}

	/**
	 * google 帳號綁定
	 */
	public static void BindByGoogle()
	{
		LoginMgr.Instance().BindBySNS(3, 0);
	}
	
	public static String GetBindGoogleUID()
	{
		String uid = "";
		JSONObject platformList;
		try {
			platformList = LoginMgr.Instance().GetBindPlatformList();
			uid = platformList.getString("_GO_");

			// new JSONObject().toString() is "{}", so an empty-object string or an empty UID falls
			// back to the system bind list when LoginMgr reports the system account is in use. If
			// that lookup throws, the method returns the empty local value.
			if ((uid.equals(new JSONObject().toString()) || uid.equals("")) && LoginMgr.Instance().CheckUseSysAccount()) {
				JSONObject sysPlatformList = LoginMgr.Instance().GetSysBindPlatformList();
				return sysPlatformList.getString("_GO_");
			} else {
				return uid;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return uid;
	}

	
	public static void UnBindByGoogle()
	{
		LoginMgr.Instance().UnBindSNS(3, null);
	}

	
	public static void SetGoogleAccountType(String type)
	{
		LocalStorage.getInstance().putString("Google_Type", type);
	}
	public static String GetGoogleAccountType()
	{
		String local = LocalStorage.getInstance().getString("Google_Type", "");
		if(MarsDefine.USE_SYSTEM_DATA && false == GetSysGoogleAccountType().equals(""))
			return GetSysGoogleAccountType();
		return local;
	}

	
	public static void SetGoogleAccountEmail(String emailAddress)
	{
		LocalStorage.getInstance().putString("Google_Email", emailAddress);
	}
	public static String GetGoogleAccountEmail()
	{
		String local = LocalStorage.getInstance().getString("Google_Email", "");
		if(MarsDefine.USE_SYSTEM_DATA && false == GetSysGoogleAccountEmail().equals(""))
			return GetSysGoogleAccountEmail();
		return local;
	}

	
	public static void SetGoogleAccountUID(String uid)
	{
		LocalStorage.getInstance().putString("Google_Uid", uid);
	}
	public static String GetGoogleAccountUID()
	{
		String local = LocalStorage.getInstance().getString("Google_Uid", "");
		if(MarsDefine.USE_SYSTEM_DATA && false == GetSysGoogleAccountUID().equals(""))
			return GetSysGoogleAccountUID();
		return local;
	}

	
	public static void SetGoogleAccountPhotoUri(String photoUri)
	{
		LocalStorage.getInstance().putString("Google_Photo_Uri", photoUri);
	}
	public static String GetGoogleAccountPhotoUri()
	{
		String local = LocalStorage.getInstance().getString("Google_Photo_Uri", "");
		if(MarsDefine.USE_SYSTEM_DATA && false == GetSysGoogleAccountPhotoUri().equals(""))
			return GetSysGoogleAccountPhotoUri();
		return local;
	}

	
	public static void SetGoogleAccountDisplayName(String displayName)
	{
		LocalStorage.getInstance().putString("Google_Display_Name", displayName);
	}
	public static String GetGoogleAccountDisplayName()
	{
		String local = LocalStorage.getInstance().getString("Google_Display_Name", "");
		if(MarsDefine.USE_SYSTEM_DATA && false == GetSysGoogleAccountDisplayName().equals(""))
			return GetSysGoogleAccountDisplayName();
		return local;
	}

	// system google account

	
	public static void SetSysGoogleAccountType(String type)
	{
		SystemSettings.getInstance().setValue("SYS_Google_Type", type);
	}
	public static String GetSysGoogleAccountType()
	{
		return SystemSettings.getInstance().getValue("SYS_Google_Type");
	}

	
	public static void SetSysGoogleAccountEmail(String emailAddress)
	{
		SystemSettings.getInstance().setValue("SYS_Google_Email", emailAddress);
	}
	public static String GetSysGoogleAccountEmail()
	{
		return SystemSettings.getInstance().getValue("SYS_Google_Email");
	}

	
	public static void SetSysGoogleAccountUID(String uid)
	{
		SystemSettings.getInstance().setValue("SYS_Google_Uid", uid);
	}
	public static String GetSysGoogleAccountUID()
	{
		return SystemSettings.getInstance().getValue("SYS_Google_Uid");
	}

	
	public static void SetSysGoogleAccountPhotoUri(String photoUri)
	{
		SystemSettings.getInstance().setValue("SYS_Google_Photo_Uri", photoUri);
	}
	public static String GetSysGoogleAccountPhotoUri()
	{
		return SystemSettings.getInstance().getValue("SYS_Google_Photo_Uri");
	}

	
	public static void SetSysGoogleAccountDisplayName(String displayName)
	{
		SystemSettings.getInstance().setValue("SYS_Google_Display_Name", displayName);
	}
	public static String GetSysGoogleAccountDisplayName()
	{
		return SystemSettings.getInstance().getValue("SYS_Google_Display_Name");
	}

	@Deprecated
	public static void InitGoogleIAB(String base64EncodedPublicKey)
	{
		UjLog.LogWarn("This method is deprecated.");
	}

	public int InitGoogleIAB(
			String base64EncodedPublicKey,
			String recommendUrl, String reportUrl, String reportDataFormat)
	{
		return InitGoogleIAB(base64EncodedPublicKey, recommendUrl, reportUrl, reportDataFormat, 0);
	}
	public int InitGoogleIAB(String base64EncodedPublicKey,
			String recommendUrl, String reportUrl, String reportDataFormat, int shareResult)
	{
		try {
			int code = GoogleBillingManager.getInstance().initialize(
					base64EncodedPublicKey, recommendUrl, reportUrl, reportDataFormat, shareResult);

			if(code != 0 && code != MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN) {
				UjTools.SafeToast(
						String.format("%S - [%S]",
								UjTools.GetStringResource("InitializeIAPFail"),
								String.valueOf(code)
						)
				);

				MarsMain.Instance()
						.SendMessage("2",
								GOOGLE_PLATFORM_INIT_FINISHED_MSG,
								new String[]{"0"});
			}

			return code;

		} catch(Exception e) {
			UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
			UjLog.LogWarn(e.getMessage());

			MarsMain.Instance()
					.SendMessage("2",
							GOOGLE_PLATFORM_INIT_FINISHED_MSG,
							new String[]{"0"});

			return 67001;
		}
	}

	public int InitGoogleIABWithCountryCode(String base64EncodedPublicKey,
			String recommendUrl, String reportUrl, String reportDataFormat, String countryCode)
	{
		try {
			int code = GoogleBillingManager.getInstance().initialize(
					base64EncodedPublicKey, recommendUrl, reportUrl, reportDataFormat,
					com.pribevan.mars.region.CountryCodes.toValue(countryCode));

			if(code != 0 && code != MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN) {
				UjTools.SafeToast(
						String.format("%S - [%S]",
								UjTools.GetStringResource("InitializeIAPFail"),
								String.valueOf(code)
						)
				);

				MarsMain.Instance()
						.SendMessage("2",
								GOOGLE_PLATFORM_INIT_FINISHED_MSG,
								new String[]{"0"});
			}

			return code;

		} catch(Exception e) {
			UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
			UjLog.LogWarn(e.getMessage());

			MarsMain.Instance()
					.SendMessage("2",
							GOOGLE_PLATFORM_INIT_FINISHED_MSG,
							new String[]{"0"});

			return 67001;
		}
	}

	public static void EnableBillingDebug(boolean enable) {
		GoogleBillingManager.getInstance().setBillingDebugEnabled(enable);
	}

	public static boolean IsBillingDebugEnabled() {
		return GoogleBillingManager.getInstance().isBillingDebugEnabled();
	}

	/**
	 * Returns the manager's status code; results of the request itself are not handled here.
	 */
	public int RequestUJOrderList() {
		return GoogleBillingManager.getInstance().requestOrderList();
	}

	public int DoPurchase(String productId, String extraData)
	{
		UjLog.LogInfo("request uj order id");
		int code = GoogleBillingManager.getInstance().purchase(
				productId, extraData, true);

		if(code != 0) {
			UjTools.SafeToast(
					String.format("%S%S",
							UjTools.GetStringResource("PurchaseFail"),
							String.valueOf(code)
					)
			);
			MarsMain.Instance().SendMessage("2",
					GOOGLE_PLATFORM_PURCHASE_FAIL_MSG,
					new String[]{String.valueOf(code)});
		}

		return code;
	}

	/**
	 * 與 DoPurchase 相同，但不延遲
	 *
	 * @param productId
	 * @param con
	 * @return
	 */
	public int DoPurchaseWithoutDelay(String productId, String con)
	{
		UjLog.LogInfo("request uj order id");
		int code = GoogleBillingManager.getInstance().purchase(
				productId, con, false);

		if(code != 0) {
			UjTools.SafeToast(
					String.format("%S%S",
							UjTools.GetStringResource("PurchaseFail"),
							String.valueOf(code)
					)
			);
			MarsMain.Instance().SendMessage("2",
					GOOGLE_PLATFORM_PURCHASE_FAIL_MSG,
					new String[]{String.valueOf(code)});
		}

		return code;
	}

	@Deprecated
	public void DoPurchase(String productIAPId, String gameOrderId, String userId, String roleId, String gameRegisterTime) {
		UjLog.LogWarn("This method is deprecated.");
	}

	/**
	 * 查詢商品資訊，不查詢購買紀錄
	 */
	public void queryInventoryInApp()
	{
		if(false == GoogleBillingManager.getInstance().canQueryInventory()) {
			UjTools.SafeToast(String.format("%S [%S]",
					UjTools.GetStringResource("InitializeIAPBlock2"),
					Integer.valueOf(GoogleBillingManager.getInstance().getStatus())));

			MarsMain.Instance().SendMessage("2",
					GOOGLE_PLATFORM_QUERY_INVENTORY_MSG,
					new String[]{String.valueOf(MarsNetworkAgent.STATUS_BILLING_NOT_READY), "0"} );
			return;
		}

		GoogleBillingManager.getInstance().queryInventory();
	}

	public void queryPurchases() {
		// Unlike queryInventoryInApp, a blocked query only shows a toast and posts no message, so
		// no event reports this outcome.
		if(false == GoogleBillingManager.getInstance().canQueryPurchases()) {
			UjTools.SafeToast(String.format("%S [%S]",
					UjTools.GetStringResource("InitializeIAPBlock2"),
					Integer.valueOf(GoogleBillingManager.getInstance().getStatus())));

			return;
		}

		GoogleBillingManager.getInstance().queryPurchases();
	}

	@Deprecated
	public void RecheckProductList()
	{
		UjLog.LogWarn("This method is deprecated.");
	}

	@Deprecated
	public void RequestUJOrderList(String ujToken, String ujOrderUrl, String productIds)
	{
		UjLog.LogWarn("This method is deprecated.");
	}

	/**
	 * GPP 補發單執行
	 */
	public static void GPPClaimAllOrder() {
		// Delegates the claim of every pending order to PurchaseReporter.
		PurchaseReporter.getInstance().startConsume();
	}

	public static void GPPClaimOrder(String[] googleOrderIds) {
		// Delegates claiming of the given order IDs to PurchaseReporter.
		PurchaseReporter.getInstance().claimOrders(googleOrderIds);
	}

	public static String GetSkuFormatPrice(String iapId) {
		// Returns "-1" when no details are cached for the ID or the product has no one-time offer,
		// as with subscription products; the other price getters use the same rule.
		ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(iapId);
		if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
			return details.getOneTimePurchaseOfferDetails().getFormattedPrice();
		}
		else {
			return "-1";
		}
	}

	public static String GetSkuPrice(String iapId) {
		// Divides micros by a float: 1990000 micros gives 1.99f and the string "1.99", so the
		// result carries float precision.
		ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(iapId);
		if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
			return String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1E06F);
		}
		else {
			return "-1";
		}
	}

	public static long GetSkuPriceAmountMicros(String iapId) {
		// Returns the raw micros value, for example 1990000 for 1.99, or -1 when unavailable.
		ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(iapId);
		if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
			return details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
		}
		else {
			return -1;
		}
	}

	public static String GetSkuCurrency(String iapId) {
		// Returns the currency code from the one-time offer, or "-1" when unavailable.
		ProductDetails details = GoogleBillingManager.getInstance().getProductDetails(iapId);
		if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
			return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
		}
		else {
			return "-1";
		}
	}
}
