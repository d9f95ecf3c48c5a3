/*
 * Verifies a mail address, a MoJoy mail address and a phone number through frame 121 after a guest
 * login. Each one asks the server to send a code, reads that code back with lastCode and types it
 * on the code screen. The last test calls TelephoneVerify and MailVerify directly to check their
 * answers to a bad format, a repeated request and wrong codes. Rows are found by menu type, so the
 * list's order does not matter.
 */
package com.pribevan.mars.login;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.pribevan.mars.TelephoneVerify.TelephoneVerify;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.mail.MailVerify;
import com.pribevan.mars.mail.MoJoyMailVerify;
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

/** Verifying a mail address, a MoJoy mail address and a phone number from AccountManagementFrame, with the code the server sent. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
    private MarsAgentServer server;

    @Before
    public void loginGuest() throws Exception {
        server = MarsAgentServer.start(0);
        start(server);
        // Every test needs a logged-in player, so each begins with a guest login and frame 121
        // open.
        LoginMgr.Instance().LoginByOneClickV2(109);
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        UiManager.getInstance().openFrame(121);
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    /** The code screen: the code the address received. */
    private void enterCode(String address) throws Exception {
        // Screen 999 holds the code field for all three kinds of address.
        awaitScreen(999);
        // lastCode is looked up by the exact address the code went to, so a phone number needs its
        // area prefix, as in +819012345678.
        type("codeInputLayout", server.lastCode(address));
        click("btnVerifyCode");
    }

    @Test
    public void mailIsVerifiedWithTheMailedCode() throws Exception {
        row(11).performClick();
        awaitScreen(127);
        type("emailInputLayout", "me@example.com");
        click("btnSendVerify");
        enterCode("me@example.com");
        await("mail verified", () -> MailVerify.Instance().IsVerified());
    }

    @Test
    public void moJoyMailIsVerifiedWithTheMailedCode() throws Exception {
        row(12).performClick();
        awaitScreen(128);
        type("emailInputLayout", "me@mojoy.example");
        click("btnSendVerify");
        enterCode("me@mojoy.example");
        await("MoJoy mail verified", () -> MoJoyMailVerify.Instance().IsVerified());
        // Verifying the MoJoy address must leave the plain mail verification unset.
        assertFalse(MailVerify.Instance().IsVerified());
    }

    @Test
    public void phoneIsVerifiedWithTheTextedCode() throws Exception {
        row(10).performClick();
        awaitScreen(123);
        // The area codes arrive from the server, so the list stays empty until its answer is
        // handled.
        await("area codes", () -> TelephoneVerify.Instance().GetAreaCodeList().length > 0);
        AutoCompleteTextView area = (AutoCompleteTextView) view("areaInput");
        // The listener expects a parent view, so a spare ListView shares the field's adapter. The
        // loop walks to the first item starting with +81.
        ListView dropdown = new ListView(area.getContext());
        dropdown.setAdapter(area.getAdapter());
        int japan = 0;
        while (!String.valueOf(area.getAdapter().getItem(japan)).startsWith("+81")) japan++;
        area.getOnItemClickListener().onItemClick(dropdown, null, japan, 0);   // the player picks +81
        type("phoneInputLayout", "9012345678");
        click("btnPhoneVerfiySend");
        enterCode("+819012345678");
        await("phone verified", () -> TelephoneVerify.Instance().IsVerified());
    }

    @Test
    public void aValidCodeIsNotSentTwiceAndWrongCodesLockSending() throws Exception {
        TelephoneVerify phone = TelephoneVerify.Instance();
        // +81 12 fails the format check. The spaced and dashed form is accepted, and the plain
        // form below is refused as still valid, so both forms count as one number.
        assertEquals(TelephoneVerify.FORMAT_INCORRECT, phone.RequestSendVerifyCode("+81 12"));
        assertEquals(TelephoneVerify.SEND_REQUESTED, phone.RequestSendVerifyCode("+81 90-1234-5678"));
        // Waits until the code has an expiry time; a new request before then gets
        // CODE_STILL_VALID.
        await("code texted", () -> phone.GetVerifyCodeExpiryTime() > 0);
        assertEquals(TelephoneVerify.CODE_STILL_VALID, phone.RequestSendVerifyCode("+819012345678"));
        UiManager.getInstance().openFrame(121);
        row(11).performClick();
        awaitScreen(127);
        type("emailInputLayout", "me@example.com");
        click("btnSendVerify");
        awaitScreen(999);
        String code = server.lastCode("me@example.com");
        // Five wrong codes, each the real code with a 0 put in front. After them, a request for
        // another address must not reach the server.
        for (int i = 0; i < 5; i++) {
            type("codeInputLayout", "0" + code);
            click("btnVerifyCode");
        }
        MailVerify.Instance().RequestSendVerifyCode("you@example.com");
        await("locked", () -> MailVerify.Instance().GetLockStatus());
        // lastCode gives null for an address the server never sent a code to.
        assertNull(server.lastCode("you@example.com"));
        assertFalse(MailVerify.Instance().IsVerified());
    }
}
