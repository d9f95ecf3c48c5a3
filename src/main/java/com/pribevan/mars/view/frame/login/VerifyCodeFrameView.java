/*
 * Shows a code-entry screen whose title, message and target verifier all follow the type that
 * verifyCodeType held when the screen was built. The button trims the typed code and marks the
 * field as required when it is empty. Otherwise it sends the code to RequestBind of the phone,
 * MoJoy mail or mail verifier.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.frame.base.BaseFrame;

/**
 * Screen 999: the player types the code that was sent and it goes to the verification of the kind
 * set in verifyCodeType (set before the screen opens). The verification classes report the result.
 */
public class VerifyCodeFrameView extends BaseFrame {
    public enum VerifyCodeType {
        Email,
        MoJoy,
        Phone
    }

    /**
     * A static selector that the opener sets before constructing the screen. It keeps its last
     * value for later screens and starts as Email.
     */
    public static VerifyCodeType verifyCodeType = VerifyCodeType.Email;

    private final VerifyCodeType type;
    private TextInputLayout codeInputLayout;

    public VerifyCodeFrameView(Object[] params) {
        super("view_verify_code", params);
        // Copied once here, so a later change to verifyCodeType does not retarget a screen that is
        // already built.
        type = verifyCodeType;
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        MaterialTextView messageText = (MaterialTextView) findView("textVerifyCodeTitle");
        // Email falls to the default branch, as does any value without a case of its own.
        switch (type) {
            case Phone:
                setTitle(UjTools.GetStringResource("title_phone_vertify"));
                messageText.setText(UjTools.GetStringResource("verifyCode_title_msg_phone"));
                break;
            case MoJoy:
                setTitle(UjTools.GetStringResource("text_mojoyverify"));
                messageText.setText(UjTools.GetStringResource("verifyCode_title_msg_mojoy"));
                break;
            default:
                setTitle(UjTools.GetStringResource("title_email_verify"));
                messageText.setText(UjTools.GetStringResource("verifyCode_title_msg_email"));
                break;
        }
        codeInputLayout = (TextInputLayout) findView("codeInputLayout");
        MaterialButton verifyButton = (MaterialButton) findView("btnVerifyCode");
        verifyButton.setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a code of only spaces count as empty. For example, "  " shows the
                // required error and sends nothing.
                String code = codeInputLayout.getEditText().getText().toString().trim();
                if (code.isEmpty()) {
                    codeInputLayout.setError("*" + UjTools.GetStringResource("required"));
                    return;
                }
                // Clears a required error left by an earlier empty tap once a code is present.
                codeInputLayout.setError(null);
                // Uses the same cases as the title switch, so the text shown and the verifier
                // called always agree.
                switch (type) {
                    case Phone:
                        TelephoneVerify.Instance().RequestBind(code);
                        break;
                    case MoJoy:
                        MoJoyMailVerify.Instance().RequestBind(code);
                        break;
                    default:
                        MailVerify.Instance().RequestBind(code);
                        break;
                }
            }
        }));
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
