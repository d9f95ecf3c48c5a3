/*
 * Fetches client settings for a given session in the SDK language and reports completion to the
 * platform. An optional second argument names the action. When it is "InitSDK", success also
 * signals that SDK init completed. Failure signals init failed with -100, and an error signals it
 * with the response code. The action is set only in getTransmitData, so it must run before any
 * reply callback.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.core.socialmedia.SocialMediaManager;
import com.pribevan.mars.platform.MarsPlatform;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsRequest extends NetRequest {

	String action;

	@Override
	public void onSuccess() {
		// the social media links (fan pages) the settings carry
		if (reply.optJSONObject("SocialMedia") != null) SocialMediaManager.getInstance().loadLinks(reply.optJSONObject("SocialMedia"));
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, new String[]{});
		if(Objects.equals(action, "InitSDK")){
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_COMPLETED, new String[]{});
		}
	}

	@Override
	public void onFailure(String status) {
		if(Objects.equals(action, "InitSDK")) {
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED, new String[]{ "-100" });
		}
	}


	@Override
	public String getTransmitData() {

		// Set before the payload is built, so the status changes even if building the JSON fails.
		MarsDefine.CLIENT_SETTING_STATUS = 1;

		String session = args[0];
		// Only a second argument sets action; with one argument it stays null and no init messages
		// are sent.
		if(args.length >= 2) {
			this.action = args[1];
		}
		JSONObject json = new JSONObject();
		try {
			json.put("cmd",this.cmd);
			json.put("session", session);
			json.put("language_code", UjTools.GetSDKLanguage());
		} catch (JSONException e) {
			UjLog.LogErr(SettingsRequest.class.getSimpleName(), e);
		}
		return encode(json);
	}

	@Override
	public void onError(String result, int code) {
		if(Objects.equals(this.action, "InitSDK")){
			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_INIT_MSDK_FAILED, new String[]{Integer.toString(code)});
		}
	}

	public SettingsRequest(int requestId) {
		super(requestId);
		this.cmd = 11 ;
		this.replyCmd = 12 ;
	}
}
