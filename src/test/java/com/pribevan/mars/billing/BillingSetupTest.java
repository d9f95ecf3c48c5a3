/*
 * Drives GooglePlatform billing init against a MarsAgentServer and checks what the host records in
 * HostActivity.received: the product ids and inventory callbacks, price lookups per sku, refusals
 * before login or with a key the host does not hold, and the debug switch and service
 * disconnection. Each test starts its own server, since the tests differ on logging in, and the
 * @After hook hands that server to Store.stop. Callbacks arrive asynchronously, so assertions
 * follow StartTest.awaitCallback or Store.await.
 */
package com.pribevan.mars.billing;

import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.googlebilling.GoogleBillingManager;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;

/** Billing init (protocol 70), the inventory and its prices, and the billing service's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class BillingSetupTest {
    /**
     * Store.count matches by prefix, so this one string counts inventory callbacks whatever result
     * code and product list follow it.
     */
    private static final String INVENTORY = "GooglePlatform.doEventQueryInventory";
    private MarsAgentServer server;

    @After
    public void stop() throws Exception {
        Store.stop(server);
    }

    @Test
    public void initReportsTheProductIdsThenTheStoresInventory() throws Exception {
        server = Store.start(true);
        GooglePlatform google = GooglePlatform.Instance();
        assertEquals(0, google.InitGoogleIAB(Store.PUBLIC_KEY, "s1", "init", "Hero"));
        StartTest.awaitCallback(INVENTORY);
        // The id list follows the server's items in the order Store.start adds them, gem.gone
        // included, even though the store does not sell it.
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventInitSucceeded [1, gem.100, gem.1200, daily.rew, gem.gone]"));
        // The last line is the inventory reply, because awaitCallback has just returned on it.
        String inventory = HostActivity.received.get(HostActivity.received.size() - 1);
        assertTrue(inventory, inventory.startsWith(INVENTORY + " 0 [UJBillingProduct => {\"type\":\"inapp\",\"productId\":\"gem.100\""));
        assertFalse("the store does not sell it", inventory.contains("gem.gone"));
        assertEquals("US$0.99", GooglePlatform.GetSkuFormatPrice("gem.100"));
        assertEquals("9.99", GooglePlatform.GetSkuPrice("gem.1200"));
        assertEquals(990000, GooglePlatform.GetSkuPriceAmountMicros("gem.100"));
        assertEquals("USD", GooglePlatform.GetSkuCurrency("gem.100"));
        // A sku the store does not list answers "-1" as its price and -1 as its micros.
        assertEquals("-1", GooglePlatform.GetSkuPrice("gem.gone"));
        assertEquals(-1, GooglePlatform.GetSkuPriceAmountMicros("gem.gone"));

        // The country filter: a new one fetches the product ids and the inventory again, the same one
        // does not (the order list's reply comes after any reply to an earlier request).
        assertEquals(0, google.InitGoogleIAB(Store.PUBLIC_KEY, "s1", "init", "Hero", 158));
        // Country filter 158 differs from the first init's default, so the inventory count goes
        // from 1 to 2.
        Store.await("a second inventory", () -> Store.count(INVENTORY) == 2);
        assertEquals(0, google.InitGoogleIABWithCountryCode(Store.PUBLIC_KEY, "s1", "init", "Hero", "tw"));
        assertTrue(google.RequestUJOrderList() > 0);
        StartTest.awaitCallback("GooglePlatform.doEventUJOrderListCount");
        assertEquals("TW is 158", 2, Store.count(INVENTORY));
        assertEquals(0, google.InitGoogleIABWithCountryCode(Store.PUBLIC_KEY, "s1", "init", "Hero", "NoSuchLand"));
        // An unknown country code is still a new filter, so a third inventory arrives.
        Store.await("a third inventory", () -> Store.count(INVENTORY) == 3);
    }

    @Test
    public void initRefusalsReachTheHostAndBlockPurchases() throws Exception {
        // Started without login, so the first init is refused.
        server = Store.start(false);
        GooglePlatform google = GooglePlatform.Instance();
        assertEquals("not logged in", 41009, google.InitGoogleIAB(Store.PUBLIC_KEY, "s1", "refused", "Hero"));
        Store.login();
        // An empty character id is refused, and the host also receives doEventInitFailed with 0.
        assertEquals(67026, google.InitGoogleIAB(Store.PUBLIC_KEY, "s1", "", "Hero"));
        StartTest.awaitCallback("GooglePlatform.doEventInitFailed [0]");
        // The server now holds this fixed key, so init returns 0 but the host is told the keys do
        // not match.
        server.setGoogleKey("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAKj34GkxFhD90vcNLYLInFEX6Ppy1tPf9Cnzj4p4WGeKLs1Pt8QuKUpRKfFLfRYC9AIKjbJTWit+CqvjWYzvQwECAwEAAQ==");
        assertEquals(0, google.InitGoogleIAB(Store.PUBLIC_KEY, "s1", "refused", "Hero"));
        StartTest.awaitCallback("GooglePlatform.doEventRSAKeyNotMatch [0]");

        // After the mismatch the inventory answers 67039 with an empty list, and a purchase fails
        // with that same code, both as its return value and as a callback.
        google.queryInventoryInApp();
        assertEquals(67039, google.DoPurchase("101", ""));
        StartTest.awaitCallback("GooglePlatform.doEventPurchaseFailed [67039]");
        assertTrue(HostActivity.received.contains(INVENTORY + " 67039 []"));
        // The key mismatch adds no second doEventInitFailed.
        assertEquals(1, Store.count("GooglePlatform.doEventInitFailed"));
    }

    @Test
    public void destroyDisconnectsTheBillingServiceAndTheDebugSwitchHolds() throws Exception {
        server = Store.start(true);
        Store.init();
        GooglePlatform.EnableBillingDebug(true);
        assertTrue(GooglePlatform.IsBillingDebugEnabled());
        GooglePlatform.EnableBillingDebug(false);
        assertFalse(GooglePlatform.IsBillingDebugEnabled());

        // Store.init connected the billing service, and the plugin's destroy hook disconnects it.
        assertTrue(GoogleBillingManager.getInstance().isServiceConnected());
        PluginBase.Instance().OnLifeDestroy();
        assertFalse(GoogleBillingManager.getInstance().isServiceConnected());
    }
}
