/*
 * Contract for purchasable packs. It covers creating and listing packs, exposing their product
 * ids, refreshing prices from Google Play SKU details, and uploading a completed pack purchase.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Packs;

import io.reactivex.Single;

import java.util.List;

public interface IPacksRepository {
    void createPacks();

    List<Packs> getLatestPacks();

    List<Packs> getAllPacks();

    LiveData<Resource<List<Packs>>> getAllPacksAsLiveData();

    LiveData<Resource<List<String>>> getPacksProductsId();

    Packs getPackByID(String packID);

    /**
     * Takes SKU details from the billing library and emits the pack list once prices are applied.
     */
    Single<List<Packs>> updatePricesFromGooglePlay(List<SkuDetails> skuDetailsList);

    /**
     * Takes the purchase together with a separate SkuDetails for the bonus, and emits a String
     * when done.
     */
    Single<String> uploadPurchasePackToDb(String uId, PurchaseInfo pack, SkuDetails bonus);

    void updatePackTitlesLanguage(Context context);


}
