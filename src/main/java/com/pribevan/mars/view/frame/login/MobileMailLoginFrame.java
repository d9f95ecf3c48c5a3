/*
 * Screen 102: the mobile-mail account's login page. params[0], when given, is the account to
 * prefill (after a password change). Log in and sign up take the account and password; the
 * forgotten-password button takes the account only. The replies go on from MobileMailPlatform's
 * requests: a login closes the screens and logs in, the others report to the host.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class MobileMailLoginFrame extends BaseFrame {

    private TextInputLayout accountLayout;
    private TextInputLayout passwordLayout;

    public MobileMailLoginFrame(Object[] params) {
        super("view_mobile_mail_login", params);
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setTitle(UjTools.GetStringResource("title_mobile_mail_login"));

        accountLayout = (TextInputLayout) findView("inputFieldLayoutAccount");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        if (params != null && params.length > 0) {
            accountLayout.getEditText().setText(params[0].toString());
        }

        View.OnClickListener signInListener = registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = requiredText(accountLayout);
                String password = requiredText(passwordLayout);
                if (account.equals("") || password.equals("")) {
                    return;
                }
                LoginMgr.Instance().SetIsUJLoginUI(true);
                if (v == findView("btnCreateAccount")) {
                    MobileMailPlatform.CreateAccount(account, password);
                } else {
                    MobileMailPlatform.Login(account, password);
                }
            }
        });
        findView("btnLogin").setOnClickListener(signInListener);
        findView("btnCreateAccount").setOnClickListener(signInListener);
        findView("btnForgotPassword").setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = requiredText(accountLayout);
                passwordLayout.setError(null);
                if (!account.equals("")) {
                    MobileMailPlatform.ForgotPassword(account);
                }
            }
        }));
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
