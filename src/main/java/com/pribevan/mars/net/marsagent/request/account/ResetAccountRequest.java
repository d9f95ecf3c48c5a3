/*
 * Schedules an account reset: buildRequest sends accountId and playerId from params, the login
 * session from LoginMgr, and canRegret set to true. On status 0, handleReply stores an optional
 * regret countdown, marks the account as waiting to reset, returns to layout 0, blanks the stored
 * credentials and sends the delete-success message. Any other status sends the delete-failure
 * message with the code and shows it in a toast. The waiting flag set here is later read by
 * LoginQuickRequest and cleared by RegretResetAccountRequest or by a successful quick login.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.UiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetAccountRequest extends BaseRequest
{

    public ResetAccountRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 126;
        this.replyCode = 1261;
    }

	/**
	 * These ids are captured in buildRequest; params must hold at least two entries.
	 */
	String accountId, playerId;
    @Override
    public String buildRequest()
    {
        accountId = params[0];
        playerId = params[1];

        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            // The login session, not params, identifies the caller, so a quick login must have
            // succeeded first.
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("accountId", accountId);
            json.put("playerId", playerId);
            // canRegret is always sent as true.
            json.put("canRegret", true);
        }
        catch (JSONException e)
        {
            UjLog.LogErr(ResetAccountRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        this.handleReply();
    }


    public void handleReply()
    {
        try
        {
            final int stateCode = Integer.parseInt(this.reply.getString("status"));

            if (stateCode == 0)
            {
                if (reply.has("regretCountDownTime"))
                {
                    // The timestamp is updated only when the key is present, so otherwise the
                    // earlier value is kept; optLong yields 0 if the value is not numeric.
                    LoginMgr.Instance().SetRestoreAccountTimestamp(reply.optLong("regretCountDownTime"));
                }
                
                // The layout switch and credential blanking happen before the host is notified, so
                // the host already sees a logged-out LoginMgr when the success message arrives.
                LoginMgr.Instance().SetWaitingToReset(true);
                UiManager.getInstance().closeAllPages();
                LoginMgr.Instance().SetAccessToken("");
	            LoginMgr.Instance().SetLoginSession("");
	            LoginMgr.Instance().SetPassKey("");
	            
	            MarsMain.Instance().SendMessage(
                        "1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_SUCCESS,
                        new String[]{});

            }
            else
            {
            	MarsMain.Instance().SendMessage(
                        "1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_DELETE_ACCOUNT_FAILURE,
                        new String[]{Integer.toString(stateCode)});
            	
                // The failure toast appends the raw status code to the localized prefix.
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + stateCode);
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(ResetAccountRequest.class.getSimpleName(), e);
        }
    }

	@Override
    public void onFailed(String jsonResult)
    {
		LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
	
	@Override
    public void onError(String functionName, int errCode)
    {
		LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
