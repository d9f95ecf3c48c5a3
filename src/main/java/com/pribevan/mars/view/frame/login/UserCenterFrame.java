/*
 * Builds the user center menu and turns a tap on each entry into a panel, a frame or a web page.
 * bindViews calls setupMenu, which creates a new item list and adapter each time, attaches them to
 * the "list_menu" RecyclerView and sets the item height by screen orientation. onRefresh and
 * updateParams both go through bindViews. The item click listener reads the tapped entry's
 * menuType and opens news, fan pages, the custom service web, frames 122, 121, 109 or 114, the
 * FAQ, or the privacy policy and user rule pages.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.socialmedia.SocialMediaManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.player.PlayerCharactor;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseListFrame;
import com.pribevan.mars.view.rview.UJUserCenterItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.UserCenterItemDelegate;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class UserCenterFrame extends BaseListFrame {
    private UJUserCenterItemAdapter menuAdapter = null;

    public UserCenterFrame(Object[] params) {
        
        super("view_user_center", params);
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setupMenu();
        // setupMenu has just set a new adapter, so this notify runs only when that adapter's list
        // is not empty.
        if (menuAdapter != null && menuAdapter.getItemCount() > 0) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    protected void setupMenu() {
        setTitle(UjTools.GetStringResource("title_user_center"));
        List<SingleUserCenterItem> menuList = new ArrayList<>();
        // 注册成员类型
        for (int i=0; i < 14; i++) {
            if(MarsDefines.isUserCenterMenuEnabled(i)){
                SingleUserCenterItem menuItem = new SingleUserCenterItem(i);
                // Only the type 0 entry gets enableLinkedStatus.
                if (menuItem.menuType == 0) {
                    menuItem.enableLinkedStatus = true;
                }
                menuList.add(menuItem);
            }
        }
        // 新建适配器
        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), menuList);
        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getLayoutName()));
        menuAdapter.setOnItemClickListener(itemClickListener);
        // 判断横竖屏 高度不一样
        if(UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            menuAdapter.setItemHeightPercent(0.32f);
        }else{
            menuAdapter.setItemHeightPercent(0.16f);
        }
        RecyclerView listMenu = (RecyclerView)findView("list_menu");
        // A refresh reuses the list: one divider and one scroll listener stay on it.
        if (listMenu.getItemDecorationCount() == 0)
            listMenu.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        listMenu.setAdapter(menuAdapter);
        listMenu.removeOnScrollListener(scrollListener);
        listMenu.addOnScrollListener(scrollListener);
        // With splitting off, one touch gesture is not split across several items.
        listMenu.setMotionEventSplittingEnabled(false);
    }

    private UJRViewAdapterBase.OnItemClickListener itemClickListener = registerItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            // The position is resolved through the current adapter, so it indexes the filtered
            // list built in setupMenu, not the menu type.
            SingleUserCenterItem itemData = menuAdapter.getItem(position);
            switch (itemData.menuType) {
                case 2:
                    MarsPlatform.OpenNewsPanel();
                    break;
                case 3:
                    // If SocialMediaManager has no list, MarsDefine.FAN_PAGE_URL opens with the
                    // title of a new type 3 item. More than one entry opens the fan page panel,
                    // and exactly one entry is opened directly.
                    if (SocialMediaManager.getInstance().getFanPageList() == null){
                        String fbUrl = MarsDefine.FAN_PAGE_URL;
                        SingleUserCenterItem item = new SingleUserCenterItem(3);
                        String title = item.getMenuTitle();
                        MarsPlatform.OpenURL(fbUrl, true, title);
                    } else if (SocialMediaManager.getInstance().getFanPageList().size() > 1) {
                        MarsPlatform.OpenFanPagePanel();
                    } else {
                        SocialMediaManager.openLink(SocialMediaManager.getInstance().getFanPageList().get(0));
                    }
                    break;
                case 4:
                    // When not logged in, this marks the UJ login UI, queues
                    // ACTION_OPEN_CUSTOM_SERVICE as the after-login action and starts a login by
                    // hash account ID, so the web is not opened by this press. Once logged in,
                    // StartUJWeb gets the character's name, server and ID when a character with a
                    // non-empty ID is set. Otherwise it gets the title text with an empty server
                    // and ID.
                    if(LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN)) {
                        LoginMgr.Instance().SetIsUJLoginUI(true);
                        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_CUSTOM_SERVICE);
                        LoginMgr.Instance().LoginByHashAccountId();
                    }
                    else {
                        if(PlayerCharactor.getInstance().isSet() && !PlayerCharactor.getInstance().get_characterId().equals(""))
                            PribevanPlatform.StartUJWeb(PlayerCharactor.getInstance().get_characterName(), PlayerCharactor.getInstance().get_serverId(), "5", PlayerCharactor.getInstance().get_characterId());
                        else PribevanPlatform.StartUJWeb((String) titleText.getText(),"", "5", "");
                    }
                    break;
                case 0:
                    UiManager.getInstance().openFrame(122);
                    break;
                case 1:
                    UiManager.getInstance().openFrame(121);
                    break;
                case 5:
                    MarsPlatform.OpenFaqPanel();
                    break;
                case 6:
                    // Both policy URLs are looked up from SettingsPrefs for the current SDK
                    // language and shown through openEmbeddedWeb.
                    String privacyUrl = SettingsPrefs.getInstance().getPrivacyPolicy(UjTools.GetSDKLanguage());
                    UjLog.LogErr(privacyUrl);
                    openEmbeddedWeb(UjTools.GetStringResource("privacyPolicy"), privacyUrl);
                    break;
                case 7:
                    String userRule = SettingsPrefs.getInstance().getUserRule(UjTools.GetSDKLanguage());
                    openEmbeddedWeb(UjTools.GetStringResource("provisiontext"), userRule);
                    break;
                case 9:
                    // Type 9 opens frame 114 when MarsDefine.CLIENT_UI_TYPE is 1 and frame 109
                    // otherwise. Types 8 and 10 to 13 are AccountManagementFrame's rows.
                    if (MarsDefine.CLIENT_UI_TYPE == 1) {
                        UiManager.getInstance().openFrame(114);
                    } else {
                        UiManager.getInstance().openFrame(109);
                    }
            }
        }
    });

    @Override
    public void onRefresh() {
        super.onRefresh();

        bindViews();
    }

    private void openEmbeddedWeb(String title, String url){
        // The array order is URL, title, layout name, the same order WebViewFrame's constructor
        // reads.
        UiManager.getInstance().openFrameWithParams(120, new String[]{ url, title, "view_webview_embedded" });
    }

    @Override
    protected void updateParams(Object[] params) {
        super.updateParams(params);
        bindViews();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
