package com.pribevan.mars.view;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.frame.base.BaseFrame;
import com.pribevan.mars.view.frame.login.AccountBindingFrame;
import com.pribevan.mars.view.frame.login.AccountIdLoginFrame;
import com.pribevan.mars.view.frame.login.AccountInfoFrame;
import com.pribevan.mars.view.frame.login.AccountManagementFrame;
import com.pribevan.mars.view.frame.login.ChangePasswordFrame;
import com.pribevan.mars.view.frame.login.EmailVerifyFrame;
import com.pribevan.mars.view.frame.login.FanPageFrame;
import com.pribevan.mars.view.frame.login.LoginMainFrame;
import com.pribevan.mars.view.frame.login.MobileMailChangePasswordFrame;
import com.pribevan.mars.view.frame.login.MobileMailLoginFrame;
import com.pribevan.mars.view.frame.login.MoJoyEmailVerifyFrame;
import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;
import com.pribevan.mars.view.frame.login.ReadmeFrame;
import com.pribevan.mars.view.frame.login.TwitterAuthFrame;
import com.pribevan.mars.view.frame.login.UserCenterFrame;
import com.pribevan.mars.view.frame.login.VerifyCodeFrameView;
import com.pribevan.mars.view.frame.login.WebBillingFrame;
import com.pribevan.mars.view.frame.login.WebViewFrame;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's screens over the game, on the plugin's overlay layout. Screens are built by id from
 * the table below, each with an Object[] constructor, and kept in a stack: the top one shows, and
 * one opened as a dialog leaves the screen under it visible. Id 0 means no screen (back to the
 * game) and id 1 refreshes the top screen. openFrame, openFrameWithParams and openDialogFrame
 * hand on to openLayoutWithOptions. Every change runs on the UI thread; a call from another
 * thread is posted there.
 */
public class UiManager {
    public static final int SCREEN_NONE = 0;
    public static final int SCREEN_REFRESH = 1;
    /** The fan page list has no id of its own. */
    private static final int FAN_PAGE_ID = -1;
    /** The agreement panel has none either. */
    private static final int README_ID = -2;

    private static final Map<Integer, Class<? extends BaseFrame>> FRAMES = new HashMap<Integer, Class<? extends BaseFrame>>();

    static {
        FRAMES.put(4, WebBillingFrame.class);
        FRAMES.put(102, MobileMailLoginFrame.class);
        FRAMES.put(105, MobileMailChangePasswordFrame.class);
        FRAMES.put(109, LoginMainFrame.class);
        FRAMES.put(110, AccountInfoFrame.class);
        FRAMES.put(111, UserCenterFrame.class);
        FRAMES.put(114, AccountIdLoginFrame.class);
        FRAMES.put(119, ChangePasswordFrame.class);
        FRAMES.put(120, WebViewFrame.class);
        FRAMES.put(121, AccountManagementFrame.class);
        FRAMES.put(122, AccountBindingFrame.class);
        // The verify screens close themselves when locked while they are screen 123, 127 or
        // dialog 128.
        FRAMES.put(123, PhoneVerifyFrame.class);
        FRAMES.put(126, TwitterAuthFrame.class);
        FRAMES.put(127, EmailVerifyFrame.class);
        FRAMES.put(128, MoJoyEmailVerifyFrame.class);
        FRAMES.put(999, VerifyCodeFrameView.class);
    }

    private static class Page {
        final int id;
        final BaseFrame frame;
        final boolean dialog;

        Page(int id, BaseFrame frame, boolean dialog) {
            this.id = id;
            this.frame = frame;
            this.dialog = dialog;
        }
    }

    private static UiManager instance = null;

    private final ArrayList<Page> pages = new ArrayList<Page>();
    /** Persistent frames that were closed, by class, for their next opening. */
    private final Map<Class<? extends BaseFrame>, BaseFrame> kept = new HashMap<Class<? extends BaseFrame>, BaseFrame>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    public static UiManager Instance() {
        return getInstance();
    }

