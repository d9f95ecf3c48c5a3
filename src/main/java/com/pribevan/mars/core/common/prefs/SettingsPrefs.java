/*
 * Global app settings stored through BasePrefs in a single dictionary named
 * "Mars_Prefs_Dictionary", with one lazily created shared instance. Most JSON settings are saved
 * as text with setString and parsed again on read. Those getters return an empty object when
 * nothing is stored or the text does not parse. Setting data goes through setJson instead.
 * User-rule and privacy-policy texts are stored per suffix; their getters pick the suffix from the
 * SDK company or language and fall back to a value published in LocalStorage or to a string
 * resource.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPrefs extends BasePrefs
{
    private static SettingsPrefs instance;
    
    public SettingsPrefs(final Context ctx) {
        super(ctx);
        // The dictionary name carries no player id, so all players share these settings.
        try {
            super.openKey("Mars_Prefs_Dictionary");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static SettingsPrefs getInstance() {
        try {
            // If getting the context throws, the exception is only logged, instance stays null and
            // null is returned. The next call tries again.
            if (SettingsPrefs.instance == null) {
                UjLog.LogDebug("create new prefs_settings");
                SettingsPrefs.instance = new SettingsPrefs(MarsMain.Instance().GetContext());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return SettingsPrefs.instance;
    }
    
    @Override
    public void clearPrefs() {
        // Wipes the entire default preferences file, which also holds every player's AccountPrefs
        // entries, then reloads an empty cache.
        this.prefs.edit().clear().apply();
        this.load();
    }
    
    @Override
    public void clearAllPrefs() {
        try {
            // Removes only the raw keys named in the stored dictionary, then the dictionary
            // itself. If the dictionary cannot be parsed, the error is logged and nothing is
            // removed.
            Iterator<String> iterator = new JSONObject(this.prefs.getString(this.fullKey(), new JSONObject().toString())).keys();
            while (iterator.hasNext()) {
                final String next = iterator.next();
                this.prefs.edit().remove(next).apply();
            }
            this.prefs.edit().remove(this.fullKey()).apply();
            this.load();
        }
        catch (JSONException e) {
            UjLog.LogErr(e.getMessage());
        }
    }
    
    public void setSettingVersion(final long value) {
        super.setLong("Mars_SettingVersion", value);
    }
    
    public Long getSettingVersion() {
        return super.getLong("Mars_SettingVersion", 0L);
    }
    
    public void setManagement(final JSONObject value) {
        super.setString("Mars_Management", value.toString());
    }
    
    public JSONObject getManagement() {
        final String json = super.getString("Mars_Management", "");
        try {
            // An empty string, meaning nothing is stored, gives a new empty object rather than a
            // parse error. Malformed text also gives an empty object after the stack trace is
            // printed.
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
    
    public void setMenu(final JSONObject value) {
        super.setString("Mars_Menu", value.toString());
    }
    
    public JSONObject getMenu() {
        final String json = super.getString("Mars_Menu", "");
        try {
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
    
    public void setSocialMedia(final String value) {
        super.setString("Mars_SocialMedia", value);
    }
    
    public String getSocialMedia() {
        return super.getString("Mars_SocialMedia", "");
    }
    
    public void setPlatform(final JSONObject value) {
        super.setString("Mars_Platform", value.toString());
    }
    
    public JSONObject getPlatform() {
        final String json = super.getString("Mars_Platform", "");
        try {
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
    
    public void setFanPage(final JSONObject value) {
        super.setString("Mars_FanPage", value.toString());
    }
    
    public JSONObject getFanPage() {
        final String json = super.getString("Mars_FanPage", "");
        try {
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
    
    public void setSettingData(final JSONObject value) {
        // Unlike the other JSON setters, this keeps the object itself in the cache via setJson.
        // getSettingData still reads it through getString, which yields its JSON text for parsing.
        super.setJson("Mars_SettingData", value);
    }
    
    public JSONObject getSettingData() {
        final String json = super.getString("Mars_SettingData", "");
        try {
            return json.isEmpty() ? new JSONObject() : new JSONObject(json);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
    
    public void setUserRule(final String language, final String value) {
        // language is appended unchanged, so it must match the suffix getUserRule derives, such as
        // "JP" or "EN", for the value to be found.
        super.setString("Mars_UserRule" + language, value);
    }
    
    /**
     * languageId only decides whether it is 41, 6 or 40. For those values the suffix comes from
     * the SDK company; for any other value it comes from the SDK language.
     */
    public String getUserRule(final int languageId) {
        String extraName;
        if (languageId == 41 || languageId == 6 || languageId == 40) {
            // Company "uj" gives "TW", "up" gives "HK", and any other company gives an empty
            // suffix, which reads "Mars_UserRule" with the resource "UserRule".
            if (UjTools.GetSDKCompany().equals("uj")) {
                extraName = "TW";
            }
            else if (UjTools.GetSDKCompany().equals("up")) {
                extraName = "HK";
            }
            else {
                extraName = "";
            }
        }
        else {
            // UjTools.GetSDKLanguage(), not languageId, decides here: 22 gives "JP", 23 gives
            // "KOR" and anything else gives "EN".
            if (UjTools.GetSDKLanguage() == 22) {
                extraName = "JP";
            }
            else if (UjTools.GetSDKLanguage() == 23) {
                extraName = "KOR";
            }
            else {
                extraName = "EN";
            }
        }
        // The page the user-rule reply published (saved by UJConfirmAgreement) is the fallback,
        // then the string resource. A value stored by setUserRule is returned only when its
        // language string equals the suffix; for example, setUserRule("TW", ...) is read when the
        // company is "uj".
        final String published = LocalStorage.getInstance().getString("Mars_UserRule_Url", "");
        final String userRuleResourceId = published.isEmpty() ? UjTools.GetStringResource("UserRule" + extraName) : published;
        // For example, languageId 6 with company "up" and nothing published reads
        // "Mars_UserRuleHK" and defaults to the "UserRuleHK" string resource.
        return super.getString("Mars_UserRule" + extraName, userRuleResourceId);
    }
    
    public void setPrivacyPolicy(final String language, final String value) {
        // As with setUserRule, language must equal a suffix such as "TW" for getPrivacyPolicy to
        // return the value.
        super.setString("Mars_PrivacyPolicy" + language, value);
    }
    
    public String getPrivacyPolicy(final int languageId) {
        String extraName;
        // Uses the same suffix rules and fallbacks as getUserRule, applied to "Mars_PrivacyPolicy",
        // the published "Mars_Privacy_Url" and the "PrivacyPolicy" resource.
        if (languageId == 41 || languageId == 6 || languageId == 40) {
            if (UjTools.GetSDKCompany().equals("uj")) {
                extraName = "TW";
            }
            else if (UjTools.GetSDKCompany().equals("up")) {
                extraName = "HK";
            }
            else {
                extraName = "";
            }
        }
        else {
            if (UjTools.GetSDKLanguage() == 22) {
                extraName = "JP";
            }
            else if (UjTools.GetSDKLanguage() == 23) {
                extraName = "KOR";
            }
            else {
                extraName = "EN";
            }
        }
        final String published = LocalStorage.getInstance().getString("Mars_Privacy_Url", "");
        final String privacyResourceId = published.isEmpty() ? UjTools.GetStringResource("PrivacyPolicy" + extraName) : published;
        // A value stored under the suffixed key, found in the cache or in raw preferences, takes
        // precedence over both the published value and the resource.
        return super.getString("Mars_PrivacyPolicy" + extraName, privacyResourceId);
    }
}
