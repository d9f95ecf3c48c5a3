/*
 * Requests a tokenized web URL for the current player, then either opens it in UI frame 4 or hands
 * it to the platform layer. buildRequest saves mode, nickname, character id, set id and redirect
 * number in static fields. onTokenReply later reads these, so a reply is handled with the context
 * of the most recent buildRequest on any instance. A reply is used only if its status is "0", its
 * reply id is 87, and its game and player IDs match LoginMgr; otherwise it is logged and dropped.
 */
package com.pribevan.mars.net.marsagent.order.rest;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenRequest  extends NetRequest
{
  /**
   * These statics are shared by all instances, so two overlapping requests overwrite each other's
   * context.
   */
  private static int mode = 0;
  private static String nickname = "";
  private static String characterId = "";
  private static String setId = "";
  private static String redirectNo = "";

  public GetTokenRequest(int command)
  {

    super(command);
    
    commandId = 86;
    replyId = 87;
  }

  public void onTokenReply()
  {

    try
    {
      String status = response.getString("status");
      // Only a bad status shows a toast; the ID checks below fail silently apart from the log.
      if (status.equals("0") == false) {
        UjLog.LogErr("status = " + status + ", errMsg : " + (response.has("errmsg") ? response.getString("errmsg") : ""));
        UjTools.SafeToast(UjTools.GetStringResource("ujwebconfirmerror"));
        return;
      }

      int reply = response.getInt("reply");
      String gameid = response.getString("gameid");
      String playerid = response.getString("playerid");
      String url = response.getString("url");

      // showtype=1 is appended with "&" as one more query parameter.
      url += "&showtype=1";

      // 87 is the same value this class sets as replyId.
      if (reply != 87) {
        UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
        return;
      }

      if (gameid.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
        UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match.ID1 = " + gameid + ", ID2 = " + LoginMgr.Instance().GetGameID());
        return;
      }

      if (playerid.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
        UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = " + playerid + ", current playerID : " + LoginMgr.Instance().GetPlayerID());
        return;
      }

      // Mode 0 opens frame 4, mode 1 broadcasts the URL, and any other mode leaves the URL unused.
      switch (mode) {
        case 0:
          // When both setId and characterId are empty, the nickname is blanked too, and only url
          // and redirectNo are passed.
          if (setId.equals("") && characterId.equals("")) {
            UiManager.Instance().openFrameWithParams(4, new Object[] { url, redirectNo, "", "", "" });
          }
          else {
        	  UiManager.Instance().openFrameWithParams(4, new Object[] { url, redirectNo, setId, characterId, nickname });
          }
          
          break;
        case 1:
          MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL, new String[] { url });
      }

    }
    catch (JSONException e)
    {
      UjLog.LogErr(GetTokenRequest.class.getSimpleName(), e);
    }
  }

  @Override
  public void onFailure(String msg) {
  }

  @Override
  public void onNetworkFailure(String msg, int error)
  {
  }

  @Override
  public void onReply()
  {
    onTokenReply();
  }

  @Override
  public String buildRequest()
  {
    // params needs at least eight entries; indices 8 to 11 are optional.
    String nick = params[0];
    String deviceType = params[1];
    String setId = params[2];
    String lan = params[3];
    String ctype = params[4];
    String redirectNo = params[5];
    String characterID = params[6];
    String currentMode = params[7];
    String itemid="";
    String itemtype="";
    String country="";
    String paychannelid="";
    
    // optional trailing parameters
	if (params.length >= 10)
	{
		// Item id and type are read only as a pair, so with exactly nine params, params[8] is
		// ignored; with eleven, country is set and paychannelid stays "".
		itemid = params[8];
		itemtype = params[9];
	}
	if (params.length >= 11)
	{
		country = params[10];
	}
	if (params.length >= 12)
	{
		paychannelid = params[11];
	}
    // The locals shadow the static fields, so these are class-qualified; they are stored before
    // posting so the reply can read them.
    GetTokenRequest.redirectNo = redirectNo;
    GetTokenRequest.setId = setId;
    characterId = characterID;
    nickname = nick;
    // A non-numeric mode throws NumberFormatException here, after the statics are set but before
    // anything is posted.
    mode = Integer.parseInt(currentMode);

    JSONObject data = new JSONObject();
    try
    {
      data.put("cmd", commandId);
      data.put("session", LoginMgr.Instance().GetLoginSession());
      // The pass key is sent alongside the session.
      data.put("keys", LoginMgr.Instance().GetPassKey());
      data.put("gameid", LoginMgr.Instance().GetGameID());
      data.put("playerid", LoginMgr.Instance().GetPlayerID());

      data.put("nickname", nick);
      data.put("devicetype", deviceType);
      data.put("setid", setId);
      data.put("lan", lan);
      data.put("ctype", ctype);
      data.put("redirectno", redirectNo);
      data.put("characterID", characterID);
      data.put("itemid", itemid);
      data.put("itemtype", itemtype);
      data.put("countrycode", country);
      data.put("paymentChannel", paychannelid);
      
      
    }
    catch (JSONException e)
    {
      UjLog.LogErr(GetTokenRequest.class.getSimpleName(), e);
    }

    return POST(data);
  }
}
