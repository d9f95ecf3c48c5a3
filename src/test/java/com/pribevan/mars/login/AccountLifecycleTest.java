/*
 * Runs phone-number login and account deletion against a MarsAgentServer started for each test.
 * The phone tests go through the robot check, the texted code and each way the check can be
 * refused. The deletion test deletes from the account menu, restarts, and takes the account back
 * through the restore dialog that the next login offers. Between steps restart(server) begins a
 * new session while keeping the server, so the server's view of the number and the account
 * persists across it.
 */
package com.pribevan.mars.login;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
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

/** A phone number's login, and an account deleted then taken back by its player during the countdown. */
@RunWith(RobolectricTestRunner.class)
public class AccountLifecycleTest {
    /**
     * The number in compact form; textCode enters it with spaces and a dash, so lastCode(PHONE)
     * only finds the code if both forms name the same number.
     */
    private static final String PHONE = "+819012345678";
    private MarsAgentServer server;
    private final TelephoneLoginPlatform phone = TelephoneLoginPlatform.Instance();

    @Before
    public void startServer() throws Exception {
        server = MarsAgentServer.start(0);
        start(server);
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    /** The robot check, then the code texted to the number. */
    private void textCode() throws Exception {
        // Emptying the record first keeps a callback from an earlier pass from satisfying the
        // waits below.
        HostActivity.received.clear();
        phone.StartTelephoneLogin();
        awaitCallback("TelephoneLoginPlatform.doTLEventCheckIsRobot");
        // The robot code the platform hands out is sent back unchanged, so this pass gets past the
        // robot check.
        phone.RequestSendMessage(phone.GetIAmNotARobot(), "+81 90-1234-5678");
        awaitCallback("TelephoneLoginPlatform.doTLEventVerifyCodeReady");
    }

    @Test
    public void phoneNumberLogsInWithTheTextedCode() throws Exception {
        textCode();
        // lastCode reads the code the test server texted, standing in for the player reading the
        // message.
        phone.VerifyMessage(server.lastCode(PHONE));
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertTrue(LoginMgr.Instance().IsNewAccount());
        String playerId = LoginMgr.Instance().GetPlayerID();

        // The number logs in to the same account next time.
        restart(server);
        textCode();
        phone.VerifyMessage(server.lastCode(PHONE));
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
        assertFalse(LoginMgr.Instance().IsNewAccount());
    }

    @Test
    public void phoneLoginRefusesWrongRobotCodesBadNumbersAndWrongOrExpiredCodes() throws Exception {
        phone.StartTelephoneLogin();
        awaitCallback("TelephoneLoginPlatform.doTLEventCheckIsRobot");
        // Prefixing "x" makes the robot code wrong while the number is valid, so only the robot
        // check can refuse it.
        phone.RequestSendMessage("x" + phone.GetIAmNotARobot(), PHONE);
        awaitCallback("TelephoneLoginPlatform.doTLEventVerifyRobotCodeNotMatch");
        // The robot code is right this time and only the number is malformed.
        phone.RequestSendMessage(phone.GetIAmNotARobot(), "+81 12");
        awaitCallback("TelephoneLoginPlatform.doTLEventTelephoneNumberFormatIncorrect");

        textCode();
        // A leading "0" makes the code wrong while leaving the real one valid for the next step.
        phone.VerifyMessage("0" + server.lastCode(PHONE));
        awaitCallback("TelephoneLoginPlatform.doTLEventVerifyMessageFailed");
        // Moving the expiry back by 300 makes the correct code count as expired, so the answer is
        // a timeout rather than a mismatch.
        phone.SetVerifyCodeExpiry(phone.GetVerifyCodeExpiry() - 300);    // five minutes on
        phone.VerifyMessage(server.lastCode(PHONE));
        awaitCallback("TelephoneLoginPlatform.doTLEventVerifyCodeTimeout");
        // None of the refused steps may leave a login behind.
        assertFalse(LoginMgr.Instance().CheckLoginState());
    }

    /** Account management's last row, "delete account". */
    private static View deleteRow() throws Exception {
        // Frame 121 is the account management menu.
        UiManager.getInstance().openFrame(121);
        RecyclerView list = (RecyclerView) view("list_menu");
        // RecyclerView only creates views for rows near the visible area, so the list is scrolled
        // to its last item before row 13 is fetched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return row(13);
    }

    @Test
    public void deletedAccountIsOfferedBackAtTheNextLoginDuringTheCountdown() throws Exception {
        // A guest account gives the test something to delete.
        LoginMgr.Instance().LoginByOneClickV2(109);
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        deleteRow().performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitCallback("MarsPlatform.doEventDeleteAccountSuccess");
        // After deletion the account waits for its reset and the session is cleared.
        assertTrue(LoginMgr.Instance().IsWaitingToReset());
        assertEquals("", LoginMgr.Instance().GetLoginSession());

        restart(server);
        deleteRow().performClick();                               // not logged in: the login comes first
        // Clicking while logged out starts a login first, and the restore offer appears only once
        // that login lands.
        await("login", () -> LoginMgr.Instance().CheckLoginState());
        answer(DialogInterface.BUTTON_POSITIVE);                  // the restore it offers
        awaitCallback("MarsPlatform.doEventRestoreAccountSuccess");
        assertFalse(LoginMgr.Instance().IsWaitingToReset());

        // Nothing is left to take back.
        UiManager.getInstance().openRestoreAccount();
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitCallback("MarsPlatform.doEventRestoreAccountFailure [42001]");
    }
}
