/*
 * Only wraps the token and amount in a new GoldTransaction; nothing is stored or read here.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Model.GoldTransaction;

public class GoldTransactionLocalDB implements IGoldTransactionDao {
    @Override
    public GoldTransaction addGoldTransaction(String purchaseToken, int goldToken) {
        return new GoldTransaction(purchaseToken, goldToken);
    }
}
