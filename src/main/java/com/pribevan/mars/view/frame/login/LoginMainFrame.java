/*
 * Main sign-in menu: one large button for a preferred platform id and a list of the other enabled
 * ids. A press on the button or a tap on a list row goes through onPlatformSelected. That method
 * skips the press while locked, rejects unregistered ids other than 9, and asks for confirmation
 * before clearing stored login info. startPlatformLogin sets lockState to LOCKED and sends the id
 * to the matching LoginMgr call; id 9 opens a dialog instead. Both entry points set lockState back
 * to UNLOCKED as soon as onPlatformSelected returns.
 */
package com.pribevan.mars.view.frame.login;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.common.utils.image.MarsImageManager;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.BaseFrame;
import com.pribevan.mars.view.rview.UJAccountBindingItemAdapter;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.base.UJRViewHolder;
import com.pribevan.mars.view.rview.delegate.PlatformItemDelegate;
import com.pribevan.mars.view.rview.singledata.SinglePlatformItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 主選單
 */
public class LoginMainFrame extends BaseFrame
{
    //region Variable
    private UJAccountBindingItemAdapter platformAdapter = null;
    /**
     * Id for the large button: 3 when MarsDefines enables it, otherwise 9. It is set again on
     * every initView.
     */
    private int selectedPlatform;
    private ImageButton mainSignInButton;
    /**
     * Orientation recorded at the end of initView; the scroll listener does nothing once the live
     * orientation differs from it.
     */
    int orientation = 0;
    /**
     * Set to LOCKED by startPlatformLogin and back to UNLOCKED by both click paths, so LOCKED only
     * lasts through a single onPlatformSelected call.
     */
    LockState lockState = LockState.UNLOCKED;
    /**
     * Scroll hint arrows: only imgLeft and imgRight are looked up in landscape, and only imgDown
     * in portrait.
     */
    ImageView imgDown, imgLeft, imgRight;
    //endregion

    public LoginMainFrame(Object[] data)
    {
        super("view_login_main", data);
        initFrame();
    }

    //region Function

