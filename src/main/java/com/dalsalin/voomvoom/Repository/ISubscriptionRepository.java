/*
 * Contract for subscriptions. It covers creating them, reading the subscribed one or all of a
 * user's, exposing product ids, updating transaction details, syncing prices from Google Play,
 * uploading a lifetime purchase, cancelling, and fetching from the server.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

public interface ISubscriptionRepository {

    //--------- CREATE operation --------//
    void createSubscriptions();

    void insertSubscription(Subscriptions subs);

    //--------- READ operation -----//
    LiveData<Resource<Subscriptions>> getSubscribedSubscriptionAsLiveData();

    LiveData<Resource<List<Subscriptions>>> getAllUserSubscriptionAsLiveData();

    LiveData<Resource<List<String>>> getSubscriptionsProductsId();

    Subscriptions getSubscriptionByID(String productID);

    Subscriptions getSubscribedSubscription();

    List<Subscriptions> getAllUserSubscriptions();


    //---- UPDATE operation -----//
    void updateSubscriptionsTransactionDetails(String userID, Map<String, Object> subData);

    /**
     * Needs both the purchase info and the SKU details of the ads-free product.
     */
    Single<Boolean> uploadLifeTimeSub(String userID, PurchaseInfo adsFreeSub, SkuDetails adsFreeSku);

    /**
     * The ads-free SKU is passed apart from the rest of the list.
     */
    Single<List<Subscriptions>> updatePricesFromGooglePlay(List<SkuDetails> skuDetails, SkuDetails adsFreeSku);

    Single<Subscriptions> cancelSubscription(Subscriptions sub);

    /**
     * The restore flag lets one call serve both an ordinary fetch and a restore of the
     * subscription from the server.
     */
    Single<Subscriptions> getSubscriptionFromServer(String uId, boolean isRestore);

    //----- UPDATE operation -----//
    void updateSubscriptionTitlesLanguage(Context context);

}
