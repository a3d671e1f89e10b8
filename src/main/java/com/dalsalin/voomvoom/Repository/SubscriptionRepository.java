/*
 * Keeps the app's subscription catalogue and the user's purchases in step across a local DAO, a
 * remote subscription service, Firestore and Play billing data. Most methods pass straight through
 * to the DAO or the service. The LiveData variants read the DAO synchronously and wrap the result
 * in a Resource that is already set. uploadLifeTimeSub records a completed lifetime purchase in
 * three Firestore documents with one batch. updatePricesFromGooglePlay copies Play prices into the
 * locally saved subscription rows on a worker thread, then emits the refreshed list.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.ISubscriptionDao;
import com.dalsalin.voomvoom.Data.Service.ISubscriptionService;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionRepository implements ISubscriptionRepository {

    private static final String TAG = SubscriptionRepository.class.getSimpleName();
    private ISubscriptionDao subscriptionDao;
    private ISubscriptionService subscriptionService;
    /**
     * Obtained once in the constructor and used only by uploadLifeTimeSub for its batch write.
     */
    private final FirebaseFirestore firebaseFirestore;



    public SubscriptionRepository(ISubscriptionDao subscriptionDao, ISubscriptionService subscriptionService) {
        this.subscriptionDao = subscriptionDao;
        this.subscriptionService = subscriptionService;
        firebaseFirestore = FirebaseFirestore.getInstance();
    }

    /**
     * Reads the DAO on the calling thread and returns LiveData that already holds the list;
     * nothing here updates it again. Because setValue is used, the caller must be on the main
     * thread.
     */
    @Override
    public LiveData<Resource<List<Subscriptions>>> getAllUserSubscriptionAsLiveData() {
        MutableLiveData<Resource<List<Subscriptions>>> data = new MutableLiveData<>();
        data.setValue(new Resource<>(subscriptionDao.getAllSubscriptions()));
        return data;
    }

    @Override
    public List<Subscriptions> getAllUserSubscriptions() {
        return subscriptionDao.getAllSubscriptions();
    }

    @Override
    public Single<Subscriptions> getSubscriptionFromServer(String uid, boolean serverCheck) {
        return subscriptionService.getUserSubscriptionData(uid, serverCheck);

    }

    @Override
    public void insertSubscription(Subscriptions subscriptions) {
        subscriptionDao.insertSubscriptions(subscriptions);
    }

    @Override
    public Single<Subscriptions> cancelSubscription(Subscriptions subscriptions) {
        return subscriptionService.cancelSubscription(subscriptions);
    }


    /**
     * Nothing runs until the Single is subscribed. It emits true after the batch commits, false
     * without writing anything when the purchase state is not PurchasedSuccessfully, and an error
     * if the commit fails.
     */
    @Override
    public Single<Boolean> uploadLifeTimeSub(String uid, PurchaseInfo purchaseInfo ,SkuDetails skuDetails) {
        return Single.create(emitter -> {
            Logger.logInfo(TAG, "uploadLifetimePurchasedToDb");
            // The same map is written to both the per-user and the global purchase document, so
            // the two copies hold identical fields; expireDateTime is the string "Never" rather
            // than a time.
            Map<String, Object> subscriptionMap = new HashMap<>();
            subscriptionMap.put("type", "Lifetime");
            subscriptionMap.put("productId", purchaseInfo.purchaseData.productId);
            subscriptionMap.put("orderId", purchaseInfo.purchaseData.orderId);
            subscriptionMap.put("purchaseToken", purchaseInfo.purchaseData.purchaseToken);
            subscriptionMap.put("autoRenewing", true);
            subscriptionMap.put("purchaseTime", purchaseInfo.purchaseData.purchaseTime);
            subscriptionMap.put("startDateTime", purchaseInfo.purchaseData.purchaseTime);
            subscriptionMap.put("signature", purchaseInfo.signature);
            subscriptionMap.put("expireDateTime", "Never");
            subscriptionMap.put("paymentState", 1);
            subscriptionMap.put("price", skuDetails.priceValue);
            // Converts the price to micros by multiplying, e.g. a priceValue of 4.99 gives about
            // 4990000.
            subscriptionMap.put("priceAmountMicros", skuDetails.priceValue * 1000000);
            subscriptionMap.put("priceCode", skuDetails.currency);
            subscriptionMap.put("priceText", skuDetails.priceText);
            subscriptionMap.put("packageName", purchaseInfo.purchaseData.packageName);
            subscriptionMap.put("uid", uid);
            subscriptionMap.put("active" , true);

            // Fields applied to the user's own document with update, so only these keys change and
            // the rest of the user record is kept.
            Map<String, Object> userMap = new HashMap<>();
            userMap.put(User.HAS_LIFETIME_SUBSCRIPTION, true);
            userMap.put(User.HAS_SUBSCRIPTION, true);
            userMap.put("paymentState", 1);
            userMap.put("LastSubscriptionExpiredDate", "Never");
            userMap.put("LastSubscriptionStartDate", purchaseInfo.purchaseData.purchaseTime);
            userMap.put("orderDate", purchaseInfo.purchaseData.purchaseTime);

            Logger.logInfo(TAG, "lifetime purchase State: " + purchaseInfo.purchaseData.purchaseState.toString());
            String productId = purchaseInfo.purchaseData.productId;
            if (purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                Logger.logInfo(TAG, "lifetime purchase succes: ");
                // The order id is the document id in both purchase collections, so uploading the
                // same order again overwrites those documents instead of adding new ones.
                DocumentReference purchaseRefUser = firebaseFirestore.collection("users").document(uid).collection("purchasedSubscription").document(purchaseInfo.purchaseData.orderId);
                DocumentReference purchaseRefAll = firebaseFirestore.collection("paidSubscriptionItems").document(purchaseInfo.purchaseData.orderId);
                DocumentReference userRef = firebaseFirestore.collection("users").document(uid);

                // The batch applies all three writes atomically, so either all succeed or none do.
                // Since update needs an existing document, a missing users/{uid} document fails
                // the whole commit and the Single emits an error.
                WriteBatch batch = firebaseFirestore.batch();

                batch.set(purchaseRefUser, subscriptionMap);
                batch.set(purchaseRefAll, subscriptionMap);
                batch.update(userRef, userMap);

                // Callbacks run on the executor from AppExecutors.networkIO(); the isDisposed
                // checks keep a result from reaching a subscriber that has already gone away.
                batch.commit().addOnSuccessListener(AppExecutors.networkIO(), aVoid -> {
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(true);
                    }
                    Logger.logInfo(TAG, "lifetime batch was sucess ");

                }).addOnFailureListener(AppExecutors.networkIO(), e -> {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    Logger.logError(TAG, "Crash on insert batch lifeTimeData", e);
                });

            } else {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(false);
                }
            }
        });
    }


    @Override
    public void createSubscriptions() {
        subscriptionDao.createSubscriptions();
    }

    @Override
    public void updateSubscriptionTitlesLanguage(Context context) {
        subscriptionDao.updateSubscriptionTitlesLanguage(context);
    }

    /**
     * Collects one product id per locally stored subscription, in the order the DAO returns them.
     * Duplicates are kept, and an empty table gives an empty list rather than an error.
     */
    @Override
    public LiveData<Resource<List<String>>> getSubscriptionsProductsId() {
        MutableLiveData<Resource<List<String>>> result = new MutableLiveData<>();
        List<Subscriptions> subscriptionsList = subscriptionDao.getAllSubscriptions();
        List<String> productsList = new ArrayList<>();
        for (Subscriptions sub : subscriptionsList) {
            productsList.add(sub.getProductId());
        }
        result.setValue(new Resource<>(productsList));
        return result;
    }

    /**
     * Starts a new thread for each subscription to the Single, so the DAO reads and saves happen
     * off the caller's thread. item is applied the same way as the list entries but is logged as
     * the lifetime price, and it may be null.
     */
    @Override
    public Single<List<Subscriptions>> updatePricesFromGooglePlay(List<SkuDetails> subList, SkuDetails item) {
        return Single.create(emitter ->  new Thread(()->{
            try {
                // With nothing to apply, this emits the stored rows unchanged. A null subList
                // would throw here and be reported through onError.
                if (subList.isEmpty() && item == null) {
                    if(!emitter.isDisposed()) {
                        emitter.onSuccess(subscriptionDao.getAllSubscriptions());
                    }
                    Logger.logInfo(TAG, "subs update from play empty");
                    return;
                }

                // Any exception in this loop, such as from a lookup that finds nothing, stops the
                // update and goes to onError; rows saved earlier in the loop keep their new
                // prices.
                for (SkuDetails sku : subList) {
                    Subscriptions sub = subscriptionDao.getSubscriptionByID(sku.productId);
                    sub.setCurrency(sku.currency);
                    sub.setPriceValue(sku.priceValue);
                    sub.setPriceText(sku.priceText);
                    sub.save();
                    Logger.logDebug(TAG, "productId: " + sku.productId + "price: " + sub.getPriceText() + " added to local");
                }

                if (item != null) {
                    Subscriptions sub = subscriptionDao.getSubscriptionByID(item.productId);
                    sub.setCurrency(item.currency);
                    sub.setPriceValue(item.priceValue);
                    sub.setPriceText(item.priceText);
                    sub.save();
                    Logger.logDebug(TAG, "lifetime price: " + sub.getPriceText() + " added");
                }

                // Re-reads every row after the saves, so the emitted list reflects the prices just
                // stored.
                if(!emitter.isDisposed()) {
                    emitter.onSuccess(subscriptionDao.getAllSubscriptions());
                }

                Logger.logInfo(TAG, "subs update from play success");
            }catch (Exception e){
                if(!emitter.isDisposed()){
                    emitter.onError(e);
                }
                Logger.logError(TAG, "unable to update subs from play store", e);
            }
        }).start());
    }

    @Override
    public void updateSubscriptionsTransactionDetails(String productId, Map<String, Object> subscriptionData) {
        subscriptionDao.updateSubscriptionDetails(productId, subscriptionData);
    }

    @Override
    public Subscriptions getSubscriptionByID(String productId) {
        return subscriptionDao.getSubscriptionByID(productId);
    }


    @Override
    public Subscriptions getSubscribedSubscription() {
        return subscriptionDao.getSubscribedSubscription();
    }

    /**
     * Same pattern as getAllUserSubscriptionAsLiveData: it takes a one-time snapshot of the DAO's
     * subscribed entry, set synchronously, so it must be called on the main thread.
     */
    @Override
    public LiveData<Resource<Subscriptions>> getSubscribedSubscriptionAsLiveData() {
        MutableLiveData<Resource<Subscriptions>> data = new MutableLiveData<>();
        data.setValue(new Resource<>(subscriptionDao.getSubscribedSubscription()));
        return data;

    }


}
