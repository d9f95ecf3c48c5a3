/*
 * Coordinates reward purchases between the game server, the engine and GoogleBillingManager.
 * setOrderStates takes a map from order id to result code. It passes purchases with code 60 or 100
 * straight to GoogleBillingManager and announces the rest, with their product and design ids, to
 * the engine. startConsume or claimOrders then queue ready purchases and consumeNext sends one.
 * Each onConsumeFinished marks the current purchase confirmed and sends the next, and when the
 * queue is empty it hands all confirmed purchases to GoogleBillingManager.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton with no locking. Purchases flow from purchases, through
 * processRewardPurchases and setOrderStates, into confirmed or ready. From ready they move to
 * consuming and are sent one at a time.
 */
public class PurchaseReporter {
    private static PurchaseReporter instance = null;

    private List<Purchase> purchases = new ArrayList<Purchase>();
    private List<Purchase> confirmedPurchases = new ArrayList<Purchase>();
    private List<Purchase> readyPurchases = new ArrayList<Purchase>();
    private List<Purchase> consumingPurchases = new ArrayList<Purchase>();
    /**
     * Maps order id to design id for ready purchases only and is rebuilt by setOrderStates.
     */
    private Map<String, String> designIds = new HashMap<>();
    /**
     * The purchase already sent by consumeNext and waiting for onConsumeFinished.
     */
    private Purchase currentPurchase = null;


    public static PurchaseReporter getInstance() {
        if (instance == null) {
            instance = new PurchaseReporter();
        }
        return instance;
    }

    private String buildOrderInfo() {
        JSONObject jsons = new JSONObject();
        try {
            // Only ready purchases with a design id entry are included. The output is keyed by
            // order id, for example {"A":{"productID":"sku1","designID":"d1"}}.
            for (int i = 0; i < readyPurchases.size(); ++i) {
                Purchase purchase = readyPurchases.get(i);
                if (designIds.containsKey(purchase.getOrderId())) {
                    JSONObject json = new JSONObject();
                    json.put("productID", purchase.getSkus().get(0));
                    json.put("designID", designIds.get(purchase.getOrderId()));
                    jsons.put(purchase.getOrderId(), json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsons.toString();
    }

    public void addRewardPurchase(Purchase purchase) {
        // Nothing is deduplicated, so a purchase added twice is sorted twice by setOrderStates.
        purchases.add(purchase);
    }

    public int getConsumingCount() {
        return consumingPurchases.size();
    }

    public void onConsumeFinished() {
        if (currentPurchase != null) {
            // onConsumeFinished receives no result, so the current purchase counts as confirmed
            // whatever the outcome.
            confirmedPurchases.add(currentPurchase);
            currentPurchase = null;
        }

        if (consumingPurchases.size() > 0) {
            consumeNext();
        } else {
            // Hands over a copy so that the clear that follows does not empty the list given to
            // GoogleBillingManager.
            GoogleBillingManager.getInstance().handleCachedPurchases(new ArrayList<Purchase>(confirmedPurchases));
            confirmedPurchases.clear();
        }
    }

    public void consumeNext() {
        if (consumingPurchases.size() <= 0) {
            return;
        }
        // Takes from the head, so purchases are sent in queue order, and currentPurchase stays set
        // until onConsumeFinished.
        currentPurchase = consumingPurchases.remove(0);
        String profileId = GoogleBillingManager.getInstance().getProfileId();
        String accountId = GoogleBillingManager.getInstance().getAccountId();
        String characterName = GoogleBillingManager.getInstance().getCharacterName();

        NetworkManager.getInstance().send(
                NetworkDefine.AgentID.MarsAgent,
                38, new String[]{
                        profileId,
                        accountId,
                        characterName,
                        currentPurchase.getSignature(),
                        currentPurchase.getOriginalJson(),
                });
    }

    public void startConsume() {
        if (readyPurchases.size() <= 0) {
            return;
        }
        // Purchases still waiting in an earlier consuming queue are dropped here and are not
        // returned to ready.
        consumingPurchases.clear();
        consumingPurchases.addAll(readyPurchases);
        readyPurchases.clear();
        consumeNext();
    }

    /**
     * Sends order id to first SKU for all collected purchases; a repeated order id keeps the last
     * SKU. The list is kept until setOrderStates clears it.
     */
    public void processRewardPurchases() {
        if (purchases.size() <= 0) {
            return;
        }
        Map map = new HashMap();
        for (int i = 0; i < purchases.size(); ++i) {
            Purchase purchase = purchases.get(i);
            map.put(purchase.getOrderId(), purchase.getSkus().get(0));
        }
        // Builds a JSON object of order id to SKU, for example {"A":"sku1"}.
        JSONObject json = new JSONObject(map);

        NetworkManager.getInstance().send(
                NetworkDefine.AgentID.MarsAgent,
                37, new String[]{
                        json.toString()
                });
    }

    public void setOrderStates(Map<String, String> addedOrders, Map<String, String> addedDesignIds) {
        // Resets every derived list so that this reply replaces earlier state. currentPurchase is
        // not reset, so a consume already in flight still ends up confirmed.
        readyPurchases.clear();
        confirmedPurchases.clear();
        consumingPurchases.clear();
        designIds.clear();
        for (int i = 0; i < purchases.size(); ++i) {
            Purchase purchase = purchases.get(i);

            if (addedOrders.containsKey(purchase.getOrderId())) {
                // A non-numeric code throws NumberFormatException, which leaves the method before
                // the purchases list is cleared.
                int code = Integer.parseInt(addedOrders.get(purchase.getOrderId()));
                // For example, {"A":"60","B":"0"} makes A confirmed and B ready with its design
                // id.
                if (code == 60 || code == 100) {
                    confirmedPurchases.add(purchase);
                } else {
                    readyPurchases.add(purchase);
                    // A missing design id stores null. The key still exists, so buildOrderInfo
                    // lists the order, and JSONObject.put with a null value leaves designID out.
                    designIds.put(purchase.getOrderId(), addedDesignIds.get(purchase.getOrderId()));
                }
            } else {
                // An order with no code is dropped, because the purchases list is cleared just
                // below.
                UjLog.LogWarn("can't find " + purchase.getOrderId() + " info");
            }
        }
        purchases.clear();

        if (confirmedPurchases.size() > 0) {
            GoogleBillingManager.getInstance().handleCachedPurchases(new ArrayList<Purchase>(confirmedPurchases));
            confirmedPurchases.clear();
        }

        if (readyPurchases.size() > 0) {
            MarsMain.Instance().SendMessage("2", GooglePlatform.GOOGLE_PLATFORM_GPP_SEND_ORDER_INFO, new String[]{
                    buildOrderInfo()
            });
        }
    }

    public void claimOrders(String[] orderIds) {
        // Ready purchases are queued in the order of orderIds. Ids with no match are skipped, and
        // a repeated id queues the same purchase twice.
        if (readyPurchases.size() <= 0) {
            return;
        }
        consumingPurchases.clear();
        for (int i = 0; i < orderIds.length; i++) {
            for (int j = 0; j < readyPurchases.size(); ++j) {
                Purchase purchase = readyPurchases.get(j);
                if (purchase.getOrderId().equals(orderIds[i])) {
                    consumingPurchases.add(purchase);
                    break;
                }
            }
        }
        // Claimed purchases leave the ready list, and unclaimed ones stay ready for a later claim
        // or startConsume.
        readyPurchases.removeAll(consumingPurchases);
        consumeNext();
    }



}
