// Stand-in for the Facebook SDK's AccessToken (com.facebook), which no registry serves: the token
// of the account the login stand-in signed in, held for the process like the SDK's current token.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken = null;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
