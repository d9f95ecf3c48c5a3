/*
 * Runs the login flows end to end against a test server started for each test. It opens screens by
 * UiManager id, types into fields, answers dialog buttons, and sends raw protocol messages through
 * NetworkManager. Each flow is judged by the callback lines that HostActivity records and by
 * LoginMgr's state afterwards. restart(server) sits between steps to check what survives a new
 * start, such as the player id, password version and stored login info. guestLogin and loginById
 * are helpers that several of the tests here share.
 */
package com.pribevan.mars.login;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.StartTest.awaitCallback;
import static com.pribevan.mars.login.Sdk.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Logins that end in the quick login: guest, returning, account id (also with the SYS copies), one-click v1, platform v1 (also after a password change), and the password change. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MarsAgentServer server;
    /**
     * After a restart the tests read LoginMgr.Instance() afresh rather than relying on this field.
     */
    private final LoginMgr mgr = LoginMgr.Instance();

    @Before
    public void startServer() throws Exception {
        server = MarsAgentServer.start(0);
        start(server);
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    /** LoginMainFrame's guest row, its dialog's new-account button, the account-info screen, start game. */
    static void guestLogin() throws Exception {
        // Frame 109 is the main login screen, and row 9 is its guest entry.
        UiManager.getInstance().openFrame(109);
        row(9).performClick();
        // The positive button creates a new guest account, which leads to the account-info screen
        // 110.
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitScreen(110);
    }

    /** Screen 114: the account id and its password, until the host hears of the login. */
    static void loginById(String playerId, String password) throws Exception {
        HostActivity.received.clear();
        UiManager.getInstance().openFrame(114);
        type("inputFieldLayoutPlayerId", playerId);
        type("inputFieldLayoutPassword", password);
        // On success, loginById returns only once the host has been told of the login.
        click("btnLogin");
        awaitCallback("MarsPlatform.doEventLoginSuccess");
    }

    @Test
    public void guestSeesAccountInfoThenHostGetsTheSession() throws Exception {
        guestLogin();
        assertEquals(mgr.GetPlayerID(), ((TextView) view("accountValue")).getText().toString());
        click("passwordVisibilityButton");
        String password = ((TextView) view("passwordValue")).getText().toString();
        // The one-click password shown is eight lowercase hex characters.
        assertTrue(password, password.matches("[0-9a-f]{8}"));
        // On the account-info screen the host has not yet received the login; it arrives only
        // after Start Game.
        assertFalse(got("MarsPlatform.doEventLoginSuccess [" + mgr.GetAccessToken() + ", " + mgr.GetLoginSession() + ", " + mgr.GetPassKey() + "]"));

        click("btnStartGame");
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertTrue(got("MarsPlatform.doEventLoginSuccess [" + mgr.GetAccessToken() + ", " + mgr.GetLoginSession() + ", " + mgr.GetPassKey() + "]"));
        // View 0 means the SDK's screens are closed once the game starts.
        assertEquals(0, UiManager.getInstance().getCurrentViewId());
        assertTrue(mgr.CheckLoginState());
    }

    @Test
    public void returningPlayerLogsInAgainAndClearingStartsAfresh() throws Exception {
        guestLogin();
        String playerId = mgr.GetPlayerID(), session = mgr.GetLoginSession();

        restart(server);
        assertFalse(LoginMgr.Instance().CheckLoginState());
        // After a new start, the stored account logs in again as the same player with a new
        // session.
        LoginMgr.Instance().LoginByHashAccountId();
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
        assertNotEquals(session, LoginMgr.Instance().GetLoginSession());

        HostActivity.received.clear();
        UiManager.getInstance().openFrame(109);
        row(9).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);                  // clear the login info
        // The first positive answer wipes the stored login info and logs out before anything else
        // happens.
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        assertFalse(LoginMgr.Instance().CheckLoginState());
        // The second positive answer logs back in as the same device guest, which is not a new
        // account.
        answer(DialogInterface.BUTTON_POSITIVE);                  // the device's guest account again
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
        assertFalse(LoginMgr.Instance().IsNewAccount());
    }

    @Test
    public void accountIdLoginFromTheGuestDialog() throws Exception {
        guestLogin();
        click("btnStartGame");
        String playerId = mgr.GetPlayerID(), password = mgr.GetOneClickPassword();
        // The id and one-click password are kept, then the stored login is cleared, so only the
        // typed credentials can log in.
        mgr.ClearMarsInfoForLogin();
        HostActivity.received.clear();

        UiManager.getInstance().openFrame(109);
        row(9).performClick();
        // The neutral button leads to the account id login screen 114 instead of the guest login.
        answer(DialogInterface.BUTTON_NEUTRAL);
        awaitScreen(114);
        type("inputFieldLayoutPlayerId", playerId);
        type("inputFieldLayoutPassword", password);
        click("btnLogin");
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertEquals(playerId, mgr.GetPlayerID());
        assertTrue(mgr.CheckLoginState());
    }

    @Test
    public void oneClickAndPlatformLoginV1AsTheAgentRoutesThem() throws Exception {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK,
                new String[] { mgr.GetDeviceID(), "109" });
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        String guest = mgr.GetPlayerID();

        // Refused one-click and platform logins log nobody in, not even the guest LoginMgr holds.
        HostActivity.received.clear();
        // An empty device id is refused.
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK,
                new String[] { "", "109" });
        await("refusal", () -> String.valueOf(toast()).startsWith("Failed"));
        // An empty token is refused for platform 1.
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM,
                new String[] { "", "1", "1" });
        await("refusal", () -> String.valueOf(toast()).startsWith("Login verification failed"));
        // The stored guest is cleared, so a success below can only come from the Facebook login.
        mgr.ClearMarsInfoForLogin();
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM,
                new String[] { "fb-token", "1", "1" });
        await("the Facebook login", () -> mgr.IsBindPlatform(1));
        // Exactly one success over the three sends, which shows that neither refusal was reported
        // as a login.
        assertEquals(1, HostActivity.received.stream().filter(line -> line.startsWith("MarsPlatform.doEventLoginSuccess")).count());
        assertNotEquals(guest, mgr.GetPlayerID());
        assertTrue(mgr.IsNewAccount());
        assertTrue(mgr.IsBindPlatform(1));
    }

    @Test
    public void oldOneClickAndPlatformLoginAfterAPasswordChange() throws Exception {
        guestLogin();
        click("btnStartGame");
        mgr.ModifyMarsPassword("Comet777", "Comet777");
        awaitCallback("MarsPlatform.doEventModifySuccess");
        String changed = mgr.GetPlayerID();

        HostActivity.received.clear();
        // A new device id "dev-C" through the older one-click protocol gives another player, with
        // password version "1" since its password was never changed.
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK,
                new String[] { "dev-C", "109" });
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertNotEquals(changed, mgr.GetPlayerID());
        assertEquals("1", mgr.GetPasswordVersion());

        // The password of the dev-C account is changed before logging in through the older
        // platform protocol.
        mgr.ModifyMarsPassword("Comet777", "Comet777");
        awaitCallback("MarsPlatform.doEventModifySuccess");
        HostActivity.received.clear();
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_PLATFORM,
                new String[] { "tw-token", "6", "en" });
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        // Platform 6 is recorded as bound after that platform login.
        assertTrue(mgr.IsBindPlatform(6));
    }

    @Test
    public void playerIdPasswordChangeFromAccountManagement() throws Exception {
        guestLogin();
        click("btnStartGame");
        HostActivity.received.clear();

        UiManager.getInstance().openFrame(121);
        row(8).performClick();
        awaitScreen(119);
        type("inputFieldLayoutPassword", "secret123");
        type("inputFieldLayoutConfirmPassword", "secret123");
        click("sendButton");
        awaitCallback("MarsPlatform.doEventModifySuccess");
        // The host receives 0 and the new password as the callback's arguments.
        assertTrue(got("MarsPlatform.doEventModifySuccess [0, secret123]"));
        assertEquals("", mgr.GetOneClickPassword());
        // A changed password moves the version from "1" to "2"; the version-1 logins in this file
        // are for accounts whose password never changed.
        assertEquals("2", mgr.GetPasswordVersion());

        // The next start logs in with the new password version.
        restart(server);
        // After the restart, the stored login still works with the new password version.
        LoginMgr.Instance().LoginByHashAccountId();
        awaitCallback("MarsPlatform.doEventLoginSuccess");

        // After another account (password version 1), this one by its id and new password.
        String playerId = LoginMgr.Instance().GetPlayerID();
        HostActivity.received.clear();
        // A Facebook login switches to a different account before the first account logs in again
        // by its id.
        LoginMgr.Instance().LoginByFacebook();
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertNotEquals(playerId, LoginMgr.Instance().GetPlayerID());
        loginById(playerId, "secret123");
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
    }

    /** Before scoped storage (SDK 28) the SYS copies are read first: account A by id after account B. */
    @Test
    public void accountIdLoginAfterAnotherAccountWithTheSysCopies() throws Exception {
        // The real SDK level is saved so the finally block can put it back.
        int sdk = Build.VERSION.SDK_INT;
        // Level 28 selects the path that reads the copies on external storage first.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Mounted storage and granted permissions let those copies be written and read.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
            // The restart makes the SDK start again under the faked level and storage.
            restart(server);
            guestLogin();
            click("btnStartGame");
            LoginMgr.Instance().ModifyMarsPassword("Comet777", "Comet777");
            awaitCallback("MarsPlatform.doEventModifySuccess");
            String playerId = LoginMgr.Instance().GetPlayerID();

            HostActivity.received.clear();
            LoginMgr.Instance().SetIsUJLoginUI(false);
            // Device "dev-B" through the v2 protocol becomes account B, which has password version
            // "1".
            NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_LOGIN_ONECLICK_V2,
                    new String[] { "dev-B", "109" });
            awaitCallback("MarsPlatform.doEventLoginSuccess");
            assertEquals("1", LoginMgr.Instance().GetPasswordVersion());

            loginById(playerId, "Comet777");
            assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
            // Logging in to A by id after B must bring back A's version "2" rather than what is
            // stored for B.
            assertEquals("2", LoginMgr.Instance().GetPasswordVersion());
        } finally {
            // Restoring the static field keeps the faked level from reaching code that runs after
            // this test.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
