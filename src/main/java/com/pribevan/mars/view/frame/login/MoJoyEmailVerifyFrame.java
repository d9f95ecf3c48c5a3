/*
 * Collects an email address, checks its format as the user types, and asks MoJoyPlatform to send a
 * verification code to it. The constructor puts a listener into the static
 * MoJoyMailVerify.Callback before initFrame, so send results reach this frame, and onClose clears
 * that slot again. When a code is reported sent, the frame sets the code type on
 * VerifyCodeFrameView and opens frame 999 through UiManager. Repeated or failed sends only write a
 * localized error to the log. bindViews finds the controls and attaches the listeners, and
 * onRefresh also puts the last cached address back into the input.
 */
package com.pribevan.mars.view.frame.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.platform.MoJoyPlatform;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class MoJoyEmailVerifyFrame extends BaseFrame {

    // UI 控件
    private TextInputEditText emailInput;
    private MaterialButton sendButton;
    private MaterialTextView titleText;
    private TextInputLayout emailLayout;
    /** The watcher a refresh put on the field; the next refresh replaces it. */
    private TextWatcher emailWatcher;

    public MoJoyEmailVerifyFrame(Object[] params)
    {
        super("view_mojoy_email_verify", params);
        // Callback is one static slot, so this assignment replaces any listener that was installed
        // before.
        registerCallback();
        initFrame();
    }
    
    private void registerCallback() {
        // Only onCodeSent changes screens. The repeated and failed events log a localized message,
        // and the three verification outcome events do nothing in this frame.
        MoJoyMailVerify.Callback = new MoJoyMailVerify.VerifyListener() {
            @Override
            public void onCodeSent() {
                switchToVerifyCode();
            }

            @Override
            public void onCodeRepeated() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
            }

            @Override
            public void onSendFailed() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
            }

            @Override
            public void onVerifyFailed() {}
            
            @Override
            public void onCodeExpired() {}

            @Override
            public void onVerified() {}
        };
    }

    private void clearCallback() {
        // Dropping the static reference stops later send results from reaching a closed frame.
        MoJoyMailVerify.Callback = null;
    }
    
    private void switchToVerifyCode() {
        // 切換到驗證碼輸入畫面
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.MoJoy;
        // The type is assigned before the frame is opened, so it is already in place when the code
        // input frame is created.
        UiManager.getInstance().openFrame(999);
    }

    @Override
    public void onRefresh()
    {
        bindViews();
        // An empty cache leaves the field blank. A non-empty cached address, such as one stored by
        // the last send press, is put back. setText fires the watcher attached in bindViews, so a
        // cached address in a bad format shows the error at once.
        String savedEmail = MoJoyMailVerify.GetEmailAddressCache();
        if (!savedEmail.equals("")) {
            emailInput.setText(savedEmail);
        } else {
            emailInput.setText("");
        }

        if (MoJoyPlatform._tmpTime != 0) {
            long currentTime = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    protected void updateParams(Object[] params)
    {
        // Only rebinds the views; the params are not read.
        bindViews();
    }

    @Override
    protected void onClose()
    {
        super.onClose();
        clearCallback();
    }

    @Override
    protected void bindViews()
    {
        super.bindViews();
        
        emailLayout = (TextInputLayout)findView("emailInputLayout");
        // The edit text is taken from the layout rather than looked up by name, so emailInput and
        // emailLayout always belong together.
        emailInput = (TextInputEditText)emailLayout.getEditText();
        sendButton = (MaterialButton)findView("btnSendVerify");
        titleText = (MaterialTextView)findView("textEmailVerfiyTitle");
        
        setTitle(UjTools.GetStringResource("text_mojoyverify"));
        titleText.setText(UjTools.GetStringResource("text_mojoyhint"));
        

        sendButton.setOnClickListener(sendClickListener);

        emailInput.removeTextChangedListener(emailWatcher);
        emailInput.addTextChangedListener(emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as valid here, so clearing the field removes the error. Any
                // non-empty string that UjTools.IsEmailAddress rejects sets the format error, and
                // that error also blocks the send button.
                if (!UjTools.IsEmailAddress(s.toString()) && !s.toString().equals("")) {
                    emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
                } else {
                    emailLayout.setError(null); // 显式清除错误提示
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    
    private View.OnClickListener sendClickListener = registerClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty field gets the format error. Together with the watcher, any error still on
            // the layout stops the send at the next line.
            if(emailInput.getText().toString().equals("")){
                emailLayout.setError(UjTools.GetStringResource("MailFormatError"));
            }
            if(emailLayout.getError() != null) return;

            // While MoJoyPlatform reports the lock status, no request is sent. A showing dialog of
            // type 128 is closed first.
            if (MoJoyPlatform.Instance().GetLockStatus()) {
                if(UiManager.getInstance().isDialogShowing() && UiManager.getInstance().getDialogType() == 128)
                    UiManager.getInstance().closeDialog();
                return;
            }
            
            String email = emailInput.getText().toString();
            // The address is cached before the request so that onRefresh can restore it when the
            // frame is shown again.
            MoJoyMailVerify.SetEmailAddressCache(email);

            MoJoyPlatform.Instance().GetVerifyCodeExpiryTime();
            
            UjLog.LogDebug("Sending MoJoy Email Verify : " + email);
            if (email.isEmpty())
            {
                UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
                return;
            }
            
            // 發送驗證碼請求
            MoJoyPlatform.Instance().RequestSendVerifyCode(email);
        }
    });
}
