// Stand-in for the Facebook SDK's LoginManager (com.facebook.login). There is no Facebook here: a
// login signs in the device's local account, whose user id and long-lived token are made once at
// random and kept in the app's SharedPreferences; it becomes the current token and profile (the
// local account has an empty name) and goes to the registered callback. Log-out drops them.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String PREFS_NAME = "com.facebook.login";
    private static LoginManager instance = null;

    private FacebookCallback<LoginResult> callback = null;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getString("user_id", "").isEmpty()) {
            prefs.edit().putString("user_id", UUID.randomUUID().toString())
                    .putString("token", UUID.randomUUID().toString()).commit();
        }
        AccessToken accessToken = new AccessToken(prefs.getString("token", ""), prefs.getString("user_id", ""));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(accessToken.getUserId(), ""));
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
