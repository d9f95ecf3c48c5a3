/*
 * Pairs a Play Purchase with an int phase; both can be replaced later through chained setters.
 */
package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.Purchase;

public class PurchaseWrapper {
    private Purchase purchase = null;
    private int phase = 0;


    public PurchaseWrapper(Purchase purchase, int phase) {
        this.purchase = purchase;
        // The value is discarded, but the call requires a non-null purchase: a null purchase
        // throws NullPointerException here.
        purchase.getPurchaseToken();
        this.phase = phase;
    }

    public int getPhase() {
        return phase;
    }

    public Purchase getPurchase() {
        return purchase;
    }


    public PurchaseWrapper setPhase(int phase) {
        this.phase = phase;
        return this;
    }

    public PurchaseWrapper setPurchase(Purchase purchase) {
        this.purchase = purchase;
        return this;
    }

}
