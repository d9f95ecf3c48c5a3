// Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin). There
// is no Google account service here: the device has one local account, made once by the sign-in
// screen (SignInStandInActivity) with a random id and kept in the app's SharedPreferences with a
// signed-in flag; sign-out and revoke clear the flag.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String PREFS_NAME = "com.google.android.gms.auth.api.signin";
    static final String KEY_ID = "account_id";
    static final String KEY_SIGNED_IN = "signed_in";

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /** The account still signed in, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.getBoolean(KEY_SIGNED_IN, false) ? new GoogleSignInAccount(prefs.getString(KEY_ID, "")) : null;
    }

    /** Reads the account the sign-in screen returned; a missing result is a failed sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(KEY_ID) == null) {
            return new Task<>(null, new Exception("Sign-in returned no account"));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(KEY_ID)), null);
    }
}
