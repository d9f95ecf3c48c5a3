package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

/**
 * Mobile-mail accounts (SNS id 19): sign-in, sign-up, forgotten and changed passwords. The
 * constants name the call whose reply code is handed to the host. A successful sign-in reaches
 * LoginMgr.RequestDispatcherSns(19, "gameaccount,mail").
 */
public class MobileMailPlatform extends BasePlatform {
	public static final String CREATE_ACCOUNT = "1";
	public static final String FORGOT_PASSWORD = "2";
	public static final String MODIFY_PASSWORD = "3";
	public static final String LOGIN = "4";

	static private MobileMailPlatform instance = null;

	static public MobileMailPlatform Instance() {
		if(null == instance) {
			instance = new MobileMailPlatform();
		}
		return instance;
	}

	public MobileMailPlatform() {
		super(19);
	}

	/**
	 * Opens the mobile-mail sign-in page; the login runs from the SDK's screens.
	 */
	@Override
	protected boolean DoLogin(Object[] args) {
		LoginMgr.Instance().SetIsUJLoginUI(true);
		UiManager.getInstance().openFrame(102);
		return true;
	}

	public static void Login(String account, String password) {
		Send(MarsNetworkAgent.PROTOCOL_LOGIN_MOBILEMAILACCOUNT, new String[] { LoginMgr.Instance().GetDeviceID(), account, password });
	}

	public static void CreateAccount(String account, String password) {
		Send(MarsNetworkAgent.PROTOCOL_REQUEST_MOBILEMAILACCOUNT, new String[] { LoginMgr.Instance().GetDeviceID(), account, password });
	}

	public static void ForgotPassword(String account) {
		Send(MarsNetworkAgent.PROTOCOL_FORGOT_MOBILEMAILACCOUNT, new String[] { LoginMgr.Instance().GetDeviceID(), account });
	}

	public static void ModifyPassword(String account, String password, String newPassword) {
		Send(MarsNetworkAgent.PROTOCOL_MODIFY_MOBILEMAILACCOUNT_PASSWORD, new String[] { LoginMgr.Instance().GetLoginSession(), account, password, newPassword });
	}

	private static void Send(int protocol, String[] args) {
		NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocol, args);
	}
}
