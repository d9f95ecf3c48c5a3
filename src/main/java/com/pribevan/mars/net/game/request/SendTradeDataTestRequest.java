/*
 * Builds a signed test trade request. getRequestBody puts a fixed JSON order for the logged-in
 * player and game through signRequest and returns it as a form field, logging each stage.
 * onComplete only logs the reply held in tag, and the response and error callbacks do nothing.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTradeDataTestRequest extends HttpRequest {

	public SendTradeDataTestRequest(int msgId) {
		super(msgId);
	}

	// Returns base64url(HMAC-SHA256 signature) + "." + base64url(payload)
	public static String signRequest(byte[] bytes, String key) {
		String node = Base64Kit.Urlsafe_Encode(bytes);
		UjLog.LogInfo("!!!!! EncodeData : " + node);
		String hmac = null;
		try {
			// The HMAC is taken over the base64url text in node, not over the raw bytes. Its
			// string result is then UTF-8 encoded and base64url-encoded again, so a verifier must
			// sign that same encoded payload text.
			hmac = Base64Kit.Urlsafe_Encode(UjTools.Hash_Hmac("HmacSHA256", node, key).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		UjLog.LogInfo("!!!!! sig : " + hmac);
		return hmac + "." + node;
	}

	@Override
	public void onComplete() {
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : " + tag);
	}

	@Override
	public String getRequestBody() {
		JSONObject data = new JSONObject();
		try {
			data.put("class", "SharedWebApi\\WebBilling");
			data.put("method", "SendTradeData");
			data.put("operator", "MarsSDK");
			data.put("gid", LoginMgr.Instance().GetPlayerID());
			// Every call builds a new transaction id: "testtid" followed by a random UUID, so two
			// bodies built in turn carry different tids.
			data.put("tid", "testtid" + UUID.randomUUID());
			data.put("itemID", "-1");
			data.put("itemNum", "100");
			data.put("gameid", LoginMgr.Instance().GetGameID());
			data.put("itemType", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : " + data.toString());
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
		StringBuilder sb = new StringBuilder("");
		// The body is a single form field whose value is signature.payload, e.g.
		// signedRequest=<sig>.<payload>, with both parts URL-safe.
		sb.append("signedRequest=");
		sb.append(str64enc);
		UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : " + sb.toString());
		return sb.toString();
	}

	@Override
	public void onResponse(String resData) {
	}

	@Override
	public void onHttpError(String message, int code) {
	}
}
