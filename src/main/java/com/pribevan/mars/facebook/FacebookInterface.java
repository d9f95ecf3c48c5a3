package com.pribevan.mars.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.pribevan.mars.core.MarsMain;

/**
 * The SDK's way to Facebook app events: the order replies log their checkout events here.
 */
public class FacebookInterface {
    private static FacebookInterface instance = null;

    public static FacebookInterface Instance() {
        if (instance == null) {
            instance = new FacebookInterface();
        }
        return instance;
    }

    public void logEvent(String eventName, Bundle parameters) {
        AppEventsLogger.newLogger(MarsMain.Instance().GetContext()).logEvent(eventName, parameters);
    }
}
