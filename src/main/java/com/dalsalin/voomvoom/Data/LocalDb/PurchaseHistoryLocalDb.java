/*
 * Keeps one running purchase-history record holding counters for gold purchases and store
 * purchases. getPurchaseHistory returns the first stored row, and creates and saves an empty one
 * when none exists. Every add and insert method goes through it before changing and saving that
 * same row. The add methods bump a count and add an amount, while the insert methods overwrite
 * both values from another history object.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class PurchaseHistoryLocalDb implements IPurchaseHistoryDao {
    private static final String TAG = PurchaseHistoryLocalDb.class.getSimpleName();

    @Override
    public List<PurchasedHistory> getAllPurchaseHistory() {
        return PurchasedHistory.listAll(PurchasedHistory.class);
    }

    @Override
    public PurchasedHistory getPurchaseHistory() {
        PurchasedHistory purchaseHistoryResponse = null;
        try {
            List<PurchasedHistory> list = getAllPurchaseHistory();
            // The row is created lazily, so the first read on an empty table also writes to
            // storage.
            if (list.size() > 0) {
                purchaseHistoryResponse = list.get(0);
            }
            else {
                purchaseHistoryResponse = new PurchasedHistory();
                purchaseHistoryResponse.save();
                Logger.logDebug(TAG, "create new purchase hostory model ");

            }

        } catch (Exception ex) {
            Logger.logError(TAG, "crash on getting purchase history data..", ex);
            // The add and insert methods use this result without checking it, so a failure here
            // reaches them as a NullPointerException.
            return null;
        }
        return purchaseHistoryResponse;
    }

    @Override
    public PurchasedHistory addGoldsPurchaseHistory(int golds) {
        PurchasedHistory gold = getPurchaseHistory();
        // The count and the sum change on the shared row and are persisted together by the single
        // save that follows.
        gold.addNumOfGoldsPurchase();
        gold.addSumOfGoldsPurchase(golds);
        gold.save();
        Logger.logDebug(TAG, "add gold history Purchase success");
        return gold;
    }

    @Override
    public void insertGoldPurchaseHistory(PurchasedHistory goldPurchaseHistory) {
        PurchasedHistory gold = getPurchaseHistory();
        // Overwrites rather than accumulates: the stored gold count and sum become those of the
        // argument, and the store fields are left unchanged.
        gold.setNumOfGoldsPurchase(goldPurchaseHistory.getNumOfGoldsPurchase());
        gold.setSumOfGoldsPurchase(goldPurchaseHistory.getSumOfGoldsPurchase());
        gold.save();
        Logger.logDebug(TAG, "save store history Purchase ");
    }

    @Override
    public PurchasedHistory addStorePurchaseHistory(int golds) {
        PurchasedHistory history = getPurchaseHistory();
        // The amount goes to the store counters; the gold counters are untouched.
        history.addNumOfStorePurchase();
        history.addSumOfStorePurchase(golds);
        history.save();
        Logger.logDebug(TAG, "add gold history Purchase success");

        return history;
    }

    @Override
    public void insertStorePurchaseHistory(PurchasedHistory storePurchaseHistory) {
        PurchasedHistory history = getPurchaseHistory();
        // Copies only the store count and sum, mirroring the gold insert above.
        history.setNumOfStorePurchase(storePurchaseHistory.getNumOfStorePurchase());
        history.setSumOfStorePurchase(storePurchaseHistory.getSumOfStorePurchase());
        history.save();
        Logger.logDebug(TAG, "save purchase history Purchase ");
    }
}
