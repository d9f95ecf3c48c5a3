package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own store and web service (dispatch id "3"): the order-list count of a store other
 * than Google Play, and the web pages (news, customer service, FAQ) opened with a web token.
 */
public class PribevanPlatform {
	public static String PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST = "10";

	static private PribevanPlatform instance = null;

	static public PribevanPlatform Instance() {
		if(null == instance) {
			instance = new PribevanPlatform();
		}
		return instance;
	}

	private Map<String, Method> messageHandlers = Collections.synchronizedMap(new HashMap<String, Method>());

	public PribevanPlatform() {
		try {
			messageHandlers.put(PRIBEVAN_PLATFORM_SEND_UJ_ORDER_LIST, this.getClass().getMethod("MsgProcessUJOrderListCount", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void DoMessageProcess(String code, String[] messages) {
		try {
			messageHandlers.get(code).invoke(Instance(), new Object[] { messages });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface MessageProcess {
		/** {orderListCount} */
		void doEventUJOrderListCount(String[] data);
	}

	static public MessageProcess Callback = null;

	public void MsgProcessUJOrderListCount(String[] data) {
		if(Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for PribevanPlatform.Callback doEventUJOrderListCount");
		}
		else {
			Callback.doEventUJOrderListCount(data);
		}
	}

	/**
	 * Asks for a web token and opens the web service's page redirectNo ("2" news, "5" customer
	 * service, "8" FAQ) for the character; the reply opens the page. Needs a login.
	 */
	public static void StartUJWeb(String name, String serverId, String redirectNo, String characterId) {
		NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent,
				MarsNetworkAgent.PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET,
				new String[] { name, "android", serverId, String.valueOf(UjTools.GetSDKLanguage()),
						UjTools.GetSDKCompany(), redirectNo, characterId, "0" });
	}
}
