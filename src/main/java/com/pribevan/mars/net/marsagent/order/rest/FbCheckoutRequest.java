/*
 * Sends a checkout request with action 25 and pay_source 1, built from five positional params. On
 * a successful reply it logs an initiated-checkout app event to Facebook for the returned product.
 * Ordinary failure, network failure, service error and reply parse errors each pass a distinct
 * code to reportError: 41006, 41007, 41008 and 41005.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.facebook.FacebookInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class FbCheckoutRequest extends NetRequest
{
	public FbCheckoutRequest(int command) 
	{
		super(command);
		this.commandId = 113;
    this.replyId = 1131;
	}
	
	@Override
	public String buildRequest()
	{
    // params needs at least five entries: token, order, status, server id and character id.
    String token = params[0];
    String order = params[1];
    String cstatus = params[2];
    String serverid = params[3];
    String characterid = params[4];
    
    JSONObject data = new JSONObject();
		try 
		{
			data.put("cmd", commandId);
			data.put("session", LoginMgr.Instance().GetLoginSession());
			data.put("action", 25);
			data.put("token", token);
			data.put("order", order);
			data.put("c_status", cstatus);
			data.put("pay_source", 1);
			data.put("serverId", serverid);
			data.put("characterId", characterid);
    }
    catch (JSONException e) 
    { 
      UjLog.LogErr(FbCheckoutRequest.class.getSimpleName(), e); 
    }
		
    return POST(data);		
	}
	
	@Override
	public void onFailure(String msg) 
	{
		reportError(41006);
	}
	
	@Override
	public void onNetworkFailure(String msg,int error)
	{
    reportError(41007);
	}
	
	@Override
	public void onServiceError() 
	{
		// requestType is logged so the failing command can be identified.
		UjLog.LogWarn("OnServiceError, cmd = " + this.requestType);
		reportError(41008);
	}
	
	@Override
	public void onReply()
	{
		try 
		{
			// A non-numeric status throws NumberFormatException, which the JSONException handler
			// below does not catch.
			int status = Integer.parseInt(response.getString("status"));
			
			if(status == 0)
			{
				// partyTrack is required, and its absence routes to error 41005; productId and
				// ujOrderId default to "".
				JSONObject partyTrack = response.getJSONObject("partyTrack");
				String productID= partyTrack.optString("productId", ""); 
				String reorder = partyTrack.optString("ujOrderId", "");
				
				// orderListCount is also required, so a reply without it fails with 41005 even
				// though status was 0.
				int orderCount = response.getInt("orderListCount");
				String ptoken = response.optString("purchaseToken", "");
				
				// The event records one product of content type "product" in TWD, with payment
				// info marked available and no amount set.
				Bundle bundle = new Bundle();
				bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
				bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productID);
				bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
				bundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
				bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TWD");
				FacebookInterface.Instance().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, bundle);
			}
		}
		catch(JSONException e) 
		{
			reportError(41005);
			UjLog.LogErr(FbCheckoutRequest.class.getSimpleName(), e);
		}
	}
	
	private void reportError(int error)
	{
	}
}
