/*
 * Runs the store flows for an Android app that sells gold packs and subscriptions through Google
 * Play, and spends gold on cars and skins. The screens call the public methods. Each method writes
 * the change through the user, car, skin, pack, subscription, purchase-history and
 * gold-transaction repositories, then publishes fresh state through the MutableLiveData fields,
 * which the getters expose read-only. Asynchronous steps are RxJava chains whose Disposable
 * handles are kept in fields so that dispose() can stop them. The success handlers chain further:
 * a pack upload ends in handlePurchasePack, a product upload ends in updateUserForPayingProduct,
 * and subscription expiry or cancellation ends in a rebuild of the car list.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.firebase.firestore.FieldValue;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Model.GoldTransaction;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Repository.ICarRepository;
import com.dalsalin.voomvoom.Repository.IGoldTransactionRepository;
import com.dalsalin.voomvoom.Repository.IPacksRepository;
import com.dalsalin.voomvoom.Repository.IPurchaseHistoryRepository;
import com.dalsalin.voomvoom.Repository.ISkinRepository;
import com.dalsalin.voomvoom.Repository.ISubscriptionRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyUseCase {

    private static final String TAG = BuyUseCase.class.getSimpleName();
    private Context context;
    private IEventAnalytics eventAnalytics;
    private ICarRepository carRepository;
    private ISkinRepository skinRepository;

    /**
     * Resource holders carry either a value or an error for lasting state such as the user, cars,
     * skins, packs and subscriptions. The Event holders further down are for one-shot
     * notifications that a screen reacts to once.
     */
    private MutableLiveData<Resource<User>> mutableUserLiveData;
    private MutableLiveData<Resource<List<Car>>> mutableCarsLiveData;
    private MutableLiveData<Resource<List<Skin>>> mutableSkinsLiveData;
    private MutableLiveData<Event<Subscriptions>> mutablSubscriptionEvent;
    private MutableLiveData<Resource<List<Packs>>> mutablePacksLiveData;
    private MutableLiveData<Resource<List<Subscriptions>>> mutableSubscriptionsLiveData;
    /**
     * Receives true when a gold pack was credited, false when the pack upload returned an empty
     * ID, or the upload error.
     */
    private MutableLiveData<Event<Boolean>> mutablPaymentReceivedEvent;
    /**
     * Progress text shown while a gold purchase of a car or skin is being uploaded; it is set
     * before the upload starts.
     */
    private MutableLiveData<Event<String>> mutablePurchaseProdcutMessage;
    /**
     * Typed as Event<String>, but it carries either a success message or an exception, so
     * observers must handle both forms.
     */
    private MutableLiveData<Event<String>> mutablProductPurchaseEvent;
    private MutableLiveData<Event<Boolean>> mutablCancelSubscriptionEvent;
    private MutableLiveData<Resource<Skin>> mutableApplySkinsLiveData;
    private MutableLiveData<Resource<Subscriptions>> mutablSubscribeSubscriptionLiveData;


    private IUserRepository userRepository;
    private Disposable disposablePurchaseSub;
    private ISubscriptionRepository subscriptionRepository;
    private Disposable diposableCancelSub;
    private Disposable disposableGooglePlayPacks;
    private Disposable disposableGooglePlaySubs;
    private Disposable disposablePurchseProduct;
    private Disposable disposablePurchasePack;
    private Disposable disposablePurchasedCars;
    private IPurchaseHistoryRepository purchaseHistoryRepository;

    /**
     * Collects disposables that have no field of their own; dispose() clears it rather than
     * disposing it, so it can still accept new subscriptions afterwards.
     */
    private final CompositeDisposable allDisposables = new CompositeDisposable();
    private IGoldTransactionRepository goldTransactionRepository;

    /**
     * Only stores the collaborators and creates empty LiveData holders, so observers see no value
     * until a method posts one.
     */
    public BuyUseCase(Context context, IEventAnalytics eventAnalytics,
                      IUserRepository userRepository, ICarRepository carRepository,
                      ISkinRepository skinRepository, IPacksRepository packsRepository,
                      ISubscriptionRepository subscriptionRepository,
                      IPurchaseHistoryRepository purchseHistoryRepository,
                      IGoldTransactionRepository goldsTransactionRepository) {
        this.context = context;
        this.eventAnalytics = eventAnalytics;
        this.userRepository = userRepository;
        this.carRepository = carRepository;
        this.skinRepository = skinRepository;
        this.packsRepository = packsRepository;
        this.subscriptionRepository = subscriptionRepository;
        this.purchaseHistoryRepository = purchseHistoryRepository;
        this.goldTransactionRepository = goldsTransactionRepository;

        mutablProductPurchaseEvent = new MutableLiveData<>();
        mutableUserLiveData = new MutableLiveData<>();
        mutableCarsLiveData = new MutableLiveData<>();
        mutableSkinsLiveData = new MutableLiveData<>();
        mutablSubscriptionEvent = new MutableLiveData<>();
        mutablePacksLiveData = new MutableLiveData<>();
        mutableSubscriptionsLiveData = new MutableLiveData<>();

        mutablPaymentReceivedEvent = new MutableLiveData<>();
        mutablePurchaseProdcutMessage = new MutableLiveData<>();
        mutablCancelSubscriptionEvent = new MutableLiveData<>();
        mutableApplySkinsLiveData = new MutableLiveData<>();
        mutablSubscribeSubscriptionLiveData = new MutableLiveData<>();


    }


    /**
     * Used by the pack price and pack purchase flows; it is assigned in the constructor like the
     * other repositories, although it is declared here.
     */
    private IPacksRepository packsRepository;

    /**
     * Asks the pack repository to merge Google Play SKU prices into the stored packs on the io
     * scheduler. Without observeOn, both callbacks run off the main thread, which is why they use
     * postValue.
     */
    public void updatePacksPrices(List<SkuDetails> inAppSkus) {
        disposableGooglePlayPacks = packsRepository.updatePricesFromGooglePlay(inAppSkus)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handlePacksFromGooglePlayResults,
                        error -> {
                            mutablePacksLiveData.postValue(new Resource<>(error));
                            Logger.logError(TAG, "error on getting List packs", error);
                        });
    }

    /**
     * An empty result is ignored rather than posted, so observers keep whatever pack list they
     * already had.
     */
    private void handlePacksFromGooglePlayResults(List<Packs> packs) {
        if (packs.size() > 0) {
            mutablePacksLiveData.postValue(new Resource<>(packs));
            Logger.logDebug(TAG, "update packs from google play seccfullt");

        }
    }


    /**
     * Works like updatePacksPrices but for subscriptions, and also passes the single subscription
     * SKU; the success handler then re-checks whether the user is still subscribed.
     */
    public void updateSubscriptionsPrices(List<SkuDetails> inAppSkus, SkuDetails subSku) {
        disposableGooglePlaySubs = subscriptionRepository.updatePricesFromGooglePlay(inAppSkus, subSku)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleSubscriptionsFromGooglePlayResults,
                        error -> {
                            mutableSubscriptionsLiveData.postValue(new Resource<>(error));
                            Logger.logError(TAG, "error on getting List Subs", error);
                        });
    }

    /**
     * Posts the refreshed list when it is not empty, then checks the user's subscription state
     * even when the list is empty.
     */
    private void handleSubscriptionsFromGooglePlayResults(List<Subscriptions> subscriptionsList) {

        if (subscriptionsList.size() > 0) {
            mutableSubscriptionsLiveData.postValue(new Resource<>(subscriptionsList));
            Logger.logDebug(TAG, "update subs from google play seccfullt");

        }

        // Lifetime subscribers are left alone. Other OBD subscribers with no subscribed
        // subscription stored are downgraded through handleSubscriptionsResponse(false, null),
        // which clears only the user flags because there is no subscription record to update.
        User user = userRepository.getUser();
        if (user.hasOBDSubscription()) {
            if (user.hasLifetimeSubscription()) {
                Logger.logInfo(TAG, "User has Life time subscrption GREAT...");
            } else {
                Logger.logInfo(TAG, "User has subscrption checking his subs...");
                Subscriptions subscriptions = subscriptionRepository.getSubscribedSubscription();
                if (subscriptions == null) {
                    handleSubscriptionsResponse(false, null);
                } else {
                    mutablSubscriptionEvent.postValue(new Event<>(subscriptions));
                }
            }
        }
    }


    /**
     * Compares a subscription with its Play transaction. The auto-renew flag is saved first,
     * whatever the state. Only PurchaseState.SubscriptionExpired counts as lapsed; any other state
     * keeps the subscription. A null transaction is treated as not subscribed.
     */
    public void updateSubscriptionsTransactionDetails(String subscriptionID, PurchaseInfo transactionDetails) {

        Subscriptions subscriptions = subscriptionRepository.getSubscriptionByID(subscriptionID);
        boolean isExpired = false;

        if (transactionDetails != null) {

            Map<String, Object> subsMap = new HashMap<>();
            subsMap.put(Subscriptions.AUTORENEW, transactionDetails.purchaseData.autoRenewing);
            subscriptionRepository.updateSubscriptionsTransactionDetails(subscriptionID, subsMap);
            isExpired = transactionDetails.purchaseData.purchaseState == PurchaseState.SubscriptionExpired;
            Logger.logInfo(TAG, "is sub Expired: " + isExpired);

            handleSubscriptionsResponse(!isExpired, subscriptions);
        } else {
            Logger.logInfo(TAG, " no transactionDetails");
            handleSubscriptionsResponse(false, subscriptions);
        }
    }

    /**
     * Does nothing but log when hasSub is true. When it is false, it marks the stored subscription
     * inactive if one is given, and always clears HAS_SUBSCRIPTION and HAS_OBD_SUBSCRIPTION on the
     * user, both locally and on the server.
     */
    private void handleSubscriptionsResponse(boolean hasSub, Subscriptions roomSubscriptions) {
        if (!hasSub) {
            if (roomSubscriptions != null) {
                Map<String, Object> subscriptionsMap = new HashMap<>();
                subscriptionsMap.put(Subscriptions.HAS_SUBSCRIPTION, false);
                subscriptionRepository.updateSubscriptionsTransactionDetails(roomSubscriptions.getProductId(), subscriptionsMap);
                Logger.logInfo(TAG, "subscriptions expired set to false :" + roomSubscriptions.getProductId());
                // Signals the cancel/expire listeners before the subscription list and the cars
                // are refreshed, so a screen may react while the data is still being rebuilt.
                mutablCancelSubscriptionEvent.setValue(new Event<>(true));
                mutableSubscriptionsLiveData.postValue(new Resource<>(subscriptionRepository.getAllUserSubscriptions()));
                appCancelExpireSubPurchaseEvent("purchase_subscription_expired_event", roomSubscriptions.getProductId());
                // Expiry removes the subscription-granted cars. The car list is rebuilt from the
                // regular set plus what the server says the user bought.
                updateCarsBySubscriptionOnDb();

            }


            Map<String, Object> userMap = new HashMap<>();
            userMap.put(User.HAS_SUBSCRIPTION, false);
            userMap.put(User.HAS_OBD_SUBSCRIPTION, false);
            userRepository.updateUserDetailsOnLocal(userMap);
            userRepository.updateUserDetailsOnServer(userRepository.getUserId(), userMap);
            // Posted after both user updates, so observers get the copy the repository returns
            // after the flags were cleared.
            mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
            Logger.logInfo(TAG, "update - subscription expired change data on User And Subscription local DB");


        } else {
            Logger.logInfo(TAG, "still subscribed to OBD");
        }
    }

    /**
     * Resets the local cars to the REGULAR state first, then fetches the purchased cars for the
     * user from the server and marks them as purchased. Without the reset, cars unlocked by a
     * subscription would stay available.
     */
    private void updateCarsBySubscriptionOnDb() {
        carRepository.createCarsByState(Settings.STATE.REGULAR);
        disposablePurchasedCars = carRepository.fetchPurchasedCarFromServer(userRepository.getUserId())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleCarPurchasedResponse, error -> {
                    mutableCarsLiveData.postValue(new Resource<>(error));
                    Logger.logError(TAG, "error on getting purchase cars", error);
                });
    }

    /**
     * Writes the purchase flags to the cars, then posts the full car list read back from the
     * repository rather than only the purchased subset.
     */
    private void handleCarPurchasedResponse(List<Car> purchasedCarList) {
        carRepository.updateCarsPurchased(purchasedCarList);
        mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));
        Logger.logInfo(TAG, "car purchased fetched and update ui");

    }

    /**
     * Cancels whichever subscription the repository reports as subscribed, on the computation
     * scheduler. Success goes to handleCancelSubscription; failure is sent as an Event on the
     * cancel channel.
     */
    public void cancelSubscription() {
        Subscriptions subscriptions = subscriptionRepository.getSubscribedSubscription();
        diposableCancelSub = subscriptionRepository.cancelSubscription(subscriptions)
                .subscribeOn(Schedulers.computation())
                .subscribe(this::handleCancelSubscription,
                        error -> {
                            Logger.logError(TAG, "unable to cancel sub", error);
                            mutablCancelSubscriptionEvent.postValue(new Event<>(error));
                        });

    }

    /**
     * Clears only HAS_SUBSCRIPTION on the user, unlike the expiry path, which also clears
     * HAS_OBD_SUBSCRIPTION. It then rebuilds the car list and reports the cancellation to
     * analytics with the product ID returned by the cancel call.
     */
    private void handleCancelSubscription(Subscriptions response) {
        User user = userRepository.getUser();
        Map<String, Object> userMap = new HashMap<>();
        userMap.put(User.HAS_SUBSCRIPTION, false);
        userRepository.updateUserDetailsOnServer(user.getUId(), userMap);
        userRepository.updateUserDetailsOnLocal(userMap);
        mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
        updateCarsBySubscriptionOnDb();
        Logger.logInfo(TAG, "roll back to old cars...");
        appCancelExpireSubPurchaseEvent("purchase_subscription_canceled_event", response.getProductId());
        Logger.logInfo(TAG, "fire PURCHASE_SUBSCRIPTION_CANCELED_EVENT event");

        mutablCancelSubscriptionEvent.postValue(new Event<>(true));

    }


    /**
     * Entry point after a Play purchase completes. Subscriptions are accepted only in the
     * PurchasedSuccessfully state, and other states produce a failure Event. Anything that is not
     * a subscription is treated as a gold pack: it is uploaded, then credited in
     * handlePurchasePack.
     */
    public void purchase(String productID, PurchaseInfo transactionDetails, SkuDetails details) {


        if (details.isSubscription) {
            Logger.logInfo(TAG, "purchase State: " + transactionDetails.purchaseData.purchaseState.toString());

            if (transactionDetails.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully) {
                Logger.logInfo(TAG, " purchase was sucess ");
                // The sale is logged for analytics before the user and subscription records are
                // updated, so it is recorded even if that update later fails inside
                // updateUserForPayingSub.
                logPurchaseOnFacebook(transactionDetails, details);
                updateUserForPayingSub(productID, transactionDetails);
            } else {

                Logger.logWarn(TAG, " smothing wrong with subscrption: expired,refund,cancel ");
                mutablProductPurchaseEvent.setValue(new Event<>(new Exception("purchase state failed")));

            }

        } else {
            logPurchaseOnFacebook(transactionDetails, details);

            // The purchase time is read before the upload starts, so handlePurchasePack can store
            // it as the last paid pack date once the asynchronous upload returns.
            Date purchaseDate = transactionDetails.purchaseData.purchaseTime;

            disposablePurchasePack = packsRepository.uploadPurchasePackToDb(userRepository.getUserId(), transactionDetails, details)
                    .subscribeOn(Schedulers.io())
                    .subscribe((response) -> {
                                handlePurchasePack(purchaseDate, response);
                            }
                            , error -> {
                                mutablPaymentReceivedEvent.postValue(new Event<>(error));
                                Logger.logError(TAG, "error on purchsing packs", error);
                            }
                    );
        }


    }

    /**
     * Sends the price and currency of the SKU, together with a JSON-like array describing the
     * single item (quantity always 1) and the Play purchase data, to facebookPushPurchase.
     * Currency.getInstance throws IllegalArgumentException if details.currency is not an ISO 4217
     * code.
     */
    private void logPurchaseOnFacebook(PurchaseInfo transactionDetails, SkuDetails details) {

        Bundle params = new Bundle();
        params.putString("fb_currency", details.currency);
        if (details.isSubscription)
            params.putString("fb_content_type", "subscription");
        else
            params.putString("fb_content_type", "product");

        String content = "[{\"id\": \""
                + details.productId + "\", \"quantity\": " + 1
                + ", \"title\": \"" + details.title + "\",\"description\": \""
                + details.description + "\",\"purchase_token\": \""
                + transactionDetails.purchaseData.purchaseToken
                + "\",\"purchase_time\":\"" + transactionDetails.purchaseData.purchaseTime
                + "\",\"package_name\":\"" + transactionDetails.purchaseData.packageName
                + "\"}]";
        params.putString("fb_content", content);
        Logger.logInfo(TAG, "Price: " + details.priceValue + " Currency: " + details.currency);

        eventAnalytics.facebookPushPurchase(BigDecimal.valueOf(details.priceValue), Currency.getInstance(details.currency), params);
    }


    /**
     * Marks a subscription as owned and saved, and sets the user's OBD flag by saving the User
     * entity directly instead of through a field map. Any exception is caught and sent as a
     * failure Event on the purchase channel.
     */
    private void updateUserForPayingLifetimeSub(String productID, PurchaseInfo transactionDetails) {

        try {
            User user = userRepository.getUser();
            Subscriptions subscriptions = subscriptionRepository.getSubscriptionByID(productID);

            Logger.logInfo(TAG, "Dev Payload: " + transactionDetails.purchaseData.developerPayload);
            subscriptions.setAutoRenew(transactionDetails.purchaseData.autoRenewing);
            subscriptions.setPurchaseToken(transactionDetails.purchaseData.purchaseToken);
            subscriptions.setPackageName(transactionDetails.purchaseData.packageName);
            subscriptions.setSubscriptionDate(transactionDetails.purchaseData.purchaseTime);
            subscriptions.setHasSubscription(true);
            subscriptions.save();


            // Only the local entity is saved here; the server copy of the user is not updated by
            // this method.
            user.setHasOBDSubscription(true);
            user.save();

            // Unlocks the cars tied to this product ID before the car list is published below.
            carRepository.updateCarsBySubscription(productID);

            mutablSubscribeSubscriptionLiveData.setValue(new Resource<>(subscriptions));
            mutableUserLiveData.setValue(new Resource<>(userRepository.getUser()));
            mutableCarsLiveData.setValue(new Resource<>(carRepository.getAllCarsList()));
            mutableSubscriptionsLiveData.setValue(new Resource<>(subscriptionRepository.getAllUserSubscriptions()));

            appPurchaseEvent("purchase_subscription_event", productID);


            mutablProductPurchaseEvent.setValue(new Event<>(String.format(context.getString(R.string.dialog_sub_success_subscribed), subscriptions.getTitle())));
        } catch (Exception e) {
            Logger.logError(TAG, " Error on updating user subscription details ", e);
            mutablProductPurchaseEvent.setValue(new Event<>(e));
        }


    }

    /**
     * Copies the Play purchase fields onto the stored subscription, then sets both subscription
     * flags on the user on the server and locally. It publishes the subscription, user, cars and
     * subscription list, and emits a success message built from the subscription title. A null
     * subscription or any other exception ends in a failure Event.
     */
    private void updateUserForPayingSub(String productID, PurchaseInfo transactionDetails) {
        try {

            User user = userRepository.getUser();
            Subscriptions subscriptions = subscriptionRepository.getSubscriptionByID(productID);

            subscriptions.setAutoRenew(transactionDetails.purchaseData.autoRenewing);
            subscriptions.setPurchaseToken(transactionDetails.purchaseData.purchaseToken);
            subscriptions.setPackageName(transactionDetails.purchaseData.packageName);
            subscriptions.setSubscriptionDate(transactionDetails.purchaseData.purchaseTime);
            subscriptions.setHasSubscription(true);
            subscriptions.save();

            Map<String, Object> userMap = new HashMap<>();
            userMap.put(User.HAS_SUBSCRIPTION, true);
            userMap.put(User.HAS_OBD_SUBSCRIPTION, true);
            userRepository.updateUserDetailsOnServer(user.getUId(), userMap);
            userRepository.updateUserDetailsOnLocal(userMap);

            mutablSubscribeSubscriptionLiveData.setValue(new Resource<>(subscriptions));
            mutableUserLiveData.setValue(new Resource<>(userRepository.getUser()));
            mutableCarsLiveData.setValue(new Resource<>(carRepository.getAllCarsList()));
            mutableSubscriptionsLiveData.setValue(new Resource<>(subscriptionRepository.getAllUserSubscriptions()));

            appPurchaseEvent("purchase_subscription_event", productID);


            mutablProductPurchaseEvent.setValue(new Event<>(String.format(context.getString(R.string.dialog_sub_success_subscribed), subscriptions.getTitle())));
        } catch (Exception e) {
            mutablProductPurchaseEvent.setValue(new Event<>(e));
            Logger.logError(TAG, " Error on updating user subscription details ", e);
        }
    }


    /**
     * The upload result is a pack ID. An empty ID reports a failed payment. Otherwise the pack's
     * gold is added to the balance: for example, 120 gold plus a 500-gold pack gives 620, which is
     * written to the server (with the purchase date) and locally.
     */
    private void handlePurchasePack(Date purchaseDate, String packID) {
        if (packID.isEmpty()) {

            Logger.logWarn(TAG, "somthing went wrong with purchase");
            mutablPaymentReceivedEvent.postValue(new Event<>(false));
        } else {
            User user = userRepository.getUser();
            Packs pack = packsRepository.getPackByID(packID);

            int golds = user.getGolds() + pack.getGolds();

            Map<String, Object> user_map = new HashMap<>();
            // The purchase date is sent only to the server map; the local map below carries just
            // the balance and the paid flag.
            user_map.put("LastPaidPackDate", purchaseDate);
            user_map.put(User.GOLDS, golds);
            user_map.put(User.HAS_PAID, true);
            userRepository.updateUserDetailsOnServer(user.getUId(), user_map);


            Map<String, Object> map = new HashMap<>();
            map.put(User.GOLDS, golds);
            map.put(User.HAS_PAID, true);

            userRepository.updateUserDetailsOnLocal(map);
            User user1 = userRepository.getUser();
            Logger.logInfo(TAG, "current balance after update purchase: " + user1.getGolds());
            mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));

            // The history entry records the gold granted by the pack, and is then pushed to the
            // server under the user's ID.
            PurchasedHistory purchase = purchaseHistoryRepository.addStorePurchaseHistory(pack.getGolds());
            purchaseHistoryRepository.updateStorePurchaseHistory(user1.getUId(), purchase.storeToMap());

            appPurchaseEvent("purchase_pack_event", packID);
            appEarnVirtualGoldsEvent("purchase_pack", pack.getGolds());

            // user1 is read after the local update, so the transaction upload sends the new 620
            // balance rather than the old 120.
            uploadTransacationGold(user1, "purchase_pack", pack.getGolds());

            mutablPaymentReceivedEvent.postValue(new Event<>(true));

        }
    }


    /**
     * Buying a car or skin with gold. It shows a progress message, stamps the last paid date and
     * last active date with Firestore server timestamps, then uploads the purchase on a new
     * thread. updateUserForPayingProduct runs with the product the upload returns.
     */
    public void purchaseProduct(IBuyProduct product) {
        String progressMessage = product.isSkin() ? context.getString(R.string.skin_update) : context.getString(R.string.progress_loading_cars_message);
        mutablePurchaseProdcutMessage.setValue(new Event<>(progressMessage));
        User user = userRepository.getUser();

        Map<String, Object> userMap = new HashMap<>();
        if (product.isSkin()) {
            userMap.put("LastPaidSkinDate", FieldValue.serverTimestamp());
        } else {
            userMap.put("LastPaidCarDate", FieldValue.serverTimestamp());
        }
        userMap.put(User.LAST_ACTIVE_DATE, FieldValue.serverTimestamp());
        userRepository.updateUserDetailsOnServer(user.getUId(), userMap);

        disposablePurchseProduct = carRepository.uploadProductPurchaseData(user.getUId(), product)
                .subscribeOn(Schedulers.newThread())
                .subscribe(this::updateUserForPayingProduct
                        , error -> {
                            mutablProductPurchaseEvent.postValue(new Event<>(error));
                            Logger.logError(TAG, "unable to uolad product purchase ", error);
                        });


    }


    /**
     * Unlocks the product and deducts its price from the balance read at the start: for example,
     * 620 gold minus a price of 300 gives 320. The same amount is logged as a gold transaction of
     * -300 and as a purchase-history entry of 300.
     */
    private void updateUserForPayingProduct(IBuyProduct product) {

        User user = userRepository.getUser();

        int newGolds = (int) (user.getGolds() - product.getPrice());


        if (product.isSkin()) {

            // A placeholder Skin that carries only the product ID is wrapped in a one-element list
            // to reuse the list-based updateSkinsPurchased; the car branch does the same with Car.
            List<Skin> purchasedSkinList = new ArrayList<>();
            Skin purchasedSkin = new Skin();
            purchasedSkin.setProductId(product.getProductId());
            purchasedSkinList.add(purchasedSkin);
            skinRepository.updateSkinsPurchased(purchasedSkinList);
            mutableSkinsLiveData.postValue(new Resource<>(skinRepository.getAllSkinsList()));
        } else {
            List<Car> purchasedCars = new ArrayList<>();
            Car purchasedCar = new Car();
            purchasedCar.setProductId(product.getProductId());
            purchasedCars.add(purchasedCar);
            carRepository.updateCarsPurchased(purchasedCars);

            mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));
        }

        Map<String, Object> usermap = new HashMap<>();
        usermap.put(User.GOLDS, newGolds);
        usermap.put(User.HAS_PAID, true);

        // The local update runs before the user is re-read, so the transaction upload below reads
        // the deducted balance when it calls userRepository.getUser().
        userRepository.updateUserDetailsOnLocal(usermap);
        userRepository.updateUserDetailsOnServer(user.getUId(), usermap);
        mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));

        if (product.isSkin()) {
            appPurchaseProductEvent("purchase_skin_event", product.getProductId());
            uploadTransacationGold(userRepository.getUser(), "purchase_skin", ((int) product.getPrice()) * -1);
        } else {
            appPurchaseProductEvent("purchase_car_event", product.getProductId());
            uploadTransacationGold(userRepository.getUser(), "purchase_car", ((int) product.getPrice()) * -1);
        }
        // The success message is posted before the purchase history is written, so observers may
        // react before this method finishes.
        mutablProductPurchaseEvent.postValue(new Event<>(String.format(context.getResources().getString(R.string.succ_buy_with_golds_message), product.getTitle())));


        PurchasedHistory purchase = purchaseHistoryRepository.addGoldsPurchaseHistory((int) product.getPrice());
        purchaseHistoryRepository.updateGoldsPurchaseHistory(user.getUId(), purchase.goldsToMap());

        Logger.logInfo(TAG, "User Paid succefully: " + product.getProductId());
    }


    /**
     * Credits gold earned from sharing to both the spendable balance and the share total: for
     * example, 200 gold and 40 shared plus 10 gives 210 and 50. Only the local user is updated
     * here; uploadTransacationGold then pushes the re-read balances to the server.
     */
    public void updateShareGolds(String source, int sharedGolds) {

        User user = userRepository.getUser();
        int totalShare = user.getShareGolds() + sharedGolds;
        int totalGolds = user.getGolds() + sharedGolds;

        Map<String, Object> userMap = new HashMap<>();
        userMap.put(User.GOLDS, totalGolds);
        userMap.put(User.SHARE_GOLD, totalShare);
        userRepository.updateUserDetailsOnLocal(userMap);


        appEarnVirtualGoldsEvent(source, sharedGolds);
        uploadTransacationGold(userRepository.getUser(), source, sharedGolds);
        Logger.logDebug(TAG, "Golds: " + totalGolds + " share: " + totalShare);
    }

    /**
     * Records a signed gold change (negative for spending) as a transaction under the user's ID.
     * It then copies the gold and share totals of the given User to the server with a server
     * timestamp, so the caller must pass a User that already holds the new totals.
     */
    public void uploadTransacationGold(User user, String goldSource, int sharedGolds) {

        GoldTransaction goldTransaction = goldTransactionRepository.addGoldTransaction(goldSource, sharedGolds);
        goldTransactionRepository.updateGoldTransaction(user.getUId(), goldTransaction.ToMap());

        Map<String, Object> userDetailsMap = new HashMap<>();
        userDetailsMap.put(User.GOLDS, user.getGolds());
        userDetailsMap.put(User.SHARE_GOLD, user.getShareGolds());
        userDetailsMap.put(User.LAST_ACTIVE_DATE, FieldValue.serverTimestamp());
        userRepository.updateUserDetailsOnServer(user.getUId(), userDetailsMap);
        Logger.logInfo(TAG, "upload golds Trans and update user balance");
        mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
    }


    /**
     * Applies a skin locally first and publishes the skin list and the applied skin straight away.
     * The server write is asynchronous and tracked in allDisposables; if it fails, the error is
     * only logged and the local choice stays.
     */
    public void applySkin(Skin skin) {
        skinRepository.insertSkinOnLocal(skin);
        mutableSkinsLiveData.setValue(new Resource<>(skinRepository.getAllSkinsList()));
        mutableApplySkinsLiveData.setValue(new Resource<>(skinRepository.getAppliedSkinFromLocal()));
        allDisposables.add(skinRepository.insertSkinOnServer(userRepository.getUserId(), skin)
                .subscribeOn(Schedulers.io())
                .subscribe(s -> Logger.logInfo(TAG, "applied skin on server"),
                        throwable -> Logger.logError(TAG, "unable to apply skin on server", throwable)));
    }

    private void appPurchaseEvent(String eventName, String productId) {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        eventAnalytics.firebasePushEvent(eventName, bundle);
    }


    /**
     * Sends the product-specific event and a generic spend_virtual_currency event, with the same
     * item_id bundle for both.
     */
    private void appPurchaseProductEvent(String eventName, String productId) {

        Bundle bundleProduct = new Bundle();
        bundleProduct.putString("item_id", productId);
        eventAnalytics.firebasePushEvent(eventName, bundleProduct);
        eventAnalytics.firebasePushEvent("spend_virtual_currency", bundleProduct);

        Bundle params = new Bundle();
        params.putString("fb_content_id", productId);
    }

    /**
     * The gold source is sent as virtual_currency_name and the amount as value; any exception is
     * caught and logged, so reporting never interrupts the purchase flow.
     */
    public void appEarnVirtualGoldsEvent(String source, int goldGained) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("virtual_currency_name", source);
            bundle.putInt("value", goldGained);
            eventAnalytics.firebasePushEvent("earn_virtual_currency", bundle);

            Logger.logDebug(TAG, "earn virtual golds  event");
        } catch (Exception e) {
            Logger.logError(TAG, "crash on appEarnGoldsEvent", e);
        }
    }


    /**
     * Used for both cancellation and expiry; the caller chooses the event name.
     */
    private void appCancelExpireSubPurchaseEvent(String eventName, String productId) {

        Bundle bundle = new Bundle();
        bundle.putString("item_id", productId);
        eventAnalytics.firebasePushEvent(eventName, bundle);

        Bundle params = new Bundle();
        params.putString("fb_content_id", productId);

        Logger.logDebug(TAG, "cancel/expire sub event: " + eventName + " id: " + productId);
    }


    public LiveData<Resource<List<Car>>> getCarsLiveData() {
        return mutableCarsLiveData;
    }

    public LiveData<Resource<List<Skin>>> getSkinsLiveData() {
        return mutableSkinsLiveData;
    }

    public LiveData<Resource<Skin>> getApplySkinLiveData() {
        return mutableApplySkinsLiveData;
    }


    public LiveData<Resource<User>> getUserLiveData() {
        return mutableUserLiveData;
    }

    public LiveData<Resource<Subscriptions>> getSubscribedSubscriptionsLiveData() {
        return mutablSubscribeSubscriptionLiveData;
    }

    public LiveData<Event<Subscriptions>> getSubscriptionsEvent() {
        return mutablSubscriptionEvent;
    }

    public LiveData<Event<Boolean>> getCancelSubscriptionsEvent() {
        return mutablCancelSubscriptionEvent;
    }

    public LiveData<Event<Boolean>> getPaymentRCVEvent() {
        return mutablPaymentReceivedEvent;
    }


    public LiveData<Event<String>> getPurchaseProductMessage() {
        return mutablePurchaseProdcutMessage;
    }

    public LiveData<Event<String>> getPurchaseProductEvent() {
        return mutablProductPurchaseEvent;
    }

    public LiveData<Resource<List<Packs>>> getPacksLiveData() {
        return mutablePacksLiveData;
    }


    public LiveData<Resource<List<Subscriptions>>> getSubscriptionsLiveData() {
        return mutableSubscriptionsLiveData;
    }

    /**
     * Stops every tracked RxJava chain that is still running, so no handler fires after the owner
     * goes away. Null checks cover flows that were never started.
     */
    public void dispose() {
        if (disposablePurchaseSub != null && !disposablePurchaseSub.isDisposed()) {
            disposablePurchaseSub.dispose();
        }

        if (diposableCancelSub != null && !diposableCancelSub.isDisposed()) {
            diposableCancelSub.dispose();
        }

        if (disposablePurchseProduct != null && !disposablePurchseProduct.isDisposed()) {
            disposablePurchseProduct.dispose();
        }

        if (disposablePurchasePack != null && !disposablePurchasePack.isDisposed()) {
            disposablePurchasePack.dispose();
        }

        if (disposablePurchasedCars != null && !disposablePurchasedCars.isDisposed()) {
            disposablePurchasedCars.dispose();
        }
        if (disposableGooglePlayPacks != null && !disposableGooglePlayPacks.isDisposed()) {
            disposableGooglePlayPacks.dispose();
        }
        if (disposableGooglePlaySubs != null && !disposableGooglePlaySubs.isDisposed()) {
            disposableGooglePlaySubs.dispose();
        }

        // A CompositeDisposable that was cleared, not disposed, still accepts new disposables, so
        // applySkin keeps working if this instance is used again after dispose().
        if (!allDisposables.isDisposed())
            allDisposables.clear();
    }

}
