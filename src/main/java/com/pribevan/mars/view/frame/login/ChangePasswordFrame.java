/*
 * Lets a user type a new password twice and, after local checks, passes it to
 * LoginMgr.ModifyMarsPassword. bindViews finds the two inputs and their layouts, attaches watchers
 * that clear a field's error as soon as it is edited, and wires the send button. onRefresh and
 * updateParams both call bindViews again. resetInput clears both errors and both texts.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class ChangePasswordFrame extends BaseFrame {

    private TextInputEditText passwordInput;
    private TextInputEditText confirmInput;
    private TextInputLayout confirmLayout;
    private TextInputLayout passwordLayout;
    private MaterialButton sendButton;
    /** The watchers a refresh put on the fields; the next refresh replaces them. */
    private TextWatcher passwordWatcher, confirmWatcher;
    /** The password field's own height, taken once it has been measured. */
    private int passwordHeight = 0;

    public ChangePasswordFrame(Object[] params) {
        super("view_change_pwd", params);

        if (params != null && params.length > 0) {
            String id = params[0].toString();
        }

        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        
        //Title
        setTitle(UjTools.GetStringResource("title_change_pwd"));

        //Layout
        passwordLayout = (TextInputLayout) findView("inputFieldLayoutPassword");
        confirmLayout = (TextInputLayout) findView("inputFieldLayoutConfirmPassword");

        //Input
        passwordInput = (TextInputEditText) findView("inputFieldPassword");
        confirmInput = (TextInputEditText) findView("inputFieldConfirmPassword");

        passwordInput.removeTextChangedListener(passwordWatcher);
        passwordInput.addTextChangedListener(passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit removes the error set by the last press, so the message does not stay
                // once the user starts fixing the field.
                passwordLayout.setError(null);
            }
        });

        confirmInput.removeTextChangedListener(confirmWatcher);
        confirmInput.addTextChangedListener(confirmWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                confirmLayout.setError(null);
            }
        });

        //Button
        sendButton = (MaterialButton) findView("sendButton");
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                // The label is "*" followed by the localized required text, and it is shown under
                // each empty field.
                String required = "*"+UjTools.GetStringResource("required");

                // The checks run in order and stop at the first group that fails: empty fields
                // first (both can be flagged in one press), then the format of the first password,
                // then equality with the confirmation. For example, "abc" with an empty
                // confirmation flags only the confirmation as required, and the format is not
                // checked in that press.
                if (password.equals("") || confirm.equals("")) {
                    if (password.equals("")) {
                        passwordLayout.setError(required);
                    }
                    if (confirm.equals("")) {
                        confirmLayout.setError(required);
                    }
                } else if (!UjTools.CheckPasswordFormat(password)) {
                    String errorText = UjTools.GetStringResource("NewPasswordFormatError");
                    passwordLayout.setError(errorText);
                } else if (!confirm.equals(password)) {
                    confirmLayout.setError(UjTools.GetStringResource("password_not_match"));
                } else {
                    // Both values are passed, and they are equal at this point.
                    LoginMgr.Instance().ModifyMarsPassword(password, confirm);
                }
            }
        });

        // Sets the height to 80% of the field's own measured height, truncated to an int. For
        // example, a measured 100 px becomes 80 px, and 99 px becomes 79 px. Before its first
        // measure the field keeps its height, and later refreshes take 80% of the same height.
        if (passwordHeight == 0)
            passwordHeight = passwordInput.getMeasuredHeight();
        if (passwordHeight > 0)
            passwordInput.setHeight((int)(passwordHeight * 0.8));
    }

    @Override
    protected void onRefresh() {
        bindViews();
    }

    @Override
    protected void updateParams(Object[] params) {
        super.updateParams(params);
        bindViews();
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void resetInput() {
        // Errors are cleared before the text. The setText calls also fire the watchers, which
        // clear the errors again.
        passwordLayout.setError(null);
        confirmLayout.setError(null);

        passwordInput.setText("");
        confirmInput.setText("");
    }
}
