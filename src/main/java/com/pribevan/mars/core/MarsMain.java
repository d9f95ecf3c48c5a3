package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.pribevan.mars.R;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

/**
 * The SDK's entry point for the rest of the code: it holds the plugin that the host built, and
 * hands out its activity and a context themed for the SDK's own screens. SendMessage carries the
 * SDK's results to the host.
 */
public class MarsMain {
    public static final int PLUGIN_TYPE_NONE = 0;
    public static final int PLUGIN_TYPE_NATIVE = 1;

    private static MarsMain instance = null;
    private PluginBase plugin = null;
    private Context themedContext = null;

    public static MarsMain Instance() {
        if (instance == null) {
            instance = new MarsMain();
        }
        return instance;
    }

    public void SetPlugin(PluginBase plugin) {
        this.plugin = plugin;
        this.themedContext = null;
    }

    /**
     * The host's activity builds PluginBase itself, so a set plugin is a native one.
     */
    public int GetPluginType() {
        return plugin == null ? PLUGIN_TYPE_NONE : PLUGIN_TYPE_NATIVE;
    }

    public Activity GetActivity() {
        return plugin == null ? null : plugin.GetActivity();
    }

    /**
     * The activity wrapped in the SDK's Material theme, which the game's own theme may lack.
     */
    public Context GetContext() {
        if (themedContext == null && plugin != null) {
            themedContext = new ContextThemeWrapper(plugin.GetContext(), R.style.MarsTheme);
        }
        return themedContext;
    }

    public LayoutInflater LayoutInflater() {
        return LayoutInflater.from(GetContext());
    }

    /**
     * Receives the messages of the ids that have no platform class ("15" SelectPhoto, "18"
     * NetworkState, and any other). The host sets it.
     */
    public interface MessageProcess {
        void doEventMessage(String platformId, String code, String[] args);
    }

    public static MessageProcess Callback = null;

    /**
     * Hands a result to the host on the activity's UI thread: the platform with this dispatch id
     * runs its handler for the code, which calls that platform's Callback. Without an activity the
     * message is handled on the calling thread.
     */
    public void SendMessage(final String platformId, final String code, final String[] args) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                DispatchMessage(platformId, code, args);
            }
        };
        Activity activity = GetActivity();
        if (activity == null) {
            dispatch.run();
        } else {
            activity.runOnUiThread(dispatch);
        }
    }

    private void DispatchMessage(String platformId, String code, String[] args) {
        switch (platformId) {
            case "1":
                MarsPlatform.Instance().DoMessageProcess(code, args);
                break;
            case "2":
                GooglePlatform.Instance().DoMessageProcess(code, args);
                break;
            case "3":
                PribevanPlatform.Instance().DoMessageProcess(code, args);
                break;
            case "4":
                FacebookPlatform.Instance().DoMessageProcess(code, args);
                break;
            case "6":
                TwitterPlatform.Instance().DoMessageProcess(code, args);
                break;
            case "11":
                TelephoneLoginPlatform.Instance().DoMessageProcess(code, args);
                break;
            default:
                if (Callback == null) {
                    UjLog.LogErr("[Interface not implement exception] Please implement an instance for MarsMain.Callback doEventMessage (" + platformId + ", " + code + ")");
                } else {
                    Callback.doEventMessage(platformId, code, args);
                }
                break;
        }
    }
}
