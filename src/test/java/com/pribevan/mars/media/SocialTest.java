/*
 * Robolectric tests that drive the social-media entry points against a local MarsAgentServer and
 * check what they do: the intents started on the host activity, the callback lines awaited through
 * StartTest, and the values kept in LocalStorage. Before each test, startHost puts a two-entry
 * SocialMedia setting on the shared server and starts the host. After each test, forget runs. The
 * server stops once, after the class. The Twitter tests configure TwitterManager and set the
 * stored access token first, because the stored token decides whether the authorization page
 * appears.
 */
package com.pribevan.mars.media;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.pribevan.mars.R;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.facebook.GraphApi.FacebookFriendList;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.SocialMediaPlatform;
import com.pribevan.mars.twitter.TwitterManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Fan pages from the settings, Facebook friends, and tweets through twitter4j to the stand-in Twitter API. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /** One server for the class: twitter4j reads its authentication URL once per process. */
    private static MarsAgentServer server;

    /**
     * Creates the server only for the first test. Every test then rewrites the settings and
     * restarts the host, so each test sees the same pages: entry 1 for Facebook, entry 2 for
     * Twitter, and no Naver entry.
     */
    @Before
    public void startHost() throws Exception {
        if (server == null) server = MarsAgentServer.start(0);
        server.setSetting("SocialMedia", new JSONObject()
                .put("1", new JSONObject().put("Name", "Our page").put("ID", "Facebook").put("URL", "https://facebook.example/ourgame"))
                .put("2", new JSONObject().put("Name", "News").put("ID", "Twitter").put("URL", "https://twitter.example/ourgame")));
        // The extra text begins with a comma because it is appended to the host's config as
        // further entries. Pointing twitterDomain at the server's twitter/ path is what puts the
        // authenticate URL under baseUrl, which authorize later checks.
        Host.start(server, ",\"twitterDomain\":\"" + server.baseUrl() + "twitter/\"");
    }

    @After
    public void forget() throws Exception {
        // Runs after every test, while the static server stays up for the next one.
        Host.forget();
    }

    @AfterClass
    public static void stop() {
        // Static because the server is shared by every test in the class and is stopped only here.
        server.stop();
    }

    /**
     * Idles the main looper first, so that posted startActivity calls have run. It then takes the
     * next started intent off the activity's shadow queue and returns its action and data string,
     * or null when nothing was started. Each call consumes at most one intent.
     */
    private static String opened() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(MarsMain.Instance().GetActivity()).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void fanPagesOpenTheLinksTheSettingsCarry() {
        assertTrue(SocialMediaPlatform.OpenFacebookFanPage());
        assertEquals(Intent.ACTION_VIEW + " fb://facewebmodal/f?href=https://facebook.example/ourgame", opened());
        assertTrue(SocialMediaPlatform.OpenTwitterFanPage());
        assertEquals(Intent.ACTION_VIEW + " https://twitter.example/ourgame", opened());
        // The settings carry no Naver entry, so the call returns false and starts nothing, as the
        // null from opened confirms.
        assertFalse(SocialMediaPlatform.OpenNaverCafeFanPage());
        assertNull(opened());

        MarsPlatform.OpenFanPagePanel();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = MarsMain.Instance().GetActivity().findViewById(R.id.list_menu);
        // The list is measured and laid out by hand at 1000x2000 so that its view holders exist.
        // Without this, findViewHolderForAdapterPosition would find no rows to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        HashSet<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the rows take one tap at a time
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            rows.add(opened());
        }
        // Compared as sets, so the check does not depend on which row comes first.
        assertEquals(new HashSet<>(Arrays.asList(Intent.ACTION_VIEW + " https://twitter.example/ourgame",
                Intent.ACTION_VIEW + " fb://facewebmodal/f?href=https://facebook.example/ourgame")), rows);
    }

    @Test
    public void facebookFriendsWhoPlayAreListedByIdAndName() throws Exception {
        FacebookFriendList.RequestFriendList();                         // not signed in to Facebook
        // Without a Facebook login the request fails at once, and the error callback is what is
        // awaited.
        StartTest.awaitCallback("FacebookPlatform.doEventCallbackOnError [FriendList, 1]");

        LoginMgr.Instance().LoginByFacebook();
        // The table is keyed by the signed-in user's id, so the Facebook login must come first.
        // Each triple is an id, a name and a flag. The assertions below expect the friend list to
        // hold only f1 and f3, the entries flagged 1. TotalFriends counts all three, and
        // NotInGameFriendsCount counts only Bob, flagged 0.
        GraphRequest.friends.put(AccessToken.getCurrentAccessToken().getUserId(), Arrays.asList(
                new String[] {"f1", "Ann", "1"}, new String[] {"f2", "Bob", "0"}, new String[] {"f3", "Cid", "1"}));
        FacebookFriendList.RequestFriendList();
        StartTest.awaitCallback("FacebookPlatform.doEventCallbackOnSuccess [FriendList, 0]");
        assertEquals(Arrays.asList("f1", "f3"), FacebookFriendList.GetFriendList());
        assertEquals("Cid", FacebookFriendList.GetFriendName("f3"));
        assertEquals(3, FacebookFriendList.TotalFriends());
        assertEquals(1, FacebookFriendList.NotInGameFriendsCount());
    }

    /**
     * Depth-first search for the first WebView in the view tree. The loop condition re-checks
     * instanceof, so a leaf view ends the loop without being cast.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The player reads the PIN on the authorization page (screen 126) and gives it. */
    private static void authorize() throws Exception {
        // The authorization page shows up later than postText returns, so the test waits for it
        // before fetching the WebView again.
        Host.until("the authorization page", () -> find(MarsMain.Instance().GetActivity().getWindow().getDecorView()) != null);
        WebView page = find(MarsMain.Instance().GetActivity().getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        // The token is everything after the first '='. server.lastCode looks up the code issued
        // for that token, and verifyPin receives that code as the PIN.
        assertTrue(url, url.startsWith(server.baseUrl() + "twitter/oauth/authenticate?oauth_token="));
        TwitterManager.getInstance().verifyPin(server.lastCode(url.substring(url.indexOf('=') + 1)));
    }

    @Test
    public void aTweetIsPostedAfterAuthorizationAndAPhotoTweetWithTheKeptToken() throws Exception {
        TwitterManager.getInstance().configure("consumer", "consumer-secret", "app-token", "app-secret", "https://game.example/twitter");
        LocalStorage.getInstance().setString("Twitter_Access_Token", "");   // the SDK's stores outlive a test in this JVM
        // With no stored token, posting opens the authorization page, so authorize must run before
        // the success callback can arrive.
        TwitterManager.getInstance().postText("hello");
        authorize();
        StartTest.awaitCallback("TwitterPlatform.doEventPostTweetSucceeded");
        // A non-empty stored token after the success shows that the access token obtained by
        // authorizing was kept.
        assertNotEquals("", LocalStorage.getInstance().getString("Twitter_Access_Token", ""));

        // Clears the callback lines recorded so far, so that the text tweet's success line cannot
        // answer the next await.
        HostActivity.received.clear();
        // No authorize here: the photo tweet has to go through with the token kept by the first
        // post.
        TwitterManager.getInstance().postMedia("a photo", new byte[] {1, 2, 3});
        StartTest.awaitCallback("TwitterPlatform.doEventPostTweetSucceeded");
    }

    @Test
    public void aTweetWithARevokedTokenFailsWithTwittersCode() throws Exception {
        TwitterManager.getInstance().configure("consumer", "consumer-secret", "app-token", "app-secret", "https://game.example/twitter");
        // A stored token and secret skip authorization. The token value revoked is what the server
        // turns into a Twitter error reply.
        LocalStorage.getInstance().setString("Twitter_Access_Token", "revoked");
        LocalStorage.getInstance().setString("Twitter_Access_Token_Secret", "secret");
        TwitterManager.getInstance().postText("hello");
        // The failure callback carries the code from Twitter's error reply.
        StartTest.awaitCallback("TwitterPlatform.doEventPostTweetFailed [89]");
    }
}
