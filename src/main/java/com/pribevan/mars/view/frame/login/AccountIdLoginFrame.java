/*
 * Screen 114: logs in to an existing account with its account (player) id and password, as the
 * guest dialog's "account id" choice and the switch-account rows offer. Both fields are required;
 * the login request (player-id login) gets them as its session "playerId,password".
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class AccountIdLoginFrame extends BaseFrame {

    private TextInputLayout playerIdLayout;
    private TextInputLayout passwordLayout;

    public AccountIdLoginFrame(Object[] params) {
        super("view_account_id_login", params);
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setTitle(UjTools.GetStringResource("account_id_login"));

        playerIdLayout = (TextInputLayout) findView("inputFieldLayoutPlayerId");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");

        MaterialButton loginButton = (MaterialButton) findView("btnLogin");
        loginButton.setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String playerId = requiredText(playerIdLayout);
                String password = requiredText(passwordLayout);
                if (playerId.equals("") || password.equals("")) {
                    return;
                }
                LoginMgr.Instance().SetIsUJLoginUI(true);
                NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLAYERID,
                        new String[] { playerId + "," + password });
            }
        }));
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
