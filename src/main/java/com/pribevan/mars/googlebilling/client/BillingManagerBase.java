package com.pribevan.mars.googlebilling.client;

import android.app.Activity;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.List;

/**
 * Base for billing managers. Holds one BillingClientWrapper, made by createBillingHelper, and
 * the product, user and payload of the current purchase.
 */
public abstract class BillingManagerBase {
    private BillingClientWrapper billingHelper;

    // purchase info
    protected String userId;
    protected String productId;
    protected String payload;

    protected String extraInfo = "";

    // character data, as GoogleBillingManager.initialize stores it: profileId holds the server id,
    // accountId the character id, characterId the character name, and serverId the RSA key
    protected String profileId;
    protected String accountId;
    protected String characterId;
    protected String serverId;

    public String getProfileId() {
        return profileId;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * The character name, which characterId holds (serverId holds the RSA key).
     */
    public String getCharacterName() {
        return characterId;
    }

    protected BillingClientWrapper getBillingHelper() {
        return billingHelper;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBillingDebugEnabled() {
        return BillingClientWrapper.isDebugMode();
    }

    public String getProductId() {
        return productId;
    }

    protected void dispose() {
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
        // Ends the connection only when the client is ready. The wrapper is kept, so a later
        // createBillingHelper will not create a new one.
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
            // Exceptions are logged as warnings, including the one thrown before
            // createBillingHelper has run.
            this.billingHelper.queryPurchases();
        } catch (Exception ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

    public String getPayload() {
        return payload;
    }

    public void setBillingDebugEnabled(boolean enable) {
        // 设置支付模块Debug模式
        UjLog.LogDebug("set billing debug msg : " + enable);
        BillingClientWrapper.setDebugMode(enable);
    }

    protected void createBillingHelper(Activity activity, BillingCallback callback, PurchasesUpdatedListener listener) {
        // Later calls are ignored, along with their activity, callback and listener.
        if (billingHelper == null) {
            billingHelper = new BillingClientWrapper(extraInfo, activity, callback, listener);
        }
    }


    protected boolean characterChanged(String newProfileId, String newAccountId, String newCharacterId) {
        // Returns true when any of the three character values differs from the stored one, or
        // none is stored yet. The arguments must be non-null.
        return !newProfileId.equals(profileId) || !newAccountId.equals(accountId) || !newCharacterId.equals(characterId);
    }

    /// <summary>
    /// 获取产品信息
    /// </summary>
    public void queryProductDetails(List<String> skus) {
        try {
            UjLog.LogDebug("QueryInventoryInApp");
            this.billingHelper.queryInventory(skus);
        } catch (Exception ex) {
            UjLog.LogWarn(ex.getMessage());
        }
    }

}
