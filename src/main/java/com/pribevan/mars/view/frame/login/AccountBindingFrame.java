/*
 * Shows the enabled sign-in platforms as a list and lets the player link or unlink each one on the
 * current account. refreshView runs from onShow and onParamsChanged. It sets the title and hint,
 * then rebuilds the item list and a new adapter. bindingItemDelegate draws each row and handles
 * its touches. Releasing a row that LoginMgr reports as bound opens a confirmation dialog that can
 * call unbindPlatform; any other row calls bindPlatform. Both methods act at once when the login
 * state is LOGIN_SUCCESS. Otherwise they record an ActionAfterLogin in LoginMgr and start
 * LoginByHashAccountId instead.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.frame.base.BaseListFrame;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.base.UJRViewItemDivider;
import com.pribevan.mars.view.rview.delegate.AccountBindingItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

public class AccountBindingFrame extends BaseListFrame {
    /**
     * Found by name in initViews; initAdapter attaches to it, so refreshView must call initViews
     * first.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every refresh, so the rows reflect the platforms enabled at the
     * time of the last show or params change.
     */
    private UJAccountBindingItemAdapter adapter;

    public AccountBindingFrame(Object[] params) {
        super("view_account_binding_v2", params);
        initFrame();
    }

    @Override
    protected boolean shouldShowHint() {
        return true;
    }

    /**
     * Sets the title and hint and looks up list_menu; it must run before initAdapter, which uses
     * the recyclerView assigned here.
     */
    protected void initViews() {
        setTitle(UjTools.GetStringResource("title_bind_account"));
        recyclerView = (RecyclerView)findView("list_menu");
        if(shouldShowHint()){
            hintText.setText(UjTools.GetStringResource("platform_bind_hint_msg"));
        }
    }

    private void initAdapter(){
        // Row order is list order: platform 3 first if it is enabled, then the other enabled IDs
        // from 0 to 29 in ascending order, skipping 9 and 3. For example, with 1, 3, 6 and 9
        // enabled the rows are 3, 1, 6.
        List<SinglePlatformItem> items = new ArrayList<SinglePlatformItem>();
        // Platform 3 is listed first
        if (MarsDefines.isPlatformEnabled(3))
            items.add(new SinglePlatformItem(3));

        // Only IDs below 30 are checked, so an enabled platform with a higher ID gets no row.
        for (int i = 0; i < 30; i++)
        {
            // Platform 9 is never listed, platform 3 was already added
            if (9 == i || 3 == i)
                continue;

            if (MarsDefines.isPlatformEnabled(i)){
                items.add(new SinglePlatformItem(i));
            }
        }
        // The delegate, the RecyclerView and the row height are all set on the adapter before
        // setAdapter hands it to the list below.
        adapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), items);
        adapter.addItemViewDelegate(bindingItemDelegate);
        adapter.setRecyclerView(recyclerView);

        // Rows get 0.32 as their height percent in landscape, and 0.16 for any other
        // value; how the percent is applied is decided inside the adapter.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            adapter.setItemHeightPercent(0.32f);
        }
        else
        {
            adapter.setItemHeightPercent(0.16f);
        }
        // A refresh reuses the list: one divider and one scroll listener stay on it.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new UJRViewItemDivider(MarsMain.Instance().GetContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Turns off split touch dispatch, so a second finger cannot press another row while one
        // row is held.
        recyclerView.setMotionEventSplittingEnabled(false);
    }

    /**
     * Supplies the row layout and fills each SinglePlatformItem row with its icon, its link-status
     * image and a touch listener that drives bind or unbind.
     */
    private AccountBindingItemDelegate bindingItemDelegate = new AccountBindingItemDelegate(){
        @Override
        public int getItemViewLayoutId() {
            String layoutName = "view_account_binding_menu_item_v2";
            // Resolves the layout at runtime with getIdentifier, which returns 0 if no layout of
            // that name exists in the app package.
            return MarsMain.Instance().GetContext().getResources().getIdentifier(layoutName, "layout", MarsMain.Instance().GetContext().getPackageName());
        }

        @Override
        public void fillItem(UJRViewHolder holder, final SinglePlatformItem item, int position) {
            holder.setImageResource("imgButton", MarsImageManager.getPlatformIconResId(item.platformID, MarsImageManager.PlatformImageType.Rectangle));
            // The status image shows item.isLinked() as it was when the row was filled, while the
            // release handler checks LoginMgr.IsBindPlatform again at the moment of release.
            holder.setImageResource("imgBindingStatus", MarsImageManager.getBindingStatusResId(item.isLinked()));
            holder.setButtonOnTouchListener("imgButton", new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:{
                            ImageButton imgButton = (ImageButton)view;
                            // A press tints the button drawable through the base frame's filter
                            // helper; the tint stays until ACTION_UP or ACTION_CANCEL clears it.
                            setDrawableFilter(imgButton.getDrawable(), 0x77000000);
                            break;
                        }
                        // The release triggers the action without checking whether the finger is
                        // still over the button. There is no break, so control falls into
                        // ACTION_CANCEL, which clears the press tint after the action has started.
                        case MotionEvent.ACTION_UP:{
                            // Copied into a final local so the dialog callback created below can
                            // capture it.
                            final int platformID = item.platformID;
                            // Unbinding always needs confirmation. Only the Positive button calls
                            // unbindPlatform, and the Neutral button, labelled as cancel, does
                            // nothing.
                            if (LoginMgr.Instance().IsBindPlatform(platformID)) {
                                String infoTitle = UjTools.GetStringResource("unbind_alert_title");
                                String infoContent = UjTools.GetStringResource("user_center_already_linked_msg");
                                String confirm = UjTools.GetStringResource("UjAlertDialogConfirm");
                                String cancel = UjTools.GetStringResource("UjAlertDialogCancel");

                                UjMaterialAlertDialog.AlertDialogEvent clickEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
                                    @Override
                                    public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                        if(buttonType == UjMaterialAlertDialog.ButtonType.Positive){
                                            unbindPlatform(platformID);
                                        }
                                    }
                                };

                                UjMaterialAlertDialog.getInstance().createAlert(infoTitle, infoContent, clickEvent)
                                        .setPositiveButton(confirm).setNeutralButton(cancel).show();
                            } else {
                                // ID 9 skips the PlatformMgr registration check. Any other
                                // unregistered ID only logs a warning and shows a toast.
                                if(platformID == 9 || PlatformMgr.Instance().isRegister(platformID)){
                                    bindPlatform(platformID);
                                }
                                else{
                                    UjLog.LogWarn("Platform["+platformID+"] not initialized yet.");
                                    UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
                                }
                            }
                        }
                        // Reached both by a cancelled gesture and by fall-through from ACTION_UP;
                        // in either case the tint set on ACTION_DOWN is removed.
                        case MotionEvent.ACTION_CANCEL:{
                            ImageButton imgButton = (ImageButton)view;
                            clearDrawableFilter(imgButton.getDrawable());
                        }
                        default:{
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still runs after this listener.
                    return false;
                }
            });
        }
    };

    /**
     * Each handled ID follows the same pattern. SetIsUJLoginUI(true) is set first. With
     * LOGIN_SUCCESS the platform's bind call runs at once; otherwise the matching ActionAfterLogin
     * is stored before LoginByHashAccountId starts. IDs without a case do nothing beyond the debug
     * log.
     */
    private void bindPlatform(int platformID){
        UjLog.LogDebug("doBindPlatform : " + platformID);

        switch (platformID)
        {
            case 1:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByFacebook();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 6:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByTwitter();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 22:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    // ID 22 binds through the generic BindBySNS with 0 and an empty string array,
                    // not through a dedicated method.
                    LoginMgr.Instance().BindBySNS(22, 0, new String[0]);
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3:
            {
                // For ID 3, GooglePlatform is signed out before either branch runs, so the
                // sign-out happens whether the bind starts now or after login.
                GooglePlatform.Instance().SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByGooglePlay();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 23:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().BindByApple();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Mirrors bindPlatform: the same IDs and the same split between acting now and deferring until
     * after login, but each branch calls the unbind counterpart. It is reached only from the
     * confirmation dialog's Positive button.
     */
    private void unbindPlatform(int platformID) {
        UjLog.LogDebug("doUnBindPlatform : " + platformID);

        switch (platformID)
        {
            case 1:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindFacebook();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDFACEBOOK);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 6:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindTwitter();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDTWITTER);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 22:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindSNS(22, null);
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDDMM);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 3:
            {
                // As in bindPlatform, ID 3 signs out of GooglePlatform before either branch.
                GooglePlatform.Instance().SignOut();
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindGooglePlay();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDGOOGLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            case 23:
            {
                if (LoginMgr.Instance().GetLoginState().equals(LoginMgr.LoginState.LOGIN_SUCCESS))
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().UnBindApple();
                }
                else
                {
                    LoginMgr.Instance().SetIsUJLoginUI(true);
                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_UNBINDAPPLE);
                    LoginMgr.Instance().LoginByHashAccountId();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void refreshView(){
        super.refreshView();
        initViews();
        initAdapter();

        // adapter has just been assigned by initAdapter, so in practice only the item count gates
        // the notify; with no enabled platforms the call is skipped.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Every show rebuilds the list, so enabled platforms and link status are read again.
        refreshView();
    }

    @Override
    protected void onParamsChanged(Object[] params) {
        super.onParamsChanged(params);
        // The params are not read here; a change only triggers the same full rebuild as a show.
        refreshView();
    }
}
