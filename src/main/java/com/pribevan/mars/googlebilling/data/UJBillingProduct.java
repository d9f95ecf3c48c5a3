/*
 * Holds a product as a flat JSONObject, built from Play ProductDetails or parsed from a JSON
 * string, and reads fields back by key. originalJson is the serialized text of that object at
 * construction.
 */
package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONObject;

public class UJBillingProduct {

    private JSONObject productJson;
    private String originalJson;

    public UJBillingProduct(ProductDetails product) {
        productJson = new JSONObject();
        try {
            productJson.put("type", product.getProductType());
            productJson.put("productId", product.getProductId());
            productJson.put("title", product.getTitle());
            productJson.put("description", product.getDescription());
            // Products with no one-time offer details get no price keys, so the three price
            // getters then return empty strings.
            if (product.getOneTimePurchaseOfferDetails() != null) {

                // Micros are divided by one million in float: 1990000 micros gives "1.99". Float
                // keeps only about seven significant digits, so very large amounts are rounded.
                productJson.put("price_amount", String.valueOf((float) product.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (float) (1000.0 * 1000.0)));
                productJson.put("format_price", product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                productJson.put("price_currency_code", product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            }

            originalJson = productJson.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public UJBillingProduct(String jsonStr) {
        originalJson = "";
        productJson = new JSONObject();
        try {

            // Malformed input throws JSONException, rethrown unchecked through sneakyThrow; keys
            // missing from valid JSON later read as empty strings through optString.
            productJson = new JSONObject(jsonStr);
            originalJson = productJson.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public String getCurrencyCode() {
        return productJson.optString("price_currency_code");
    }

    public String getDescription() {
        return productJson.optString("description");
    }

    public String getFormattedPrice() {
        return productJson.optString("format_price");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPrice() {
        return productJson.optString("price_amount");
    }

    public String getProductId() {
        return productJson.optString("productId");
    }

    public JSONObject getProductJsonObj() {
        return productJson;
    }

    public String getTitle() {
        return productJson.optString("title");
    }

    @Override
    public String toString() {
        return "UJBillingProduct => " + getOriginalJson();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
