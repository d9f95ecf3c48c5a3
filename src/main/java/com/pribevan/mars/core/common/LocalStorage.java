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

    @Override
    public void clearPrefs()
    {
        this.preferences.edit().clear().apply();
        load();
    }

    @Override
    public void clearAllPrefs()
    {
        try
        {
            JSONObject jsonObject = new JSONObject(this.preferences.getString(getDictionaryKey(), new JSONObject().toString()));

            Iterator keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = (String)keys.next();
                this.preferences.edit().remove(key).apply();
            }

            this.preferences.edit().remove(getDictionaryKey()).apply();

            load();
        }
        catch (JSONException e)
        {
            UjLog.LogErr(e.getMessage());
        }
    }
}
