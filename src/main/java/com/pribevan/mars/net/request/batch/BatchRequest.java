/*
 * Sends the caller's arguments as one comma-joined "data" string with the login session. It
 * decrypts the reply and walks the sub-replies under "SVRCB" in key order "0", "1", and so on.
 * Each sub-reply is forwarded to MarsMain as a protocol message. A 56 reply goes to the error
 * handler and ends the walk.
 */
package com.pribevan.mars.net.request.batch;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequest extends BaseRequest {

	public BatchRequest(int requestID, int cmd) {
		super(requestID);
		// The constructor's command goes into the inherited commandType.
		this.commandType				= cmd;
	}

	@Override
	public void onReply() {
		// responseText is replaced by its decrypted form before it is logged and parsed.
		responseText = NetworkDefine.Decrypt_Reply(responseText);
		UjLog.LogInfo("ResData : " + responseText);
		dispatchReplies(responseText);
	}

	public void dispatchReplies(String sResData) {

		try {
			JSONObject svrcbObj = (new JSONObject(sResData));
			svrcbObj = svrcbObj.getJSONObject("SVRCB");
			boolean isLoopOver = false;
			int i = 0;

			// Keys must be contiguous from "0": with keys 0, 1 and 3, only 0 and 1 are read,
			// because the loop stops at the first missing index.
			while (!isLoopOver) {
				if (svrcbObj.has(Integer.toString(i))) {
					JSONObject subCB = svrcbObj.getJSONObject(Integer
							.toString(i));
					// reply 51 is skipped, reply 56 is an error and stops the dispatch
					if (subCB.getInt("reply") != 51) {
						// Sub-replies before a 56 have already been dispatched; none after it are.
						if (subCB.getInt("reply") == MarsAgentErrorHandler.REPLY_UPDATE_LOGIN) 	{	MarsAgentErrorHandler.handleError(subCB);	return;}

						MarsMain.Instance()
						.SendMessage("1",
								MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL,
								new String[] { subCB.toString() });
					}

				} else {
					isLoopOver = true;
					break;
				}

				i++;
			}

		} catch (JSONException e) {
			UjLog.LogErr(BatchRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public String buildRequest() {

		String data = "";

		// Each argument gets a trailing comma, so ["a","b"] gives "a,b,"; empty args give "".
		for (String s : requestArgs)	data = data + s + ",";

		JSONObject json = new JSONObject();

		try {
			json.put("cmd", commandType);
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("data", data);
		} catch (JSONException e) {
			UjLog.LogErr(BatchRequest.class.getSimpleName(), e);
		}

		return packRequest(json);
	}

	@Override
	public void onError(String sMsg, int iMsgCode) {

	}

	@Override
	public void onResponse(String sResData) {

	}
}
