/*
 * Drives the mobile-mail account of SNS 19 from start to finish against a MarsAgentServer started
 * fresh for each test. The player's typing and clicks go through the Sdk helpers, and the server
 * records each mailed code so the tests can read it back with lastCode. Results are checked as
 * lines the host received. Each test's steps depend on their order: an account must be created and
 * activated before it can log in, and the forgotten-password code becomes the old password for the
 * change.
 */
package com.pribevan.mars.login;

import android.content.DialogInterface;
import android.widget.EditText;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.platform.MobileMailPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.StartTest.awaitCallback;
import static com.pribevan.mars.login.Sdk.*;
import static org.junit.Assert.*;

/** The mobile-mail account (SNS 19): create, log in, forgotten password, password change; results on dispatch id "12". */
@RunWith(RobolectricTestRunner.class)
public class MobileMailTest {
    /**
     * Every test uses this one address. activate and lastCode look up the server's code by it, so
     * create, forgot-password and change all act on the same account.
     */
    private static final String MAIL = "player@example.com";
    private MarsAgentServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and baseUrl then carries it into the SDK config
        // that start builds.
        server = MarsAgentServer.start(0);
        start(server);
    }

    @After
    public void stopServer() throws Exception {
        // Closes every SDK screen, nulls the SDK singletons and stops the server, so the next test
        // begins with a fresh SDK.
        stop(server);
    }

    /** The player opens the link of the mail the server sent. */
    private void activate() throws Exception {
        // Uses the latest code the server holds for MAIL, so this must follow the step that sent
        // the mail; otherwise the link carries no valid code.
        URL link = new URL(server.baseUrl() + "mail/activate?mail=" + MAIL + "&code=" + server.lastCode(MAIL));
        // getResponseCode performs the request, and only a 200 counts as activated.
        assertEquals(200, ((HttpURLConnection) link.openConnection()).getResponseCode());
    }

    /**
     * Fills both fields of the top screen, then presses the button. click first lets a simulated
     * second pass, because the screens drop faster presses.
     */
    private void signIn(String button, String password) throws Exception {
        type("inputFieldLayoutAccount", MAIL);
        type("inputFieldLayoutPassword", password);
        click(button);
    }

    @Test
    public void createActivateAndLogIn() throws Exception {
        LoginMgr.Instance().LoginBySNS(19, false);
        awaitScreen(102);
        signIn("btnCreateAccount", "abc12345");
        // Action 1 with MAIL_VERIFY means the account exists but waits for its link. The alert
        // that follows must be answered before the next sign-in.
        awaitCallback("MarsMain.doEventMessage 12 1 [MAIL_VERIFY]");
        answer(DialogInterface.BUTTON_POSITIVE);

        signIn("btnLogin", "abc12345");                           // not activated yet
        // Action 4 is the login result, and before activation it repeats MAIL_VERIFY instead of
        // logging in.
        awaitCallback("MarsMain.doEventMessage 12 4 [MAIL_VERIFY]");
        activate();
        signIn("btnLogin", "abc12345");
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        // got needs an exact element of the received list, so the login message must carry SUCCESS
        // alone.
        assertTrue(got("MarsMain.doEventMessage 12 4 [SUCCESS]"));
        assertEquals(MAIL, LoginMgr.Instance().GetMobileMailAccount());
        assertTrue(LoginMgr.Instance().IsBindPlatform(19));
    }

    @Test
    public void forgottenPasswordThenChangeItAfterLogin() throws Exception {
        // Creates and activates the account without the screens, so the login below starts from an
        // account that already works.
        MobileMailPlatform.CreateAccount(MAIL, "abc12345");
        awaitCallback("MarsMain.doEventMessage 12 1 [MAIL_VERIFY]");
        activate();

        LoginMgr.Instance().LoginBySNS(19, false);
        awaitScreen(102);
        type("inputFieldLayoutAccount", MAIL);
        click("btnForgotPassword");
        // Action 2 answers the forgotten-password request, and the code the server mails then
        // works as a password.
        awaitCallback("MarsMain.doEventMessage 12 2 [SUCCESS]");
        answer(DialogInterface.BUTTON_POSITIVE);
        String mailed = server.lastCode(MAIL);
        signIn("btnLogin", mailed);
        awaitScreen(111);
        answer(DialogInterface.BUTTON_POSITIVE);                  // change the password now
        awaitScreen(105);

        // Emptied so the host's list holds only what the change and the second login produce.
        HostActivity.received.clear();
        type("inputFieldLayoutOldPassword", mailed);
        type("inputFieldLayoutPassword", "new12345");
        type("inputFieldLayoutConfirmPassword", "new12345");
        click("sendButton");
        awaitCallback("MarsMain.doEventMessage 12 3 [SUCCESS]");
        answer(DialogInterface.BUTTON_POSITIVE);                  // log in again
        awaitScreen(102);
        // After the change the session ends, but the account field comes back filled with the
        // address.
        assertEquals(MAIL, ((EditText) view("inputFieldAccount")).getText().toString());
        assertFalse(LoginMgr.Instance().CheckLoginState());
        signIn("btnLogin", "new12345");
        awaitCallback("MarsPlatform.doEventLoginSuccess");
    }
}
