package com.pribevan.mars;

/**
 * The SDK's build-wide settings. The values that change per run (the settings status) are set by
 * PluginBase and SettingsRequest.
 */
public class MarsDefine {
    /** The part before the first dot names the version folder of the system data. */
    public static final String VERSION = "3.0.0";
    /** Keeps a second, ciphered copy of ids in the device's shared storage (SystemSettings). */
    public static boolean USE_SYSTEM_DATA = true;
    /** Build.SERIAL reads "unknown" on current devices; the device's unique id stands in. */
    public static boolean ENABLE_DEPRECATED_SERIAL_HANDLER = true;
    public static boolean ENABLE_EXTERNAL_STORAGES = false;
    /** Seconds until the user rule is asked for again. */
    public static long USER_RULE_AUTO_UPDATE_TIME = 24 * 60 * 60;
    public static String NEWS_URL = "";
    public static String FAQ_URL = "";
    public static String FAN_PAGE_URL = "";
    public static final int CLIENT_SETTING_STATUS_NONE = 0;
    public static int CLIENT_SETTING_STATUS = CLIENT_SETTING_STATUS_NONE;
    /** 0 is the standard screens; 1 logs in by account id instead of the sign-in page. */
    public static int CLIENT_UI_TYPE = 0;
}
