/*
 * Splits gold transaction work between two layers. Creating a transaction goes to the local DAO,
 * which returns the resulting GoldTransaction. Updates keyed by the purchase token go to the
 * remote service and return nothing.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Data.LocalDb.IGoldTransactionDao;
import com.dalsalin.voomvoom.Data.Service.IGoldTransactionService;
import com.dalsalin.voomvoom.Model.GoldTransaction;

import java.util.Map;

public class GoldTransactionRepository implements IGoldTransactionRepository {

    private IGoldTransactionDao goldTransactionDao;
    private IGoldTransactionService goldTransactionService;

    public GoldTransactionRepository(IGoldTransactionDao goldTransactionDao, IGoldTransactionService goldTransactionService) {
        this.goldTransactionDao = goldTransactionDao;
        this.goldTransactionService = goldTransactionService;
    }

    @Override
    public GoldTransaction addGoldTransaction(String gPurchaseToken, int gold) {
        // Whatever GoldTransaction the DAO builds for this token and gold amount is returned
        // unchanged.
        return goldTransactionDao.addGoldTransaction(gPurchaseToken, gold);
    }

    @Override
    public void updateGoldTransaction(String gPurchaseToken, Map<String, Object> data) {
        // The data map is passed through as-is; the service decides which fields it writes.
        goldTransactionService.updateGoldTransaction(gPurchaseToken, data);
    }
}
