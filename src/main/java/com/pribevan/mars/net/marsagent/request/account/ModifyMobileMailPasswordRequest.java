/*
 * Changes a mobile-mail account's password using command 84 with reply id 841. buildRequest posts
 * the current login session together with the account, the old password and the new password.
 * onReply passes the reply to onModifyReply, which sends a nonzero status to
 * MarsAgentErrorHandler. On status 0 it forwards the code to the host as MODIFY_PASSWORD. On
 * SUCCESS it shows a toast and, when the login UI is open, a dialog that clears the login data and
 * reopens the login frame with the account.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.NetRequest;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.net.marsagent.MobileMailCode;
import com.pribevan.mars.net.marsagent.MobileMailNotifier;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMobileMailPasswordRequest extends NetRequest
{
  private String UJAccount = "";

  public ModifyMobileMailPasswordRequest(int command)
  {
    super(command);

    this.commandId = 84;
    this.replyId = 841;
  }

  @Override
  public String buildRequest()
  {
		// Expects four parameters in this order: session id, account, old password, new password.
		// The session actually sent is the one LoginMgr holds when the request is built.
		String sessionid = params[0];
		UJAccount = params[1];
		String UJPassword = params[2];
		String UJNewPassword = params[3];

    UjLog.LogInfo("UJAccount : " + UJAccount);
    // passwords are masked in the log
    UjLog.LogInfo("UJPassword : ******");
    UjLog.LogInfo("UJNewPassword : ******");

    JSONObject data = new JSONObject();
    try
    {
      data.put("cmd", commandId);
      data.put("session", LoginMgr.Instance().GetLoginSession());
      data.put("mobilemailaccount", UJAccount);
      data.put("mobilemailpassword", UJPassword);
      data.put("newmobilemailpassword", UJNewPassword);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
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
    onModifyReply();
  }

  public void onModifyReply()
  {
    // Starts empty, so the log after the try still has a value when a JSONException hits before
    // the code is read. A nonzero status returns before that log.
    String code = "";
    try
    {
      int status = Integer.parseInt(response.getString("status"));

      if (status != 0) {
        MarsAgentErrorHandler.handleError(response);
        return;
      }
      else
      {
        code = response.getString("code");
        
        // Every code is forwarded to the host, including ones other than SUCCESS, before the
        // SUCCESS check.
        MobileMailNotifier.notifyResult(MobileMailPlatform.MODIFY_PASSWORD, code);
        if (code.equals(MobileMailCode.SUCCESS))
        {
          UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
          UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));

          if (LoginMgr.Instance().IsLoginUI())
          {
            UjMaterialAlertDialog.AlertDialogEvent dialogCallback = new UjMaterialAlertDialog.AlertDialogEvent()
            {
              public void onClickEvent(UjMaterialAlertDialog.ButtonType button)
              {
                // The account is read before ClearMarsInfoForLogin, so frame 102 receives the
                // value held before the clear. All pages are closed before that frame opens.
                String account = LoginMgr.Instance().GetMobileMailAccount();
                LoginMgr.Instance().ClearMarsInfoForLogin();
                UiManager.Instance().closeAllPages();
                UiManager.Instance().openFrameWithParams(102, new Object[] { account });
              }

            };
            String msgStr = UjTools.GetStringResource("mailmodifiedrelogin");
            UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", msgStr, dialogCallback).show();
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }

    // Reached after status 0 or after a JSONException; code is "" if the exception came before it
    // was read.
    UjLog.LogInfo("API Reply Code : " + code);
    UjLog.LogInfo("API Reply msg : " + "");
  }
}
