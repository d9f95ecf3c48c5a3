// Stands in for the Google Play Billing Library (not served by any registry reachable here).
package com.android.billingclient.api;

/** The purchase token to consume; newBuilder() hands out the params themselves to fill in. */
public final class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
