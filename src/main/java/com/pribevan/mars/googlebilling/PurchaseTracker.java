package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.googlebilling.data.PurchaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks purchases by token together with a phase. tokenQueue keeps insertion order, and
 * recordsByToken holds the data.
 */
public class PurchaseTracker {
    // to store purchase token order, because using hash to store record
    private final List<String> tokenQueue;
    private final Map<String, PurchaseWrapper> recordsByToken;

    public PurchaseTracker() {
        tokenQueue = new ArrayList<>();
        recordsByToken = new HashMap<>();
        clear();
    }

    public void clear() {
        tokenQueue.clear();
        recordsByToken.clear();
    }

    /**
     * Removes and returns the oldest token, or null when empty. The record stays in
     * recordsByToken, so size() still counts it, and enqueue() would add that token again as a
     * new entry.
     */
    public String nextToken() {
        String result = null;
        if (tokenQueue.size() > 0) {
            result = tokenQueue.get(0);
            tokenQueue.remove(0);
        }
        return result;
    }

    public boolean hasNext() {
        return !tokenQueue.isEmpty();
    }

    public int size() {
        return recordsByToken.size();
    }

    public Purchase getPurchase(String token) {
        Purchase result = null;
        if (recordsByToken.containsKey(token)) {
            result = recordsByToken.get(token).getPurchase();
        }
        return result;
    }

    /* add record to list, or replace exist for updating phase */
    public void enqueue(Purchase purchase, int phase) {
        // A known token keeps its queue position; only its purchase and phase are updated.
        for (String token : tokenQueue) {
            // found and update
            if (token.equals(purchase.getPurchaseToken())) {
                if (recordsByToken.containsKey(token)) {
                    UjLog.LogDebug("update new phase: " + phase);
                    PurchaseWrapper record = recordsByToken.get(token);
                    record.setPurchase(purchase);
                    record.setPhase(phase);
                }
                return;
            }
        }

        tokenQueue.add(purchase.getPurchaseToken());
        recordsByToken.put(purchase.getPurchaseToken(), new PurchaseWrapper(purchase, phase));
    }

    /**
     * False while any queued token is in phase 5. Polled tokens are not checked.
     */
    public boolean allFinished() {
        for (String token : tokenQueue) {
            if (getStage(token) == 5) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 0 for an unknown token.
     */
    public int getStage(String token) {
        int result = 0;
        if (recordsByToken.containsKey(token) && recordsByToken.get(token) != null) {
            result = recordsByToken.get(token).getPhase();
        }
        return result;
    }
}
