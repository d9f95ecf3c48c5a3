package com.pribevan.mars.view.rview.singledata;

import com.pribevan.mars.core.socialmedia.LinkItem;

/**
 * A row for one social media link.
 */
public class SingleSocialMediaItem {
    public LinkItem socialMediaData;

    public SingleSocialMediaItem(LinkItem socialMediaData) {
        this.socialMediaData = socialMediaData;
    }
}
