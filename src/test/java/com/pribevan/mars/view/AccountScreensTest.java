/*
 * Robolectric tests of the account screens, opened by id through UiManager on a host started
 * against a local MarsAgentServer, with a guest already logged in by setUp. The tests act through
 * the Screens helpers: open shows a screen and idles; tapRow, click and touch advance the clock
 * before acting so that taps are not dropped; press waits for an alert. StartTest.awaitCallback
 * waits for the platform callback that a server reply leads to. tearDown closes every page and
 * resets the singletons, so no state carries into the next test in the same JVM.
 */
package com.pribevan.mars.view;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.R;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.view.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: 111 user center, 121 account management, 122 binding, 119 password, and the reset dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private MarsAgentServer server;

    @Before
    public void setUp() throws Exception {
        // start returns only after the init-completed callback, so loginGuest can call into
        // LoginMgr straight away.
        server = start();
        loginGuest();
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    private static int current() {
        return UiManager.getInstance().getCurrentViewId();
    }

    @Test
    public void userCenterRowsOpenTheirScreensAndBackReturns() throws Exception {
        open(111);
        assertEquals("User center", title());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 9), menuTypes());   // the rows it handles
        // Row 0 opens the link screen. Back then returns to 111 because the user center stays
        // beneath it.
        tapRow(0);
        assertEquals("Link account", title());
        click(R.id.btnBack);
        assertEquals(111, current());
        tapRow(1);
        assertEquals(121, current());
        click(R.id.btnBack);
        tapRow(8);                                  // switch account
        assertEquals("Switch account", title());
        click(R.id.btnBack);                        // the login screen cannot go back: to the game
        assertEquals(0, screens());
        open(111);
        // Row 6 opens the web page screen 120 with the privacy URL. Exiting through its navigation
        // bar closes every screen, not just 120.
        tapRow(6);
        assertEquals(120, current());
        assertEquals("Privacy policy", title());
        assertTrue(loaded(), loaded().startsWith(server.baseUrl() + "page/privacy?"));   // as the terms check published it
        touch(view(R.id.btnNavigationExit));
        assertEquals(0, screens());
        open(111);
        // Row 7 reuses the same web page screen with the terms URL.
        tapRow(7);
        assertTrue(loaded(), loaded().startsWith(server.baseUrl() + "page/terms?"));
    }

    /**
     * The URL last loaded into the top screen's webView, read from its shadow rather than from a
     * real page load.
     */
    private static String loaded() {
        return shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Reads each row's menuType from the adapter's data rather than from views, so the rows need
     * no layout. The cast expects every item to be a SingleUserCenterItem.
     */
    private static List<Integer> menuTypes() {
        UJRViewAdapterBase<?> adapter = (UJRViewAdapterBase<?>) ((RecyclerView) view(R.id.list_menu)).getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(((SingleUserCenterItem) adapter.getItem(i)).menuType);
        }
        return types;
    }

    @Test
    public void accountManagementRowsOpenScreensAndDialogs() throws Exception {
        open(121);
        // Management rows carry types 8 to 13, in the order tapRow positions 0 to 5 use below.
        assertEquals(Arrays.asList(8, 9, 10, 11, 12, 13), menuTypes());
        tapRow(0);
        assertEquals("Change password", title());
        TextView field = view(R.id.inputFieldPassword);
        assertNotEquals(0, field.getMaxHeight());   // not squeezed to nothing before it is measured
        // natural is the field's height at 1080x1920 before any refresh.
        int natural = passwordHeight();
        UiManager.getInstance().openFrame(UiManager.SCREEN_REFRESH);   // refreshed: 80% of its own height, as often as that
        // Measured again between the refreshes. After the second refresh the assertion expects
        // (int)(natural * 0.8), so a natural height of 100 must give a max height of 80, not 64:
        // repeated refreshes must not shrink the field further.
        passwordHeight();
        UiManager.getInstance().openFrame(UiManager.SCREEN_REFRESH);
        assertEquals((int) (natural * 0.8), field.getMaxHeight());
        click(R.id.btnBack);
        assertEquals(1, ((RecyclerView) view(R.id.list_menu)).getItemDecorationCount());   // shown again: one divider
        tapRow(3);                                  // mail
        assertEquals(127, current());
        click(R.id.btnBack);
        tapRow(4);                                  // MoJoy mail, over the management screen
        assertEquals(128, UiManager.getInstance().getDialogType());
        // Two children: the management screen stays under the mail dialog and stays visible, as
        // the next line checks.
        assertEquals(2, screens());
        assertEquals(View.VISIBLE, com.pribevan.mars.core.plugin.PluginBase.Instance().MainLayout().getChildAt(0).getVisibility());
        UiManager.getInstance().closeDialog();
        // Runs whatever closeDialog left on the main looper, before checking that 121 is current
        // again.
        idle();
        assertEquals(121, current());
        tapRow(1);                                  // switch account, no platform bound: a warning first
        press(DialogInterface.BUTTON_NEGATIVE);     // bind instead
        assertEquals(122, UiManager.getInstance().getDialogType());
        UiManager.getInstance().closeDialog();
        idle();
        tapRow(1);
        // The positive button on the warning goes on with switching, which shows the login screen
        // 109.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(109, current());
    }

    /** The password field of the screen on top, measured as a phone screen lays it out. */
    private static int passwordHeight() {
        top().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        return view(R.id.inputFieldPassword).getMeasuredHeight();
    }

    @Test
    public void aRowNeedingLoginLogsInFirstThenOpens() throws Exception {
        // Forcing NOT_LOGIN makes row 0 log in before opening its screen. awaitScreen is needed
        // because the login reply arrives through the main looper, and CheckLoginState afterwards
        // confirms the login happened.
        LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.NOT_LOGIN;
        open(121);
        tapRow(0);
        awaitScreen(119);
        assertTrue(LoginMgr.Instance().CheckLoginState());
    }

    @Test
    public void deleteRowAsksThenResetsAndTheRestoreDialogTakesItBack() throws Exception {
        open(121);
        tapRow(5);
        press(DialogInterface.BUTTON_NEUTRAL);      // cancel
        tapRow(5);
        // Confirming deletes the account. The callback comes only after the server replies.
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.awaitCallback("MarsPlatform.doEventDeleteAccountSuccess");
        assertTrue(LoginMgr.Instance().IsWaitingToReset());
        // A successful delete leaves no screen open.
        assertEquals(0, screens());
        // openRestoreAccount shows the restore confirmation, and pressing its positive button
        // restores the account.
        UiManager.getInstance().openRestoreAccount();   // as the next login's pending reset row opens it
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.awaitCallback("MarsPlatform.doEventRestoreAccountSuccess");
        assertFalse(LoginMgr.Instance().IsWaitingToReset());
        // Exactly one delete-account line in total shows that the cancelled first attempt sent
        // nothing.
        assertEquals(1, HostActivity.received.stream().filter(l -> l.startsWith("MarsPlatform.doEventDeleteAccount")).count());
    }

    @Test
    public void bindingRowsBindAndUnbindAfterConfirming() throws Exception {
        open(122);
        assertEquals(R.drawable.status_icon_is_not_connect, statusIcon(1));   // rows: Google, Facebook, Twitter
        // touch rather than performClick, because the bind button reacts to a press followed by a
        // release.
        touch(row(1).findViewById(R.id.imgButton));
        StartTest.awaitCallback("MarsPlatform.doEventBindSuccess");
        assertEquals(R.drawable.status_icon_is_connect, statusIcon(1));
        touch(row(1).findViewById(R.id.imgButton));
        // Unbinding asks for confirmation first, while binding did not.
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.awaitCallback("MarsPlatform.doEventUnbindSuccess");
        assertEquals(R.drawable.status_icon_is_not_connect, statusIcon(1));
    }

    /**
     * Identifies the shown drawable by the resource id Robolectric's shadow records for it.
     */
    private static int statusIcon(int position) {
        ImageView status = row(position).findViewById(R.id.imgBindingStatus);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void changePasswordChecksTheFieldsThenChanges() throws Exception {
        open(119);
        // Sending with both fields empty marks each layout as required.
        click(R.id.sendButton);
        assertEquals("*Required", error(R.id.inputFieldLayoutPassword).toString());
        assertEquals("*Required", error(R.id.inputFieldLayoutConfirmPassword).toString());
        type(R.id.inputFieldPassword, "abc");
        // Typing clears that field's error at once, before any send.
        assertNull(error(R.id.inputFieldLayoutPassword));
        type(R.id.inputFieldConfirmPassword, "abc");
        click(R.id.sendButton);
        // Both fields hold abc and match, yet the length error is shown: a 3-character password
        // fails the 6-to-16 rule before matching is checked.
        assertEquals("The password must be 6 to 16 letters or digits.", error(R.id.inputFieldLayoutPassword).toString());
        type(R.id.inputFieldPassword, "abc123");
        click(R.id.sendButton);
        // abc123 passes the length rule, so the mismatch with abc is now reported, on the confirm
        // field.
        assertEquals("The passwords do not match.", error(R.id.inputFieldLayoutConfirmPassword).toString());
        type(R.id.inputFieldConfirmPassword, "abc123");
        click(R.id.sendButton);
        // The wait dialog shows while the request is out. It closes after the reply, which the
        // last line waits for.
        assertEquals("Changing password…", waitMessage());
        // The callback carries 0 and the new password.
        StartTest.awaitCallback("MarsPlatform.doEventModifySuccess [0, abc123]");
        assertEquals("Password changed.", toast());
        await("wait dialog closed", () -> waitMessage() == null);
    }
}
