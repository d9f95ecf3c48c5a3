/*
 * Asks the server to cancel a pending account reset, identifying the player by LoginMgr's device
 * id and player id, so params are not read. On status 0 it clears the waiting-to-reset flag, shows
 * a toast and sends the restore-success message. Any other status sends the failure message
 * carrying the code and shows it in a toast. onFailed and onError only clear the pending
 * post-login action and send no message to the host.
 */
package com.pribevan.mars.net.marsagent.request.account;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class RegretResetAccountRequest extends BaseRequest {

	public RegretResetAccountRequest(int cmd) 
	{
        super(cmd);

        this.requestCode = 134;
        this.replyCode = 1341;
    }
	
	@Override
    public String buildRequest()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", LoginMgr.Instance().GetDeviceID());
            json.put("playerId", LoginMgr.Instance().GetPlayerID());
        }
        catch (JSONException e)
        {
            UjLog.LogErr(RegretResetAccountRequest.class.getSimpleName(), e);
        }

        return packRequest(json);
    }
	
	@Override
    public void onReply()
    {
        try
        {
            // parseInt throws NumberFormatException for a non-numeric status, and this method does
            // not catch it.
            final int stateCode = Integer.parseInt(this.reply.getString("status"));

            if (stateCode == 0)
            {
            	// After this flag is cleared, ACTION_RESETACCOUNT in LoginQuickRequest opens the
            	// reset screen unless the account is flagged deleted.
            	LoginMgr.Instance().SetWaitingToReset(false);
            	
                UjTools.SafeToast(UjTools.GetStringResource("restore_account_tip"));
                
            	MarsMain.Instance().SendMessage(
                        "1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_SUCCESS,
                        new String[]{});
            }
            else
            {
            	// For example, status 5 sends a failure message carrying "5" and a toast ending in
            	// 5.
            	MarsMain.Instance().SendMessage(
                        "1",
                        MarsPlatform.MARS_PLATFORM_MSG_REQUEST_RESTORE_ACCOUNT_FAILURE,
                        new String[]{Integer.toString(stateCode)});
            	
                UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + stateCode);
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(RegretResetAccountRequest.class.getSimpleName(), e);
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
