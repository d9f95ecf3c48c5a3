package com.pribevan.mars.googlebilling.data;

import com.android.billingclient.api.Purchase;

public class PurchaseWrapper {
    private Purchase purchase = null;
    private int flags = 0;


    public PurchaseWrapper(Purchase purchase, int flags) {
        this.purchase = purchase;
        // This call dereferences purchase, so a null purchase throws NullPointerException at
        // construction. setPurchase does no such check.
        purchase.getPurchaseToken();
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public Purchase getPurchase() {
        return purchase;
    }


    public PurchaseWrapper setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public PurchaseWrapper setPurchase(Purchase purchase) {
        this.purchase = purchase;
        return this;
    }

}
