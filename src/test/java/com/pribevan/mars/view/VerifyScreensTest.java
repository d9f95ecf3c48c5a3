/*
 * Drives the account-verification screens in Robolectric against a local MarsAgentServer that is
 * started fresh for each test. Each test logs in as a guest, opens screen 121 and taps one of its
 * rows to reach a verify screen. It checks that screen's input errors, then sends a code.
 * enterCode then reads the code the server recorded for that address and submits it on screen 999.
 * The test finishes by waiting for the matching verify singleton to report verified.
 */
package com.pribevan.mars.view;

import android.widget.ImageView;

import com.pribevan.mars.R;
import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.view.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The verify screens: mail 127, MoJoy mail 128, phone 123, and the code screen 999 they open. */
@RunWith(RobolectricTestRunner.class)
public class VerifyScreensTest {
    /**
     * Set in setUp and stopped in tearDown, so each test gets a server of its own.
     */
    private MarsAgentServer server;

    @Before
    public void setUp() throws Exception {
        // The server comes up first, then the guest login, then screen 121; every test starts by
        // tapping a row of that screen.
        server = start();
        loginGuest();
        open(121);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when a test fails, so the server is stopped either way.
        stop(server);
    }

    /** Types the code the server sent to the address into the code screen and submits it. */
    private void enterCode(String address) throws Exception {
        awaitScreen(999);
        // Submitting once while the field is empty checks the required-field error before the real
        // code is typed.
        click(R.id.btnVerifyCode);
        assertEquals("*Required", error(R.id.codeInputLayout).toString());
        // lastCode is keyed by what the code was sent to: the email address, or the full phone
        // number with its area code.
        type(R.id.codeInput, server.lastCode(address));
        click(R.id.btnVerifyCode);
    }

    @Test
    public void mailScreenChecksTheAddressThenTheCodeScreenBindsIt() throws Exception {
        tapRow(3);                                  // mail
        assertEquals(127, UiManager.getInstance().getCurrentViewId());
        click(R.id.btnSendVerify);
        assertEquals("Invalid email address.", error(R.id.emailInputLayout).toString());
        type(R.id.emailInput, "ann@");
        assertEquals("Invalid email address.", error(R.id.emailInputLayout).toString());
        type(R.id.emailInput, "ann@example.com");
        // The error clears after typing alone, with no click, so the address is checked as the
        // text changes.
        assertNull(error(R.id.emailInputLayout));
        click(R.id.btnSendVerify);
        enterCode("ann@example.com");
        await("mail bound", () -> MailVerify.Instance().IsVerified());
        // Two backs leave the code screen and then the mail screen.
        click(R.id.btnBack);
        click(R.id.btnBack);                        // the management row shows the mail linked
        ImageView status = row(3).findViewById(R.id.imgLinkStatus);
        // The icon is identified by the resource it was created from, read through its shadow.
        assertEquals(R.drawable.status_icon_is_connect, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void moJoyScreenSendsACodeThenTheCodeScreenBindsIt() throws Exception {
        tapRow(4);                                  // MoJoy mail
        type(R.id.emailInput, "bob@example.com");
        click(R.id.btnSendVerify);
        enterCode("bob@example.com");
        assertEquals("Email verification", title());
        await("MoJoy mail bound", () -> MoJoyMailVerify.Instance().IsVerified());
    }

    @Test
    public void phoneScreenNeedsAreaAndNumberThenTheCodeScreenBindsIt() throws Exception {
        tapRow(2);                                  // phone
        assertEquals("Phone verification", title());
        // With neither area nor number set, one click raises both field errors.
        click(R.id.btnPhoneVerfiySend);
        assertEquals("Please select an area code.", error(R.id.areaInputLayout).toString());
        assertNotNull(error(R.id.phoneInputLayout));
        // The picker hands back "+81312345678" and the number field shows "312345678", so the
        // "+81" area code is split off into its own field.
        PhoneVerifyFrame.phoneCodeListener.onPhoneCodeSelected("+81312345678");   // the number picker's answer
        assertEquals("312345678", ((android.widget.TextView) view(R.id.phoneInput)).getText().toString());
        click(R.id.btnPhoneVerfiySend);
        enterCode("+81312345678");
        await("phone bound", () -> TelephoneVerify.Instance().IsVerified());
        // getNextStartedActivity takes the next intent that was started, here the SMS proxy that
        // phone verification opens.
        assertEquals("com.pribevan.mars.common.SMSProxyActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
