/*
 * Contract for uploading a completed purchase and its SKU details for a user, returning a String
 * asynchronously.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;

import io.reactivex.Single;

public interface IPacksService {
    Single<String> uploadPurchasePackToDb(String uId, PurchaseInfo productDetail, SkuDetails mMapNewStorePack);
}
