/*
 * Collects an email address and asks MailVerifyPlatform to send a verification code to it. The
 * constructor installs a callback in the static MailVerify.Callback before initFrame, and
 * onDestroy sets it back to null. Because the field is shared, the callback of the last frame
 * constructed is the one that is live. When MailVerify reports onVerifyRequired, the frame hands
 * off to the code-entry frame with the type set to Email. The address is checked as it is typed
 * and again on the send click, and it is cached in MailVerify so onShow can fill it back in.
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
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.platform.MailVerifyPlatform;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class EmailVerifyFrame extends BaseFrame {
    private TextInputLayout emailInputLayout;
    private TextInputEditText emailEditText;
    private MaterialTextView titleText;
    private MaterialButton sendButton;
    /** The watcher a refresh put on the field; the next refresh replaces it. */
    private TextWatcher emailWatcher;

    public EmailVerifyFrame(Object[] params) {
        super("view_email_verify", params);
        setCallback();
        initFrame();
    }

    private void clearCallback()
    {
        MailVerify.Callback = null;
    }

    private void setCallback() {
        // onVerified, onExpired and onCancel are left empty, and the two failure cases only log
        // their localized message.
        MailVerify.Callback = new MailVerify.VerifyCallback() {
            @Override
            public void onVerifyRequired() {
                switchToVerifyCode();
            }

            @Override
            public void onVerified()
            {}

            @Override
            public void onSendFailed() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_send_message_failed_prompt"));
            }

            @Override
            public void onNumberRepeat() {
                UjLog.LogErr(UjTools.GetStringResource("email_verify_number_repeat_prompt"));
            }

            @Override
            public void onExpired()
            {}

            @Override
            public void onCancel()
            {}
        };
    }

    private void switchToVerifyCode()
    {
        // verifyCodeType is static and is set before frame 999 opens, so any reader of
        // verifyCodeType after the switch sees Email.
        VerifyCodeFrameView.verifyCodeType = VerifyCodeFrameView.VerifyCodeType.Email;
        UiManager.getInstance().openFrame(999);
    }

    @Override
    protected void refreshView(){
        super.refreshView();
        // Views are looked up again on every refresh; getEditText returns null if the layout has
        // no EditText attached.
        emailInputLayout = (TextInputLayout) findView("emailInputLayout");
        emailEditText = (TextInputEditText) emailInputLayout.getEditText();
        sendButton = (MaterialButton)findView("btnSendVerify");
        titleText = (MaterialTextView)findView("textEmailVerfiyTitle");

        setTitle(UjTools.GetStringResource("title_email_verify"));
        titleText.setText(UjTools.GetStringResource("verifyCode_title_msg_email"));

        sendButton.setOnClickListener(sendClickListener);
        emailEditText.removeTextChangedListener(emailWatcher);
        emailEditText.addTextChangedListener(emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field counts as valid and clears the error; any non-empty text that
                // IsEmailAddress rejects shows MailFormatError.
                if(!UjTools.IsEmailAddress(charSequence.toString()) && !charSequence.toString().equals("")){
                    emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
                }else{
                    emailInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    private View.OnClickListener sendClickListener = registerClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The watcher never flags empty text, so the click flags it here; the getError check
            // below then stops both empty and malformed input.
            if(emailEditText.getText().toString().equals("")){
                emailInputLayout.setError(UjTools.GetStringResource("MailFormatError"));
            }

            if(emailInputLayout.getError() != null){
                return;
            }

            // While MailVerifyPlatform reports a lock, nothing is sent. The current view is closed
            // only if a user is logged in and the current view id is 127.
            if(MailVerifyPlatform.Instance().GetLockStatus()){
                if (UiManager.getInstance().isLoggedIn() && UiManager.getInstance().getCurrentViewId() == 127) {
                    UiManager.getInstance().closeCurrentView();
                }
                return;
            }
            final String email = emailEditText.getText().toString();
            // Cached before the request is made, so the address is filled back in the next time
            // onShow runs, even if sending fails.
            MailVerify.SetEmailAddressCache(email);

            MailVerifyPlatform.Instance().GetVerifyCodeExpiryTime();

            UjLog.LogDebug("Sending Email Verify : " + email);
            if (email.isEmpty())
            {
                UjTools.SafeToast(UjTools.GetStringResource("email_address_hint"));
            }
            else
            {
                MailVerifyPlatform.Instance().RequestSendVerifyCode(email);
            }
        }
    });

    @Override
    public void onShow() {
        refreshView();
        String emailCache = MailVerify.GetEmailAddressCache();
        // Shows the address cached by an earlier send; with no cache the field is emptied.
        if(!emailCache.equals("")) {
            emailEditText.setText(emailCache);
        }else{
            emailEditText.setText("");
        }

        if (MailVerifyPlatform._tmpTime != 0)
        {
            long time = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    protected void onParamsChanged(Object[] params) {
        // The params are not read here; a change only rebuilds the views, and the callback and the
        // cached address are kept.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        // Clears the static callback after base teardown, so MailVerify no longer calls into this
        // frame.
        super.onDestroy();
        clearCallback();
    }
}
