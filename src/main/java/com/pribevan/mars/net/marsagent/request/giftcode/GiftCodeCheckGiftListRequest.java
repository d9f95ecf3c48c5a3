/*
 * Asks the server how many gifts a character has, under command 61, action 2, and handles reply
 * 62. buildRequest packs the session with the server id, character id and character name from
 * params[0] to params[2]. onReply passes the status and count to GiftManager.onGiftCountResult.
 */
package com.pribevan.mars.net.marsagent.request.giftcode;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.gift.GiftManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeCheckGiftListRequest extends NetRequest
{
	
	public GiftCodeCheckGiftListRequest(int command) 
	{
		super(command);
		this.commandId = 61;
	    this.replyId = 62; 
	}
	
	@Override
	public String buildRequest()
	{
	  String nextServerID = params[0];
	  String characterID = params[1];
	  String characterName = params[2];
	  
	  JSONObject data = new JSONObject();
	  try
	  {
	    data.put("cmd", commandId);
	    data.put("session", LoginMgr.Instance().GetLoginSession());
	    data.put("action", 2);
	    data.put("serverID", nextServerID);
	    data.put("characterID", characterID);
	    data.put("characterName", characterName);
	  }
	  catch (JSONException e)
	  {
	    UjLog.LogErr(GiftCodeCheckGiftListRequest.class.getSimpleName(), e);
	  }

	  return POST(data);	
	}
	
	@Override
	public void onFailure(String msg)
	{
	}
	
	@Override
	public void onNetworkFailure(String msg,int error)
	{
	}
	
	@Override
	public void onReply()
	{
		try 
				{
					int status = Integer.parseInt(response.getString("status"));
					int giftCount = 0;
					
					if(status == 0)
					{ 
						// optInt yields 0 when giftCount is absent, so a status 0 reply without it
						// reports (0, 0). Any other status also reports a count of 0.
						giftCount = response.optInt("giftCount");	
					}
					
					GiftManager.Instance().onGiftCountResult(status, giftCount);
				}
				catch(JSONException e) 
				{
		          	UjLog.LogErr(GiftCodeCheckGiftListRequest.class.getSimpleName(), e);
				}
		        catch(Exception e) {
		          	e.printStackTrace();
		          }
	}
}