    //region Open

    /**
     * Opens screen id with params (null keeps a reused screen's params). asDialog leaves the
     * screen under it showing, clearStack closes every screen first, replaceTop closes the top
     * one first. A screen already in the stack comes back to the top, the ones above it closed.
     */
    public void openLayoutWithOptions(final int id, final boolean asDialog, final boolean clearStack, final boolean replaceTop, final Object[] params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id == SCREEN_NONE) {
                    closeAbove(0, false);
                } else if (id == SCREEN_REFRESH) {
                    refreshTop(params);
                } else if (!FRAMES.containsKey(id)) {
                    UjLog.LogErr("UiManager: no screen with id " + id);
                } else {
                    open(id, FRAMES.get(id), asDialog, clearStack, replaceTop, params);
                }
            }
        });
    }

    /** Screen id (0 back to the game, 1 refresh the top screen) with params. */
    public void openFrameWithParams(int id, Object[] params) {
        openLayoutWithOptions(id, false, false, false, params);
    }

    public void openFrame(int id) {
        openFrameWithParams(id, null);
    }

    public void openDialogFrame(int id) {
        openLayoutWithOptions(id, true, false, false, null);
    }

    /** The list of the game's fan pages. */
    public void openFanPagePanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                open(FAN_PAGE_ID, FanPageFrame.class, false, false, false, null);
            }
        });
    }

    /**
     * The agreement panel: links to the updated terms and privacy policy, and the accept button
     * that goes on with the login.
     */
    public void openReadmePanel(boolean userRuleUpdated, boolean privacyUpdated, String userRuleUrl, String privacyUrl) {
        final Object[] params = new Object[]{ userRuleUpdated ? userRuleUrl : "", privacyUpdated ? privacyUrl : "" };
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                open(README_ID, ReadmeFrame.class, false, false, false, params);
            }
        });
    }

    /**
     * Asks the player whether to take back the account's reset; yes sends the restore request,
     * which reports the result to the host.
     */
    public void openRestoreAccount() {
        confirmAccountRequest(UjTools.GetStringResource("account_is_rest"), UjTools.GetStringResource("restore_account_confirm"),
                null, MarsNetworkAgent.PROTOCOL_REGRET_RESET_ACCOUNT, new String[0]);
    }

    /**
     * Asks the player to confirm deleting (resetting) the logged-in account; yes sends the reset
     * request, which reports the result to the host.
     */
    public void openResetAccount() {
        confirmAccountRequest(UjTools.GetStringResource("menu_title_delete_account"), UjTools.GetStringResource("reset_account_confirm"),
                "MarsWidget.Light.Dialog.Danger", MarsNetworkAgent.PROTOCOL_RESET_ACCOUNT,
                new String[] { LoginMgr.Instance().GetAccountID(), LoginMgr.Instance().GetPlayerID() });
    }

    private void confirmAccountRequest(String title, String message, String style, final int protocol, final String[] args) {
        UjMaterialAlertDialog.getInstance().createAlert(title, message, style, new UjMaterialAlertDialog.AlertDialogEvent() {
            @Override
            public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {
                if (type == UjMaterialAlertDialog.ButtonType.Positive) {
                    NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocol, args);
                }
            }
        })
                .setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"))
                .setNeutralButton(UjTools.GetStringResource("UjAlertDialogCancel"))
                .show();
    }

    //endregion

    //region Close

    /** Closes the top screen and shows the one under it. */
    public void closeCurrentView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!pages.isEmpty()) {
                    closeAbove(pages.size() - 1, true);
                }
            }
        });
    }

    /** Closes the top dialog and the screens above it. */
    public void closeDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int at = topDialogIndex();
                if (at >= 0) {
                    closeAbove(at, true);
                }
            }
        });
    }

    public void closeAllPages() {
        openFrameWithParams(SCREEN_NONE, null);
    }

    //endregion

    //region State

    /** The top screen's id, 0 when none shows. */
    public int getCurrentViewId() {
        synchronized (pages) {
            return pages.isEmpty() ? SCREEN_NONE : pages.get(pages.size() - 1).id;
        }
    }

    public boolean isDialogShowing() {
        return topDialogIndex() >= 0;
    }

    /** The top dialog's id, 0 when none shows. */
    public int getDialogType() {
        synchronized (pages) {
            int at = topDialogIndex();
            return at < 0 ? SCREEN_NONE : pages.get(at).id;
        }
    }

    public boolean isLoggedIn() {
        return LoginMgr.Instance().CheckLoginState();
    }

    //endregion

    //region Stack (UI thread)

    private void open(int id, Class<? extends BaseFrame> frameClass, boolean asDialog, boolean clearStack, boolean replaceTop, Object[] params) {
        FrameLayout overlay = overlay();
        if (overlay == null) {
            return;
        }
        if (clearStack) {
            closeAbove(0, false);
        } else if (replaceTop && !pages.isEmpty()) {
            closeAbove(pages.size() - 1, false);
        }

        // A screen already open comes back to the top; one that is not persistent is built anew.
        int at = indexOf(id);
        if (at >= 0) {
            Page page = pages.get(at);
            if (page.frame.isPersistent()) {
                closeAbove(at + 1, false);
                if (params != null) {
                    page.frame.performParamsChange(params);
                }
                page.frame.performShow();
                return;
            }
            closeAbove(at, false);
        }

        BaseFrame frame = kept.remove(frameClass);
        if (frame != null) {
            if (params != null) {
                frame.performParamsChange(params);
            }
        } else {
            frame = create(frameClass, params);
            if (frame == null) {
                return;
            }
        }

        if (!pages.isEmpty()) {
            pages.get(pages.size() - 1).frame.performPause(!asDialog);
        }
        synchronized (pages) {
            pages.add(new Page(id, frame, asDialog));
        }
        overlay.addView(frame.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.performShow();
    }

    /** Closes the screens from index `from` up; showTop then shows the new top one. */
    private void closeAbove(int from, boolean showTop) {
        if (from >= pages.size()) {
            return;
        }
        FrameLayout overlay = overlay();
        while (pages.size() > from) {
            Page page;
            synchronized (pages) {
                page = pages.remove(pages.size() - 1);
            }
            if (overlay != null) {
                overlay.removeView(page.frame.getView());
            }
            boolean keep = page.frame.isPersistent();
            page.frame.performClose(!keep);
            if (keep) {
                kept.put(page.frame.getClass(), page.frame);
            }
        }
        if (showTop && !pages.isEmpty()) {
            pages.get(pages.size() - 1).frame.performShow();
        }
    }

    private void refreshTop(Object[] params) {
        if (pages.isEmpty()) {
            return;
        }
        BaseFrame frame = pages.get(pages.size() - 1).frame;
        if (params != null) {
            frame.performParamsChange(params);
        }
        frame.performShow();
    }

    private BaseFrame create(Class<? extends BaseFrame> frameClass, Object[] params) {
        try {
            return frameClass.getConstructor(Object[].class).newInstance((Object) params);
        } catch (InvocationTargetException e) {
            UjLog.LogErr("UiManager: cannot build " + frameClass.getSimpleName(), e.getCause());
        } catch (Exception e) {
            UjLog.LogErr("UiManager: cannot build " + frameClass.getSimpleName(), e);
        }
        return null;
    }

    private int indexOf(int id) {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    private int topDialogIndex() {
        synchronized (pages) {
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (pages.get(i).dialog) {
                    return i;
                }
            }
            return -1;
        }
    }

    private FrameLayout overlay() {
        if (PluginBase.Instance() == null || PluginBase.Instance().MainLayout() == null) {
            UjLog.LogErr("UiManager: no overlay layout yet");
            return null;
        }
        return PluginBase.Instance().MainLayout();
    }

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    //endregion
}
