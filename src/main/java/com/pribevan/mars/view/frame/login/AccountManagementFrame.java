/*
 * Builds the account management menu from the enabled menu types and sends each tapped entry to a
 * frame, a verification view or a deferred login. refreshView rebuilds the list and a new
 * UJUserCenterItemAdapter on every show or params change. itemClickListener reads the tapped
 * SingleUserCenterItem back from that adapter. Entries that need an account act at once when
 * LoginMgr reports LOGIN_SUCCESS; otherwise startLoginAction records a follow-up action and starts
 * a hash-account login. Switching accounts while no platform is bound first shows a warning
 * dialog.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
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

public class AccountManagementFrame extends BaseListFrame {

    public AccountManagementFrame(Object[] params) {
        super("view_account_management", params);
        initFrame();
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        setTitle(UjTools.GetStringResource("title_acc_profile"));

        List<SingleUserCenterItem> items = new ArrayList<>();
        // Menu types 0 to 13 are checked in ascending order, and types not enabled in MarsDefines
        // are left out. For example, with 8, 9 and 11 enabled the rows are 8, 9, 11, and only 11
        // is flagged to show linked status.
        for(int i = 0; i < 14; ++i) {
            if (MarsDefines.isMenuEnabled(i)) {
                SingleUserCenterItem uJMenuItem = new SingleUserCenterItem(i);
                // Menu types 10, 11 and 12 show their linked status
                if(i == 10 || i == 11 || i == 12)
                    uJMenuItem.enableLinkedStatus = true;
                items.add(uJMenuItem);
            }
        }

        RecyclerView recyclerView = (RecyclerView) findView("list_menu");
        // Stored in the menuAdapter field so the click listener can map a position back to its
        // item; it is replaced on each refresh.
        menuAdapter = new UJUserCenterItemAdapter(MarsMain.Instance().GetContext(), items);
        menuAdapter.addItemViewDelegate(new UserCenterItemDelegate(getItemStyle()));
        menuAdapter.setOnItemClickListener(itemClickListener);

        // The row height percent is 0.32 in landscape and 0.16 for any other
        // value, the same rule the binding list uses.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            menuAdapter.setItemHeightPercent(0.32f);
        }
        else
        {
            menuAdapter.setItemHeightPercent(0.16f);
        }

        // A refresh reuses the list: one divider and one scroll listener stay on it.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        recyclerView.setAdapter(menuAdapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setMotionEventSplittingEnabled(false);

        // menuAdapter was just assigned, so in practice only an empty menu skips the notify.
        if (menuAdapter != null && menuAdapter.getItemCount() > 0) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null until refreshView first builds the adapter; the click listener reads it for the item
     * count and the tapped item.
     */
    private UJUserCenterItemAdapter menuAdapter = null;

    private UJRViewAdapterBase.OnItemClickListener itemClickListener = registerItemClickListener(new UJRViewAdapterBase.OnItemClickListener() {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position) {
            // Ignores positions past the end of the current adapter's list.
            if (position >= menuAdapter.getItemCount()){
                return;
            }

            SingleUserCenterItem item = menuAdapter.getItem(position);
            // Read once per click and used by cases 8, 13, 10, 11 and 12; case 9 checks bound
            // platforms instead.
            boolean isLoginSuccess = LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS);

            switch (item.menuType){
                case 8:
                    if (isLoginSuccess)
                        UiManager.getInstance().openFrame(119);
                    else
                        startLoginAction(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
                    break;
                case 9:
                    // With no bound platform, a three-button warning is shown. Positive continues
                    // to the switch view, Negative opens dialog frame 122, and Neutral does
                    // nothing. If any platform is bound, the switch view opens directly.
                    if (!LoginMgr.Instance().IsBindAnyPlatform())
                    {
                        UjMaterialAlertDialog.AlertDialogEvent clickEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                switch (buttonType){
                                    case Positive:
                                    {
                                        openSwitchAccountView();
                                        break;
                                    }
                                    case Neutral:
                                        break;
                                    case Negative:
                                    {
                                        UiManager.getInstance().openDialogFrame(122);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        };

                        String infoTitle = UjTools.GetStringResource("switch_account_warning_title");
                        String infoContent = UjTools.GetStringResource("switch_account_warning_content");
                        UjMaterialAlertDialog.getInstance().createAlert(infoTitle, infoContent, clickEvent)
                                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm")).setNegativeButton(UjTools.GetStringResource("switch_binding_button_title"))
                                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel")).show();
                    }
                    else
                    {
                        openSwitchAccountView();
                    }
                    break;
                case 13:
                    if (isLoginSuccess)
                    {
                        // A logged-in account that is already waiting to reset, or already
                        // deleted, gets the deleted view instead of the reset view.
                        if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete())
                            UiManager.getInstance().openRestoreAccount();
                        else
                            UiManager.getInstance().openResetAccount();
                    }
                    else
                        startLoginAction(LoginMgr.ActionAfterLogin.ACTION_RESETACCOUNT);
                    break;
                case 10:
                    if(isLoginSuccess)
                        TelephoneVerify.Instance().SwitchToView();
                    else
                        startLoginAction(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE);
                    break;
                case 11:
                    if(isLoginSuccess)
                        MailVerify.Instance().SwitchToView();
                    else
                        startLoginAction(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL);
                    break;
                case 12:
                    if(isLoginSuccess)
                        MoJoyMailVerify.Instance().SwitchToView();
                    else
                        startLoginAction(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL);
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * Starts a login only from NOT_LOGIN. In any other state the call returns without storing the
     * action, so the tap has no effect.
     */
    private void startLoginAction(final LoginMgr.ActionAfterLogin actionAfterLogin) {
        if (!LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.NOT_LOGIN))
            return;

        LoginMgr.Instance().SetIsUJLoginUI(true);
        LoginMgr.Instance().SetActionAfterLogin(actionAfterLogin);
        LoginMgr.Instance().LoginByHashAccountId();
    }

    private void openSwitchAccountView() {
        // CLIENT_UI_TYPE picks the switch frame: 1 opens frame 114, and any other value opens 109.
        if (MarsDefine.CLIENT_UI_TYPE == 1){
            UiManager.getInstance().openFrame(114);
        } else {
            UiManager.getInstance().openFrame(109);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each show rebuilds the menu, so the enabled menu types are read again.
        refreshView();
    }

    @Override
    protected void onParamsChanged(Object[] params) {
        super.onParamsChanged(params);
        // The params are not read here; a change only rebuilds the menu.
        refreshView();
    }
}
