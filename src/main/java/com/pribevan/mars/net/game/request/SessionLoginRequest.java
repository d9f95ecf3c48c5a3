/*
 * Logs the player in with a session token through the shared web API and keeps the returned player
 * details. getRequestBody signs a JSON payload carrying args[0] as session and the command value
 * 0x30. onComplete hands the raw reply to handleLoginReply. That method routes login-update
 * replies to MarsAgentErrorHandler, drops other unexpected replies, and fills playerId, loginTime
 * and os when code is "0".
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoginRequest extends com.pribevan.mars.core.net.HttpRequest {
	public SessionLoginRequest(int cmd) {
		super(cmd);
	}	

	@Override
	public String getRequestBody(){
		// Callers must pass the session token as args[0].
		String sessionToken = args[0];
		byte[] payloadBytes = null;
		String encodedData = "";
		
		JSONObject payload = new JSONObject();
		try{			
			payload.put("class", "SharedWebApi\\GameSession");
			payload.put("method", "login");
			// Stored as the JSON number 48, since put receives the int value rather than hex text.
			payload.put("cmd", 0x30);
			payload.put("session", sessionToken);
			payload.put("operator", "MarsSDK");
		}catch(JSONException e){
			e.printStackTrace();
		}
		// the request carries the session token, so it is not logged in full
		UjLog.LogInfo("ReqData : SharedWebApi\\GameSession login");
		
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
	 * Filled by handleLoginReply: reply is set first, and code, playerId, os and loginTime are set
	 * only as far as parsing gets.
	 */
	String reply = null;
    String code = null;
    String playerId = null;
    int os = 0;
    String loginTime = null; 
	
	@Override
	public void onResponse(String data){
	}
	
	@Override
	public void onComplete(){
		UjLog.LogInfo("ResData : " + tag);
		handleLoginReply(tag);
	}	
	
	/**
	 * reply is a decimal string: "56" (0x38) goes to MarsAgentErrorHandler and stops, and anything
	 * other than "49" (0x31) is logged and dropped. A non-numeric reply throws
	 * NumberFormatException, which this catch does not handle.
	 */
	public void handleLoginReply(String data){
		try{
			JSONObject main = new JSONObject(data).getJSONObject("SVRCB").getJSONObject("0");
			reply = main.getString("reply");
			int ireply = Integer.parseInt(reply);
			int OK = 0x31;
			
			if(ireply == MarsAgentErrorHandler.REPLY_UPDATE_LOGIN)
			{
				MarsAgentErrorHandler.handleError(main);
				return;
			}
			else if(ireply != OK)
			{
				UjLog.LogErr("Unexpected Cmd:" + reply);
				return;		
			}		
			
			code = main.getString("code");	
			// On any code other than "0" only the failure is logged; playerId, loginTime and os
			// keep their previous values.
			if(code.equals("0"))
			{
				playerId = main.getString("playerid");
				loginTime = main.getString("time");
				// getInt throws JSONException if os is missing or not numeric. playerId and
				// loginTime are already stored by then, and the success line is not logged.
				os = main.getInt("os");
				UjLog.LogInfo(" Login by Session Success, Player ID : " + playerId
						+ ", os = " + os + ", login time : " + loginTime);
			}
			else{
				UjLog.LogInfo(" Login by Session Fail");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpError(String type, int errMsg){	
	}
	
	
    /**
     * Signs exactly as the other SharedWebApi requests do: HMAC-SHA256 over the base64url payload,
     * base64url-encoded, then "." and the payload.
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
