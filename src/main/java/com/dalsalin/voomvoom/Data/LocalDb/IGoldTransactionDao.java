/*
 * Declares creation of a GoldTransaction, implemented by GoldTransactionLocalDB.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Model.GoldTransaction;

public interface IGoldTransactionDao {
    GoldTransaction addGoldTransaction(String productId, int quantity);
}
