// Stand-in for the Facebook SDK's Profile (com.facebook): the profile of the account the login
// stand-in signed in. A local account has no picture, so it has no picture URI.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile currentProfile = null;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
