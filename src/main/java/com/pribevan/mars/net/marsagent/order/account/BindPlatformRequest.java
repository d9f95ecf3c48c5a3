/*
 * Binds the logged-in account to an external platform. buildRequest packs four params into one
 * comma-separated "data" value with the session. onReply delegates to onBindReply, which sends a
 * non-zero status to MarsAgentErrorHandler. On success it compares the returned IDs with LoginMgr,
 * shows a toast, stores the bound-platform list and broadcasts the bind. The failure callbacks do
 * nothing.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPlatformRequest extends NetRequest
{
  public BindPlatformRequest(int command)
  {
    super(command);
    this.commandId = 36;
    this.replyId = 37;
  }

  @Override
  public String buildRequest()
  {
    String accountId = params[0];
    String playerId = params[1];
    String isNew = params[2];
    String passwordVersion = params[3];

    JSONObject data = new JSONObject();
    try
    {
      data.put("cmd", commandId);
      data.put("session", LoginMgr.Instance().GetLoginSession());
      // The server reads these values by position, so the order account, player, isNew,
      // passwordVersion must stay fixed.
      data.put("data", accountId + "," + playerId + "," + isNew + "," + passwordVersion);
    }
    catch (JSONException e)
    {
      UjLog.LogErr(BindPlatformRequest.class.getSimpleName(), e);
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
    onBindReply();
  }

  public void onBindReply()
  {
    try
    {
      int status = Integer.parseInt(response.getString("status"));

      if (status != 0)
      {
        MarsAgentErrorHandler.handleError(response);
      }
      else
      {
        // An account or player ID mismatch is only logged, and processing carries on.
        if (!LoginMgr.Instance().GetAccountID().equals("" + response.getString("0")))
          UjLog.LogErr("AccountId not match");
        if (!LoginMgr.Instance().GetPlayerID().equals("" + response.getString("1"))) {
          UjLog.LogErr("PlayerId not match");
        }
        UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
        // Keys "2" and "3" are required; if either is missing, getInt throws, the toast has
        // already been shown, and the list update and broadcast are skipped.
        int platform = response.getInt("2");
        int needRestart = response.getInt("3");
        markPlatformBound(platform);
        // Key "5" holds a JSON object encoded as a string; when it is absent, an empty object is
        // stored, which clears both lists.
        JSONObject listData = !response.has("5") ? new JSONObject() : new JSONObject(response.getString("5"));

        // The same object is used for both the user list and the system list.
        LoginMgr.Instance().SetBindPlatformList(listData);
        LoginMgr.Instance().SetSysBindPlatformList(listData);

        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS, new String[] { LoginMgr.Instance().GetPlayerID(), Integer.toString(platform) });
        // The screen is refreshed only while the login UI is showing.
        if (LoginMgr.Instance().IsLoginUI()) {
          UiManager.Instance().openFrame(UiManager.SCREEN_REFRESH);
        }
        // needRestart is logged here and not acted on.
        UjLog.LogInfo("Platform " + platform + " Is Bind, need restart? " + needRestart);
      }
    }
    catch (JSONException e)
    {
      UjLog.LogErr(BindPlatformRequest.class.getSimpleName(), e);
    }
  }

  private void markPlatformBound(int platform) {
  }
}
