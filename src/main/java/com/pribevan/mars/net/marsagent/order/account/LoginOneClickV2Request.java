/*
 * Sends a one-click login request and applies the reply to LoginMgr. buildRequest packs two caller
 * arguments, and the reply is only handled through onReply. A reply with status 0 and platform 9
 * stores account, player, new-account flag, password and password version as both current and
 * system login data. Login then continues directly, or through a user-rule status check. A
 * non-zero status goes to MarsAgentErrorHandler.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOneClickV2Request extends BaseRequest {

	/**
	 * Both hold values from the last handled reply; platformId stays null until a reply with
	 * status 0 arrives.
	 */
	String platformId							= null;
	int status;


    public LoginOneClickV2Request(int requestID) {
        super(requestID);

        // requestCmd becomes the "cmd" field of the payload below; both fields are inherited from
        // BaseRequest.
        requestCmd		= 69;
        replyCmd		= 42;
    }

    @Override
    public void onReply(){
    	handleReply();
    }

    @Override
    public void onResponse(String sResData){

    }


	@Override
	public String buildRequest() {
		// requestArgs needs at least two entries: index 0 is sent as "session" and index 1 as "f".
		String _session = requestArgs[0];
		String _clientVersion = requestArgs[1];

        JSONObject json = new JSONObject();

        try {
        	json.put("cmd", requestCmd);
        	json.put("session", _session);
        	json.put("f", _clientVersion);
        	json.put("regid", "NOREGID");
        } catch (JSONException e) {
			// On a JSONException the error is only logged, and the partly filled object is still
			// packed and returned.
			UjLog.LogErr(LoginOneClickV2Request.class.getSimpleName(), e);
		}

        return packRequest(json);
	}

	@Override
	public void onError(String sMsg, int iMsgCode) {
		
	}

	public void handleReply(){
		try {
			// Status arrives as a string; text that is not a number throws NumberFormatException,
			// which this catch does not cover.
			status = Integer.parseInt(replyData.getString("status"));

			if (status == 0) {

				platformId = replyData.getString("platformId");
				// 9 is the one-click platform id
				if (Integer.parseInt(platformId) != 9) {
					// A wrong platform logs and returns before anything is stored, and the error
					// handler is not called.
					UjLog.LogErr("NG... platform is not onclick (platformID = "
							+ platformId + ")");
					return;
				}

				//set Account and Player
				LoginMgr.Instance().SetAccountID(replyData.getString("0"));
				LoginMgr.Instance().SetPlayerID(replyData.getString("1"));
				LoginMgr.Instance().SetIsNewAccount(replyData.getString("2"));
				LoginMgr.Instance().SetOnClickPassword(replyData.getString("3"));
				// The service URL in use when the reply arrives is recorded as the logged-in URL.
				LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
				
				//set system login data
				LoginMgr.Instance().SetSysAccount(replyData.getString("0"));
				// The system login data receives the same account and player ids as the current
				// login.
				LoginMgr.Instance().SetSysPlayerID(replyData.getString("1"));

				if(replyData.has("4")){
					LoginMgr.Instance().SetPasswordVersion(replyData.getString("4"));
					LoginMgr.Instance().SetSysPasswordVersion(replyData.getString("4"));
				}

				UjLog.LogInfo("Reply_AccountID : "	+ LoginMgr.Instance().AccountID());
				UjLog.LogInfo("Reply_PlayerID : "	+ LoginMgr.Instance().PlayerID());
				UjLog.LogInfo("isNewAccount : "		+ LoginMgr.Instance().IsNewAccount());

				if (LoginMgr.Instance().IsNewAccount())
					LoginMgr.ShowSuccessFrame = true;
				
				UjLog.LogInfo("OneClick Password received");

				// 9 passed below is the same one-click platform id checked above.
				if (!UjTools.IsAskUserRuleEnabled()) {
					LoginMgr.Instance().LoginByHashAccountId(
							LoginMgr.Instance().IsNewAccount());
				}else{
					LoginMgr.Instance().RequestUserRuleStatusInner(
							9,
							false,
							null);
				}
			} else 
				MarsAgentErrorHandler.handleError(replyData);
		} catch (JSONException e) {
			UjLog.LogErr(LoginOneClickV2Request.class.getSimpleName(), e);
		}
	}

}
