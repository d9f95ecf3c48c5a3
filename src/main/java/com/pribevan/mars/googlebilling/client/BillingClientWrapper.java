/*
 * Wraps a Play Billing client so that each request (purchase query, product details, purchase
 * flow, consume, acknowledge) runs only on a connected client and reports its outcome to one
 * BillingCallback. Each request goes through runWithResult, which hands the work to
 * runWhenConnected. That method runs it at once, starts or rebuilds the connection through
 * ensureConnected, or polls while a connection is in progress. When a request cannot run, the
 * callback gets handleRunFailure with lastResult and a code naming the request. Purchase updates
 * from Play go to the PurchasesUpdatedListener attached to the client at construction, not through
 * these methods.
 */
package com.pribevan.mars.googlebilling.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingClientWrapper {
    /**
     * Set true when setup reports OK and false on any service disconnect, whether or not setup had
     * answered; dispose does not touch it.
     */
    private boolean setupDone;
    /**
     * Static, so one value is shared by every wrapper; within this class only the static getter
     * and setter read or write it.
     */
    private static boolean debugMode = false;

    private BillingCallback callback = null;


    private PurchasesUpdatedListener purchaseListener = null;


    /**
     * Setup result that handleRunFailure reports when a request cannot run. It starts as a freshly
     * built default result and is reset to one before each connection attempt, so a disconnect
     * before setup answers reports that default rather than an older setup's result.
     */
    private BillingResult lastResult = BillingResult.newBuilder().build();

    /**
     * Replaced by a newly built client when runWhenConnected finds it CLOSED; stays null if
     * building failed in the constructor.
     */
    private BillingClient billingClient;
    private Activity activity = null;

    /**
     * Builds the client and starts the first connection at once. A failed first setup reaches the
     * callback twice: as handleSetupResult and then as handleRunFailure with code 1.
     */
    public BillingClientWrapper(String ext, Activity activity, BillingCallback callback, PurchasesUpdatedListener listener) {
        logDebug("Init Billing client.");
        try {
            this.activity = activity;
            this.callback = callback;
            this.purchaseListener = listener;
            // Keep this builder identical to the one in the CLOSED branch of runWhenConnected.
            // Exceptions are only logged, so billingClient can stay null; ensureConnected then
            // returns false and nothing is reported, and each request reports its failure.
            this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(purchaseListener).build();
            logDebug("Starting setup.");
            this.reconnect();
        } catch (Exception ex) {
            logException(ex.getMessage());
        }
    }

    /**
     * Starts a connection only when the client is not ready; if it is already ready, nothing
     * happens and no callback is made. A failed setup, or a disconnect before setup answers,
     * reports lastResult with code 1; a successful setup has no follow-up action.
     */
    public void reconnect() {
        this.ensureConnected(null, new Runnable() {
            @Override
            public void run() {
                callback.handleRunFailure(lastResult, 1);
            }
        });
    }

    public void queryPurchases() {
        runWithResult(new Runnable() {
            @Override
            public void run() {
                // 统计log时长
                final long startTime = System.currentTimeMillis();
                // Only in-app products are queried, so subscriptions are not in the result list.
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        logDebug("Query purchase was successful.");
                        logDebug("Querying in-app result code: " + billingResult.getResponseCode() + " res: " + list.size());
                        logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                        // The callback gets the result and list whatever the response code.
                        callback.handlePurchasesResult(billingResult, list);
                    }
                });
            }
        }, RUN_ON_QUERY_PURCHASES);
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public boolean isConnected() {
        // Unlike isReady, this reads the connection state directly.
        return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Returns false only when there is no client. If the client is already ready it returns true
     * without running either runnable, so success is only reliable when the client is known not to
     * be ready, as in the DISCONNECTED and CLOSED branches of runWhenConnected.
     */
    private boolean ensureConnected(final Runnable success, final Runnable error) {
        if(billingClient == null){
            logWarn("Billing init failed, mBillingClient==null");
            return false;
        }
        if (!this.billingClient.isReady()) {
            // Reset before the attempt so that a failure reported before setup answers carries no
            // result from an earlier setup.
            this.lastResult = BillingResult.newBuilder().build();
            billingClient.startConnection(new BillingClientStateListener() {
                /** Set once setup answers; the request then has its outcome. */
                private boolean answered = false;

                public void onBillingSetupFinished(BillingResult result) {
                    logDebug("Billing Setup finished. Response code: " + result.getResponseCode());
                    answered = true;
                    lastResult = result;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        setupDone = true;
                        logInfo("Billing setup successful");
                        // handleSetupResult is called before success or error runs in both
                        // branches, so the callback sees the setup outcome before the waiting
                        // request's own outcome.
                        callback.handleSetupResult(result);
                        if (success != null) {
                            success.run();
                        }
                    } else {
                        callback.handleSetupResult(result);
                        if (error != null) {
                            error.run();
                        }

                    }

                }

                // A disconnect before setup answers also runs error, so a request waiting for this
                // connection is reported as failed rather than retried. A later disconnect no
                // longer concerns the request, which has already run or failed.
                public void onBillingServiceDisconnected() {
                    setupDone = false;
                    try {
                        callback.onBillingServiceDisconnected();
                        if (error != null && !answered) {
                            error.run();
                        }
                    } catch (Exception ex) {
                        logException(ex.getMessage());
                    }

                }
            });
        }
        return true;
    }

    // Codes reported to the callback when a request cannot run
    private static final int RUN_ON_QUERY_PRODUCT_DETAILS = 2;
    /**
     * Code 1 is used by reconnect; each request has its own code so the callback can tell which
     * one could not run.
     */
    private static final int RUN_ON_QUERY_PURCHASES = 4;

    private static final int RUN_ON_LAUNCH_BILLING_FLOW = 3;
    private static final int RUN_ON_ACKNOWLEDGE_PURCHASE = 7;

    private static final int RUN_ON_CONSUME = 6;

    /**
     * Dispatches on the connection state. DISCONNECTED and CLOSED run r only after setup reports
     * OK; a failed setup or a disconnect runs on_failed instead, as does a missing client.
     * CONNECTING waits for the setup in progress.
     */
    private void runWhenConnected(final Runnable r, final Runnable on_failed) {
        // With no callback or no client, the request fails at once and no connection is attempted.
        if (callback == null || billingClient == null){
            if (on_failed != null) {
                on_failed.run();
            }
            return;
        }
        // A state value outside these four cases matches no branch, so neither r nor on_failed
        // runs.
        switch (billingClient.getConnectionState()) {
            case BillingClient.ConnectionState.DISCONNECTED:
                logWarn("billing client disconnected. restart billing service");
                ensureConnected(r, on_failed);
                break;
            case BillingClient.ConnectionState.CLOSED:
                logWarn("billing client die. Create new one.");
                // The closed client is ended and replaced by one built exactly as in the
                // constructor, with the same activity and purchase listener, before connecting
                // again.
                billingClient.endConnection();
                billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(purchaseListener).build();
                ensureConnected(r, on_failed);
                break;
            case BillingClient.ConnectionState.CONNECTING:
                // The request waits for the setup in progress: it is dispatched again a moment
                // later, when the state has moved on.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runWhenConnected(r, on_failed);
                    }
                }, 100);
                break;
            case BillingClient.ConnectionState.CONNECTED:
                // Already connected: the request runs right away on the current thread; after a
                // CONNECTING wait or a setup it runs from the posted task or the setup callback
                // instead.
                r.run();
                break;
        }
    }

    // Query in-app product details
    private void queryProductDetails(final List<QueryProductDetailsParams.Product> productsList) {
        logDebug("Query the purchase async");
        runWithResult(new Runnable() {
            @Override
            public void run() {
                logDebug("Running Query the purchase async");
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder().setProductList(productsList).build();
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result,
                                                         List<ProductDetails> list) {
                        try {
                            logDebug("onProductDetailsResponse, status = " + result.getResponseCode());
                            // Every response is passed on, OK or not; the details are only logged
                            // on OK, and an exception thrown by the callback is logged, not
                            // propagated.
                            callback.onProductDetailsResponse(result, list);
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (ProductDetails sku : list) {
                                    logDebug("onProductDetailsResponse, = " + sku.toString());
                                }
                            }
                        } catch (Exception ex) {
                            logException(ex.getMessage());
                        }
                    }
                });
            }
        }, RUN_ON_QUERY_PRODUCT_DETAILS);
    }

    // Lấy danh sách sản phẩm (inapp)
    public void queryInventory(List<String> skus) {
        // Each id becomes an in-app product entry, in the given order; an empty list is passed on
        // as an empty product list.
        List<QueryProductDetailsParams.Product> productsList = new ArrayList<>();
        for (String sku : skus) {
            productsList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .setProductId(sku)
                            .build());
        }
        this.queryProductDetails(productsList);
    }

    /**
     * On failure the callback gets lastResult and this request's code. When the failure involved
     * no new setup attempt, such as a missing client, lastResult is whatever the last attempt
     * left.
     */
    private void runWithResult(final Runnable r, final int on_failed) {
        runWhenConnected(r, new Runnable() {
            @Override
            public void run() {
                callback.handleRunFailure(lastResult, on_failed);
            }
        });
    }

    /**
     * Ends the connection but keeps the client object; the field is not set to null.
     */
    public void dispose() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    //启动谷歌支付模块
    public void launchBillingFlow(final ProductDetails productDetails, final String orderId, final String profileId, final String accountId, final String cpOrderId) {
        runWithResult(new Runnable() {
            @Override
            public void run() {
                // One product per flow, with only its details set.
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // 单次购买产品对象
                                .setProductDetails(productDetails)
                                .build()
                );
                // 启动计费流。该方法返回选项结果代码。
                logDebug("Launching in-app purchase flow.");
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedProfileId(profileId)
                        .setObfuscatedAccountId(accountId)
                        .build();
                // This result only says whether the flow could start; the purchase itself is
                // reported later through the PurchasesUpdatedListener set on the client.
                BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                logDebug("launchBillingFlow: BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
                callback.handleLaunchResult(result, productDetails, orderId, cpOrderId);
            }
        }, RUN_ON_LAUNCH_BILLING_FLOW);
    }


    public void consumePurchase(final String purchaseToken) {
        logDebug("consumeAsync ");
        // Params are built once on the caller's thread, before any connection wait, and reused
        // when the request finally runs.
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        runWithResult(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        // The token reported is the one returned in Play's response.
                        callback.handleConsumeResult(result, purchaseToken);
                    }
                });
            }
        }, RUN_ON_CONSUME);
    }


    public void acknowledgePurchase(final String purchaseToken, final String developerPayload) {
        runWithResult(new Runnable() {
            @Override
            public void run() {
                logDebug("acknowledgePurchase ");
                final AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // The callback gets the token this method was called with, alongside
                        // Play's result.
                        callback.handleAcknowledgeResult(billingResult, purchaseToken);
                    }
                });
            }
        }, RUN_ON_ACKNOWLEDGE_PURCHASE);
    }

    void logInfo(String msg) {
    }

    void logException(String msg) {
    }

    void logWarn(String msg) {
    }

    void logDebug(String msg) {
    }
}
