/*
 * Covers the rules around logins against a test server, restarting between steps where a new start
 * matters. New guests see the one-click password, and a password change clears it. Password
 * refusals reach the player as toasts and leave the account as it was. A Facebook account bound to
 * one player is refused for a second player. An action asked for while logged out runs after the
 * login, or is dropped when the login fails.
 */
package com.pribevan.mars.login;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.view.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.StartTest.awaitCallback;
import static com.pribevan.mars.login.Sdk.*;
import static org.junit.Assert.*;

/** The rules the logins rest on: who sees the one-click password, the server's refusals, the actions kept for after a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private MarsAgentServer server;
    /**
     * LoginMgr.Instance() is read again in guest() and after restarts instead of trusting this
     * field to follow a new start.
     */
    private LoginMgr mgr;

    @Before
    public void startServer() throws Exception {
        server = MarsAgentServer.start(0);
        start(server);
        mgr = LoginMgr.Instance();
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    private void guest() throws Exception {
        mgr = LoginMgr.Instance();
        // With the SDK's own login UI on, a new guest stops at screen 110 before the host hears of
        // the login; guestOfAnotherDevice turns it off to get the callback straight away.
        mgr.SetIsUJLoginUI(true);
        mgr.LoginByOneClickV2(109);
    }

    @Test
    public void oneClickPasswordIsShownToANewGuestOnlyAndGoesWithAPasswordChange() throws Exception {
        guest();
        awaitScreen(110);
        // A newly created guest gets a one-click password.
        assertFalse(mgr.GetOneClickPassword().isEmpty());
        click("btnStartGame");
        mgr.ModifyMarsPassword("secret123", "secret123");
        awaitCallback("MarsPlatform.doEventModifySuccess");
        assertEquals("", mgr.GetOneClickPassword());

        restart(server);
        guest();                                                  // the device's guest account again
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertFalse(mgr.IsNewAccount());
        // The password stays gone after a new start, and screen 0 shows that no account-info
        // screen opened for this returning guest.
        assertEquals("", mgr.GetOneClickPassword());
        assertEquals(0, UiManager.getInstance().getCurrentViewId());
    }

    @Test
    public void serverRefusalsReachThePlayerAndChangeNothing() throws Exception {
        guest();
        awaitScreen(110);
        click("btnStartGame");
        String playerId = mgr.GetPlayerID(), password = mgr.GetOneClickPassword();
        // "abc" is refused for its format; the next pair is well formed but differs, so it is
        // refused as a mismatch.
        mgr.ModifyMarsPassword("abc", "abc");
        await("format refused", () -> UjTools.GetStringResource("NewPasswordFormatError").equals(toast()));
        mgr.ModifyMarsPassword("abc12345", "abc12346");
        await("mismatch refused", () -> UjTools.GetStringResource("password_not_match").equals(toast()));
        // Neither refusal may report a password change to the host.
        assertFalse(HostActivity.received.toString().contains("ModifySuccess"));

        // A Facebook account bound to another player cannot be bound here too.
        UiManager.getInstance().openFrame(122);
        touch(row(1).findViewById(com.pribevan.mars.R.id.imgButton));
        awaitCallback("MarsPlatform.doEventBindSuccess");
        // Logging out of the first player lets a second one log in, so the same Facebook account
        // can be tried again.
        mgr.ClearMarsInfoForLogin();
        guestOfAnotherDevice();
        UiManager.getInstance().openFrame(122);
        touch(row(1).findViewById(com.pribevan.mars.R.id.imgButton));
        // The refusal toast is the localized prefix followed by the server's code 36007.
        await("bind refused", () -> (UjTools.GetStringResource("FailErrorCode") + 36007).equals(toast()));
        assertFalse(mgr.IsBindAnyPlatform());

        // The account id with a wrong password logs in to nothing.
        mgr.ClearMarsInfoForLogin();
        UiManager.getInstance().openFrame(114);
        type("inputFieldLayoutPlayerId", playerId);
        type("inputFieldLayoutPassword", password + "x");
        click("btnLogin");
        // A refused login sends no callback to wait for, so the test pauses for a fixed time
        // before checking that nothing was stored.
        Thread.sleep(500);
        idle();
        assertFalse(mgr.HasInfoForLogin());
    }

    /** A second player: the one-click login of another device id. */
    private void guestOfAnotherDevice() throws Exception {
        HostActivity.received.clear();
        mgr.SetIsUJLoginUI(false);
        // The protocol is sent directly with a device id unlike this device's, so the server
        // creates a separate guest.
        com.pribevan.mars.net.NetworkManager.getInstance().send(com.pribevan.mars.net.NetworkDefine.AgentID.MarsAgent,
                com.pribevan.mars.net.marsagent.MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2, new String[] { "other-device", "109" });
        awaitCallback("MarsPlatform.doEventLoginSuccess");
    }

    @Test
    public void actionsAskedBeforeLoginRunAfterItAndAFailedLoginDropsThem() throws Exception {
        guest();
        awaitScreen(110);
        click("btnStartGame");

        restart(server);
        UiManager.getInstance().openFrame(121);
        // Row 8 is change password; asked for while logged out, it logs in first and then opens
        // screen 119.
        row(8).performClick();                                    // change password, not logged in
        awaitScreen(119);
        assertTrue(LoginMgr.Instance().CheckLoginState());
        // The pending action is cleared once it has run.
        assertEquals(LoginMgr.ActionAfterLogin.ACTION_NONE, LoginMgr.Instance().GetActionAfterLogin());

        restart(server);
        // The server is stopped, so the login the bind asks for fails.
        server.stop();
        UiManager.getInstance().openFrame(122);
        touch(row(1).findViewById(com.pribevan.mars.R.id.imgButton));
        awaitCallback("MarsPlatform.doEventNeedRelogin");
        // A failed login drops the pending action instead of keeping it for a later login.
        assertEquals(LoginMgr.ActionAfterLogin.ACTION_NONE, LoginMgr.Instance().GetActionAfterLogin());
        assertFalse(LoginMgr.Instance().CheckLoginState());
    }
}
