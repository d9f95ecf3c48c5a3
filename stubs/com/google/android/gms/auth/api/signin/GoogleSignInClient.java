// Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin):
// sign-in goes through the stand-in's sign-in screen; sign-out and revoke clear the local
// account's signed-in flag (the account keeps its id, as a Google account would).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class);
    }

    public Task<Void> signOut() {
        return clearSignIn();
    }

    public Task<Void> revokeAccess() {
        return clearSignIn();
    }

    private Task<Void> clearSignIn() {
        GoogleSignIn.prefs(context).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, false).commit();
        return new Task<>(null, null);
    }
}
