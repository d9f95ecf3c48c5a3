/*
 * Mutable record of one purchase order: product id, order id, Play purchase token and a flag for
 * whether the purchase flow was started. create and the chained setters build one in a single
 * expression.
 */
package com.pribevan.mars.googlebilling.data;

public class PurchaseInfo {

    public static PurchaseInfo create(String pid, String orderId, String iapToken) {
        return new PurchaseInfo().setProductId(pid).setOrderId(orderId).setToken(iapToken);
    }

    private String orderId;
    private String token;
    private String productId;
    private boolean launched;

    /**
     * Strings start empty, so getters return non-null until a setter stores null.
     */
    public PurchaseInfo() {
        orderId = "";
        token = "";
        productId = "";
    }

    /**
     * Setters return this so calls can be chained, as create does.
     */
    public PurchaseInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public PurchaseInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    /**
     * Marks that Play's purchase flow was started for this order.
     */
    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public void setDebugMode(boolean debug) {

    }
}
