/*
 * Confirms a phone verification code and logs the player in with the account the server returns.
 * buildRequest sends the session, code and phone number from params with action 3, and POST hands
 * the body off. On status 0, onVerifyReply copies the returned ids into LoginMgr, in both the
 * normal and Sys copies, and sends a verify result of "1" to the host before starting the hash-id
 * login. Any other status sends "0". Request and network failures send nothing.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TlVerifyMessageAndLoginRequest  extends NetRequest
{
  public TlVerifyMessageAndLoginRequest(int command)
  {
    super(command);

    commandId = 109;
    replyId = 110;
  }

  @Override
  public String buildRequest()
  {
    // The params order is session, verify code, phone; fewer than three entries throws
    // ArrayIndexOutOfBoundsException before any JSON is built.
    String UjSession = params[0];
    String verifycode = params[1];
    String UjPhone = params[2];

    JSONObject data = new JSONObject();
    try
    {
      data.put("cmd", commandId);
      data.put("session", UjSession);
      data.put("action", 3);
      data.put("verifyCode", verifycode);
      data.put("telephoneNumber", UjPhone);
      data.put("regID", "NOREGID");
    }
    catch (JSONException e)
    {
      UjLog.LogErr(TlVerifyMessageAndLoginRequest.class.getSimpleName(), e);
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
    onVerifyReply();
  }

  public void onVerifyReply()
  {
    try
    {
      int status = Integer.parseInt(response.getString("status"));

      if (status == 0)
      {
        // "data" must hold keys "0" to "2": account id, player id and new-account flag, then
        // optionally the one-click password "3" and password version "4". getString throws if one
        // of the first three is missing, which skips both the result message and the login.
        JSONObject data = response.getJSONObject("data");

        LoginMgr.Instance().SetAccountID(data.getString("0"));
        LoginMgr.Instance().SetPlayerID(data.getString("1"));
        LoginMgr.Instance().SetIsNewAccount(data.getString("2"));
        // An absent or empty "3" keeps whatever one-click password LoginMgr already held.
        if (data.has("3") && !data.getString("3").isEmpty()) {
          LoginMgr.Instance().SetOnClickPassword(data.getString("3"));
        }
        LoginMgr.Instance().SetLoginedMarsUrl(LoginMgr.Instance().GetServiceURL());
        LoginMgr.Instance().SetSysAccount(data.getString("0"));
        LoginMgr.Instance().SetSysPlayerID(data.getString("1"));

        if (data.has("4")){
          LoginMgr.Instance().SetPasswordVersion(data.getString("4"));
          LoginMgr.Instance().SetSysPasswordVersion(data.getString("4"));
        }

        // ShowSuccessFrame is a static flag, so raising it here makes a later password change in
        // ModifyPlayerIdPasswordRequest open screen 110 while the login UI is open.
        if (LoginMgr.Instance().IsNewAccount()){
          LoginMgr.ShowSuccessFrame = true;
        }

        // The result message goes out before LoginByHashAccountId runs, so receivers see "1" even
        // if the login that follows fails.
        MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[] { "1" });
        LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
      }
      else
      {
        MarsMain.Instance().SendMessage("11", TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[] { "0" });
      }
    }
    catch (JSONException e)
    {
      UjLog.LogErr(TlVerifyMessageAndLoginRequest.class.getSimpleName(), e);
    }
  }
}
