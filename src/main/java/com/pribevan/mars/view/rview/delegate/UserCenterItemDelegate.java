/*
 * Fills a menu row from its item: the icon for menuType, the title from getMenuTitle, and a status
 * icon shown or hidden by enableLinkedStatus. The layout name comes from the style prefix given at
 * construction.
 */
package com.pribevan.mars.view.rview.delegate;

import android.view.View;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

/**
 * A menu row: icon, title and, when the item asks for it, the linked status icon. The row layout
 * is "<itemStyle>_menu_item".
 */
public class UserCenterItemDelegate extends UJRViewItemDelegate<SingleUserCenterItem> {
    private final String itemStyle;

    public UserCenterItemDelegate(String itemStyle) {
        this.itemStyle = itemStyle;
    }

    @Override
    public int getItemViewLayoutId() {
        return UjTools.GetResourceId("layout", itemStyle + "_menu_item");
    }

    @Override
    public void fillItem(UJRViewHolder holder, SingleUserCenterItem item, int position) {
        holder.setImageResource("imgMenuIcon", MarsImageManager.getMenuIconResId(item.menuType));
        holder.setText("textMenuTitle", item.getMenuTitle());
        // Both branches set the visibility, so a reused row that showed the status icon hides it
        // again.
        if (item.enableLinkedStatus) {
            // isLinked picks the status source by menu type, and any type without a case reads as
            // not linked.
            holder.setImageResource("imgLinkStatus", MarsImageManager.getBindingStatusResId(item.isLinked()));
            holder.setVisibility("imgLinkStatus", View.VISIBLE);
        } else {
            holder.setVisibility("imgLinkStatus", View.GONE);
        }
    }
}
