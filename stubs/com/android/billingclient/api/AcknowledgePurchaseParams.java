// Stands in for the Google Play Billing Library (not served by any registry reachable here).
package com.android.billingclient.api;

/** The purchase token to acknowledge; newBuilder() hands out the params themselves to fill in. */
public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static AcknowledgePurchaseParams newBuilder() {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public AcknowledgePurchaseParams build() {
        return this;
    }
}
