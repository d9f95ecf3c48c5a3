/*
 * Uploads a client error report with the current login session. The reply is ignored in every
 * callback.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogToServerRequest extends NetRequest {
	public SendLogToServerRequest(int requestId) {
		super(requestId);
		this.cmd = 30;
	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onFailure(String status) {

	}

	@Override
	public String getTransmitData() {
		// Expects four arguments in this order: message, stack trace, numeric error type, saved
		// log. Fewer than four throw ArrayIndexOutOfBoundsException.
		String log = this.args[0];
		String stackTrace = this.args[1];
		String errorType = this.args[2];
		String saveLog = this.args[3];
		JSONObject json = new JSONObject();
		try {
			json.put("cmd", this.cmd);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			// The type is sent as a number, so errorType must be an integer string.
			json.put("l2s_type", Integer.valueOf(errorType));
			json.put("l2s_log", log);
			json.put("l2s_stackTrace", stackTrace);
			json.put("l2s_saveLog", saveLog);
		} catch (JSONException e) {
			UjLog.LogErr(SendLogToServerRequest.class.getSimpleName(), e);
		}
		return encode(json);
	}

	@Override
	public void onError(String result, int code) {

	}
}
