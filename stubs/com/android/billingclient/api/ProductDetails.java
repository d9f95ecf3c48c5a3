// Stands in for the Google Play Billing Library (not served by any registry reachable here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the store sells, read from a JSON description: productId, type (BillingClient.ProductType,
 * "inapp" when absent), title, description and, for a one-time product, priceAmountMicros,
 * formattedPrice and priceCurrencyCode. The store reads its products from its catalogue file (BillingClient).
 */
public final class ProductDetails {
    private final JSONObject json;

    public ProductDetails(String jsonText) throws JSONException {
        json = new JSONObject(jsonText);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type", BillingClient.ProductType.INAPP);
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** Null for a product without a price, such as a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return json.has("priceAmountMicros") ? new OneTimePurchaseOfferDetails() : null;
    }

    @Override
    public String toString() {
        return "ProductDetails: " + json;
    }

    public final class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }
}
