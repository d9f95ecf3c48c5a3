/*
 * Screen 105: changes the logged-in mobile-mail account's password. The player types the current
 * password and the new one twice; the same checks as ChangePasswordFrame (required, format,
 * match) run before MobileMailPlatform.ModifyPassword. Its reply asks the player to log in again.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class MobileMailChangePasswordFrame extends BaseFrame {

    private TextInputLayout oldPasswordLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout confirmLayout;

    public MobileMailChangePasswordFrame(Object[] params) {
        super("view_mobile_mail_change_pwd", params);
        // initFrame has to be the constructor's last call, because the base constructor runs no
        // hook and the layout fields are only found in bindViews.
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setTitle(UjTools.GetStringResource("title_change_pwd"));

        oldPasswordLayout = (TextInputLayout) findView("inputFieldLayoutOldPassword");
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        confirmLayout = (TextInputLayout) findView("inputFieldLayoutConfirmPassword");

        // The wrapped listener drops a tap that comes within 500 ms of this frame's last accepted
        // click, so a double tap cannot send the request twice.
        findView("sendButton").setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are read before the empty check, so every empty field gets its
                // required mark at once, not just the first one.
                String oldPassword = requiredText(oldPasswordLayout);
                String password = requiredText(passwordLayout);
                String confirm = requiredText(confirmLayout);
                if (oldPassword.equals("") || password.equals("") || confirm.equals("")) {
                    return;
                }
                // Only the new password's format is checked, and the match test runs only after it
                // passes. So a badly formed password with a mismatched confirmation shows just the
                // format error.
                if (!UjTools.CheckPasswordFormat(password)) {
                    passwordLayout.setError(UjTools.GetStringResource("NewPasswordFormatError"));
                } else if (!confirm.equals(password)) {
                    confirmLayout.setError(UjTools.GetStringResource("password_not_match"));
                } else {
                    // The account comes from the login state and is not typed on this screen.
                    MobileMailPlatform.ModifyPassword(LoginMgr.Instance().GetMobileMailAccount(), oldPassword, password);
                }
            }
        }));
    }

    @Override
    public boolean isPersistent() {
        // The frame is not kept when it closes, so typed passwords are not there the next time the
        // screen opens.
        return false;
    }
}
