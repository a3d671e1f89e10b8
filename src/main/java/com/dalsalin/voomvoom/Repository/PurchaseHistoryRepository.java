/*
 * Splits purchase-history work between a local DAO and a remote service. Inserts, and the add
 * methods that build a record from a gold amount or product ID, go to the DAO. The field-map
 * updates and the Single lookups by user ID go to the service. Gold and store purchases are
 * handled as separate histories on both sides.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Data.LocalDb.IPurchaseHistoryDao;
import com.dalsalin.voomvoom.Data.Service.IPurchaseHistoryService;

import io.reactivex.Single;

import java.util.Map;

public class PurchaseHistoryRepository implements IPurchaseHistoryRepository {

    private IPurchaseHistoryService purchaseHistoryService;
    private IPurchaseHistoryDao purchaseHistoryDao;

    public PurchaseHistoryRepository(IPurchaseHistoryDao purchaseHistoryDao, IPurchaseHistoryService purchaseHistoryService) {
        this.purchaseHistoryService = purchaseHistoryService;
        this.purchaseHistoryDao = purchaseHistoryDao;

    }

    @Override
    public void insertGoldPurchaseHistory(PurchasedHistory purchasedHistory) {
        purchaseHistoryDao.insertGoldPurchaseHistory(purchasedHistory);
    }

    @Override
    public void insertStorePurchaseHistory(PurchasedHistory purchasedHistory) {
        purchaseHistoryDao.insertStorePurchaseHistory(purchasedHistory);
    }

    /**
     * Sends the field map to the service's insertStorePurchaseHistory and leaves the local DAO
     * untouched, so a local copy needs insertStorePurchaseHistory separately.
     */
    @Override
    public void updateStorePurchaseHistory(String userId, Map<String, Object> storePurchaseHistoryFieldsMap) {
        purchaseHistoryService.insertStorePurchaseHistory(userId, storePurchaseHistoryFieldsMap);
    }

    /**
     * The DAO builds the PurchasedHistory from goldsAmount and returns it to the caller.
     */
    @Override
    public PurchasedHistory addGoldsPurchaseHistory(int goldsAmount) {
        return purchaseHistoryDao.addGoldsPurchaseHistory(goldsAmount);
    }

    /**
     * Like the store variant, this only reaches the service, through its
     * insertGoldsPurchaseHistory, keyed by userId.
     */
    @Override
    public void updateGoldsPurchaseHistory(String userId, Map<String, Object> goldsPurchaseHistoryFieldsMap) {
        purchaseHistoryService.insertGoldsPurchaseHistory(userId, goldsPurchaseHistoryFieldsMap);
    }

    @Override
    public PurchasedHistory addStorePurchaseHistory(int productId) {
        return purchaseHistoryDao.addStorePurchaseHistory(productId);
    }

    /**
     * Both getters read from the service by user ID, never from the local DAO.
     */
    @Override
    public Single<PurchasedHistory> getGoldPurchaseHistory(String userId) {
        return purchaseHistoryService.getGoldsPurchaseHistory(userId);
    }

    @Override
    public Single<PurchasedHistory> getStorePurchaseHistory(String userId) {
        return purchaseHistoryService.getStorePurchaseHistory(userId);
    }
}
