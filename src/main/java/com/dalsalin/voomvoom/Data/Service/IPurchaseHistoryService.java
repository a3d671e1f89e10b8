/*
 * Contract for reading a user's store and golds purchase histories asynchronously and for
 * inserting new history entries from field maps.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;

import io.reactivex.Single;

import java.util.Map;

public interface IPurchaseHistoryService {

    Single<PurchasedHistory> getStorePurchaseHistory(String uId);

    Single<PurchasedHistory> getGoldsPurchaseHistory(String uId);

    void insertStorePurchaseHistory(String uId, final Map<String, Object> map);

    void insertGoldsPurchaseHistory(String uId, final Map<String, Object> map);
}
