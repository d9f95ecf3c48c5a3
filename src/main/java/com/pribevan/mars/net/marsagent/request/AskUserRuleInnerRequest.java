/*
 * Checks after a user-rule reply whether the player must re-read the terms or the privacy policy.
 * The base class first stores the server's URLs and publish times. This class compares them with
 * the times saved in the current player's profile. If either is newer and its check is enabled, it
 * opens the readme panel, whose accept button goes on, and notifies the platform. Otherwise it
 * continues through proceedAfterRule.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.AccountPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;

public class AskUserRuleInnerRequest extends AskUserRuleBase {
    public AskUserRuleInnerRequest(int requestId) {
        super(requestId);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Stored times default to zero, so without login info any positive server time counts as
        // newer.
        Long userRuleUpdateTime = 0L;
        Long privacyUpdateTime = 0L;
        //check user rule info.
        if (LoginMgr.Instance().HasInfoForLogin()) {
            UjLog.LogDebug("AskUserRuleStatusBase , platform : "+UJConfirmAgreement.get().getPlatform());
            String playerID = LoginMgr.Instance().GetPlayerID();
            userRuleUpdateTime = AccountPrefs
                                    .forPlayer(playerID)
                                    .getUserRuleUpdateTime(0L);
            privacyUpdateTime = AccountPrefs
                                    .forPlayer(playerID)
                                    .getPrivacyUpdateTime(0L);
        }


        // Example: server time 1700 against stored 1600 with the check enabled gives true, while
        // equal times give false.
        boolean uUpdate = (UjTools.IsAskUserRuleEnabled() && this.userRuleTime > userRuleUpdateTime);
        boolean pUpdate = (UjTools.IsAskPrivacyEnabled() && this.privacyTime > privacyUpdateTime);
        if(uUpdate || pUpdate){
            MarsPlatform.OpenReadmePanel(uUpdate, pUpdate,this.userRuleUrl, this.privacyUrl);
            UjLog.LogInfo("UserRule has been update, OpenReadme.");
            try {
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE, new String[]{
                        String.valueOf(userRuleTime), String.valueOf(privacyTime),
                        userRuleUrl, privacyUrl
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            // The panel's accept button goes on through proceedAfterRule.
            return;
        }
        this.proceedAfterRule();
    }
}
