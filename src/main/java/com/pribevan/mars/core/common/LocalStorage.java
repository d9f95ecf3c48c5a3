/*
 * Provides one shared BasePrefs store opened under "Mars_Prefs_Dictionary", created on first use
 * from MarsMain's context. The two clear methods differ in scope. clearPrefs empties the whole
 * preferences file. clearAllPrefs removes only the keys listed in the JSON dictionary stored under
 * fullKey(), then the dictionary itself. Both reload afterwards.
 */
package com.pribevan.mars.core.common;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.BasePrefs;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorage extends BasePrefs
{
    private static LocalStorage instance = null;

    public LocalStorage(Context context)
    {
        super(context);
        openKey("Mars_Prefs_Dictionary");
    }

    public static LocalStorage getInstance() {
        if (instance == null) {
            UjLog.LogDebug("create new prefs");
            instance = new LocalStorage(MarsMain.Instance().GetContext());
        }
        return instance;
    }

    public static LocalStorage Instance() {
        return getInstance();
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    @Override
    public void clearPrefs()
    {
        this.prefs.edit().clear().apply();
        load();
    }

    @Override
    public void clearAllPrefs()
    {
        try
        {
            // A missing dictionary falls back to an empty JSON object, so only the dictionary key
            // is removed. Malformed JSON goes to the catch, and nothing is removed or reloaded.
            JSONObject jsonObject = new JSONObject(this.prefs.getString(fullKey(), new JSONObject().toString()));

            Iterator keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = (String)keys.next();
                this.prefs.edit().remove(key).apply();
            }

            this.prefs.edit().remove(fullKey()).apply();

            load();
        }
        catch (JSONException e)
        {
            UjLog.LogErr(e.getMessage());
        }
    }
}
