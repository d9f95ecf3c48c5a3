/*
 * Once the base class has handled the reply, sends the stored agreement content to the platform as
 * the answer to a user-rule info query. No panel is opened and no login step follows.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;

public class AskUserRuleOuterRequest extends AskUserRuleBase{
    public AskUserRuleOuterRequest(int requestId) {
        super(requestId);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_REPLY_USER_RULE_INFO,
                new String[]{ UJConfirmAgreement.get().getAgreementContent() });
    }
}
