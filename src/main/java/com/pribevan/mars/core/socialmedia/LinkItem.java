package com.pribevan.mars.core.socialmedia;

/**
 * One social media link of the settings: its display name, its id (the key it is found by, such
 * as "Facebook", "Twitter" or "NaverCafe") and its web url. SettingsPrefs keeps it as Gson JSON
 * under these field names.
 */
public class LinkItem {
    public String name;
    public String id;
    public String url;

    public LinkItem(String name, String id, String url) {
        this.name = name;
        this.id = id;
        this.url = url;
    }

    /**
     * The link in its app's own scheme, or "" when there is none: a Facebook page opens in the
     * Facebook app, which shows the web url in its page view.
     */
    public String getAppUrl() {
        return id.equals("Facebook") ? "fb://facewebmodal/f?href=" + url : "";
    }
}
