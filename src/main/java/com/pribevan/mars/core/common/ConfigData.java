/*
 * Lazily creates one shared ConfigData that stores the service URL and the DSS and image upload or
 * download URLs in SettingsPrefs under fixed keys. Each getter returns "" when nothing was stored.
 * Only the environment name is kept in memory. It is derived by setServiceUrl, so getEnvironment
 * returns "" in a new process until setServiceUrl runs again, even if a URL is already saved.
 */
package com.pribevan.mars.core.common;

import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;

public class ConfigData
{
    private static ConfigData instance = null;
    /**
     * SystemSettings reads this once, when it is constructed, to build its key prefix.
     */
    private String environment = "";

    public static ConfigData getInstance()
    {
        if (instance == null) {
            UjLog.LogDebug("create ConfigData instance");
            instance = new ConfigData();
        }
        return instance;
    }

    public void setServiceUrl(String url)
    {
        // Environment name is derived from the service URL
        if (url.contains("trunk")) {
            if (url.contains("service.example"))
                this.environment = "prod";
            else {
            this.environment = "dev";
            }
        }
        else {
            if (!url.contains("test"))
                this.environment = "prod";
            else {
                this.environment = "dev";
            }
        }
        SettingsPrefs.getInstance().setString("Mars_Service_Url", url);
    }

    public String getServiceUrl() {
        return SettingsPrefs.getInstance().getString("Mars_Service_Url", "");
    }

    public void setDssUploadUrl(String url) {
        SettingsPrefs.getInstance().setString("Mars_DSS_Upload_Url", url);
    }

    public String getDssUploadUrl() {
        return SettingsPrefs.getInstance().getString("Mars_DSS_Upload_Url", "");
    }

    public void setDssDownloadUrl(String url) {
        SettingsPrefs.getInstance().setString("Mars_DSS_Download_Url", url);
    }

    public String getDssDownloadUrl() {
        return SettingsPrefs.getInstance().getString("Mars_DSS_Download_Url", "");
    }

    public void setImageMessageUploadUrl(String url) {
        SettingsPrefs.getInstance().setString("Mars_ImageMessage_Upload_Url", url);
    }

    public String getImageMessageUploadUrl() {
        return SettingsPrefs.getInstance().getString("Mars_ImageMessage_Upload_Url", "");
    }

    public void setImagePersonalUploadUrl(String url) {
        SettingsPrefs.getInstance().setString("Mars_ImagePersonal_Upload_Url", url);
    }

    public String getImagePersonalUploadUrl() {
        return SettingsPrefs.getInstance().getString("Mars_ImagePersonal_Upload_Url", "");
    }

    public String getEnvironment() {
        return this.environment;
    }
}
