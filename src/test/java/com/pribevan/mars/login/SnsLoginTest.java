/*
 * Signs in through Google, Facebook and Twitter against a per-test MarsAgentServer whose config
 * lists platforms 1, 3, 6, 9 and 22. Each login starts from frame 109's button and rows or from
 * GooglePlatform's own calls. The Sdk helpers play the player: row finds a list row by platform
 * id, googleSignIn runs the sign-in activity the SDK started, and launch runs other started
 * activities. Results are checked through LoginMgr, the platform classes and the lines the host
 * received.
 */
package com.pribevan.mars.login;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.twitter.TwitterManager;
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

/** Sign-in through Google, Facebook and Twitter (their stand-ins), from LoginMainFrame and GooglePlatform. */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {
    private MarsAgentServer server;

    @Before
    public void startServer() throws Exception {
        server = MarsAgentServer.start(0);
        // The extra field is appended to the config JSON with its leading comma, listing the
        // platform ids; row(1), row(6) and row(22) below look up rows by these ids.
        start(server, ",\"platforms\":[1,3,6,9,22]");
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    @Test
    public void googleButtonMakesAnAccountThenGooglePlatformLogsInToIt() throws Exception {
        UiManager.getInstance().openFrame(109);
        // touch sends a down and an up event after a one-second pause instead of calling
        // performClick.
        touch(view("mainSignInButton"));
        googleSignIn();
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        // The id of the Google account the sign-in left behind. The SDK must report it to the host
        // and keep it as the bound UID.
        String uid = GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()).getId();
        assertTrue(got("GooglePlatform.doEventGooglePlayLoginSuccess [" + uid + "]"));
        assertTrue(GooglePlatform.IsBindGoogle());
        assertEquals(uid, GooglePlatform.GetBindGoogleUID());
        assertEquals(0, UiManager.getInstance().getCurrentViewId());
        String playerId = LoginMgr.Instance().GetPlayerID();

        // The game's own Google button, on the next start: the account bound to Google (request 19).
        restart(server);
        // Clears the stored login so the second start must log in through Google. The same player
        // id then shows the Google binding led back to the first account.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        GooglePlatform.LoginByGoogle();
        googleSignIn();
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
        assertFalse(LoginMgr.Instance().IsNewAccount());
    }

    @Test
    public void googleSignOutAndRevokeAccess() throws Exception {
        GooglePlatform.LoginByGoogle();
        googleSignIn();                                             // no account is bound to it yet
        awaitCallback("GooglePlatform.doEventGooglePlayLoginSuccess");
        // Google itself succeeded, but with no account bound to it there is no session.
        assertFalse(LoginMgr.Instance().CheckLoginState());

        // SignOut and RevokeAccess each start an activity that does the work, and launch runs the
        // last one started.
        GooglePlatform.SignOut();
        launch();
        assertNull(GoogleSignIn.getLastSignedInAccount(RuntimeEnvironment.getApplication()));
        GooglePlatform.RevokeAccess();
        launch();
        awaitCallback("GooglePlatform.doEventGooglePlayRevokeAccess");
    }

    @Test
    public void facebookRowLogsIn() throws Exception {
        UiManager.getInstance().openFrame(109);
        // row measures and lays the list out at 1000 by 3000 so the row's view holder exists
        // before it is clicked.
        row(1).performClick();
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertTrue(LoginMgr.Instance().IsBindPlatform(1));
        // The UID the SDK keeps must equal the id of Facebook's current profile.
        assertEquals(com.facebook.Profile.getCurrentProfile().getId(),
                com.pribevan.mars.platform.FacebookPlatform.GetFacebookUID());
    }

    @Test
    public void twitterRowLogsInWithThePinOfItsAuthorizationPage() throws Exception {
        // Configured before the frame opens, so pressing the Twitter row leads to the PIN screen,
        // 126.
        TwitterManager.getInstance().configure("key", "secret", "token", "tokenSecret", "http://127.0.0.1/callback");
        UiManager.getInstance().openFrame(109);
        row(6).performClick();
        awaitScreen(126);
        // The request token is read from the page the web view loaded. The server records the PIN
        // under that token, so lastCode returns the PIN to type.
        String requestToken = Uri.parse(authUrl()).getQueryParameter("oauth_token");
        type("inputFieldLayoutPin", server.lastCode(requestToken));
        click("btnVerifyPin");
        awaitCallback("MarsPlatform.doEventLoginSuccess");
        assertTrue(LoginMgr.Instance().IsBindPlatform(6));
    }

    @Test
    public void unregisteredPlatformShowsNotExists() throws Exception {
        UiManager.getInstance().openFrame(109);
        row(22).performClick();
        assertEquals(UjTools.GetStringResource("sns_platform_not_exists"), toast());
        // The toast must be the only result, so the host's list may hold just two lines, one of
        // them the init completion.
        assertTrue(HostActivity.received.toString(), got("MarsPlatform.doEventInitCompleted []") && HostActivity.received.size() == 2);
    }

    /**
     * The authorization page's address, read from the web view on the top screen.
     */
    private static String authUrl() {
        return ((android.webkit.WebView) view("webView")).getUrl();
    }
}
