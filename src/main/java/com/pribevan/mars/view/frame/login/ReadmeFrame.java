/*
 * The agreement (readme) panel a login stops at when the server published newer terms or privacy
 * policy than the player accepted: links to the pages that changed (params: terms URL, privacy
 * URL, each empty when unchanged) and an accept button, which goes on with the step the user-rule
 * check was for. The login that follows stores the accepted times for the player.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.request.AskUserRuleBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class ReadmeFrame extends BaseFrame {

    public ReadmeFrame(Object[] params) {
        super("view_readme", params);
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setTitle(UjTools.GetStringResource("provisiontext"));
        bindLink("btnUserRule", (String) params[0], "provisiontext");
        bindLink("btnPrivacy", (String) params[1], "privacyPolicy");

        findView("btnAccept").setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiManager.getInstance().closeAllPages();
                AskUserRuleBase.proceedAfterRule();
            }
        }));
    }

    private void bindLink(String idName, final String url, final String titleKey) {
        View link = findView(idName);
        link.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        link.setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarsPlatform.OpenURL(url, true, UjTools.GetStringResource(titleKey));
            }
        }));
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
