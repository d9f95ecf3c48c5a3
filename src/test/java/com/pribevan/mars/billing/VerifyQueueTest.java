package com.pribevan.mars.billing;

import com.android.billingclient.api.BillingClient;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import marsagent.MarsAgentServer;

import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static org.junit.Assert.*;

/** The verify queue's answer to the server's refusal of a purchase (50): a JVM of its own, as the
 * refused purchase stays queued in the billing manager. */
@RunWith(RobolectricTestRunner.class)
public class VerifyQueueTest {
    private MarsAgentServer server;
    private final GooglePlatform google = GooglePlatform.Instance();

    @Before
    public void start() throws Exception {
        server = Store.start(true);
        Store.init();
    }

    @After
    public void stop() throws Exception {
        Store.stop(server);
    }

    @Test
    public void purchaseTheServerRefusesIsTriedTwiceThenLeftInTheStore() throws Exception {
        BillingClient.payer = (product, profileId, accountId) -> Store.forged(Store.json(product.getProductId(), PURCHASED, profileId));
        google.DoPurchase("101", "");
        Store.await("two refusals (67017)", () -> Store.count("GooglePlatform.doEventVerifyFail [67017]") == 2);
        assertTrue(google.RequestUJOrderList() > 0);   // the reply comes after any further verify's
        StartTest.awaitCallback("GooglePlatform.doEventUJOrderListCount [0]");
        assertEquals(2, Store.count("GooglePlatform.doEventVerifyFail"));
        assertEquals("not consumed", 1, Store.owned().size());
        assertEquals(0, Store.count("GooglePlatform.doEventPurchaseSucceeded"));
    }
}
