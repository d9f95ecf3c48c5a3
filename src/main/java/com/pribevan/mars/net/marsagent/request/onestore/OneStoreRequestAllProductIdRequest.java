/*
 * Fetches the list of OneStore product IDs for the session and passes them to UJOneStoreInterface.
 * buildRequest sends action 4 under cmd 111. processResponse flattens the reply's list object into
 * a String array of its values. It reports success and failure through the same callback.
 */
package com.pribevan.mars.net.marsagent.request.onestore;

import com.pribevan.mars.OneStore.UJOneStoreInterface;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreRequestAllProductIdRequest extends BaseRequest {
	
	public OneStoreRequestAllProductIdRequest(int connectIndex) {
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
				JSONObject jObject = response.getJSONObject("list");
				
				Iterator<String> nameItr = jObject.keys();
				// The array is sized from the key count and filled in key iteration order, so no
				// sorting is applied. An empty list gives an empty array.
				String[] nameData = new String[jObject.length()];
				int i = 0;
				while(nameItr.hasNext()) 
				{
					String key = nameItr.next();
					nameData[i] = jObject.getString(key);
					i++;
				}
				
				UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status, nameData);
			}
			else
			{
				// On failure the array holds only the status as text; for example, status 5 gives
				// {"5"}.
				UJOneStoreInterface.Instance().PassRequestAllProductIDResult(status, new String[]{""+status});
			}
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(OneStoreRequestAllProductIdRequest.class.getSimpleName(), e);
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
		JSONObject jObject = new JSONObject();
		try
		{
			jObject.put("cmd", cmd);
			jObject.put("session", LoginMgr.Instance().GetLoginSession());
			
			// Action 4 picks this request among the OneStore requests sharing cmd 111 and subCmd
			// 112: create order uses 1, verify 2 and order list 3.
			jObject.put("action", 4);
		}
		catch (JSONException e)
		{
			UjLog.LogErr(OneStoreRequestAllProductIdRequest.class.getSimpleName(), e);
		}
		
		return packRequest(jObject);
	}
}
