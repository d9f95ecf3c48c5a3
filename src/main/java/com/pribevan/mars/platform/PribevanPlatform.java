/*
 * Routes the network side's reply codes to the host game's static Callback. The constructor looks
 * up a public MsgProcess method for each code by reflection and stores it in messageHandlers.
 * DoMessageProcess then finds the method by code and invokes it on the singleton. Each MsgProcess
 * method passes the data unchanged to its MessageProcess method when Callback is set, and
 * otherwise only logs an error. StartUJWeb stands apart: it sends a web-token request through the
 * Mars agent and returns straight away.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.erolabs.EroLabsMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own store and web service (dispatch id "3"): the order-list count of a store other
 * than Google Play, the OneStore and EroLabs results, and the web pages (news, customer service,
 * FAQ) opened with a web token.
 */
public class PribevanPlatform {
	/**
	 * The constructor reads this value once as a map key, so reassigning the field later does not
	 * change which code reaches MsgProcessUJOrderListCount.
	 */
	public static String PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST = "10";

	static private PribevanPlatform instance = null;

	static public PribevanPlatform Instance() {
		if(null == instance) {
			instance = new PribevanPlatform();
		}
		return instance;
	}

	/**
	 * Keys are reply codes and values are methods taking one String[]. The map is filled once in
	 * the constructor and only read afterwards.
	 */
	private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

	public PribevanPlatform() {
		// Each row is {reply code, handler method name}. The name must be a public method of this
		// class with exactly one String[] parameter, because getMethod finds only public methods.
		// If two constants share a value, the later row overwrites the earlier one.
		String[][] handlers = {
				{ PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, "MsgProcessUJOrderListCount" },
				{ UJOneStoreInterface.ONESTORE_CREATE_ORDER_RESULT, "MsgProcessOneStoreCreateOrderResult" },
				{ UJOneStoreInterface.ONESTORE_VERIFY_ORDER_RESULT, "MsgProcessOneStoreVerifyOrderResult" },
				{ UJOneStoreInterface.ONESTORE_UJ_ORDER_LIST_RESULT, "MsgProcessOneStoreUJOrderListResult" },
				{ UJOneStoreInterface.ONESTORE_ALL_PRODUCT_ID_RESULT, "MsgProcessOneStoreAllProductIdResult" },
				{ EroLabsMgr.EROLABS_REQUEST_PURCHASE_RESULT, "MsgProcessEroLabsRequestPurchaseResult" },
				{ EroLabsMgr.EROLABS_ORDER_LIST_RESULT, "MsgProcessEroLabsOrderListResult" },
				{ EroLabsMgr.EROLABS_UPDATE_ECOIN_RESULT, "MsgProcessEroLabsUpdateEcoinResult" },
				{ EroLabsMgr.EROLABS_FINISH_PURCHASE_RESULT, "MsgProcessEroLabsFinishPurchaseResult" },
				{ EroLabsMgr.EROLABS_UPDATE_ECOIN_AND_PURCHASE_RESULT, "MsgProcessEroLabsUpdateEcoinAndPurchaseResult" },
		};
		// The try wraps the whole loop, so a name that does not resolve stops it there. That row
		// and every row after it are left unmapped, and their codes then fail in DoMessageProcess.
		try {
			for (String[] handler : handlers) {
				messageHandlers.put(handler[0], this.getClass().getMethod(handler[1], String[].class));
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void DoMessageProcess(String code, String[] messages) {
		try {
			// An unmapped code makes get return null, and the NullPointerException is caught and
			// printed, so that message is dropped. The handler runs on Instance(), not on this.
			// The array is wrapped in Object[] so that invoke passes it as the single argument
			// instead of spreading its elements.
			messageHandlers.get(code).invoke(Instance(), new Object[] { messages });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The data of each result is as UJOneStoreInterface and EroLabsMgr describe it. */
	public interface MessageProcess {
		/** {orderListCount} */
		void doEventUJOrderListCount(String[] data);
		void doEventOneStoreCreateOrderResult(String[] data);
		void doEventOneStoreVerifyOrderResult(String[] data);
		void doEventOneStoreUJOrderListResult(String[] data);
		void doEventOneStoreAllProductIdResult(String[] data);
		void doEventEroLabsRequestPurchaseResult(String[] data);
		void doEventEroLabsOrderListResult(String[] data);
		void doEventEroLabsUpdateEcoinResult(String[] data);
		void doEventEroLabsFinishPurchaseResult(String[] data);
		void doEventEroLabsUpdateEcoinAndPurchaseResult(String[] data);
	}

	/**
	 * Static and shared by every handler. While it is null, each result is logged and discarded,
	 * not queued.
	 */
	static public MessageProcess Callback = null;

	/**
	 * The event name is included only to say in the log which callback method was due.
	 */
	private static boolean HasCallback(String event) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback " + event);
			return false;
		}
		return true;
	}

	public void MsgProcessUJOrderListCount(String[] data) { if (HasCallback("doEventUJOrderListCount")) Callback.doEventUJOrderListCount(data); }
	public void MsgProcessOneStoreCreateOrderResult(String[] data) { if (HasCallback("doEventOneStoreCreateOrderResult")) Callback.doEventOneStoreCreateOrderResult(data); }
	public void MsgProcessOneStoreVerifyOrderResult(String[] data) { if (HasCallback("doEventOneStoreVerifyOrderResult")) Callback.doEventOneStoreVerifyOrderResult(data); }
	public void MsgProcessOneStoreUJOrderListResult(String[] data) { if (HasCallback("doEventOneStoreUJOrderListResult")) Callback.doEventOneStoreUJOrderListResult(data); }
	public void MsgProcessOneStoreAllProductIdResult(String[] data) { if (HasCallback("doEventOneStoreAllProductIdResult")) Callback.doEventOneStoreAllProductIdResult(data); }
	public void MsgProcessEroLabsRequestPurchaseResult(String[] data) { if (HasCallback("doEventEroLabsRequestPurchaseResult")) Callback.doEventEroLabsRequestPurchaseResult(data); }
	public void MsgProcessEroLabsOrderListResult(String[] data) { if (HasCallback("doEventEroLabsOrderListResult")) Callback.doEventEroLabsOrderListResult(data); }
	public void MsgProcessEroLabsUpdateEcoinResult(String[] data) { if (HasCallback("doEventEroLabsUpdateEcoinResult")) Callback.doEventEroLabsUpdateEcoinResult(data); }
	public void MsgProcessEroLabsFinishPurchaseResult(String[] data) { if (HasCallback("doEventEroLabsFinishPurchaseResult")) Callback.doEventEroLabsFinishPurchaseResult(data); }
	public void MsgProcessEroLabsUpdateEcoinAndPurchaseResult(String[] data) { if (HasCallback("doEventEroLabsUpdateEcoinAndPurchaseResult")) Callback.doEventEroLabsUpdateEcoinAndPurchaseResult(data); }

	/**
	 * Asks for a web token and opens the web service's page redirectNo ("2" news, "5" customer
	 * service, "8" FAQ) for the character; the reply opens the page. Needs a login.
	 */
	public static void StartUJWeb(String name, String serverId, String redirectNo, String characterId) {
		// The order of these eight strings is the request's argument list. A reordering sends
		// serverId, redirectNo or characterId in the wrong slots.
		NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent,
				MarsNetworkAgent.PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET,
				new String[] { name, "android", serverId, String.valueOf(UjTools.GetSDKLanguage()),
						UjTools.GetSDKCompany(), redirectNo, characterId, "0" });
	}
}
