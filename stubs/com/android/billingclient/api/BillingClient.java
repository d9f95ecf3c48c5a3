// Stands in for the Google Play Billing Library (not served by any registry reachable here).
// The store answers unpaid: a launched purchase flow ends USER_CANCELED. Only a test turns it to
// paid, by setting BillingClient.payer from code under src/test; no main code sets it. The store's
// catalogue is the data file products.json beside this file (ProductDetails' fields), read from the
// project folder the program runs in.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A client of one device-wide store. The store sells the products of its catalogue file and holds
 * the purchases a payer made until they are consumed. Connecting always succeeds; a call on a
 * client that is not connected answers SERVICE_DISCONNECTED. Listeners are called on the main
 * thread, after the call returns. newBuilder() hands out the client itself to fill in.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Test hook: pays for a launched product, returning the purchase made, or null to cancel. */
    public interface Payer {
        Purchase pay(ProductDetails product, String obfuscatedProfileId, String obfuscatedAccountId);
    }

    /** Test hook (set only from src/test). While null, nobody pays. */
    public static Payer payer = null;

    /** Test hook: the store's service goes away, as Play's may; each connected client is told. */
    public static synchronized void disconnectService() {
        for (BillingClient client : connected) {
            client.state = ConnectionState.DISCONNECTED;
            post(client.stateListener::onBillingServiceDisconnected);
        }
        connected.clear();
    }

    static final String CATALOGUE = "stubs/com/android/billingclient/api/products.json";
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<BillingClient> connected = new LinkedHashSet<>();

    static {
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(CATALOGUE)), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                ProductDetails details = new ProductDetails(list.getJSONObject(i).toString());
                products.put(details.getProductId(), details);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("no product catalogue at " + CATALOGUE, e);
        }
    }

    private PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private int state = ConnectionState.DISCONNECTED;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            state = ConnectionState.CONNECTED;
            this.stateListener = stateListener;
            connected.add(this);
        }
        final BillingResult r = result(BillingResponseCode.OK);
        post(() -> stateListener.onBillingSetupFinished(r));
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            state = ConnectionState.CLOSED;
            connected.remove(this);
        }
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                ProductDetails details = products.get(p.productId);
                if (details != null && details.getProductType().equals(p.productType)) {
                    found.add(details);
                }
            }
        }
        final BillingResult r = result(BillingResponseCode.OK);
        post(() -> l.onProductDetailsResponse(r, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        synchronized (BillingClient.class) {
            if (!isReady() || !products.containsKey(details.getProductId())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE);
            }
        }
        final Purchase bought = payer == null ? null
                : payer.pay(details, params.obfuscatedProfileId, params.obfuscatedAccountId);
        final List<Purchase> list = new ArrayList<>();
        if (bought != null) {
            synchronized (BillingClient.class) {
                owned.put(bought.getPurchaseToken(), bought);
            }
            list.add(bought);
        }
        final BillingResult r = result(bought == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK);
        final PurchasesUpdatedListener l = listener;
        post(() -> l.onPurchasesUpdated(r, bought == null ? null : list));
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                ProductDetails details = products.get(purchase.getProducts().get(0));
                if ((details == null ? ProductType.INAPP : details.getProductType()).equals(params.productType)) {
                    found.add(purchase);
                }
            }
        }
        final BillingResult r = result(BillingResponseCode.OK);
        post(() -> l.onQueryPurchasesResponse(r, found));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = isReady() && owned.remove(params.purchaseToken) != null;
        }
        final BillingResult r = result(removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onConsumeResponse(r, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = isReady() ? owned.get(params.purchaseToken) : null;
            if (purchase != null) {
                purchase.acknowledged = true;
            }
        }
        final BillingResult r = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    /** Any answer becomes SERVICE_DISCONNECTED while this client is not connected. */
    private BillingResult result(int code) {
        return BillingResult.newBuilder()
                .setResponseCode(isReady() ? code : BillingResponseCode.SERVICE_DISCONNECTED).build();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
