/*
 * Robolectric tests of the login screens. Each test starts its own host against a local
 * MarsAgentServer and drives it through the Screens helpers. Guest login, login by account id,
 * clearing a stored login and mobile-mail sign-up each end in a state the test reads back from
 * LoginMgr, from the top screen's views or from the awaited callbacks. The server is started
 * inside each test rather than in a setup method, because one test starts the host with an extra
 * platforms entry. tearDown stops whichever server the test started.
 */
package com.pribevan.mars.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.pribevan.mars.R;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.view.Screens.*;
import static org.junit.Assert.*;

/** The login screens: 109 main, 110 account info, 114 account id, 102 and 105 mobile mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private MarsAgentServer server;

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    @Test
    public void guestRowMakesAnAccountShownOnAccountInfoThenStartsTheGame() throws Exception {
        server = start();
        open(109);
        assertEquals("Login", title());
        tapRow(0);                                  // guest, the first row when Google has the button
        press(DialogInterface.BUTTON_POSITIVE);     // new account
        // Creating the account waits on the server's reply, so the test waits for screen 110
        // instead of asserting it at once.
        awaitScreen(110);
        assertEquals(LoginMgr.Instance().GetPlayerID(), ((TextView) view(R.id.accountValue)).getText().toString());
        String password = LoginMgr.Instance().GetOneClickPassword();
        // The password shows masked, one ● per character, until the visibility button is pressed.
        // A 6-character password, for example, shows six dots.
        assertEquals(password.replaceAll(".", "●"), ((TextView) view(R.id.passwordValue)).getText().toString());
        click(R.id.passwordVisibilityButton);
        assertEquals(password, ((TextView) view(R.id.passwordValue)).getText().toString());
        click(R.id.btnStartGame);
        // The success line is matched up to the access token, with the bracket left open.
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess [" + LoginMgr.Instance().GetAccessToken());
        assertEquals(0, screens());
    }

    @Test
    public void guestDialogsAccountIdChoiceLogsInToThatAccount() throws Exception {
        server = start();
        loginGuest();
        // The ids and password are saved before ClearMarsInfoForLogin drops the stored login, so
        // that the account-id screen can log back in to the same account.
        String playerId = LoginMgr.Instance().GetPlayerID(), accountId = LoginMgr.Instance().GetAccountID();
        String password = LoginMgr.Instance().GetOneClickPassword();
        LoginMgr.Instance().ClearMarsInfoForLogin();
        open(109);
        tapRow(0);
        press(DialogInterface.BUTTON_NEUTRAL);      // account id
        assertEquals(114, UiManager.getInstance().getCurrentViewId());
        type(R.id.inputFieldPlayerId, playerId);
        click(R.id.btnLogin);
        // Only the missing password is reported, and no login has happened yet, so the account id
        // is still empty.
        assertNull(error(R.id.inputFieldLayoutPlayerId));
        assertEquals("*Required", error(R.id.inputFieldLayoutPassword).toString());
        assertEquals("", LoginMgr.Instance().GetAccountID());
        type(R.id.inputFieldPassword, password);
        click(R.id.btnLogin);
        // The login reply arrives on the main looper, so the test waits until LoginMgr holds the
        // original account id again.
        await("the account's ids", () -> accountId.equals(LoginMgr.Instance().GetAccountID()));
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void storedLoginAsksBeforeClearingItForAnotherLogin() throws Exception {
        server = start();
        loginGuest();
        open(109);
        // With a stored login, screen 109 is titled Switch account and shows a back button.
        assertEquals("Switch account", title());
        assertEquals(View.VISIBLE, view(R.id.btnBack).getVisibility());
        tapRow(0);
        press(DialogInterface.BUTTON_NEUTRAL);      // cancel: the login stays
        assertTrue(LoginMgr.Instance().HasInfoForLogin());
        tapRow(0);
        press(DialogInterface.BUTTON_POSITIVE);     // clear, then the guest dialog
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        assertEquals(View.INVISIBLE, view(R.id.btnBack).getVisibility());
        press(DialogInterface.BUTTON_POSITIVE);
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess");
    }

    @Test
    public void withoutGoogleTheButtonIsGuestAnUnregisteredRowOnlyToastsAndTheMailRowOpensItsPage() throws Exception {
        // A fresh server with platforms 9, 19 and 23 and no Google makes row 0 mobile mail and
        // turns the main button into the guest button.
        server = start(MarsAgentServer.start(0), ",\"platforms\":[9,19,23]");
        open(109);
        tapRow(1);                                  // 23: no platform class registers it
        assertEquals("This login method is not available.", toast());
        tapRow(0);                                  // 19: mobile mail
        awaitScreen(102);
        click(R.id.btnBack);
        // Here the main sign-in button acts as the guest row did: its dialog's positive choice
        // makes a new account, which then shows on screen 110.
        touch(view(R.id.mainSignInButton));
        press(DialogInterface.BUTTON_POSITIVE);
        awaitScreen(110);
    }

    @Test
    public void mobileMailPagesSignUpLogInAndChangeThePassword() throws Exception {
        server = start();
        open(102);
        type(R.id.inputFieldAccount, "ann@example.com");
        type(R.id.inputFieldPassword, "abc123");
        click(R.id.btnCreateAccount);
        // Sign-up gives the address a code. Waiting until the server holds that code ensures the
        // sign-up reply has come back.
        await("the sign-up reply", () -> server.lastCode("ann@example.com") != null);
        press(DialogInterface.BUTTON_POSITIVE);     // "open the mail's link, then log in": page 102 again
        assertEquals(102, UiManager.getInstance().getCurrentViewId());
        // A plain HTTP request to the server's activation path opens the mail's link.
        HttpURLConnection activate = (HttpURLConnection) new URL(server.baseUrl() + "mail/activate?mail=ann@example.com&code="
                + server.lastCode("ann@example.com")).openConnection();
        assertEquals(200, activate.getResponseCode());
        type(R.id.inputFieldAccount, "ann@example.com");
        type(R.id.inputFieldPassword, "abc123");
        click(R.id.btnLogin);
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertEquals(0, screens());

        // Screen 105 changes the mobile-mail password of the account just logged in.
        UiManager.getInstance().openFrame(105);
        idle();
        type(R.id.inputFieldOldPassword, "abc123");
        // A single character fails the 6-to-16 length rule before the two fields are compared.
        type(R.id.inputFieldPassword, "x");
        type(R.id.inputFieldConfirmPassword, "x");
        click(R.id.sendButton);
        assertEquals("The password must be 6 to 16 letters or digits.", error(R.id.inputFieldLayoutPassword).toString());
        type(R.id.inputFieldPassword, "def456");
        click(R.id.sendButton);
        assertEquals("The passwords do not match.", error(R.id.inputFieldLayoutConfirmPassword).toString());
        type(R.id.inputFieldConfirmPassword, "def456");
        click(R.id.sendButton);
        await("the change's reply", () -> "Password changed.".equals(toast()));
        press(DialogInterface.BUTTON_POSITIVE);     // "log in again": page 102 with the account
        assertEquals(102, UiManager.getInstance().getCurrentViewId());
        assertEquals("ann@example.com", ((TextView) view(R.id.inputFieldAccount)).getText().toString());
        // Only the login page remains after the change.
        assertEquals(1, screens());
    }
}
