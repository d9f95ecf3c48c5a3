/*
 * Sends a check with action 1 and the session from params[0]. On status 0 it stores the returned
 * verifyCode in TelephoneLoginPlatform and posts the robot-check message with "1" on channel "11"
 * through MarsMain. A nonzero status returns silently, and the failure and error callbacks are
 * empty, so callers receive no message in those cases.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TlCheckRobotRequest extends BaseRequest
{
    public TlCheckRobotRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 109;
        this.replyCode = 110;
    }

    @Override
    public String buildRequest()
    {
        String session = this.params[0];

        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", session);
            // The action value is always 1.
            json.put("action", 1); 
        }
        catch (JSONException e)
        {
            UjLog.LogErr(TlCheckRobotRequest.class.getSimpleName(), e);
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
            int stateCode = Integer.parseInt(this.reply.getString("status"));

            // A nonzero status ends processing here, so no verify code is stored and no message is
            // sent.
            if(stateCode != 0)
            {
                return;
            }

            String verify = this.reply.getString("verifyCode");
            // The code is stored before the message is sent, so the receiver can already read it.
            TelephoneLoginPlatform.Instance().SetIAmNotARobot(verify);

            MarsMain.Instance().SendMessage(
                    "11", 
                    TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT,
                    new String[] { "1"});
        }
        catch (JSONException e)
        {
            UjLog.LogErr(TlCheckRobotRequest.class.getSimpleName(), e);
        }
    }

    @Override
    public void onFailed(String jsonResult)
    {
    }

    @Override
    public void onError(String functionName, int errCode)
    {
    }
}
