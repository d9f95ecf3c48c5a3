/*
 * Per-player preferences built on BasePrefs. Each instance opens a dictionary named after its
 * player id, so the cached values and the stored JSON dictionary are kept apart per player.
 * forPlayer keeps one shared instance and replaces it whenever a different player id is requested.
 * The two timestamps are written directly under keys scoped by the dictionary name. The linked PGS
 * uid goes through the dictionary under a fixed key.
 */
package com.pribevan.mars.core.common.prefs;

import android.content.Context;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPrefs extends BasePrefs
{
    private static AccountPrefs instance;
    private String playerId;
    
    /**
     * An empty id throws inside the try and is only logged, so openKey is never called. The key
     * then stays empty, fullKey is the bare prefix and the cache stays empty.
     */
    public AccountPrefs(final Context ctx, final String playerId) {
        super(ctx);
        this.playerId = "";
        try {
            if (playerId.equals("")) {
                throw new Exception("PlayerId Is Null");
            }
            this.playerId = playerId;
            UjLog.LogDebug("Load player data: " + this.playerId);
            super.openKey(this.playerId + "-Mars_Prefs_Dictionary");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static AccountPrefs forPlayer(final String playerId) {
        try {
            // If playerId is null and an instance already exists, this comparison throws. The
            // exception is caught and the old instance is returned unchanged.
            if (AccountPrefs.instance == null || !playerId.equals(AccountPrefs.instance.getPlayerId())) {
                UjLog.LogDebug("create new prefs_account");
                AccountPrefs.instance = new AccountPrefs(MarsMain.Instance().GetContext(), playerId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return AccountPrefs.instance;
    }
    
    @Override
    public void clearPrefs() {
        // Clears the whole default preferences file, including other players' entries and the
        // settings entries, then reloads an empty cache.
        this.prefs.edit().clear().apply();
        this.load();
    }
    
    @Override
    public void clearAllPrefs() {
        try {
            // Only keys listed in this player's stored dictionary are removed. Values written with
            // setLongPersistent are not in it, so they survive.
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
    
    public String getPlayerId() {
        return this.playerId;
    }
    
    /**
     * With an empty prefix and player "p1", scopedKey("PrivacyUpdateTime") gives
     * "p1-Mars_Prefs_Dictionary-PrivacyUpdateTime".
     */
    private String scopedKey(final String key) {
        return this.fullKey() + "-" + key;
    }
    
    public void setPrivacyUpdateTime(final Long value) {
        super.setLongPersistent(this.scopedKey("PrivacyUpdateTime"), value);
    }
    
    public Long getPrivacyUpdateTime(final Long defaultValue) {
        return super.getLong(this.scopedKey("PrivacyUpdateTime"), defaultValue);
    }
    
    public void setUserRuleUpdateTime(final Long value) {
        super.setLongPersistent(this.scopedKey("UserRuleUpdateTime"), value);
    }
    
    public Long getUserRuleUpdateTime(final Long defaultValue) {
        return super.getLong(this.scopedKey("UserRuleUpdateTime"), defaultValue);
    }
    
    public void setPgsUidLinked(final String value) {
        // The raw key is not scoped by player. An instance whose cache lacks it falls back to the
        // last value that any player stored.
        super.setString("PGS_UID_LINKED", value);
    }
    
    public String getPgsUidLinked(final String defaultValue) {
        return super.getString("PGS_UID_LINKED", defaultValue);
    }
}
