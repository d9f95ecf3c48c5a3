// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents). There is no events
// server here: each event is written to the log with the app's package and its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder text = new StringBuilder(packageName).append(" event ").append(eventName);
        for (String key : parameters.keySet()) {
            text.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.i("AppEventsLogger", text.toString());
    }
}
