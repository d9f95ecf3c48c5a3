package com.pribevan.mars.core.common;

/**
 * Settings the prefs stores read when they open: the prefix that keeps this game's entries apart.
 */
public class CoreConfig {
    private static CoreConfig instance = null;
    private String prefsPrefix = "";

    public static CoreConfig getInstance() {
        if (instance == null) {
            instance = new CoreConfig();
        }
        return instance;
    }

    public String getPrefsPrefix() {
        return prefsPrefix;
    }

    public void setPrefsPrefix(String prefix) {
        this.prefsPrefix = prefix == null ? "" : prefix;
    }
}
