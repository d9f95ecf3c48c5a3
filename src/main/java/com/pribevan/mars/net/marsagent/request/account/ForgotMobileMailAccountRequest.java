/*
 * Asks the Mars server to start a mobile-mail password reset for an account, using command 83 with
 * reply id 831. buildRequest posts the session and account it is given. onReply hands the reply to
 * onForgotReply, which passes a nonzero status to MarsAgentErrorHandler. On status 0 it forwards
 * the result code to the host, and on SUCCESS shows a toast and, when the login UI is open, a
 * dialog that leads back to the login frame.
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

public class ForgotMobileMailAccountRequest extends NetRequest
{
  public ForgotMobileMailAccountRequest(int command)
  {
    super(command);

    this.commandId = 83;
    this.replyId = 831;
  }

  @Override
  public String buildRequest()
  {
	  // Expects two parameters: the session to send, taken from the caller and not from LoginMgr,
	  // then the account. Fewer than two throw ArrayIndexOutOfBoundsException.
	  String sessionid = params[0];
	  String account = params[1];

    JSONObject data = new JSONObject();
    try
    {
      data.put("cmd", commandId);
      data.put("session", sessionid);
      data.put("mobilemailaccount", account);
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
    onForgotReply();
  }

  public void onForgotReply()
  {
    try
    {
      int reply = response.getInt("reply");

      // A reply with any other id is ignored before its status is read.
      if (reply != 831) {
        return;
      }
      int status = Integer.parseInt(response.getString("status"));

      if (status != 0) {
        MarsAgentErrorHandler.handleError(response);
      }
      else
      {
        String code = response.getString("code");
        UjLog.LogInfo("API Reply Code : " + code);
        
        // The host is told of every code, SUCCESS or not, before the check below; only SUCCESS
        // brings the toast and dialog.
        MobileMailNotifier.notifyResult(MobileMailPlatform.FORGOT_PASSWORD, code);
        if (code.equals(MobileMailCode.SUCCESS)) {
          UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));
          if (LoginMgr.Instance().IsLoginUI())
          {
            UjMaterialAlertDialog.AlertDialogEvent dialogCallback = new UjMaterialAlertDialog.AlertDialogEvent()
            {
              public void onClickEvent(UjMaterialAlertDialog.ButtonType button)
              {
                // Whichever button is pressed, the next login is marked to ask for a password
                // change and frame 102 is opened.
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
                UiManager.Instance().openFrame(102);
              }
            };
            String msgStr = UjTools.GetStringResource("mailsendbackloginhint");
            UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog("", msgStr, dialogCallback).show();
          }
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
