package com.pribevan.mars.googlebilling.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * What BillingClientWrapper reports to its manager. Stage codes of onRequestFailed: 1 connect,
 * 2 product details, 3 launch, 4 purchases, 6 consume, 7 acknowledge. The handle* names are the
 * wrapper's names for the same reports and hand on to the on* ones; an acknowledgement is reported
 * like a consume.
 */
public interface BillingCallback {
    void onSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();

    void onRequestFailed(BillingResult result, int stage);

    void onQueryPurchases(BillingResult result, List<Purchase> purchases);

    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);

    void onLaunchFlowFinished(BillingResult result, ProductDetails details, String orderId, String cpOrderId);

    void onConsumeFinished(BillingResult result, String purchaseToken);

    void handleConsumeResult(BillingResult result, String purchaseToken);

    default void handleSetupResult(BillingResult result) {
        onSetupFinished(result);
    }

    default void handleRunFailure(BillingResult result, int stage) {
        onRequestFailed(result, stage);
    }

    default void handlePurchasesResult(BillingResult result, List<Purchase> purchases) {
        onQueryPurchases(result, purchases);
    }

    default void handleLaunchResult(BillingResult result, ProductDetails details, String orderId, String cpOrderId) {
        onLaunchFlowFinished(result, details, orderId, cpOrderId);
    }

    default void handleAcknowledgeResult(BillingResult result, String purchaseToken) {
        onConsumeFinished(result, purchaseToken);
    }
}
