/*
 * Tests the web screens: a plain web page, the web service page, Twitter's PIN authorization page
 * and the fan page list. There is no @Before, so each test starts its own server, because some
 * tests configure it before the client starts. That is done through setSetting or an extra
 * configuration fragment passed to start. loaded() reports what the WebView last loaded, which is
 * how the tests check the URLs the screens build.
 */
package com.pribevan.mars.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.R;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.socialmedia.SocialMediaManager;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.twitter.TwitterManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.view.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web screens: 120 web page, 4 web service page, 126 Twitter authorization, and the fan page list. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private MarsAgentServer server;

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    private static String loaded() {
        // Reads the URL from the WebView's Robolectric shadow rather than from the page itself.
        return shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void untitledWebPageOpensItsLinksInItselfAndStillExits() throws Exception {
        server = start();
        // With these arguments the page opens without its title bar; the exit button stays shown.
        MarsPlatform.OpenURL(server.baseUrl() + "page/news", false, "");
        idle();
        assertEquals(View.INVISIBLE, view(R.id.titleBar).getVisibility());
        assertTrue(view(R.id.btnNavigationExit).isShown());
        assertEquals(server.baseUrl() + "page/news", loaded());
        WebView page = view(R.id.webView);
        // The client returns true and loads the link into the same WebView, so links stay in-app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "page/next?a=1"));
        assertEquals(server.baseUrl() + "page/next?a=1", loaded());
        touch(view(R.id.btnNavigationExit));
        // No screens remain after exit, so the web page was the only one open.
        assertEquals(0, screens());
    }

    @Test
    public void customServiceRowOpensTheWebServicePageWithItsToken() throws Exception {
        server = start();
        loginGuest();
        open(111);
        tapRow(4);
        awaitScreen(4);
        // \Q…\E makes the base URL and the start of the query literal, so its dots and "?" are not
        // regex symbols. The token must be word characters, and the URL must end with
        // showtype=1&redirectno=5. The URL is also the failure message.
        assertTrue(loaded(), loaded().matches("\\Q" + server.baseUrl() + "page/billing?gameid=1001&\\E.*&token=\\w+&showtype=1&redirectno=5"));
        touch(view(R.id.btnNavigationExit));
        assertEquals(0, screens());
    }

    @Test
    public void newsBeforeAnyLoginOpensAfterLoggingInOnTheLoginScreen() throws Exception {
        server = start();
        MarsPlatform.OpenNewsPanel();
        // Asking for news before any login shows login screen 109 first.
        awaitScreen(109);
        tapRow(0);                                  // guest: a new account
        press(DialogInterface.BUTTON_POSITIVE);
        awaitScreen(110);
        click(R.id.btnStartGame);
        awaitScreen(4);
        // The news page opens only after the guest login finishes on screen 110, with
        // redirectno=2.
        assertTrue(loaded(), loaded().endsWith("&redirectno=2"));
    }

    @Test
    public void twitterPageTakesThePinAndTheLoginGoesOn() throws Exception {
        server = MarsAgentServer.start(0);
        // The extra text is a JSON member, leading comma included, that points twitterDomain at
        // this server's twitter/ path.
        start(server, ",\"twitterDomain\":\"" + server.baseUrl() + "twitter/\"");
        TwitterManager.getInstance().configure("key", "secret", "token", "token-secret", server.baseUrl() + "callback");
        open(109);
        tapRow(2);                                  // Twitter, after guest and Facebook
        awaitScreen(126);
        // Keeps everything after "oauth_token=", so ".../authorize?oauth_token=abc" gives "abc".
        String requestToken = loaded().replaceAll(".*oauth_token=", "");
        type(R.id.inputFieldPin, server.lastCode(requestToken));
        click(R.id.btnVerifyPin);
        // The PIN must complete the login, which fires the success callback.
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess");
        awaitScreen(0);
    }

    @Test
    public void fanPageRowListsTheLinksAndOpensTheTappedOne() throws Exception {
        server = MarsAgentServer.start(0);
        // The setting is made before the client starts, so the client sees two social media
        // entries.
        server.setSetting("SocialMedia", new JSONObject("{\"a\":{\"Name\":\"Facebook\",\"ID\":\"fb\",\"URL\":\"https://fb.example/g\"},"
                + "\"b\":{\"Name\":\"X\",\"ID\":\"x\",\"URL\":\"https://x.example/g\"}}"));
        start(server, "");
        open(111);
        tapRow(3);                                  // two fan pages: their list
        assertEquals("Fan page", title());
        // A count of one shows the divider was added only once, though the list was both built and
        // shown.
        assertEquals(1, ((RecyclerView) view(R.id.list_menu)).getItemDecorationCount());   // built, then shown: one divider
        tapRow(1);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The expected URL is taken from the manager's own list at index 1, so the test follows
        // that list's order rather than the JSON's.
        assertEquals(SocialMediaManager.getInstance().getLinks().get(1).url, browser.getDataString());
    }
}
