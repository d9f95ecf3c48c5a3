/*
 * Sends a submitted mail verification code to the server and reports the server's answer to
 * MoJoyMailVerify. buildRequest reads the code from params[0] and wraps it with the login session
 * and action 2. processResponse converts the string status to an int and passes it to
 * SendRequestBindResult.
 */
package com.pribevan.mars.net.marsagent.request.mojoymail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class DoMoJoyMailBindRequest extends BaseRequest {
	public DoMoJoyMailBindRequest(int connectIndex) {
		super(connectIndex);
		cmd = 129;
		subCmd = 1291;
	}

	@Override
	public void processResponse()
	{
		try
		{
			// Only JSONException is caught, so a reply without status is logged and no result is
			// delivered.
			int status = Integer.parseInt(response.getString("status"));
			MoJoyMailVerify.Instance().SendRequestBindResult(status);
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(DoMoJoyMailBindRequest.class.getSimpleName(), e);
		}
	}

	@Override
	public void onFailure(String errorString) 
	{

	}

	@Override
	public void onFailureWithCode(String errorString, int responseCode) 
	{
		
	}
	
	@Override
	public String buildRequest()
	{	
		// Action 2 separates this from the bind request, which shares cmd 129 and subCmd 1291 but
		// sends action 1.
		String verifyCode = params[0];
		
		JSONObject jObject = new JSONObject();
		try
		{			
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			
			jObject.put("action", 2);
			
			jObject.put("verifyCode", verifyCode);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(DoMoJoyMailBindRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}	
}
