/*
 * Requests the order list for a character on a server and reports its count to
 * UJOneStoreInterface. buildRequest sends action 3 with server ID, character ID and name from
 * params. processResponse passes either orderListCount or the status as a single-element array.
 */
package com.pribevan.mars.net.marsagent.request.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreRequestUjOrderListRequest extends BaseRequest {
	
	public OneStoreRequestUjOrderListRequest(int connectIndex) {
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
				// orderListCount is forwarded as the raw string. Success and failure both pass one
				// element and differ only by status.
				String orderListCount = response.getString("orderListCount");
				UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status, new String[]{orderListCount});
			}
			else
			{
				UJOneStoreInterface.Instance().PassRequestUJOrderListResult(status, new String[]{""+status});
			}
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(OneStoreRequestUjOrderListRequest.class.getSimpleName(), e);
		}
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
		// params must hold at least three entries, in the order server ID, character ID, character
		// name.
		String serverID = params[0];
		String characterID = params[1];
		String characterName = params[2];
		
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			
			jObject.put("action", 3);
			jObject.put("serverID", serverID);
			jObject.put("characterID", characterID);
			jObject.put("characterName", characterName);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(OneStoreRequestUjOrderListRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}
}
