package com.pribevan.mars.core.social;

import com.pribevan.mars.core.socialmedia.LinkItem;

import java.util.List;

/**
 * The fan-page names UserCenterFrame uses for the links core.socialmedia.SocialMediaManager holds.
 */
public class SocialMediaManager {
    private static SocialMediaManager instance = null;

    public static SocialMediaManager getInstance() {
        if (instance == null) {
            instance = new SocialMediaManager();
        }
        return instance;
    }

    /** The fan pages, or null when the settings gave none. */
    public List<LinkItem> getFanPageList() {
        List<LinkItem> links = com.pribevan.mars.core.socialmedia.SocialMediaManager.getInstance().getLinks();
        return links.isEmpty() ? null : links;
    }

    public static void openFanPage(FanPageInfo fanPage) {
        com.pribevan.mars.core.socialmedia.SocialMediaManager.openLink((LinkItem) fanPage);
    }
}
