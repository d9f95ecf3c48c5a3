/*
 * Sets the player's nickname. getTransmitData takes the name from the first argument and keeps it
 * in a field. When a reply has status 0, that kept name is copied to LoginMgr.Nickname and the
 * nickname request flag is turned off. A nonzero status only logs a failure message and changes
 * nothing.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameSetRequest extends NetRequest {
	String nickname = null;

	public NicknameSetRequest(int requestId ) {
		super(requestId);
		this.cmd = 101 ;
		this.replyCmd = 102 ;
	}

	public void handleNicknameResult(){
		try {
			// The status arrives as a string field and is parsed to an int before the comparison.
			int status = Integer.parseInt(this.reply.getString("status"));
			if(status != 0){
				UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
				return;
			}
			LoginMgr.Nickname = this.nickname;
			UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
			LoginMgr.Instance().RequestSetNickname(false);
		} catch (JSONException e) {
			UjLog.LogErr(NicknameSetRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public void onSuccess() {
		this.handleNicknameResult();
	}

	@Override
	public void onFailure(String status) {

	}

	@Override
	public String getTransmitData() {
		// Kept in the field for handleNicknameResult, so getTransmitData must run before the reply
		// is handled.
		this.nickname = this.args[0];
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", this.cmd);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("nickname", this.nickname );
		} catch (JSONException e) {
			UjLog.LogErr(NicknameSetRequest.class.getSimpleName(), e);
		}
		return encode(json);
	}

	@Override
	public void onError(String result, int code) {

	}
}
