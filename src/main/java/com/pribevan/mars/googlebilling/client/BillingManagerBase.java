package com.pribevan.mars.googlebilling.client;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.List;

/**
 * Base for billing managers. Holds one BillingClientWrapper, created on the first initialize, and
 * the product, user and payload of the current purchase.
 */
public abstract class BillingManagerBase {
    private BillingClientWrapper billingHelper;

    // purchase info
    protected String userId;
    protected String productId;
    protected String payload;

    protected String extraInfo = "";

    protected BillingClientWrapper getBillingHelper() {
        return billingHelper;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDebugMode() {
        return BillingClientWrapper.isDebugMode();
    }

    public String getProductId() {
        return productId;
    }

    protected void dispose() {
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
        // Ends the connection only when the client is ready. The wrapper is kept, so a later
        // initialize will not create a new one.
        if (billingHelper != null && billingHelper.isReady()) {
            billingHelper.dispose();
        }
    }

    public boolean isReady() {
        return billingHelper != null && billingHelper.isReady();
    }

    // get purchases in-app
    public void queryPurchases() {//已经购买列表
        try {
            // Exceptions are logged as warnings, including the one thrown when initialize has not
            // run yet.
            this.billingHelper.queryPurchases();
        } catch (Exception ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public String getPayload() {
        return payload;
    }

    public void setDebugMode(boolean enable) {
        // 设置支付模块Debug模式
        UjLog.LogDebug("set billing debug msg : " + enable);
        BillingClientWrapper.setDebugMode(enable);
    }

    protected void initialize(Activity activity, BillingCallback callback, PurchasesUpdatedListener listener) {
        // Later calls are ignored, along with their activity, callback and listener.
        if (billingHelper == null) {
            billingHelper = new BillingClientWrapper(extraInfo, activity, callback, listener);
        }
    }


    protected boolean hasChanged(String newPid, String newUid, String newPayload) {
        // Returns true when any of the three values differs. The stored fields must be non-null; a
        // null argument counts as changed.
        return !productId.equals(newPid) || !userId.equals(newUid) || !payload.equals(newPayload);
    }

    /// <summary>
    /// 获取产品信息
    /// </summary>
    public void queryInventory(List<String> skus) {
        try {
            UjLog.LogDebug("QueryInventoryInApp");
            this.billingHelper.queryInventory(skus);
        } catch (Exception ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

}
