/*
 * Gives platform rows the view_login_main_menu_item layout and fills its imgPlatform image with
 * the circle-style icon that MarsImageManager returns for the item's platformID.
 */
package com.pribevan.mars.view.rview.delegate;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

/**
 * A sign-in platform row of the login screen: the platform's round icon.
 */
public class PlatformItemDelegate extends AccountBindingItemDelegate {
    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", "view_login_main_menu_item");
    }

    @Override
    public void fillItem(UJRViewHolder holder, SinglePlatformItem item, int position) {
        // Only the icon is set. The holder skips the call when the layout has no imgPlatform.
        holder.setImageResource("imgPlatform", MarsImageManager.getPlatformIconResId(item.platformID, MarsImageManager.PlatformImageType.Circle));
    }
}
