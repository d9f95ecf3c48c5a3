/*
 * Sends raw agent requests through NetworkManager for the web billing token, OneStore, EroLabs and
 * gift codes, then checks the callback lines each reply leaves in HostActivity.received. Before
 * each test the server starts logged in and Google billing is initialised for a fresh character,
 * whose id the requests carry; after it the server goes to Store.stop. send asserts that each
 * request was accepted, and reply waits for a prefix and returns its newest match. find walks the
 * main layout's view tree to reach the WebView that the billing page loads into.
 */
package com.pribevan.mars.billing;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import marsagent.MarsAgentServer;

import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web billing token (15), OneStore (41-44), EroLabs (115-118) and gift codes (75, 76), each to its platform. */
@RunWith(RobolectricTestRunner.class)
public class OtherStoresTest {
    private MarsAgentServer server;
    /**
     * A new id per test ("c1", "c2", ...) from Store.init, because the billing manager outlives a
     * test.
     */
    private String character;

    @Before
    public void start() throws Exception {
        server = Store.start(true);
        character = Store.init();   // the server learns the store's key: OneStore purchases are signed alike
    }

    @After
    public void stop() throws Exception {
        Store.stop(server);
    }

    private static void send(int protocol, String... params) {
        // A positive return means the request was accepted, so a refusal fails here at once
        // instead of as a timeout later.
        assertTrue(NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocol, params) > 0);
    }

    /**
     * Returns the newest line with the prefix, not the first, so a callback repeated in one test
     * yields its latest answer. It locks the list as Store.count does, and get cannot fail because
     * awaitCallback has already seen a match.
     */
    private static String reply(String prefix) throws InterruptedException {
        StartTest.awaitCallback(prefix);
        synchronized (HostActivity.received) {
            return HostActivity.received.stream().filter(line -> line.startsWith(prefix)).reduce((a, b) -> b).get();
        }
    }

    @Test
    public void webBillingTokenOpensTheWebPageOrHandsTheUrlToTheGame() throws Exception {
        // Opening the web page switches to view 4, and its URL carries the game id, player id,
        // server, show type and character passed here.
        PribevanPlatform.StartUJWeb("Hero", "s1", "2", character);
        Store.await("the web page (4)", () -> UiManager.getInstance().getCurrentViewId() == 4);
        // The WebView's depth under MainLayout is not fixed, so find searches the whole tree.
        String url = shadowOf(find(PluginBase.Instance().MainLayout())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "page/billing?gameid=1001&playerid="));
        assertTrue(url, url.contains("&showtype=1&redirectno=2&setid=s1&characterID=" + character + "&nickname=Hero"));

        // Asked by protocol instead, the SDK does not open the page but hands the URL to the game,
        // and the regex checks it is a billing page ending in showtype=1.
        send(MarsNetworkAgent.PROTOCOL_REQUEST_WEB_BILLING_TOKEN_GET, "Hero", "android", "s1", "41", "uj", "5", character, "1");
        String line = reply("MarsPlatform.doEventGetUJWebUrl");
        assertTrue(line, line.matches("MarsPlatform.doEventGetUJWebUrl \\[" + server.baseUrl() + "page/billing\\?\\S*&showtype=1]"));
    }

    @Test
    public void oneStoreOrdersAreCreatedVerifiedAndCounted() throws Exception {
        // With no parameters, the reply lists result 0 and then the server's product ids in the
        // order they were added.
        send(MarsNetworkAgent.PROTOCOL_ONESTORE_REQUEST_ALL_PRODUCT_ID);
        assertEquals("PribevanPlatform.doEventOneStoreAllProductIdResult [0, gem.100, gem.1200, daily.rew, gem.gone]",
                reply("PribevanPlatform.doEventOneStoreAllProductIdResult"));
        send(MarsNetworkAgent.PROTOCOL_ONESTORE_CREATE_ORDER, "102", "s1", character, "Hero", "extra");
        String created = reply("PribevanPlatform.doEventOneStoreCreateOrderResult");
        // The new order echoes gem.1200 for design id 102 and gets an order id made of UJ and
        // digits.
        assertTrue(created, created.matches("\\S+ \\[0, gem.1200, UJ\\d+]"));

        String json = Store.json("gem.1200", PURCHASED, "");
        // The forged signature is refused with 67017 twice. Because Store.init gave the server the
        // store's key, the same signing makes the next request verify as [0, 1].
        send(MarsNetworkAgent.PROTOCOL_ONESTORE_VERIFY_ORDER, Store.forged(json).getSignature(), json);
        assertEquals("PribevanPlatform.doEventOneStoreVerifyOrderResult [67017, 67017]", reply("PribevanPlatform.doEventOneStoreVerifyOrderResult"));
        send(MarsNetworkAgent.PROTOCOL_ONESTORE_VERIFY_ORDER, Store.signed(json).getSignature(), json);
        Store.await("the verified order", () -> Store.count("PribevanPlatform.doEventOneStoreVerifyOrderResult [0, 1]") == 1);
        send(MarsNetworkAgent.PROTOCOL_ONESTORE_REQUEST_UJ_ORDER_LIST, "s1", character, "Hero");
        // The count of 1 is the order verified just above.
        assertEquals("PribevanPlatform.doEventOneStoreUJOrderListResult [0, 1]", reply("PribevanPlatform.doEventOneStoreUJOrderListResult"));
    }

    @Test
    public void eroLabsAnswersReachThePribevanPlatform() throws Exception {
        send(MarsNetworkAgent.PROTOCOL_EROLABS_REQUEST_PURCHASE, "101", "ero-token", "s1", character, "Hero", "ero-user");
        // The purchase is refused with 67045 and an empty second field, and it echoes design id
        // 101.
        assertEquals("empty wallet", "PribevanPlatform.doEventEroLabsRequestPurchaseResult [67045, , 101, 0]",
                reply("PribevanPlatform.doEventEroLabsRequestPurchaseResult"));
        send(MarsNetworkAgent.PROTOCOL_EROLABS_REQUEST_ORDER_LIST, "s1", character, "Hero");
        assertEquals("PribevanPlatform.doEventEroLabsOrderListResult [0]", reply("PribevanPlatform.doEventEroLabsOrderListResult"));
        send(MarsNetworkAgent.PROTOCOL_EROLABS_UPDATE_ECOIN, "ero-token", "Update");
        assertEquals("PribevanPlatform.doEventEroLabsUpdateEcoinResult [0, , 0]", reply("PribevanPlatform.doEventEroLabsUpdateEcoinResult"));
        send(MarsNetworkAgent.PROTOCOL_EROLABS_UPDATE_ECOIN, "ero-token", "Update_And_Purchase", "101", "2");
        // This mode echoes the design id and the trailing "2" after the same three fields that the
        // plain update returns.
        assertEquals("PribevanPlatform.doEventEroLabsUpdateEcoinAndPurchaseResult [0, , 0, 101, 2]",
                reply("PribevanPlatform.doEventEroLabsUpdateEcoinAndPurchaseResult"));
        send(MarsNetworkAgent.PROTOCOL_EROLABS_CONFIRM_ORDER, "ero-token", "s1", character, "Hero");
        // A confirm for a token with no order shows only a toast ending in 67009, so the wait
        // polls ShadowToast. String.valueOf covers the null returned before any toast.
        Store.await("the refusal's toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("67009"));
        assertEquals("no order of that token", 0, Store.count("PribevanPlatform.doEventEroLabsFinishPurchaseResult"));
    }

    @Test
    public void giftCodesAreRedeemedOnceAndCounted() throws Exception {
        // Added in upper case and redeemed in lower case, so the match ignores case. The success
        // carries 16 lowercase hex characters and a count of 1.
        server.addGiftCode("WELCOME", 10);
        send(MarsNetworkAgent.PROTOCOL_GIFT_CODE_REDEEM, "welcome", "s1", character, "Hero");
        String redeemed = reply("MarsPlatform.doEventGiftCodeResult");
        assertTrue(redeemed, redeemed.matches("\\S+ \\[0, [0-9a-f]{16}, 1]"));
        send(MarsNetworkAgent.PROTOCOL_GIFT_CODE_REDEEM, "WELCOME", "s1", character, "Hero");
        // Waiting for two answers first matters, because reply alone could return the earlier
        // success line.
        Store.await("the second answer", () -> Store.count("MarsPlatform.doEventGiftCodeResult") == 2);
        assertEquals("MarsPlatform.doEventGiftCodeResult [61018, , 0]", reply("MarsPlatform.doEventGiftCodeResult"));
        send(MarsNetworkAgent.PROTOCOL_GIFT_CODE_CHECK_GIFT_LIST, "s1", character, "Hero");
        // The list count is 1, the single code redeemed.
        assertEquals("MarsPlatform.doEventGiftCountResult [0, 1]", reply("MarsPlatform.doEventGiftCountResult"));
    }

    /**
     * A depth-first search that returns the first WebView found, or null. The loop's instanceof
     * check keeps leaf views out of it.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
