// Stand-in for Google Play services' sign-in screen (com.google.android.gms.auth.api.signin): it
// signs in the device's local account at once, making it with a random id the first time, and
// returns it to the caller of GoogleSignInClient.getSignInIntent().
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = GoogleSignIn.prefs(this);
        if (prefs.getString(GoogleSignIn.KEY_ID, "").isEmpty()) {
            prefs.edit().putString(GoogleSignIn.KEY_ID, UUID.randomUUID().toString()).commit();
        }
        prefs.edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, true).commit();
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.KEY_ID, prefs.getString(GoogleSignIn.KEY_ID, "")));
        finish();
    }
}
