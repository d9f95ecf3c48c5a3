/*
 * Asks the server to send a verification code to a mail address and stores what the reply says in
 * MoJoyMailVerify. buildRequest sends action 1 with the address and the SDK language.
 * processResponse then records either the expiry, prefix and resend time, or the lock states. It
 * reports the status last.
 */
package com.pribevan.mars.net.marsagent.request.mojoymail;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.mail.MoJoyMailVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMoJoyMailBindRequest extends BaseRequest {
	public SendMoJoyMailBindRequest(int connectIndex) {
		super(connectIndex);
		
		cmd = 129;
		subCmd = 1291;
	}
	
	@Override
	public void processResponse()
	{
		try
		{			
			int status = Integer.parseInt(response.getString("status"));
			// Stays 0 unless status is 0, so every other reply stores an expiry of 0.
			int verifyCodeExpiryTime = 0;
			
			if(status == 0)
			{
				// On success the prefix is stored both on the instance and in the static cache,
				// and the resend timer is set.
				verifyCodeExpiryTime = Integer.parseInt(response.getString("verifyCodeExpiryTime"));
				String prefix = response.getString("prefix");
				MoJoyMailVerify.Instance().SetVerifyPrefix(prefix);
				MoJoyMailVerify.SetPrefixCache(prefix);
				MoJoyMailVerify.Instance().SetVerifyCodeResendTime();
			}
			else if(status == 4)
			{
				// Status 4 carries dailyLock and lockForever as numeric strings, which become the
				// daily and permanent lock states.
				int dailyLock = Integer.parseInt(response.getString("dailyLock"));
				int lockForever = Integer.parseInt(response.getString("lockForever"));
				
				MoJoyMailVerify.Instance().SetDailyLockStatus(dailyLock);
				MoJoyMailVerify.Instance().SetAccountVerifyLockStatus(lockForever);
			}
			
			// The expiry is stored before SendRequestVerifyCodeResult, for every status that
			// parses.
			MoJoyMailVerify.Instance().SetVerifyCodeExpiryTime(verifyCodeExpiryTime);
			MoJoyMailVerify.Instance().SendRequestVerifyCodeResult(status);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(SendMoJoyMailBindRequest.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onFailure(String errorMessage) 
	{	

	}
	
	@Override
	public void onFailureWithCode(String errorString, int responseCode) 
	{
		
	}
	
	@Override
	public String buildRequest()
	{	
		// params[0] is the mail address; language_code comes from the SDK language at build time.
		String mail = params[0];
	
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			
			jObject.put("action", 1);
			jObject.put("mail", mail);
			jObject.put("language_code", UjTools.GetSDKLanguage());
		}
		catch (JSONException e)
		{
			UjLog.LogErr(SendMoJoyMailBindRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}

}
