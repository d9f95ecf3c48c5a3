/*
 * Creates a mobile or mail account: buildRequest sends the session, account name and password from
 * params. On status 0, handleReply forwards the server's code to MobileMailNotifier under
 * CREATE_ACCOUNT. For MAIL_VERIFY it also shows a toast and, when the login UI is active, a
 * confirm dialog. A nonzero status goes to MarsAgentErrorHandler and processing stops.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.net.marsagent.MobileMailCode;
import com.pribevan.mars.net.marsagent.MobileMailNotifier;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMobileMailAccountRequest extends BaseRequest{

	/**
	 * Holds the account name from the most recent buildRequest call.
	 */
	private String mobileMailAccount = "";	
	
	public RequestMobileMailAccountRequest(int cmd) {
		super(cmd);

		this.requestCode = 80;
        this.replyCode = 801;
	}

	@Override
	public String buildRequest() {

		String session = params[0];
		// The params order is session, account, password; fewer than three entries throws
		// ArrayIndexOutOfBoundsException.
		mobileMailAccount = params[1];
		String password = params[2];
		
		UjLog.LogInfo("UJAccount : " + mobileMailAccount);
		// The account name is logged in clear, but the password is always masked.
		UjLog.LogInfo("UJPassword : ***");
	
		JSONObject json = new JSONObject();
	
		try {
			
			json.put("cmd", this.requestCode);
			json.put("session", session);
			json.put("mobilemailaccount", mobileMailAccount);
			json.put("mobilemailpassword", password);
	
		} catch (JSONException e) {
			// The exception is only printed, so packRequest still runs with the fields put so far.
			e.printStackTrace();
		}
	
		return packRequest(json);
	}
	
	@Override
	public void onReply() {
        
		this.handleReply();
    }
	
	public void handleReply() {

		try {
			
			int statusCode = Integer.parseInt(this.reply.getString("status"));
			if (statusCode != 0) {
				MarsAgentErrorHandler.handleError(this.reply);
				return;
			}
			
			final String code = this.reply.getString("code");
			
			UjLog.LogInfo("API Reply Code : " + code);
			
			// Every code is forwarded before the MAIL_VERIFY check, so listeners see non-verify
			// codes as well.
			MobileMailNotifier.notifyResult(MobileMailPlatform.CREATE_ACCOUNT, code);
			
			// 電子郵件驗證註冊
			if ( code.equals(MobileMailCode.MAIL_VERIFY) ) {
				
				UjTools.SafeToast(UjTools.GetStringResource("mailauthtoast"));
				
				if (LoginMgr.Instance().IsLoginUI()) {
					
					// Whichever button is pressed, layout 102 opens.
					UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
						
						@Override
						public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
							
							UiManager.getInstance().openFrame(102);
						}
					};
					
					String message = UjTools.GetStringResource("mailgoregist");

					UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog((""), message, alertEvent).show();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onFailed(String jsonResult) {
		
	}

	@Override
	public void onError(String functionName, int errCode) {
		
	}

}
