/*
 * Keeps, across restarts, a map from a Play order id to a record of the purchase's original JSON,
 * its signature, the game's order id and a consume result code. recordConsumeResult and
 * removeOrder change the in-memory map and then save all of it as one JSON object string under the
 * Billing_Consume_Backup key in LocalStorage. load rebuilds the map from that string, so it must
 * run before earlier records can be read.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeBackup {
    private final Map<String, Map<String, String>> consumeRecords = new HashMap<String, Map<String, String>>();

    public ConsumeBackup() {
    }

    public Map<String, Map<String, String>> getUnfinishedOrders() {
        // Copies only the outer map, so the record maps inside are shared with this object.
        return new HashMap<String, Map<String, String>>(consumeRecords);
    }

    public void save() {
        try {
            // An empty map is stored as an empty string, which load treats as nothing saved.
            if (consumeRecords.isEmpty()) {
                LocalStorage.getInstance().putString("Billing_Consume_Backup", "");
            } else {
                JSONObject jsons = new JSONObject();
                for (String key : consumeRecords.keySet()) {
                    JSONObject json = new JSONObject();
                    Map<String, String> record = getRecord(key);
                    for (String r : record.keySet()) {
                        json.put(r, record.get(r));
                    }
                    jsons.put(key, json);
                }
                LocalStorage.getInstance().putString("Billing_Consume_Backup", jsons.toString());
            }
        } catch (JSONException e) {
            // The error is only logged. putString is never reached, so the stored value stays as
            // it was.
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void load() {
        String recordText = LocalStorage.getInstance().getString(
                "Billing_Consume_Backup", "");
        // When nothing is stored, the method returns before the clear, so records already in
        // memory are kept.
        if (recordText.equals("")) {
            LocalStorage.getInstance().putString("Billing_Consume_Backup", "");
            return;
        }
        // Clearing happens only once stored text exists, so load replaces the map instead of
        // merging into it.
        consumeRecords.clear();

        try {
            JSONObject allJson = new JSONObject(LocalStorage.getInstance().getString(
                    "Billing_Consume_Backup", new JSONObject().toString()));
            Iterator<String> keys = allJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject json = allJson.getJSONObject(key);
                Map<String, String> data = new HashMap<String, String>();
                Iterator<String> ks = json.keys();
                while (ks.hasNext()) {
                    String k = ks.next();
                    // optString returns non-string values in their string form.
                    data.put(k, json.optString(k));
                }
                consumeRecords.put(key, data);
            }
        } catch (JSONException e) {
            // A parse error part way through leaves the records that were already read in the map.
            UjLog.LogWarn(e.getMessage());
        }
    }

    public void recordConsumeResult(String ujOrderId, Purchase purchase, String consumeResultCode) {
        Map<String, String> record = new HashMap<String, String>();
        record.put("OriginalJson", purchase.getOriginalJson());
        record.put("Signature", purchase.getSignature());
        record.put("UJOrderID", ujOrderId);
        record.put("consumeResultCode", consumeResultCode);

        // Keyed by the Play order id, so a second result for the same order replaces the first
        // record.
        consumeRecords.put(purchase.getOrderId(), record);

        save();
    }

    public Map<String, String> getRecord(String orderId) {
        Map<String, String> result = null;
        if (consumeRecords.containsKey(orderId)) {
            result = consumeRecords.get(orderId);
        }
        return result;
    }

    public void removeOrder(String orderId) {
        if (consumeRecords.containsKey(orderId)) {
            UjLog.LogDebug("remove consume order data ...=>" + orderId);
            consumeRecords.remove(orderId);
            save();
        }
    }

    /**
     * An unknown order id gives an empty string rather than null.
     */
    public String getConsumeResultCode(String orderId) {
        Map<String, String> record = getRecord(orderId);
        if (record != null) {
            return record.get("consumeResultCode");
        } else {
            return "";
        }
    }
}
