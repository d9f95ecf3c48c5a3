/*
 * Queries the current mail verification status for the logged-in session and hands the whole reply
 * to MoJoyMailVerify. Only cmd and session are sent. processResponse does no parsing of its own.
 */
package com.pribevan.mars.net.marsagent.request.mojoymail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestMoJoyMailVerifyStatusRequest extends BaseRequest {
	public RequestMoJoyMailVerifyStatusRequest(int connectIndex) {
		super(connectIndex);
		cmd = 130;
		subCmd = 1301;
	}
	
	@Override
	public void processResponse()
	{			
		// The raw response object is passed on without a status check, so reading its fields is
		// left to UpdateStatusData.
		MoJoyMailVerify.Instance().UpdateStatusData(response);
	}
	
	@Override
	public void onFailure(String errorMessage) {
		
	}
	
	@Override
	public void onFailureWithCode(String errorString, int responseCode) 
	{
		
	}
	
	@Override
	public String buildRequest()
	{	
		// No action field is sent; cmd 130 alone selects this query.
		JSONObject jObject = new JSONObject();
		try
		{			
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
		}
		catch (JSONException e)
		{
			UjLog.LogErr(RequestMoJoyMailVerifyStatusRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}
}
