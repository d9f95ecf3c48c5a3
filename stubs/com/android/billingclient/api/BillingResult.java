// Stands in for the Google Play Billing Library (not served by any registry reachable here).
package com.android.billingclient.api;

/**
 * The outcome of one store call: a BillingClient.BillingResponseCode and a text. newBuilder()
 * hands out a fresh result that its setters fill in; build() returns it (OK, "" when unset).
 */
public final class BillingResult {
    private int responseCode = BillingClient.BillingResponseCode.OK;
    private String debugMessage = "";

    public static BillingResult newBuilder() {
        return new BillingResult();
    }

    public BillingResult setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public BillingResult setDebugMessage(String debugMessage) {
        this.debugMessage = debugMessage;
        return this;
    }

    public BillingResult build() {
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
