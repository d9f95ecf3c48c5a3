/*
 * Picks the action from the intent extra and runs it on one GoogleSignInClient. Login either
 * reuses a cached account at once or opens the Google sign-in screen, whose result comes back
 * through onActivityResult. Logout and revoke run as tasks and close the activity from their
 * completion listeners. Both the cached and the fresh sign-in pass the account to onSignedIn,
 * which stores the id before reporting it.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.GooglePlatform;

/**
 * Runs one Google sign-in action for GooglePlatform and closes; the extra "action" is "Login",
 * "Logout" or "RevokeAccess". A login keeps the account id as the Google UID (local and Sys
 * copies), sends "2" GOOGLE_LOGIN_SUCCESS_MSG {uid} and hands the id to LoginMgr as the SNS 3
 * token; a cancel sends GOOGLE_LOGIN_CANCEL_MSG {} and a failure GOOGLE_LOGIN_FAIL_MSG {reason}.
 * A revoke sends GOOGLE_REVOKE_ACCESS_MSG {} once done.
 */
public class GoogleLoginProxyActivity extends Activity {
    private static final int REQUEST_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the sign-in screen is already open.
        if (savedInstanceState != null) {
            return;
        }
        // DEFAULT_SIGN_IN asks only for the basic profile, which includes the account id. The same
        // client serves all three actions.
        GoogleSignInClient client = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        String action = getIntent().getStringExtra("action");
        if ("Login".equals(action)) {
            // An account kept from an earlier sign-in skips the sign-in screen, so the login
            // reports success and closes at once.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                onSignedIn(account);
                finish();
            } else {
                startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
            }
        } else if ("Logout".equals(action)) {
            // The activity closes only after the sign-out task completes, and no message is sent
            // for a logout, whether it worked or not.
            client.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    finish();
                }
            });
        } else if ("RevokeAccess".equals(action)) {
            client.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // The task's outcome is not checked, so this message goes out once the revoke
                    // completes, successful or not.
                    MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_REVOKE_ACCESS_MSG, new String[]{});
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is the user backing out of the sign-in screen. Any other result code is
        // read from the returned data.
        if (resultCode == RESULT_CANCELED) {
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_CANCEL_MSG, new String[]{});
        } else {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                onSignedIn(task.getResult());
            } else {
                // String.valueOf turns a null exception message into the text "null", so the
                // argument array never holds null.
                MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_FAIL_MSG,
                        new String[]{String.valueOf(task.getException().getMessage())});
            }
        }
        finish();
    }

    private void onSignedIn(GoogleSignInAccount account) {
        // The id is stored before the success message and the SNS 3 request go out, so it is
        // already set when either is handled.
        GooglePlatform.SetGoogleAccountUID(account.getId());
        GooglePlatform.SetSysGoogleAccountUID(account.getId());
        MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_LOGIN_SUCCESS_MSG, new String[]{account.getId()});
        LoginMgr.Instance().RequestDispatcherSns(3, account.getId());
    }
}