    private void onPlatformSelected(final int platformId)
    {
        // A selection made while a login start is still running on this path is dropped.
        if (lockState == LockState.LOCKED)
        {
            return;
        }

        // Id 9 skips the registration check. Any other id must be registered with PlatformMgr;
        // otherwise a warning is logged and a toast is shown.
        if (platformId != 9 && !PlatformMgr.Instance().isRegister(platformId)) {
            UjLog.LogWarn("Platform[" + platformId + "] not initialized yet.");
            UjTools.SafeToast(UjTools.GetStringResource("sns_platform_not_exists"));
            return;
        }

        // Without stored login info the login starts at once; with it, the user must first agree
        // to clear that info.
        if (!LoginMgr.Instance().HasInfoForLogin())
        {
            startPlatformLogin(platformId);
        }
        else
        {
            //顯示alert view問玩家是否要清除登入資訊後再登入
            UjMaterialAlertDialog.AlertDialogEvent callback = new UjMaterialAlertDialog.AlertDialogEvent() {
                @Override
                public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                    // Only the positive button continues, and the neutral cancel does nothing. The
                    // stored info is cleared, the back button hidden and the pending phone
                    // verification dropped before the new login starts.
                    if(buttonType == UjMaterialAlertDialog.ButtonType.Positive)
                    {
                        LoginMgr.Instance().ClearMarsInfoForLogin();
                        setBackButtonVisibility(View.INVISIBLE);
                        TelephoneVerify.Instance().clearIsWaitToVerify();
                        startPlatformLogin(platformId);
                        // as after a selection without the dialog, the next one is taken again
                        lockState = LockState.UNLOCKED;
                    }
                }
            };
            UjMaterialAlertDialog.getInstance()
                    .createAlert(UjTools.GetStringResource("ClearLoginInfoTitle"),
                            UjTools.GetStringResource("ClearLoginInfoMessage"),
                            "MarsWidget.Light.Dialog.Danger", callback)
                    .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                    .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                    .show();
        }
    }

    /**
     * Ids without a case still set LOCKED and show the progress message, but start no login.
     */
    private void startPlatformLogin(int platform)
    {
        lockState = LockState.LOCKED;
        // A login started here shows its result in the SDK's screens.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        // Id 9 shows its own dialog instead of the progress message, which is closed via
        // Dismiss(1500).
        if (platform != 9)
        {
            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("GetingUserData"));
            WaitProgressManager.Instance().Dismiss(1500);
        }
        switch (platform)
        {
            case 3:
            {
                LoginMgr.Instance().LoginByGooglePlay();
                break;
            }
            case 1:
            {
                LoginMgr.Instance().LoginByFacebook();
                break;
            }
            case 6:
            {
                LoginMgr.Instance().LoginByTwitter();
                break;
            }
            case 23:
            {
                LoginMgr.Instance().LoginByApple();
                break;
            }
            case 16:
            case 18:
            case 19:
            case 22:
            {
                LoginMgr.Instance().LoginBySNS(platform, false);
                break;
            }
            case 9:
            {
                // The id 9 dialog is posted to the main activity's UI thread. Its positive button
                // calls LoginByOneClickV2(109), and its neutral button shows view 114.
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {

                        UjMaterialAlertDialog.AlertDialogEvent callback = new UjMaterialAlertDialog.AlertDialogEvent() {
                            @Override
                            public void onClickEvent(UjMaterialAlertDialog.ButtonType buttonType) {
                                switch (buttonType)
                                {
                                    case Positive:
                                    {
                                        LoginMgr.Instance().LoginByOneClickV2(109);
                                        break;
                                    }
                                    case Neutral:
                                    {
                                        UiManager.getInstance().openFrame(114);
                                        break;
                                    }
                                }
                            }
                        };
                        UjMaterialAlertDialog.getInstance()
                                .createAlert(UjTools.GetStringResource("guest_login_alert_title"),
                                        UjTools.GetStringResource("guest_login_alert_msg"),
                                        callback)
                                .setPositiveButton(UjTools.GetStringResource("new_account_login"))
                                .setNeutralButton(UjTools.GetStringResource("account_id_login"))
                                .show();
                    }
                });
                break;
            }
        }

    }

    private void setupSignInButton() {

        // The button reacts through createTouchListener's callback, which always uses the current
        // selectedPlatform and then unlocks.
        mainSignInButton.setOnTouchListener(createTouchListener(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                onPlatformSelected(selectedPlatform);
                lockState = LockState.UNLOCKED;
                return true;
            }
        }));
    }

    //endregion

    //region Override
    @Override
    public void onPause()
    {
    }

    @Override
    public void onRefresh()
    {
        initView();
    }

    @Override
    protected void onDataChanged(Object[] data)
    {
        initView();
    }

    @Override
    public boolean canGoBack()
    {
        return false;
    }

    @Override
    protected void initView()
    {
        super.initView();
        // The back button shows only when stored login info exists and a user is logged in.
        setBackButtonVisibility((LoginMgr.Instance().HasInfoForLogin() &&
                        UiManager.getInstance().isLoggedIn()) ?
                View.VISIBLE :
                View.INVISIBLE);
        mainSignInButton = (ImageButton) findView("mainSignInButton");

        // Id 3 gets the large button when enabled; otherwise id 9 does, whether or not 9 is
        // enabled.
        if (MarsDefines.isPlatformEnabled(3))
        {
            this.selectedPlatform = 3;

            mainSignInButton.setImageDrawable(MarsImageManager.getPlatformImage(3, MarsImageManager.PlatformImageType.Rectangle));
        }
        else
        {
            this.selectedPlatform = 9;

            mainSignInButton.setImageDrawable(MarsImageManager.getPlatformImage(9, MarsImageManager.PlatformImageType.Rectangle));
        }
        if (!UiManager.getInstance().isLoggedIn())
        {
            setTitle(UjTools.GetStringResource("main_title"));
        }
        else
        {
            setTitle(UjTools.GetStringResource("main_changeaccount"));
        }
        List<SinglePlatformItem> data = new ArrayList<SinglePlatformItem>();

        // List order is id 9 first, if enabled and not on the large button, then every other
        // enabled id from 0 to 29 in ascending order, never 3 or 9. With 1, 3 and 9 enabled the
        // button gets 3 and the list is [9, 1]; without 3 the button gets 9 and the list is [1].
        if (MarsDefines.isPlatformEnabled(9) && this.selectedPlatform != 9)
            data.add(new SinglePlatformItem(9));

        for (int platformId = 0; platformId < 30; platformId++)
        {
            if (platformId == 3)
                continue;
            if (MarsDefines.isPlatformEnabled(platformId) && platformId != 9)
                data.add(new SinglePlatformItem(platformId));
        }

        RecyclerView listView = (RecyclerView) findView("list_menu");
        platformAdapter = new UJAccountBindingItemAdapter(MarsMain.Instance().GetContext(), data);
        platformAdapter.addItemViewDelegate(new PlatformItemDelegate());
        platformAdapter.setOnItemClickListener(platformClickListener);
        platformAdapter.setRecyclerView(listView);

        // Landscape scrolls sideways with items at 0.22 width percent and left/right arrows;
        // portrait uses 0.6 height percent and a down arrow.
        if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            platformAdapter.setItemWidthPercent(0.22f);
            imgLeft = (ImageView) findView("imgLeft");
            imgRight = (ImageView) findView("imgRight");
        }
        else
        {
            platformAdapter.setItemHeightPercent(0.6f);
            imgDown = (ImageView) findView("imgDown");
        }
        listView.setAdapter(platformAdapter);
        // A refresh reuses the list: the listener of the last one goes before the new one comes.
        listView.clearOnScrollListeners();
        listView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Only the arrows for the recorded orientation were looked up, so the listener
                // stops when the orientation has changed.
                if (orientation != UjTools.getOrientation())
                    return;
                if (UjTools.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // An arrow shows while the list can still scroll that way: right for direction
                    // 1, left for -1.
                    imgRight.setVisibility(recyclerView.canScrollHorizontally(1) ?  View.VISIBLE : View.INVISIBLE);
                    imgLeft.setVisibility(recyclerView.canScrollHorizontally(-1) ?  View.VISIBLE : View.INVISIBLE);
                }
                else
                {
                    imgDown.setVisibility(recyclerView.canScrollVertically(1) ?  View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        // Set after the listener is attached; before the first run it holds 0.
        orientation = UjTools.getOrientation();
        setupSignInButton();
    }

    /**
     * This override does not call super.onDestroyView().
     */
    @Override
    public void onDestroyView()
    {
    }
    //endregion

    //region Listener was bound into the event

    private UJRViewAdapterBase.OnItemClickListener platformClickListener = registerItemClickListener(new UJRViewAdapterBase.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, UJRViewHolder holder, int position)
        {
            SinglePlatformItem item = platformAdapter.getItem(position);
            int platformId = item.platformID;
            onPlatformSelected(platformId);
            lockState = LockState.UNLOCKED;
        }
    });

    //endregion

    enum LockState{
        LOCKED,
        UNLOCKED
    }
}
