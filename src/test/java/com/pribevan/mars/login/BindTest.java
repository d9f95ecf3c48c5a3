/*
 * Binds and unbinds platforms on a guest account that each test logs in first, through the binding
 * frame's buttons and through GooglePlatform's own calls. Each step is judged by the callback
 * line, whose arguments are the player id and the platform number, and by LoginMgr's or
 * GooglePlatform's bind state. The last test asks for a bind while logged out and checks that it
 * is parked as a pending action, run after the login, and then cleared.
 */
package com.pribevan.mars.login;

import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.view.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.StartTest.awaitCallback;
import static com.pribevan.mars.login.Sdk.*;
import static org.junit.Assert.*;

/** Binding and unbinding platforms to the logged-in account, from AccountBindingFrame and GooglePlatform. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {
    private MarsAgentServer server;
    private String playerId;

    @Before
    public void loginGuest() throws Exception {
        server = MarsAgentServer.start(0);
        start(server);
        LoginMgr.Instance().LoginByOneClickV2(109);
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        // Kept so the expected callback lines can name this player.
        playerId = LoginMgr.Instance().GetPlayerID();
        // Clearing the record after the login means that got() below sees only bind and unbind
        // lines.
        HostActivity.received.clear();
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    @Test
    public void bindAndUnbindFacebookFromTheBindingScreen() throws Exception {
        // Frame 122 lists the platforms to bind; row 1 is Facebook, as the callback's platform
        // number 1 shows.
        UiManager.getInstance().openFrame(122);
        touch(row(1).findViewById(com.pribevan.mars.R.id.imgButton));
        awaitCallback("MarsPlatform.doEventBindSuccess");
        assertTrue(got("MarsPlatform.doEventBindSuccess [" + playerId + ", 1]"));
        assertTrue(LoginMgr.Instance().IsBindPlatform(1));

        // The same button on a bound row unbinds, but only after the confirmation answered next.
        touch(row(1).findViewById(com.pribevan.mars.R.id.imgButton));
        answer(DialogInterface.BUTTON_POSITIVE);
        awaitCallback("MarsPlatform.doEventUnbindSuccess");
        assertTrue(got("MarsPlatform.doEventUnbindSuccess [" + playerId + ", 1]"));
        assertFalse(LoginMgr.Instance().IsBindAnyPlatform());
    }

    @Test
    public void googlePlatformBindAndUnbindFollowTheServer() throws Exception {
        GooglePlatform.BindByGoogle();
        // googleSignIn completes the Google sign-in that BindByGoogle started.
        googleSignIn();
        awaitCallback("MarsPlatform.doEventBindSuccess");
        assertTrue(got("MarsPlatform.doEventBindSuccess [" + playerId + ", 3]"));
        assertTrue(GooglePlatform.IsBindGoogle());
        // The bound UID must be the signed-in Google account's id.
        assertEquals(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()).getId(), GooglePlatform.GetBindGoogleUID());

        GooglePlatform.UnBindByGoogle();
        awaitCallback("MarsPlatform.doEventUnbindSuccess");
        assertTrue(got("MarsPlatform.doEventUnbindSuccess [" + playerId + ", 3]"));
        assertFalse(GooglePlatform.IsBindGoogle());
        // Unbinding also empties the stored UID.
        assertEquals("", GooglePlatform.GetBindGoogleUID());
    }

    @Test
    public void bindAskedBeforeLoginRunsAfterIt() throws Exception {
        // After the restart nobody is logged in, so the bind cannot run yet.
        restart(server);
        UiManager.getInstance().openFrame(122);
        touch(row(3).findViewById(com.pribevan.mars.R.id.imgButton));
        launch();                                             // GooglePlatform.SignOut first
        // The bind waits as a pending action until a login completes.
        assertEquals(LoginMgr.ActionAfterLogin.ACTION_BINDGOOGLE, LoginMgr.Instance().GetActionAfterLogin());
        await("login", () -> LoginMgr.Instance().CheckLoginState());
        googleSignIn();
        awaitCallback("MarsPlatform.doEventBindSuccess");
        assertTrue(GooglePlatform.IsBindGoogle());
        // Once the bind has run, the pending action is reset to none.
        assertEquals(LoginMgr.ActionAfterLogin.ACTION_NONE, LoginMgr.Instance().GetActionAfterLogin());
    }
}
