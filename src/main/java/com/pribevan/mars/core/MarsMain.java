package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.pribevan.mars.R;
import com.pribevan.mars.core.plugin.PluginBase;

/**
 * The SDK's entry point for the rest of the code: it holds the plugin that the host built, and
 * hands out its activity and a context themed for the SDK's own screens.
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
}
