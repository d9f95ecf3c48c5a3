/*
 * Sets the player's nickname through the shared web API with a signed request and reports the
 * outcome by toast. getRequestBody takes the player identifier from args[0] and the new nickname
 * from args[1]. It signs their UTF-8 JSON with signPayload. onComplete passes the raw reply to
 * handleNicknameSetReply, which reads SVRCB entry "0" and branches on its code.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameRequest extends com.pribevan.mars.core.net.HttpRequest {

	public SetNicknameRequest(int cmd) {
		super(cmd);
	}	

	@Override
	public String getRequestBody(){
		// Callers must pass at least two arguments: args[0] becomes playerId and args[1] becomes
		// nickname.
		String sessionToken = args[0];
		String nickname = args[1];
		
		byte[] payloadBytes = null;
		String encodedData = "";

		JSONObject payload = new JSONObject();
		try{			
			payload.put("class", "SharedWebApi\\GameSession");
			payload.put("method", "setNickname");
			payload.put("playerId", sessionToken);
			payload.put("nickname", nickname);			
			payload.put("operator", "MarsSDK");
		}catch(JSONException e){
			e.printStackTrace();
		}
		// the request carries the session token, so it is not logged in full
		UjLog.LogInfo("ReqData : SharedWebApi\\GameSession setNickname");
		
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
	
	public void handleNicknameSetReply(String data){
		try{
			JSONObject main = new JSONObject(data).getJSONObject("SVRCB").getJSONObject("0");
			// Only checks that the reply key exists; a missing key throws JSONException and skips
			// the toasts.
			main.getString("reply");
			code = main.getString("code");		
			if(code.equals("0"))
			{
				playerId = main.getString("playerId");
				// The echoed nickname is only logged; LoginMgr.Nickname is not updated by this
				// request.
				String nickName = main.getString("nickname");
				UjLog.LogInfo(" Set Nickname Success, Player ID : " + playerId
						+ ", nickname : " + nickName);
				
				String nicknameSetFinish = UjTools.GetStringResource("SettingNicknameFinish");
				UjTools.SafeToast(nicknameSetFinish);
			}
			else{
				UjLog.LogInfo(" Set Nickname Fail, code = " + code);
				// The failure toast joins the localized text, ":" and the server code, so code "2"
				// ends in ":2".
				String nicknameSetFail = UjTools.GetStringResource("SettingNicknameFail") + ":" + code;
				UjTools.SafeToast(nicknameSetFail);
			}
		}catch(JSONException e){
			UjLog.LogErr(SetNicknameRequest.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onResponse(String data){
	}

	@Override
	public void onComplete(){
		UjLog.LogInfo("ResData : " + tag);
		handleNicknameSetReply(tag);
	}	
	
	@Override
	public void onHttpError(String type, int errMsg){	
	}
	
    /**
     * Written by handleNicknameSetReply; playerId is only set when code is "0".
     */
    String code = null;
    String playerId = null;
    
    
	/**
	 * Produces base64url(HMAC-SHA256 text over the base64url payload) + "." + base64url payload,
	 * the same form the other SharedWebApi requests send.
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
