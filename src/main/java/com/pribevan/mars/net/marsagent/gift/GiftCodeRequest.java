/*
 * Sends a gift-code redemption request and reports its outcome to GiftManager. buildRequest puts
 * four positional params and the login session into a JSON body with action 1 and posts it.
 * onReply passes the parsed status, token and count to onGiftCodeResult, and both failure
 * callbacks pass a fixed error code through that same call via reportError.
 */
package com.pribevan.mars.net.marsagent.gift;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.gift.GiftManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeRequest extends NetRequest
{
	
	public GiftCodeRequest(int command) 
	{
		super(command);
		this.commandId = 61;
	    this.replyId = 62;  
	}
	
	@Override
	public String buildRequest()
	{
        
	  // params must hold at least four entries in the order code, server, character id, name, or
	  // an ArrayIndexOutOfBoundsException is thrown before any JSON is built.
	  String giftCode = params[0];
	  String nextServerID = params[1];
	  String characterID = params[2];
	  String characterName = params[3];
	  
	  JSONObject data = new JSONObject();
	  try
	  {
	    data.put("cmd", commandId);
	    data.put("session", LoginMgr.Instance().GetLoginSession());
	    data.put("action", 1);
	    data.put("giftCode", giftCode);
	    data.put("serverID", nextServerID);
	    data.put("characterID", characterID);
	    data.put("characterName", characterName);
	  }
	  catch (JSONException e)
	  {
	    // The error is only logged, so a partly filled body is still posted.
	    UjLog.LogErr(GiftCodeRequest.class.getSimpleName(), e);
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
	public void onReply()
	{
		int status=0;
        try
        {
            // A missing or non-numeric status throws, and the catch below swallows it, so
            // GiftManager is not told of that reply.
            status = Integer.parseInt(response.getString("status"));
            String giftToken = "";
            int giftCount = 0;
            
            // A non-zero status is passed on with an empty token and a count of 0.
            if(status == 0)
            { 
            	giftToken = response.optString("giftToken", "");
                giftCount = response.optInt("giftCount", 0);
            }
            
            GiftManager.Instance().onGiftCodeResult(status, giftToken, giftCount);           
        }
        catch (Exception e) 
        {
          e.printStackTrace();
        }
	}
	
	private void reportError(int error)
	{
		try {
			GiftManager.Instance().onGiftCodeResult(error, "", 0);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
