/*
 * Shows the saved social media links in a RecyclerView and opens the one that is tapped. initView
 * sets the title and rebuilds the list from SocialMediaManager.restoreLinks() on every run,
 * including refresh and data changes. A tap finds the item at that position and passes its
 * LinkItem data to SocialMediaManager.openLink.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.socialmedia.LinkItem;
import com.pribevan.mars.core.socialmedia.SocialMediaManager;
import com.pribevan.mars.view.frame.base.BaseListFrame;
import com.pribevan.mars.view.rview.UJSocialMediaItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.SocialMediaItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleSocialMediaItem;

import java.util.ArrayList;
import java.util.List;

public class FanPageFrame extends BaseListFrame {
    //region Variable
    private UJSocialMediaItemAdapter socialMediaAdapter;
    //endregion

    public FanPageFrame(Object[] data) {
        super("view_fanpage", data);
        initFrame();
    }

    //region function
    private void setupList()
    {
        // 它充滿元素和行為來顯示在 RecyclerView 內的項目（panel）。
        RecyclerView listView = (RecyclerView) findView("list_menu");

        // Each LinkItem is wrapped in a SingleSocialMediaItem in restore order; an empty result
        // gives an empty list.
        List<SingleSocialMediaItem> data = new ArrayList<>();
        for (LinkItem item : SocialMediaManager.getInstance().restoreLinks())
        {
            data.add(new SingleSocialMediaItem(item));
        }
        // 它處理填充呈現數據集的 RecyclerView 中的視圖。
        socialMediaAdapter = new UJSocialMediaItemAdapter(MarsMain.Instance().GetContext(), data);
        // The delegate takes its settings from getDelegateConfig() of the base list frame.
        socialMediaAdapter.addItemViewDelegate(new SocialMediaItemDelegate(getDelegateConfig()));
        socialMediaAdapter.setOnItemClickListener(itemClickListener);
        socialMediaAdapter.setRecyclerView(listView);

        // Item height percent is 0.32 in landscape and 0.16 in portrait, so landscape rows are
        // twice as tall.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            socialMediaAdapter.setItemHeightPercent(0.32f);
        }
        else
        {
            socialMediaAdapter.setItemHeightPercent(0.16f);
        }

        // A refresh reuses the list: one divider and one scroll listener stay on it.
        if (listView.getItemDecorationCount() == 0)
            listView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        listView.setAdapter(socialMediaAdapter);

        // RecyclerView.OnScrollListener 是一個包含滾動回應方法的抽象類，當滾動發生時被調用。
        listView.removeOnScrollListener(scrollListener);
        listView.addOnScrollListener(scrollListener);

        // 取消 RecyclerView 的觸控事件分發（等同 xml 屬性 android:splitMotionEvents="false"）
        listView.setMotionEventSplittingEnabled(false);
    }
    //endregion

    @Override
    protected void initView()
    {
        super.initView();

        setTitle();

        setupList();

        // Only a non-empty list is notified, after the new adapter is already attached.
        if (socialMediaAdapter != null && socialMediaAdapter.getItemCount() > 0)
        {
            socialMediaAdapter.notifyDataSetChanged();
        }
    }

    //region Override
    @Override
    public void onRefresh()
    {
        super.onRefresh();
        initView();
    }

    @Override
    protected void onDataChanged(Object[] data)
    {
        super.onDataChanged(data);
        initView();
    }
    //endregion

    //region Listener was bound into the event
    private UJRViewAdapterBase.OnItemClickListener itemClickListener = registerItemClickListener(new UJRViewAdapterBase.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position)
        {
            // The position is looked up in the adapter built by the most recent setupList run.
            SingleSocialMediaItem item = socialMediaAdapter.getItem(position);
            SocialMediaManager.openLink(item.socialMediaData);
        }
    });
    //endregion

    protected void setTitle()
    {
        setTitle(UjTools.GetStringResource("title_fan_page"));
    }
}
