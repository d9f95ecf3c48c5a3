/*
 * Two-layer key-value store over the app's default SharedPreferences. Normal setters put the value
 * into an in-memory JSON cache, write the whole cache as a JSON string under fullKey, then write
 * the value again under its raw key. Getters read the cache first and fall back to the raw key.
 * Persistent setters write only the raw key, so those values never enter the dictionary.
 * Subclasses must call openKey to name the dictionary and load it, and clear and clearMarsPrefs
 * delegate to the subclasses' two clear methods.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePrefs {
    protected SharedPreferences prefs;
    private String key = "";
    protected JSONObject cache = new JSONObject();
    private String prefix = "";

    /**
     * The body is empty, so the log calls in the setters produce no output.
     */
    protected void log(String format) {
    }

    public abstract void clearPrefs();

    public abstract void clearAllPrefs();

    public BasePrefs(Context ctx) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String account = com.pribevan.mars.core.common.CoreConfig.getInstance().getPrefsPrefix();
        // A non-empty prefix such as "acc" becomes "acc-", so a dictionary named
        // "Mars_Prefs_Dictionary" is stored under "acc-Mars_Prefs_Dictionary".
        this.prefix = (account == null || account.equals("")) ? "" : account + "-";
    }

    /**
     * Replaces the cache with the dictionary stored at fullKey, or with an empty object if none
     * exists. A parse failure leaves the previous cache in place, and the result is always true.
     */
    protected boolean load() {
        try {
            String json = this.prefs.getString(fullKey(), new JSONObject().toString());
            this.cache = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false both for a missing key and for a key stored as an empty string.
     */
    public boolean hasValue(String key) {
        return !getString(key, "").equals("");
    }

    protected boolean openKey(String key) {
        this.key = key;
        return load();
    }

    protected String fullKey() {
        return this.prefix + this.key;
    }

    public void setIntPersistent(String key, int value) {
        log("Pref - SetValueForever : " + key);
        this.prefs.edit().putInt(key, value).apply();
    }

    public void setInt(String key, int value) {
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full cache is re-serialised on every set, so the stored dictionary matches the cache
        // after each call. The raw write follows as a separate edit.
        this.prefs.edit().putString(fullKey(), this.cache.toString()).apply();
        this.prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        try {
            if (this.cache.has(key)) {
                return this.cache.getInt(key);
            }
            // Reached only when the cache lacks the key. Any exception, such as a raw entry of
            // another type, yields 0 rather than defaultValue.
            return this.prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setLongPersistent(String key, Long value) {
        log("Pref - SetValueForever : " + key);
        // value must be non-null, since longValue() is called on it.
        this.prefs.edit().putLong(key, value.longValue()).apply();
    }

    public void setLong(String key, Long value) {
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.prefs.edit().putString(fullKey(), this.cache.toString()).apply();
        this.prefs.edit().putLong(key, value.longValue()).apply();
    }

    public Long getLong(String key, Long defaultValue) {
        try {
            if (this.cache.has(key)) {
                return Long.valueOf(this.cache.getLong(key));
            }
            // A null defaultValue throws here and, like a type mismatch, yields 0.
            return Long.valueOf(this.prefs.getLong(key, defaultValue.longValue()));
        } catch (Exception e) {
            e.printStackTrace();
            return Long.valueOf("0");
        }
    }

    public void setString(String key, String value) {
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.prefs.edit().putString(fullKey(), this.cache.toString()).apply();
        this.prefs.edit().putString(key, value).apply();
    }

    public void setStringPersistent(String key, String value) {
        log("Pref - SetValueForever : " + key);
        this.prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        try {
            if (this.cache.has(key)) {
                return this.cache.getString(key);
            }
            return this.prefs.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures return an empty string, not defaultValue.
            return "";
        }
    }

    public void setBoolean(String key, boolean value) {
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.prefs.edit().putString(fullKey(), this.cache.toString()).apply();
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            if (this.cache.has(key)) {
                return this.cache.getBoolean(key);
            }
            return this.prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void clear() {
        log(getClass().getName() + " - clear all prefs...");
        clearPrefs();
    }

    public JSONObject getJson(String key, JSONObject defaultValue) {
        try {
            if (this.cache.has(key)) {
                // The cached entry is read back as text and parsed, so the caller gets a new
                // object. On any failure, including a null defaultValue in the fallback branch,
                // null is returned.
                return new JSONObject(this.cache.getString(key));
            }
            return new JSONObject(this.prefs.getString(key, defaultValue.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setJson(String key, JSONObject value) {
        log("Pref - SetValue : " + key);
        try {
            this.cache.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.prefs.edit().putString(fullKey(), this.cache.toString()).apply();
        // value must be non-null, because its text is written to the raw key.
        this.prefs.edit().putString(key, value.toString()).apply();
    }

    public void clearMarsPrefs() {
        log(getClass().getName() + " - clear mars prefs...");
        clearAllPrefs();
    }
}
