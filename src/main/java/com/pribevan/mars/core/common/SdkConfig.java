package com.pribevan.mars.core.common;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config string the host hands to PluginBase, a JSON object such as
 * {"marsDomain":"http://127.0.0.1:8080/","voiceUploadDomain":"...","voiceDownloadDomain":"...",
 * "imagePersonalUploadDomain":"...","imageMessageUploadDomain":"...","gameId":"1001",
 * "twitterDomain":"...","language":1,"cipherKey":"...","prefsPrefix":"","platforms":[1,3,6,9]}.
 * The domains go to ConfigData, the prefix to CoreConfig and the language to UjTools.
 */
public class SdkConfig {
    private static SdkConfig instance = null;
    private JSONObject config = new JSONObject();

    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public void init(String configText) {
        try {
            config = new JSONObject(configText == null ? "{}" : configText);
        } catch (JSONException e) {
            UjLog.LogErr("SdkConfig parse error: " + e.getMessage());
            config = new JSONObject();
        }
        // The prefix is read when a prefs store opens, so it is set before ConfigData writes.
        CoreConfig.getInstance().setPrefsPrefix(config.optString("prefsPrefix", ""));
        ConfigData data = ConfigData.getInstance();
        data.setServiceUrl(config.optString("marsDomain", ""));
        data.setDssUploadUrl(config.optString("voiceUploadDomain", ""));
        data.setDssDownloadUrl(config.optString("voiceDownloadDomain", ""));
        data.setImagePersonalUploadUrl(config.optString("imagePersonalUploadDomain", ""));
        data.setImageMessageUploadUrl(config.optString("imageMessageUploadDomain", ""));
        if (config.has("language")) {
            UjTools.SetSDKLanguage(config.optInt("language"), false);
        }
    }

    public String getGameId() {
        return config.optString("gameId", "");
    }

    /** Base URL of the Twitter API (its oauth/, 1.1/ and upload/ paths); empty for Twitter's own. */
    public String getTwitterDomain() {
        return config.optString("twitterDomain", "");
    }

    /** The key of the ciphered replies and requests; empty when the game uses none. */
    public String getCipherKey() {
        return config.optString("cipherKey", "");
    }

    public int[] getIntArray(String name, int[] defaultValue) {
        JSONArray array = config.optJSONArray(name);
        if (array == null) {
            return defaultValue;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }
}
