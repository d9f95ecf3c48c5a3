/*
 * Runs Google Play purchases from DoPurchase through the billing client, server verification,
 * consume and the gold request, checking the exact order of callbacks in HostActivity.received and
 * the server's order state. BillingClient.payer decides what each launched purchase returns:
 * Store.pay installs a signed purchase in a given state, and some tests install their own to drop
 * the network or reuse a purchase. Each test starts a logged-in server and initialises billing for
 * a new character. Within one test, Store.nextPurchase separates purchases, because a second
 * purchase inside a second is refused with 41010.
 */
package com.pribevan.mars.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.googlebilling.ConsumeBackup;
import com.pribevan.mars.googlebilling.GoogleBillingManager;
import com.pribevan.mars.platform.GooglePlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import marsagent.MarsAgentServer;

import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static org.junit.Assert.*;

/** Google Play purchases (53, 50, 51, 56), the consume journal, the order list (12) and reward claims (37, 38). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private MarsAgentServer server;
    /**
     * A singleton, so every test drives the same instance.
     */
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
    public void unpaidPurchaseIsCanceledAndRefusalsReachTheHostOnce() throws Exception {
        // Store.stop left no payer, so the launched purchase ends canceled. The refused second
        // call's callback arrives before the first purchase's update, and the whole list is
        // asserted so each refusal appears exactly once.
        assertEquals(0, google.DoPurchase("101", "extra"));
        assertEquals("a second purchase within the second", 41010, google.DoPurchase("102", ""));
        StartTest.awaitCallback("GooglePlatform.doEventUserCanceled [1]");
        assertEquals(Arrays.asList("GooglePlatform.doEventPurchaseFailed [41010]", "GooglePlatform.doEventPurchaseUpdated [101, 0]",
                "GooglePlatform.doEventUserCanceled [1]"), HostActivity.received);

        Store.nextPurchase();
        // Item 104 is known to the server but not to the store, so the start returns 0 and the
        // failure 67003 arrives later, after update [104, 0].
        assertEquals("the server sells it, the store does not", 0, google.DoPurchase("104", ""));
        StartTest.awaitCallback("GooglePlatform.doEventPurchaseFailed [67003]");
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventPurchaseUpdated [104, 0]"));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndItsGoldRequested() throws Exception {
        Store.pay(PURCHASED);
        // The updates run 0, 1, 2 and then 60, the server's delivered state, before success and
        // the gold request. An empty owned list shows the store consumed the purchase.
        assertEquals(0, google.DoPurchaseWithoutDelay("102", "extra"));
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold");
        assertEquals(Arrays.asList("GooglePlatform.doEventPurchaseUpdated [102, 0]", "GooglePlatform.doEventPurchaseUpdated [102, 1]",
                "GooglePlatform.doEventPurchaseUpdated [102, 2]", "GooglePlatform.doEventPurchaseUpdated [102, 60]",
                "GooglePlatform.doEventPurchaseSucceeded [1]", "GooglePlatform.doEventRequestGold [1]"), HostActivity.received);
        assertEquals("delivered", 60, server.orderState(Store.lastOrderId()));
        assertTrue("consumed", Store.owned().isEmpty());

        // The order list's count goes to Google's callback, with the gold to hand out.
        HostActivity.received.clear();
        assertTrue(google.RequestUJOrderList() > 0);
        Store.await("the count", () -> HostActivity.received.size() == 2);
        assertEquals(Arrays.asList("GooglePlatform.doEventUJOrderListCount [1]", "GooglePlatform.doEventRequestGold [1]"), HostActivity.received);
    }

    @Test
    public void pendingPurchaseIsRecordedAndReported() throws Exception {
        // A pending purchase reports its UJ order id, design id and product, and the server
        // records state 1. No success and no gold follow.
        Store.pay(PENDING);
        google.DoPurchase("101", "");
        StartTest.awaitCallback("GooglePlatform.doEventPurchasePending");
        String pending = HostActivity.received.get(HostActivity.received.size() - 1);
        assertTrue(pending, pending.matches("GooglePlatform.doEventPurchasePending \\[UJ\\d+, 101, gem.100]"));
        Store.await("the pending order recorded (56)", () -> server.orderState(Store.lastOrderId()) == 1);
        assertEquals(0, Store.count("GooglePlatform.doEventPurchaseSucceeded") + Store.count("GooglePlatform.doEventRequestGold"));
    }

    @Test
    public void purchaseLeftUnverifiedIsFinishedWhenThePlayerReturns() throws Exception {
        // The payer drops the network during payment, so verification (command 50) fails with a
        // net error. The test expects leaving and returning, once online again, to finish the
        // order to state 60.
        BillingClient.payer = (product, profileId, accountId) -> {
            Store.setOnline(false);   // the connection drops while the player pays
            return Store.signed(Store.json(product.getProductId(), PURCHASED, profileId));
        };
        google.DoPurchase("101", "");
        StartTest.awaitCallback("MarsPlatform.doEventNetError [2, -1, agentID=MarsAgent, cmdID=50]");
        Store.setOnline(true);
        Store.leaveAndReturn();
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold [1]");
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventPurchaseSucceeded [1]"));
        assertEquals(60, server.orderState(Store.lastOrderId()));
    }

    @Test
    public void consumeJournalDeliversAfterARestartAndLostGoldBlocksNewOrders() throws Exception {
        Store.pay(PURCHASED);
        google.DoPurchase("101", "");
        // Stepping one task at a time stops right after update 2, so going offline lands before
        // the consume's report can be sent.
        Store.stepUntil("GooglePlatform.doEventPurchaseUpdated [101, 2]");   // verified: the store consumes it next
        Store.setOnline(false);   // the consume's report (51) cannot go out
        StartTest.awaitCallback("GooglePlatform.doEventPurchaseFailed [67014]");
        String order = Store.lastOrderId();
        // A fresh ConsumeBackup loaded from storage shows that the store's consume result "0" was
        // recorded for the order.
        ConsumeBackup journal = new ConsumeBackup();
        journal.load();   // as the SDK reads it when the game starts again
        assertEquals("consumed by the store", "0", journal.getConsumeResultCode(order));
        assertTrue(Store.owned().isEmpty());
        assertEquals("paid, not delivered", 2, server.orderState(order));

        Store.setOnline(true);
        Store.nextPurchase();
        google.DoPurchase("102", "");
        // With a paid but undelivered order in the journal, a new purchase fails with 67041 and
        // the host is asked to handle lost gold for 102.
        StartTest.awaitCallback("GooglePlatform.doEventPurchaseFailed [67041]");
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventHandleLostGold [102]"));

        Store.leaveAndReturn();   // the purchase query finds the journal's record and reports it
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold [1]");
        assertEquals(60, server.orderState(order));
        journal = new ConsumeBackup();
        journal.load();
        // Once the order reaches 60, a reloaded journal holds no unfinished order.
        assertTrue(journal.getUnfinishedOrders().isEmpty());
    }

    @Test
    public void rewardOrdersAreShownThenClaimed() throws Exception {
        Store.pay(PURCHASED);
        google.DoPurchase("103", "");
        StartTest.awaitCallback("GooglePlatform.doEventGotGPPOrderInfo");
        // A daily.rew purchase gives the host order info keyed by the order id with its product
        // and design id, instead of gold.
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventGotGPPOrderInfo [{\"" + Store.lastOrderId()
                + "\":{\"productID\":\"daily.rew\",\"designID\":\"103\"}}]"));
        // A claim for an id that is not this player's yields nothing, and only the real id's claim
        // brings the gold request and state 100.
        GooglePlatform.GPPClaimOrder(new String[] {"GPA.not-this-players"});
        GooglePlatform.GPPClaimOrder(new String[] {Store.lastOrderId()});
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold [1]");
        assertEquals("claimed", 100, server.orderState(Store.lastOrderId()));
        Store.await("the reward consumed", () -> Store.owned().isEmpty());

        Store.nextPurchase();
        google.DoPurchase("103", "");
        Store.await("a second order info", () -> Store.count("GooglePlatform.doEventGotGPPOrderInfo") == 2);
        GooglePlatform.GPPClaimAllOrder();
        // Claiming all covers the second reward order, and the gold request carries 2 this time.
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold [2]");
        Store.await("the reward consumed", () -> Store.owned().isEmpty());
    }

    @Test
    public void purchaseMadeWhileTheServiceReconnectsStarts() throws Exception {
        Store.pay(PURCHASED);
        BillingClient.disconnectService();          // gone as a purchase starts: its launch reconnects
        google.DoPurchase("101", "");
        Store.await("the purchase", () -> Store.count("GooglePlatform.doEventPurchaseSucceeded") == 1);
        BillingClient.disconnectService();          // a later loss fails no purchase
        // Polls the manager's flag, because the disconnect reaches it asynchronously.
        Store.await("the service lost", () -> !GoogleBillingManager.getInstance().isServiceConnected());
        assertEquals(0, Store.count("GooglePlatform.doEventPurchaseFailed"));

        Store.nextPurchase();
        HostActivity.received.clear();
        assertEquals(0, google.DoPurchase("101", ""));   // made while the service is lost: it waits, then starts
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold [2]");
        // Reconnecting runs init again, so InitSucceeded appears alongside the purchase's success.
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventInitSucceeded [1, gem.100, gem.1200, daily.rew, gem.gone]"));
        assertTrue(HostActivity.received.contains("GooglePlatform.doEventPurchaseSucceeded [1]"));
    }

    @Test
    public void deliveredPurchaseHandedOutAgainIsConsumedWithoutASecondGrant() throws Exception {
        // Holds the first signed purchase so that the second payer can hand out the very same one.
        Purchase[] bought = new Purchase[1];
        BillingClient.payer = (product, profileId, accountId) -> bought[0] = Store.signed(Store.json(product.getProductId(), PURCHASED, profileId));
        google.DoPurchase("101", "");
        StartTest.awaitCallback("GooglePlatform.doEventRequestGold [1]");
        BillingClient.payer = (product, profileId, accountId) -> bought[0];
        Store.nextPurchase();
        google.DoPurchase("101", "");   // the server answers 67018: consumed, not reported
        // Two [101, 1] updates and an empty store show the reused purchase was consumed again. The
        // counts below show it brought no second gold, no second success and no VerifyFail.
        Store.await("the purchase consumed again", () -> Store.count("GooglePlatform.doEventPurchaseUpdated [101, 1]") == 2
                && Store.owned().isEmpty());
        assertEquals(1, Store.count("GooglePlatform.doEventRequestGold"));
        assertEquals(1, Store.count("GooglePlatform.doEventPurchaseSucceeded"));
        assertEquals(0, Store.count("GooglePlatform.doEventVerifyFail"));
    }
}
