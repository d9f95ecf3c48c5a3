package com.pribevan.mars.billing;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.view.UiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import marsagent.MarsAgentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the billing tests share: the host on the stand-in server, a logged-in guest, a paying store. */
final class Store {
    static final KeyPair KEYS = keys();
    static final String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    private static int characters, orders;

    private Store() {
    }

    /** The server sells 101 gem.100, 102 gem.1200, 103 daily.rew and 104 gem.gone (not in the store). */
    static MarsAgentServer start(boolean login) throws Exception {
        MarsAgentServer server = MarsAgentServer.start(0);
        server.addItem(101, "gem.100");
        server.addItem(102, "gem.1200");
        server.addItem(103, "daily.rew");
        server.addItem(104, "gem.gone");
        server.setRuleTimes(0, 0);   // terms read: a login goes on without the agreement page
        HostActivity.received.clear();
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            // As Android does when the process starts (once a JVM): its provider starts ProcessLifecycleOwner.
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.pribevan.mars.lifecycle-process");
        }
        StartTest.goOnline();
        StartTest.startHost(server);
        StartTest.awaitCallback("MarsPlatform.doEventInitCompleted");
        if (login) {
            login();
        }
        return server;
    }

    static void login() throws InterruptedException {
        LoginMgr.Instance().LoginByOneClickV2(109);
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess");
        HostActivity.received.clear();
    }

    /** Inits billing for a new character (the manager outlives a test) and waits for the inventory. */
    static String init() throws InterruptedException {
        String character = "c" + ++characters;
        GooglePlatform.Instance().InitGoogleIAB(PUBLIC_KEY, "s1", character, "Hero");
        StartTest.awaitCallback("GooglePlatform.doEventQueryInventory");
        HostActivity.received.clear();
        return character;
    }

    /** From now on the store's buyer pays, leaving each purchase in this Purchase.PurchaseState. */
    static void pay(int state) {
        BillingClient.payer = (product, profileId, accountId) -> signed(json(product.getProductId(), state, profileId));
    }

    /** A purchase's JSON as the store keeps it; the order id is "GPA.0000-n" for the n-th purchase. */
    static String json(String productId, int state, String profileId) {
        return String.format("{\"orderId\":\"GPA.0000-%1$d\",\"purchaseToken\":\"token-of-order-%1$d\",\"productIds\":[\"%2$s\"],"
                + "\"purchaseState\":%3$d,\"obfuscatedProfileId\":\"%4$s\"}", ++orders, productId, state, profileId);
    }

    static String lastOrderId() {
        return "GPA.0000-" + orders;
    }

    /** A purchase signed as the store signs them (SHA1withRSA over its JSON). */
    static Purchase signed(String json) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(KEYS.getPrivate());
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A purchase whose signature is not the store's. */
    static Purchase forged(String json) {
        try {
            return new Purchase(json, Base64.getEncoder().encodeToString("forged".getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the device has internet, as the SDK's NetworkState sees it. */
    static void setOnline(boolean online) {
        try {
            Field field = NetworkState.class.getDeclaredField("connectivityManager");
            field.setAccessible(true);
            ConnectivityManager manager = (ConnectivityManager) field.get(NetworkState.getInstance());
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            if (online) {
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The player leaves the game and comes back: the process lifecycle stops and resumes. */
    static void leaveAndReturn() {
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /** The purchases the store holds (bought, not consumed). */
    static List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        BillingClient client = client();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, list) -> owned.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();
        client.endConnection();
        return owned;
    }

    /** A client of the store besides the SDK's, as another app on the device would have. */
    private static BillingClient client() {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, l) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
            }

            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    /**
     * Ends a test: the store keeps no purchase, the wait dialog closes, and the login, the screens
     * and the wait dialog (made on this test's activity) are forgotten for the next test in this JVM.
     */
    static void stop(MarsAgentServer server) throws Exception {
        try {
            BillingClient.payer = null;
            BillingClient client = client();
            for (Purchase purchase : owned()) {   // no purchase outlives its test
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, token) -> { });
            }
            client.endConnection();
            UiManager.getInstance().closeAllPages();
            await("the wait dialog to close", Store::noDialog);
        } finally {
            for (Class<?> type : new Class<?>[] {LoginMgr.class, UiManager.class, WaitProgressManager.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            server.stop();
        }
    }

    /**
     * Waits as a player would before buying again: until the wait dialog has closed (its closing
     * races with a new one opening) and the purchase guard's second has passed.
     */
    static void nextPurchase() throws InterruptedException {
        await("the wait dialog to close", Store::noDialog);
        Thread.sleep(1000);
    }

    private static boolean noDialog() {
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    static int count(String prefix) {
        synchronized (HostActivity.received) {
            return (int) HostActivity.received.stream().filter(line -> line.startsWith(prefix)).count();
        }
    }

    /** Runs the main looper until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("no " + what + " in " + HostActivity.received);
    }

    /** Runs the main looper one task at a time, and stops right after the task the host received this in. */
    static void stepUntil(String prefix) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (count(prefix) == 0 && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        if (count(prefix) == 0) {
            fail("no " + prefix + " in " + HostActivity.received);
        }
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
