/*
 * Contract for gold transactions: one call creates a record from a purchase token and gold amount,
 * the other updates a record by token with a field map.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Model.GoldTransaction;

import java.util.Map;

public interface IGoldTransactionRepository {
    //----- UPDATE operation -----//
    GoldTransaction addGoldTransaction(String gpToken, int gold);

    void updateGoldTransaction(String gPurchaseToken, Map<String, Object> data);
}
