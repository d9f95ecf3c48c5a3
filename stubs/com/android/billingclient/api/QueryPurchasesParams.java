// Stands in for the Google Play Billing Library (not served by any registry reachable here).
package com.android.billingclient.api;

/** The product type (BillingClient.ProductType) whose owned purchases are asked for. */
public final class QueryPurchasesParams {
    String productType;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
