/*
 * Reports purchases that are still in Play's PENDING state to the game server, one at a time.
 * addPurchase queues one record per purchase token and, when nothing is in flight, sends the first
 * unfinished record. currentRecord marks the record in flight. handlePendingResult marks the
 * matching record FINISH and sends the next unfinished one, so each reply moves the queue forward
 * by one. Finished records stay in the list and are skipped rather than removed.
 */
package com.pribevan.mars.googlebilling;

import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import java.util.ArrayList;
import java.util.List;

class PendingPurchaseProcessor {
    /**
     * Records are never removed, so a token that was added once is rejected for the life of this
     * object.
     */
    private List<PendingPurchaseRecord> pendingRecords = new ArrayList<PendingPurchaseRecord>();
    private PendingPurchaseRecord currentRecord = null;

    public PendingPurchaseProcessor() {
        pendingRecords.clear();
        currentRecord = null;
    }

    private int sendPendingPurchase(String ujOrderId, Purchase purchase) {
        // The return value of NetworkManager.send goes back to processNextRecord.
        return NetworkManager.getInstance().send(
                NetworkDefine.AgentID.MarsAgent,
                56, new String[] {
                        purchase.getSignature(),
                        purchase.getOriginalJson(),
                        ujOrderId,
                        GoogleBillingManager.getInstance().getProfileId(),
                        GoogleBillingManager.getInstance().getAccountId()
                });
    }

    public void addPurchase(String ujOrderId, Purchase purchase) {
        // Any purchase that is not in the PENDING state is ignored.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            return;
        }
        // Checks for duplicates by purchase token, including records already marked FINISH.
        for (PendingPurchaseRecord r : pendingRecords) {
            if (r.purchase.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                return;
            }
        }
        pendingRecords.add(new PendingPurchaseRecord(ujOrderId, purchase));
        // not processing
        if (currentRecord == null) {
            processNextRecord();
        }
    }

    private int processNextRecord() {
        int result = 0;
        if (pendingRecords.size() > 0) {
            for (PendingPurchaseRecord r : pendingRecords) {
                if (r.status == PendingPurchaseRecord.eRecordStatus.FINISH) {
                    continue;
                }
                // Logs the first 10 characters of the token, which requires a token at least that
                // long.
                UjLog.LogDebug("record pending purchase... " + r.purchase.getPurchaseToken().substring(0, 10));
                result = sendPendingPurchase(r.ujOrderId, r.purchase);
                // When every record is FINISH, currentRecord stays null and 0 is returned, so the
                // next addPurchase starts sending again.
                currentRecord = r;
                break;
            }
        }
        return result;
    }

    public void handlePendingResult(int statusCode, String ujOrderId, String productId, String purchaseToken) {
        UjLog.LogDebug("recordPendingPurchase : " + statusCode);
        // if purchase token is empty, try using the current purchase
        if (purchaseToken.equals("") && currentRecord != null) {
            UjLog.LogWarn("UnKnown PenddingPurchase Error.");
            purchaseToken = currentRecord.purchase.getPurchaseToken();
        }
        // Cleared before processNextRecord so that the next send sets it again, or leaves it null
        // when nothing is left.
        currentRecord = null;
        for (int i = 0; i < pendingRecords.size(); ++i) {
            PendingPurchaseRecord r = pendingRecords.get(i);
            // A token that matches no record changes no status. The first unfinished record is
            // then sent again: with A and B both NONE, a reply for an unknown token resends A.
            if (r.purchase.getPurchaseToken().equals(purchaseToken)) {
                r.status = PendingPurchaseRecord.eRecordStatus.FINISH;
                break;
            }
        }
        processNextRecord();
    }

    private static class PendingPurchaseRecord {
        public String ujOrderId;
        public Purchase purchase;
        public eRecordStatus status;

        public enum eRecordStatus {
            NONE,
            FINISH,
        };

        public PendingPurchaseRecord(String ujOrderId, Purchase purchase) {
            this.ujOrderId = ujOrderId;
            this.purchase = purchase;
            this.status = eRecordStatus.NONE;
        }
    };
}
