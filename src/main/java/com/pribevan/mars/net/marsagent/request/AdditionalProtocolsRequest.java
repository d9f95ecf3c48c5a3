/*
 * Sends a session-bound command whose id is fixed at construction, with all string arguments
 * packed into one data field. The whole server reply is forwarded to the platform as an added
 * protocol. Failures and errors are ignored.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalProtocolsRequest extends NetRequest {
	private int cmdId;

	public AdditionalProtocolsRequest(int requestId, int cmd) {
		super(requestId);
		cmdId = cmd;
		this.sessionRequired = true;
	}

	public void addProtocol() {
		MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{reply.toString()});
	}

	@Override
	public void onSuccess() {
		addProtocol();
	}

	@Override
	public void onFailure(String status) {

	}

	@Override
	public String getTransmitData() {
		// every argument followed by a comma
		String data = "";
		// Every argument gets a trailing comma, so arguments a and b give "a,b," and no arguments
		// give an empty string.
		for(String arg : this.args){
			data += arg;
			data += ",";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", cmdId);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("data", data);
		} catch (JSONException e) {
			UjLog.LogErr(AdditionalProtocolsRequest.class.getSimpleName(), e);
		}
		return encode(json);
	}

	@Override
	public void onError(String result, int code) {

	}
}
