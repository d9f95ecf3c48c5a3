/*
 * Asks the server whether the player id in args[0] is bound. getRequestBody builds a getIsBind
 * JSON call and signs it; when the request completes, onComplete feeds the reply text in tag to
 * parseReply. When the code is "0", parseReply stores the bind flag and the bound platform on the
 * LoginMgr singleton, where other code can read them; any other code is only logged.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IsBindRequest extends HttpRequest {

	/**
	 * Both fields are set by parseReply: code from every reply that parses this far, playerId only
	 * when code is "0".
	 */
	String code = null;
	String playerId = null;

	public IsBindRequest(int msgId) {
		super(msgId);
	}

	// Returns base64url(HMAC-SHA256 signature) + "." + base64url(payload)
	public static String signRequest(byte[] bytes, String key) {
		String node = Base64Kit.Urlsafe_Encode(bytes);
		String hmac = null;
		try {
			hmac = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", node, key).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return hmac + "." + node;
	}

	public void parseReply(String resData) {
		try {
			JSONObject res = new JSONObject(resData);
			JSONObject svrCb = res.getJSONObject("SVRCB");
			JSONObject reply = svrCb.getJSONObject("0");
			// The reply value is read only to require that it is present; if the key is missing, a
			// JSONException skips everything after it.
			reply.getString("reply");
			code = reply.getString("code");
			if (code.equals("0")) {
				playerId = reply.getString("playerId");
				LoginMgr.Instance().GetIsBindResult = reply.getString("isBind");
				LoginMgr.Instance().GetIsBindPlatform = reply.getString("platform");
				UjLog.LogInfo(" Get Isbind Success, Player ID : " + playerId + ", isBind : "
						+LoginMgr.Instance().GetIsBindResult + ", Binded Platform : "
						+LoginMgr.Instance().GetIsBindPlatform);
			} else {
				UjLog.LogInfo(" Get Isbind Fail, code = " + code);
			}
		} catch (JSONException e) {
			// Parsing stops at the first missing key, which can leave LoginMgr half updated. For
			// example, if isBind is present but platform is missing, GetIsBindResult changes while
			// GetIsBindPlatform keeps its old value.
			UjLog.LogErr(IsBindRequest.class.getSimpleName(), e);
		}
	}


	@Override
	public void onComplete() {
		UjLog.LogInfo("ResData : " + tag);
		parseReply(tag);
	}

	@Override
	public String getRequestBody() {
		// args must hold the player id at index 0; the request is signed like the other requests,
		// with the same signedRequest=<sig>.<payload> form body.
		String playerKey = args[0];
		JSONObject data = new JSONObject();
		try {
			data.put("class", "SharedWebApi\\GameSession");
			data.put("method", "getIsBind");
			data.put("playerId", playerKey);
			data.put("operator", "MarsSDK");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UjLog.LogInfo("ReqData : " + data.toString());
		byte[] rawData = null;
		try {
			rawData = data.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String str64enc = "";
		try {
			str64enc = signRequest(rawData, "HMAC_SECRET_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "signedRequest=" + str64enc;
	}

	@Override
	public void onResponse(String resData) {
	}

	@Override
	public void onHttpError(String message, int code) {
	}
}
