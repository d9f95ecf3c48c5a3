/*
 * Fetches the player's nickname from the shared web API with a signed request and stores it in
 * LoginMgr.Nickname. getRequestBody sends args[0] as playerId and signs the UTF-8 JSON with
 * signPayload, using the same scheme as the other SharedWebApi requests. onComplete passes the raw
 * reply to handleNicknameReply, which reads SVRCB entry "0" and toasts either success or the
 * failing code.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNicknameRequest extends com.pribevan.mars.core.net.HttpRequest {

	public GetNicknameRequest(int cmd) {
		super(cmd);
	}	

	@Override
	public String getRequestBody(){
		// Callers must pass at least one argument; args[0] is placed in the playerId field.
		String sessionToken = args[0];
		
		byte[] payloadBytes = null;
		String encodedData = "";

		JSONObject payload = new JSONObject();
		try{			
			payload.put("class", "SharedWebApi\\GameSession");
			payload.put("method", "getNickname");
			payload.put("playerId", sessionToken);
			payload.put("operator", "MarsSDK");
		}catch(JSONException e){
			e.printStackTrace();
		}
		// the request carries the session token, so it is not logged in full
		UjLog.LogInfo("ReqData : SharedWebApi\\GameSession getNickname");
		
		try{			
			payloadBytes = payload.toString().getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		try
		{
			encodedData = signPayload(payloadBytes, "YOUR_WEB_API_KEY");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return "signedRequest=" + encodedData;			
	}
	
	/**
	 * Set by handleNicknameReply; playerId is only filled when code is "0".
	 */
	String code = null;
    String playerId = null;
	
    public void handleNicknameReply(String data){
		try{
			JSONObject main = new JSONObject(data).getJSONObject("SVRCB").getJSONObject("0");
			// Acts only as a presence check: a missing reply key throws JSONException and skips
			// everything after it, while the value itself is unused.
			main.getString("reply");
				
			code = main.getString("code");		
			if(code.equals("0"))
			{
				playerId = main.getString("playerId");
				// LoginMgr.Nickname is static and shared with the rest of the program; it is
				// written only on code "0".
				LoginMgr.Nickname = main.getString("nickname");
				UjLog.LogInfo(" Get Nickname Success, Player ID : " + playerId
						+ ", nickname : " + LoginMgr.Nickname);
				
				String nicknameGetFinish = UjTools.GetStringResource("LoadingNicknameFinish");
				UjTools.SafeToast(nicknameGetFinish);
			}
			else{
				UjLog.LogInfo(" Get Nickname Fail, code = " + code);
				// The failure toast joins the localized text, ":" and the server code, so code "3"
				// ends in ":3".
				String nicknameGetFail = UjTools.GetStringResource("LoadingNicknameFail") + ":" + code;
				UjTools.SafeToast(nicknameGetFail);
			}
		}catch(JSONException e){
			UjLog.LogErr(GetNicknameRequest.class.getSimpleName(), e);
		}
	}
    
	@Override
	public void onResponse(String data){
	}

	@Override
	public void onComplete(){
		UjLog.LogInfo("ResData : " + tag);
		handleNicknameReply(tag);
	}	
	
	@Override
	public void onHttpError(String type, int errMsg){	
	}
	
    
	/**
	 * Base64url-encodes the payload, takes HMAC-SHA256 over that text, base64url-encodes the HMAC
	 * string, and joins the two as signature + "." + payload.
	 */
	public static String signPayload(byte[] data, String key) {
    String base64String = Base64Kit.Urlsafe_Encode(data);
    String sig = null;

    try {
    	sig = UjTools.Hash_Hmac("HmacSHA256", base64String, key);
    	byte[] raw = sig.getBytes("UTF-8");
    	sig = Base64Kit.Urlsafe_Encode(raw);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		sig = null;
	}
    return sig + "." + base64String;
	}		
}
