package com.pribevan.mars.facebook;

import com.facebook.AccessToken;
import com.facebook.Profile;

/**
 * The Facebook SDK session: clearSession drops the current token and profile, so the next
 * Facebook login starts fresh.
 */
public class FacebookSessionManager {
    private static FacebookSessionManager instance = null;

    public static FacebookSessionManager getInstance() {
        if (instance == null) {
            instance = new FacebookSessionManager();
        }
        return instance;
    }

    public void clearSession() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
