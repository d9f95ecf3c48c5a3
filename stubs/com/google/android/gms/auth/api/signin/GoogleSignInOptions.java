// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin):
// the local sign-in asks for nothing, so only the default options exist.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}
