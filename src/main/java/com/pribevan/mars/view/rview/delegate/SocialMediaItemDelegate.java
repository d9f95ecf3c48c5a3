/*
 * Fills a social media row with its link's name, in a row layout chosen by the config prefix given
 * at construction.
 */
package com.pribevan.mars.view.rview.delegate;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

/**
 * A social media link row: the link's name. The row layout is "<config>_menu_item".
 */
public class SocialMediaItemDelegate extends UJRViewItemDelegate<SingleSocialMediaItem> {
    private final String config;

    public SocialMediaItemDelegate(String config) {
        this.config = config;
    }

    @Override
    public int getItemViewLayoutId() {
        // The layout name is the prefix plus "_menu_item". For example, config "view_social"
        // resolves the layout "view_social_menu_item", so one class can serve differently styled
        // lists.
        return UjTools.GetResourceId("layout", config + "_menu_item");
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleSocialMediaItem item, int position) {
        // Only the title text is set, and the holder skips the call when textSocialTitle is
        // absent.
        holder.setText("textSocialTitle", item.socialMediaData.name);
    }
}
