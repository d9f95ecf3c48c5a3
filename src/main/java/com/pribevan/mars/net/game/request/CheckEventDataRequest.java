/*
 * Builds a signed form body for an event-data query on the shared web API and only logs the reply.
 * getRequestBody puts class, method, operator, the current player ID and a fixed event ID into
 * JSON. It encodes that JSON as UTF-8 and passes the bytes to signPayload. The resulting
 * "signature.payload" string becomes the signedRequest parameter.
 */
package com.pribevan.mars.net.game.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.Base64Kit;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEventDataRequest extends com.pribevan.mars.core.net.HttpRequest {

	public CheckEventDataRequest(int cmd) {
		super(cmd);
	}	

	@Override
	public String getRequestBody(){
		
		byte[] payloadBytes = null;
		String encodedData = "";

		// A JSONException here leaves the payload with whatever keys were added before the
		// failure, and that partial payload is still signed and sent.
		JSONObject payload = new JSONObject();
		try{			
			payload.put("class", "SharedWebApi\\InquireEvent");
			payload.put("method", "CheckEventData");
			payload.put("operator", "MarsSDK");
			payload.put("uid", LoginMgr.Instance().GetPlayerID());
			payload.put("eventid", "FUN1609MJM");
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		try{			
			payloadBytes = payload.toString().getBytes("UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		try
		{
			// If signing throws, encodedData keeps its initial value and the body is just the
			// parameter name followed by "=".
			encodedData = signPayload(payloadBytes, "YOUR_WEB_API_KEY");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		StringBuilder param = new StringBuilder("");
		param.append("signedRequest=" + encodedData);
		
		UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : " + param.toString());
		
		return param.toString();					
	}
	
	@Override
	public void onResponse(String data){
	}

	@Override
	public void onComplete(){
		UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : " + tag);
	}	
	
	@Override
	public void onHttpError(String type, int errMsg){	
	}
    
	/**
	 * The payload is base64url-encoded first, and the HMAC-SHA256 text from Hash_Hmac is taken
	 * over that encoded string, not the raw bytes. That text is base64url-encoded again and joined
	 * as signature + "." + payload.
	 */
	public static String signPayload(byte[] data, String key) {
	    String base64String = Base64Kit.Urlsafe_Encode(data);
	    UjLog.LogInfo("!!!!! EncodeData : " +base64String);
	    
	    String sig = null;

	    try {
	    	sig = UjTools.Hash_Hmac("HmacSHA256", base64String, key);
	    	byte[] raw = sig.getBytes("UTF-8");
	    	sig = Base64Kit.Urlsafe_Encode(raw);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sig = null;
		}
	    
	    UjLog.LogInfo("!!!!! sig : " +sig);
	    return sig + "." + base64String;
	}
}
