/*
 * Sends a OneStore purchase signature and its JSON to the server for order verification and
 * reports the outcome to UJOneStoreInterface. buildRequest takes both from params. processResponse
 * passes orderListCount on success. On a server failure it shows a toast and passes the status.
 * Transport failures report -1.
 */
package com.pribevan.mars.net.marsagent.request.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreVerifyOrderRequest extends BaseRequest {
	public OneStoreVerifyOrderRequest(int connectIndex) {
		super(connectIndex);
		
		cmd = 111;
		subCmd = 112;
	}
	
	@Override
	public void processResponse()
	{
		try
		{
			int status = Integer.parseInt(response.getString("status"));
			if(status == 0)
			{
				String orderListCount = response.getString("orderListCount");
				UJOneStoreInterface.Instance().PassVerifyOrderResult(status, new String[]{orderListCount});
			}
			else
			{
				// The toast appears only for server-reported failures. The transport-failure
				// handlers report -1 without it.
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));					
				
				UJOneStoreInterface.Instance().PassVerifyOrderResult(status, new String[]{""+status});
			}
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(OneStoreVerifyOrderRequest.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onFailure(String errorMessage)
	{
		// -1 is reported in the same one-element shape as a server failure, {"-1"}.
		UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{""+-1});
	}
	
	@Override
	public void onFailureWithCode(String errorString, int responseCode) 
	{
		// The response code is not passed on, so this gives the same result as onFailure.
		UJOneStoreInterface.Instance().PassVerifyOrderResult(-1, new String[]{""+-1});
	}
	
	@Override
	public String buildRequest()
	{	
		// params must hold at least two entries. Both are sent unchanged as signature and
		// originalJson.
		String signature = params[0];
		String originalJson = params[1];
		
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			
			jObject.put("action", 2);
			jObject.put("signature", signature);
			jObject.put("originalJson", originalJson);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(OneStoreVerifyOrderRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}
}
