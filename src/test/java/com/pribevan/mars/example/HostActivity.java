/*
 * Serves as the host activity for the tests. It installs a recording proxy as every platform's
 * static Callback, then starts the SDK with the config passed in the intent. Each callback becomes
 * one text line, stored in the shared received list and printed. Tests wait on and search that
 * list, so its line format is what their expected strings must match.
 */
package com.pribevan.mars.example;

import android.app.Activity;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The example host: the game's activity. It sets each platform's Callback to print what arrives,
 * then builds PluginBase with the config it is started with (extra "config").
 */
public class HostActivity extends Activity {
    /**
     * The intent extra key whose string value goes to PluginBase unchanged.
     */
    public static final String EXTRA_CONFIG = "config";
    /** Every callback this host received, in order, as "Platform.method [args]". */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callbacks are set before PluginBase is built, so any callback fired while the SDK
        // starts is already recorded.
        MarsPlatform.Callback = printer(MarsPlatform.MessageProcess.class, "MarsPlatform");
        GooglePlatform.Callback = printer(GooglePlatform.MessageProcess.class, "GooglePlatform");
        PribevanPlatform.Callback = printer(PribevanPlatform.MessageProcess.class, "PribevanPlatform");
        FacebookPlatform.Callback = printer(FacebookPlatform.MessageProcess.class, "FacebookPlatform");
        TwitterPlatform.Callback = printer(TwitterPlatform.MessageProcess.class, "TwitterPlatform");
        TelephoneLoginPlatform.Callback = printer(TelephoneLoginPlatform.MessageProcess.class, "TelephoneLoginPlatform");
        SocialMediaPlatform.Callback = printer(SocialMediaPlatform.MessageProcess.class, "SocialMediaPlatform");
        MarsMain.Callback = printer(MarsMain.MessageProcess.class, "MarsMain");
        // getStringExtra returns null when the extra is absent, and that null is passed on.
        new PluginBase(this, getIntent().getStringExtra(EXTRA_CONFIG));
    }

    /**
     * A dynamic proxy stands in for the callback interface, so no method has to be written by
     * hand, and every interface method is recorded the same way.
     */
    private static <T> T printer(Class<T> type, String platform) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's methods are answered locally: equals by identity, hashCode as 0, and
            // toString as the platform name. Otherwise they would be logged as callbacks.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : platform;
            }
            // For example, doEventBindSuccess called with one String[] {"p7", "1"} gives
            // "MarsPlatform.doEventBindSuccess [p7, 1]".
            String line = platform + "." + method.getName() + " " + describe(args);
            received.add(line);
            System.out.println("[host] " + line);
            return null;
        }));
    }

    private static String describe(Object[] args) {
        // A proxy receives null args for a method with no parameters, which is shown as "[]".
        if (args == null) {
            return "[]";
        }
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            // Arrays are expanded with Arrays.toString, and anything else goes through
            // String.valueOf, so a null argument prints as "null". The args ("a", 3) give "a 3".
            text.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg)).append(' ');
        }
        // trim drops the single space left after the last argument.
        return text.toString().trim();
    }
}
