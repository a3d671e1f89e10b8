/*
 * Declares purchase history operations: listing rows, getting one PurchasedHistory, adding store
 * or gold entries from an int, and inserting given store or gold records.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;

import java.util.List;

public interface IPurchaseHistoryDao {

    List<PurchasedHistory> getAllPurchaseHistory();

    PurchasedHistory getPurchaseHistory();

    PurchasedHistory addStorePurchaseHistory(int id);

    PurchasedHistory addGoldsPurchaseHistory(int num);

    void insertStorePurchaseHistory(PurchasedHistory purchasedHistory);

    void insertGoldPurchaseHistory(PurchasedHistory purchasedHistory);
}
