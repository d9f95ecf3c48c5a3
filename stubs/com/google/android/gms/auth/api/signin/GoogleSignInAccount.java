// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin):
// the local account the sign-in stand-in signs in, known by its id only.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
