/*
 * Shows the quick-login account ID and its one-click password, and lets the player continue into
 * the game. The constructor finds all controls once into final fields, hides the warning when
 * LoginMgr reports any bound platform, and wires a toggle that switches the password between plain
 * text and one dot per character. The start button sends the login success message through
 * MarsMain, then either runs the pending after-login action or closes the frame. onRefresh matches
 * the font sizes of the labels and password to the account value and redraws the password.
 */
package com.pribevan.mars.view.frame.login;

import android.Manifest;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.marsagent.order.account.LoginQuickRequest;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseFrame;

public class AccountInfoFrame extends BaseFrame {

    private final MaterialTextView passwordValue;
    private final MaterialTextView accountValue;
    private final MaterialTextView warnMessage;
    private final MaterialButton startGameButton;
    private final MaterialButton visibilityButton;
    private boolean passwordVisible = false;

    public AccountInfoFrame(Object[] params) {
        super("view_account_info", params);
        // When called, this listener requests both external storage permissions if
        // MarsDefine.ENABLE_EXTERNAL_STORAGES is set, and an empty array otherwise.
        registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permission = new String[0];
                if(MarsDefine.ENABLE_EXTERNAL_STORAGES){
                    permission = new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE, 
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                }
                runPermissionRequest(permission);
            }
        });
        if (params != null && params.length > 0) {
            String id = params[0].toString();
        }

        // Find controls defined in XML
        accountValue = (MaterialTextView)findView("accountValue");
        passwordValue = (MaterialTextView)findView("passwordValue");
        warnMessage = (MaterialTextView)findView("textWarnMsg");
        startGameButton = (MaterialButton)findView("btnStartGame");
        visibilityButton = (MaterialButton)findView("passwordVisibilityButton");
        
        // Set the text controls visibility.
        if (LoginMgr.Instance().IsBindAnyPlatform()) {
            // Otherwise the warning keeps the visibility it has in the layout. INVISIBLE still
            // keeps its space.
            warnMessage.setVisibility(View.INVISIBLE);
        }

        // Set click listener to the start button
        startGameButton.setOnClickListener(startGameListener);

        // Set click listener to the visibility button
        visibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the flag, then redraws both the text and the icon from the new
                // state.
                passwordVisible = !passwordVisible;
                updatePasswordText();
                // Change visibility icon
                visibilityButton.setIcon(UjTools.GetImageResource(passwordVisible ? "ic_baseline_visibility_off_24" : "ic_baseline_visibility_24"));
            }
        });
        
        // Display the login account to the view.
        accountValue.setText(LoginMgr.Instance().GetPlayerID());

        setBackButtonVisibility(View.INVISIBLE);
        setCloseButtonVisibility(View.INVISIBLE);

        setTitle(UjTools.GetStringResource("main_quick_login"));

        initFrame();
    }

    /**
     * The mask has the same length as the password, so a 6-character password shows six ●
     * characters. The password is read from LoginMgr on every call, so a changed password appears
     * at the next update.
     */
    private void updatePasswordText() {
        if (passwordVisible) {
            passwordValue.setText(LoginMgr.Instance().GetOneClickPassword());
        } else {
            String password = LoginMgr.Instance().GetOneClickPassword();
            String masked = "";
            for (int i = 0; i < password.length(); i++) {
                masked += "●";
            }
            passwordValue.setText(masked);
        }
    }

    @Override
    public void onRefresh() {
        // The size is copied in pixels with COMPLEX_UNIT_PX, so the password and both titles match
        // the account value exactly, whatever unit that value was set in.
        float defaultFontSize = accountValue.getTextSize();
        passwordValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
        MaterialTextView accountTitle = (MaterialTextView)findView("accountTitle");
        accountTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
        MaterialTextView passwordTitle = (MaterialTextView)findView("passwordTitle");
        passwordTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
        // This flag on LoginMgr is reset each time the frame is refreshed.
        LoginMgr.ShowSuccessFrame = false;
        
        // 初始化密码显示
        updatePasswordText();
    }
    
    public void runPermissionRequest(String[] permissions) {
        // The runnable is posted to the activity's UI thread, so this method can be called from
        // any thread.
        MarsMain.Instance().GetActivity().runOnUiThread(new PermissionRequestRunnable(this, permissions));
    }
    
    @Override
    protected void updateParams(Object[] params) {


    }
    
    View.OnClickListener startGameListener = registerClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String token = LoginMgr.Instance().GetAccessToken();
            String session = LoginMgr.Instance().GetLoginSession();
            String passkey = LoginMgr.Instance().GetPassKey();

            // The message parameters are sent in the order token, session, pass key.
            String[] param = { token, session, passkey };
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, param);

            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

            // When an after-login action is pending, a showing dialog is closed first and
            // LoginQuickRequest.performActionAfterLogin runs the action. On that path this frame is not
            // closed here.
            if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                if (UiManager.getInstance().isDialogShowing()) {
                    UiManager.getInstance().closeDialog();
                }
                LoginQuickRequest.performActionAfterLogin();
            } else {
                UiManager.getInstance().closeAllPages();
            }
        }
    });

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void onClose() {

    }

    @Override
    public void resetInput() {

    }
}
