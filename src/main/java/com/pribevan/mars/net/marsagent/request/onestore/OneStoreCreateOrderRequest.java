/*
 * Creates a OneStore purchase order for an item and character and reports the result to
 * UJOneStoreInterface. buildRequest sends action 1 with the item ID as an integer, the character
 * details and extra information. On success processResponse passes productId and ujOrderId.
 * Otherwise it passes the status and shows a toast for most codes.
 */
package com.pribevan.mars.net.marsagent.request.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreCreateOrderRequest extends BaseRequest {
	
	public OneStoreCreateOrderRequest(int connectIndex) {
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
				String productId = response.getString("productId");
				String ujOrderId = response.getString("ujOrderId");
				
				// On success the array order is productId, then ujOrderId.
				UJOneStoreInterface.Instance().PassCreateOrderResult(status, new String[]{productId, ujOrderId});
			}
			else
			{
				// Status 67041 skips the toast but is still reported. Any other code shows the
				// CreateOrderFail text with the status appended, for example the text followed by
				// 500.
				if(status != MarsNetworkAgent.STATUS_CREATE_HANDLE_LOST_GOLD_EVENT)
				{
					UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + status);
				}				
					
				UJOneStoreInterface.Instance().PassCreateOrderResult(status, new String[]{""+status});
			}
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(OneStoreCreateOrderRequest.class.getSimpleName(), e);
		}
	}
	
	@Override
	public void onFailure(String errorMessage)
	{
		// Transport failures pass -1 with an empty array, whereas server failures pass a
		// one-element array; callers cannot read element 0 here.
		UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[]{});
	}
	
	@Override
	public void onFailureWithCode(String errorString, int responseCode) 
	{
		UJOneStoreInterface.Instance().PassCreateOrderResult(-1, new String[]{});
	}
	
	@Override
	public String buildRequest()
	{	
		String buyingItemId = params[0];
		String serverID = params[1];
		String characterID = params[2];
		String characterName = params[3];
		String extraInformation = params[4];
		
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			
			jObject.put("action", 1);
			// itemId is sent as a number. A non-numeric params[0] makes Integer.valueOf throw
			// NumberFormatException, which this catch does not handle.
			jObject.put("itemId", Integer.valueOf(buyingItemId));
			jObject.put("serverID", serverID);
			jObject.put("characterID", characterID);
			jObject.put("characterName", characterName);
			// params[4] is passed through unchanged as extraInformation.
			jObject.put("extraInformation", extraInformation);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(OneStoreCreateOrderRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}
}
