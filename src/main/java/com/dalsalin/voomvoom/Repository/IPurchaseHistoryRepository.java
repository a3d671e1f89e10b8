/*
 * Contract for two kinds of purchase history, store purchases and gold purchases. Each kind has
 * calls to build, insert, fetch by purchase token and update by token.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;

import io.reactivex.Single;

import java.util.Map;

public interface IPurchaseHistoryRepository {
    /**
     * Builds the store history entry from a count, while the gold variant below takes an amount of
     * gold.
     */
    PurchasedHistory addStorePurchaseHistory(int purchaseLiveCount);

    PurchasedHistory addGoldsPurchaseHistory(int golds);

    void insertStorePurchaseHistory(PurchasedHistory storePurchasedHistory);

    void insertGoldPurchaseHistory(PurchasedHistory goldPurchasedHistory);

    Single<PurchasedHistory> getStorePurchaseHistory(String gPurchaseToken);

    Single<PurchasedHistory> getGoldPurchaseHistory(String gPurchaseToken);

    void updateStorePurchaseHistory(String gpToken, Map<String, Object> data);

    void updateGoldsPurchaseHistory(String gPurchaseToken, Map<String, Object> data);
}
