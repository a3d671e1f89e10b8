/*
 * Runs a post-upgrade migration that is retried on later launches until it succeeds or has been
 * started three times. checkForUpdate checks persisted flags, rebuilds local storage on the
 * calling thread, then sends device details to the server. When the refreshed user arrives on an
 * io thread, handleUserResponse zips six server fetches (applied skin, purchased cars, purchased
 * skins, subscriptions, car previews, all-users subscription) and handleUpdateInResults stores
 * each result locally. Progress reaches the UI only through the LiveData getters: the
 * update-result event carries false on each failure and true once every checked handler succeeds,
 * which also clears the persisted flags. dispose cancels both RxJava subscriptions.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseUser;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Repository.ICarPreviewsRepository;
import com.dalsalin.voomvoom.Repository.ICarRepository;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;
import com.dalsalin.voomvoom.Repository.INotificationChannelsRepository;
import com.dalsalin.voomvoom.Repository.IPacksRepository;
import com.dalsalin.voomvoom.Repository.ISkinRepository;
import com.dalsalin.voomvoom.Repository.ISubscriptionRepository;
import com.dalsalin.voomvoom.Repository.IUserLanguageRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository;
import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.LocalHelper;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateUseCase {

    /**
     * Boolean preference key; a missing value reads as true and means the migration still has to
     * run. The same string is sent to the server as the user's app version.
     */
    public static final String PREF_KEY_AFTER_UPDATE = "2.2.5.5";
    /**
     * Persisted count of started attempts, so retries are counted across app launches.
     */
    private static final String PREF_NUM_OF_UPDATE = "num_of_update";
    /**
     * With 3, calls see counts 0, 1 and 2 and run the migration; the fourth call sees 3, clears
     * both preferences and gives up.
     */
    private static final int MAX_NUM_OF_UPDATE = 3;
    private static final String TAG = UpdateUseCase.class.getSimpleName();

    private IEventAnalytics eventAnalytics;

    private IUserRepository    userRepository;
    private ICarRepository     carRepository;
    private ISkinRepository    skinRepository;
    private ICarSettingsRepository
                               carSettingsRepository;
    private IUserSettingsRepository
                               userSettingsRepository;
    private IUserLanguageRepository
                               userLanguageRepository;
    private IPacksRepository    packsRepository;
    private ISubscriptionRepository
                                subscriptionRepository;
    private ICarPreviewsRepository
                                carPreviewsRepository;
    private INotificationChannelsRepository
                                notificationChannelsRepository;
    private Context             context;

    /**
     * Posted false by every failing step, so one run can emit false several times; true is posted
     * at most once, after all checked handlers succeed.
     */
    private MutableLiveData<Event<Boolean>> mutableFetchUpdateResultLiveData;
    private MutableLiveData<Resource<List<Car>>> mutableCarsLiveData;
    private MutableLiveData<Resource<User>> mutableUserLiveData;
    private MutableLiveData<Resource<CarsPreviews>>
                                     mutableCarPreviews;
    /**
     * Posted true as soon as checkForUpdate decides to start a run, before any server work
     * completes.
     */
    private MutableLiveData<Event<Boolean>> mutableHasUpdateLiveData;

    /**
     * Holds the zipped fetch subscription and is replaced each time handleUserResponse runs.
     */
    private Disposable allDisposables;
    private Disposable disposableUserLogin;

    public UpdateUseCase(Context context,
                         IEventAnalytics   eventAnalytics,
                         IUserRepository   userRepository,
                         ICarRepository    carRepository,
                         ISkinRepository   skinRepository,
                         ICarSettingsRepository
                                           carSettingsRepository,
                         IUserSettingsRepository
                                           userSettingsRepository,
                         IUserLanguageRepository
                                           userLanguageRepository,
                         IPacksRepository  packsRepository,
                         ISubscriptionRepository
                                           subscriptionRepository,
                         ICarPreviewsRepository
                                           carPreviewsRepository,
                         INotificationChannelsRepository
                                           notificationChannelsRepository){
        this.eventAnalytics                   = eventAnalytics;
        this.userRepository                   = userRepository ;
        this.carRepository                    = carRepository  ;
        this.skinRepository                   = skinRepository ;
        this.carSettingsRepository            = carSettingsRepository;
        this.userSettingsRepository           = userSettingsRepository;
        this.userLanguageRepository           = userLanguageRepository;
        this.packsRepository                  = packsRepository;
        this.subscriptionRepository           = subscriptionRepository;
        this.carPreviewsRepository            = carPreviewsRepository;
        this.notificationChannelsRepository   = notificationChannelsRepository;
        this.context                          = context;
        this.mutableFetchUpdateResultLiveData = new MutableLiveData<>();
        this.mutableCarsLiveData              = new MutableLiveData<>();
        this.mutableUserLiveData              = new MutableLiveData<>();
        this.mutableCarPreviews               = new MutableLiveData<>();
        this.mutableHasUpdateLiveData         = new MutableLiveData<>();
    }

    /**
     * Returns true only when a run was started; the real outcome arrives later through
     * getUpdateResult. A first launch never migrates, because a fresh install needs no upgrade
     * work.
     */
    public boolean checkForUpdate(boolean isFirstLaunchApp) {
        if (isFirstLaunchApp) {
            Logger.logInfo(TAG, "first launch.. no update ");
            return false;
        }

        // Defaults to true, so an installed app that never stored this key runs the migration.
        boolean isFirstAfterUpdate = SharedDataManager.get().getBoolean(PREF_KEY_AFTER_UPDATE, true);
        Logger.logInfo(TAG, "first after update: " + isFirstAfterUpdate);

        if (!isFirstAfterUpdate) {
            return false;
        }

        int numOfUpdate = SharedDataManager.get().getInt(PREF_NUM_OF_UPDATE,0);
        if(numOfUpdate >= MAX_NUM_OF_UPDATE) {
            Logger.logDebug(TAG, " update " + MAX_NUM_OF_UPDATE +" times eceeded.. return");
            // Clearing the flag and resetting the counter stops further attempts until the flag is
            // set true again.
            SharedDataManager.get().putBoolean(PREF_KEY_AFTER_UPDATE,false);
            SharedDataManager.get().putInt(PREF_NUM_OF_UPDATE,0);
            return false;
        }
        // The counter is stored before any work starts, so a run that crashes or fails still uses
        // up one of the three attempts.
        numOfUpdate++;
        Logger.logDebug(TAG, " update N: " + numOfUpdate);
        SharedDataManager.get().putInt(PREF_NUM_OF_UPDATE,numOfUpdate);

        eventAnalytics.setUserIdentifier(userRepository.getUserId());
        mutableHasUpdateLiveData.postValue(new Event<>(true));
        // Runs synchronously on the caller's thread, so the local tables exist before the server
        // response is handled.
        createLocalStorage();

        Map<String, Object> map = new HashMap<>();
        map.put(User.APP_VERSION, "2.2.5.5");
        map.put(User.LOCATION, GlobalFunctions.get().getDeviceLocation());
        map.put(User.PHONE_LANG, LocalHelper.getPersistedLocalLang(context, "en"));
        map.put(User.LOCAL_TIME_OFFSET, GlobalFunctions.get().getCurrentTimeZoneOffset());

        // The model is added only when the device name is non-empty, so an empty string is never
        // sent.
        if (!GlobalFunctions.get().getDeviceName().isEmpty()) {
            map.put(User.PHONE_MODEL, GlobalFunctions.get().getDeviceName());
        }
        Logger.logDebug(TAG, "try to fetch user dara " + userRepository.getUserId());

        // There is no observeOn, so handleUserResponse runs on an io thread; that is why every
        // LiveData update here uses postValue. If this request fails, the zipped fetches never
        // start and only a false result is posted.
        disposableUserLogin = userRepository.updateUserDetailsFromServer(userRepository.getUserId(), map, userRepository.getUser())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUserResponse, userError -> {
                    mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG, "error on getting user from server", userError);
                });
        return true;
    }

    /**
     * Copies the current auth state from the Firebase user onto the server's user before saving it
     * locally. With no Firebase user, the flags keep whatever the server returned.
     */
    private void handleUserResponse(User user) {
        Logger.logDebug(TAG, "update user with :" + user.getUId());
        FirebaseUser firebaseUser = userRepository.getFirebaseUser();
        if (firebaseUser != null) {
            boolean isLoggedIn = !firebaseUser.isAnonymous();
            user.setAnonymous(firebaseUser.isAnonymous());
            user.setLoggedIn(isLoggedIn);
            Logger.logInfo(TAG, "update user loggedIn: " + isLoggedIn + " update user anon: " + firebaseUser.isAnonymous());
        }
        userRepository.insertUserToLocalDb(user);

        mutableUserLiveData.postValue(new Resource<>(user));

        // The free car ids are read from the repository's stored user, which was just inserted,
        // not from the parameter. Sports cars are switched with false and kids cars with true.
        String freeSportsCarId = userRepository.getUser().getSportsCarsFreeCarId();

        if (freeSportsCarId != null && !freeSportsCarId.isEmpty()) {
            carRepository.switchFreeCar(freeSportsCarId, false);
            Logger.logDebug(TAG, "response free sports car: " + freeSportsCarId);
        }

        String freeKidsCarId = userRepository.getUser().getKidsFreeCarId();

        if (freeKidsCarId != null && !freeKidsCarId.isEmpty()) {
            carRepository.switchFreeCar(freeKidsCarId, true);
            Logger.logDebug(TAG, "response free kids car: " + freeKidsCarId);
        }

        // Cars are posted after the free-car switches, so the UI list already reflects them.
        mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));

        Logger.logDebug(TAG, "update user to UI ");


        // zip emits once, only when all six Singles succeed. If any of them errors, none of the
        // handle methods run and the error branch posts false.
        allDisposables =   Observable
                .zip(fetchAppliedSkin(user.getUId()).toObservable(),
                        fetchPurchasedCars(user.getUId()).toObservable(),
                        fetchPurchasedSkins(user.getUId()).toObservable(),
                        fetchSubscriptions(user).toObservable(),
                        fetchCarPreviewData().toObservable(),
                        subscribeToAllUsers().toObservable(),
                        (skin, purchasedCars, purchasedSkins, userSubscriptions, carsPreviews, subscribeToAllUsers) -> {
                            MyUpdateResults  myUpdateResults =   new MyUpdateResults(skin, purchasedCars,purchasedSkins, userSubscriptions,
                                    carsPreviews, subscribeToAllUsers);
                            Logger.logDebug(TAG, " my Updated result created inside zip");
                            return myUpdateResults;
                        })
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUpdateInResults, error -> {
                    if(error != null) {
                        mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
                        Logger.logError(TAG, " Updated Was Failed to 2.2.5.5",error);
                    }
                });

    }

    /**
     * Each handler catches its own exceptions and posts false itself. Every handler is called
     * before the results are combined, so one failure does not stop the others from storing their
     * data.
     */
    private void handleUpdateInResults(MyUpdateResults myUpdateResults) {

        Logger.logDebug(TAG, " start handle update Results");
        boolean isPurchasedCarsSucc = handleCarPurchasedResponse(myUpdateResults.getPurchasedCars()    );
        boolean isSkinsPurchasedSucc   = handleSkinPurchasedResponse(myUpdateResults.getPurchasedSkins());
        boolean isSubscriptionSucc  = handleUserSubscriptionResponse(myUpdateResults.getSubscriptions() );
        boolean isInsertSkinSucc    = handleInsertSkin               (myUpdateResults.getSkin()          );
        boolean isCarPreviewSucc    = handleCarPreviewsResponse      (myUpdateResults.getCarsPreviews()  );

        // The all-users subscription result does not count toward success.
        handleAllUserSubscription    (myUpdateResults.getSubscribeToAllUsers());

        boolean isUpdateWasSuccess = isPurchasedCarsSucc && isSkinsPurchasedSucc && isSubscriptionSucc && isInsertSkinSucc && isCarPreviewSucc;

        // On failure both preferences stay unchanged, so the next launch retries until the attempt
        // limit is reached.
        if(isUpdateWasSuccess) {
            SharedDataManager.get().putBoolean(PREF_KEY_AFTER_UPDATE,false);
            SharedDataManager.get().putInt(PREF_NUM_OF_UPDATE,0);

            Logger.logInfo(TAG, " App was updated succefully to 2.2.5.5");
            mutableFetchUpdateResultLiveData.postValue(new Event<>(true));

        } else {
            Logger.logWarn(TAG, " Updated Was Failed show error 2.2.5.5");
        }
    }

    private Single<List<Car>> fetchPurchasedCars(String userId) {
        return carRepository.fetchPurchasedCarFromServer(userId);
    }

    /**
     * Returns false and posts a false result if storing the purchased cars throws; on success it
     * republishes the full car list.
     */
    private boolean handleCarPurchasedResponse(List<Car> purchasedCars) {

        boolean isUpdateWasSuccess = false;
        try {
            carRepository.updateCarsPurchased(purchasedCars);

            Logger.logInfo(TAG, "update purchase cars...");
            mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));
            Logger.logInfo(TAG, "update cars to UI...");

            isUpdateWasSuccess = true;
        }catch(Exception e) {
            mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleCarPurchasedResponse",e);
        }
        return isUpdateWasSuccess;
    }

    private Single<List<Skin>> fetchPurchasedSkins(String uId) {
        return skinRepository.fetchPurchasedSkinsFromServer(uId);
    }

    /**
     * Stores the purchased skins locally; returns false and posts a false result if that throws.
     */
    private boolean handleSkinPurchasedResponse(List<Skin> skinList) {
        boolean isUpdateWasSuccess = false;
        try {
            skinRepository.updateSkinsPurchased(skinList);

            Logger.logInfo(TAG, "update purchase cars...");

            isUpdateWasSuccess = true;
        }catch(Exception e) {
            mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleSkinPurchasedResponse",e);
        }
        return isUpdateWasSuccess;
    }

    private Single<Skin> fetchAppliedSkin(String userId) {
        return skinRepository.getAppliedSkinFromServer(userId);
    }

    private Single<Subscriptions> fetchSubscriptions(User user) {
        return subscriptionRepository.getSubscriptionFromServer(user.getUId(), user.hasLifetimeSubscription());
    }

    /**
     * Starts as true, unlike the other handlers, because both branches count as success unless an
     * exception is thrown. A null product id means no subscription. Either branch writes
     * HAS_OBD_SUBSCRIPTION locally and to the server, then reposts the stored user.
     */
    private boolean handleUserSubscriptionResponse(Subscriptions subscriptions) {
        boolean isUpdateWasSuccess = true;
        try {

            if(subscriptions.getProductId() != null) {
                subscriptionRepository.insertSubscription(subscriptions);

                // Cars are unlocked by the subscription's product id after the subscription is
                // saved.
                carRepository.updateCarsBySubscription(subscriptions.getProductId());

                Map<String, Object> userHasObdMap = new HashMap<>();
                userHasObdMap.put(User.HAS_OBD_SUBSCRIPTION, true);
                userRepository.updateUserDetailsOnLocal(userHasObdMap);
                userRepository.updateUserDetailsOnServer(userRepository.getUserId(), userHasObdMap);
                mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
                Logger.logInfo(TAG, "insert subscription and update cars...");
                mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));
                Logger.logInfo(TAG, "update cars to UI...");

            }  else {
                Logger.logInfo(TAG, "no subscriptions");
                Map<String, Object> userHasObdMap = new HashMap<>();
                userHasObdMap.put(User.HAS_OBD_SUBSCRIPTION, false);
                userRepository.updateUserDetailsOnLocal(userHasObdMap);
                userRepository.updateUserDetailsOnServer(userRepository.getUserId(), userHasObdMap);
                mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
            }

        }catch(Exception e) {
            mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleUserSubscriptionResponse",e);
            isUpdateWasSuccess = false;
        }
        return isUpdateWasSuccess;
    }

    /**
     * Saves the applied skin from the server locally; returns false and posts a false result if
     * that throws.
     */
    private boolean handleInsertSkin(Skin appliedSkinFromServer) {
        boolean isUpdateWasSuccess = false;
        try {
            skinRepository.insertSkinOnLocal(appliedSkinFromServer);
            Logger.logInfo(TAG, "insert applied skin on local");
            isUpdateWasSuccess = true;
        }catch(Exception e) {
            mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleInsertSkin",e);
        }
        return isUpdateWasSuccess;
    }

    /**
     * The car info list is read when the zip is built, after createLocalStorage has already
     * created the cars.
     */
    private Single<CarsPreviews> fetchCarPreviewData() {
        return carPreviewsRepository.getCarPreviews(carRepository.getAllCarsInfo());
    }

    private boolean handleCarPreviewsResponse(CarsPreviews carsPreviews) {

        boolean isUpdateWasSuccess = false;
        try {
            // A response with zero previews still counts as success, but nothing is stored or
            // posted.
            if(carsPreviews.getTotalCarPreviews() > 0) {
                // Previews are stored only for product ids present in the local car list; previews
                // for any other ids are not stored.
                for(CarInformation car : carRepository.getAllCarsInfo()) {
                    carPreviewsRepository.insertCarPreviewsData(car.getProductId(), carsPreviews.getCarPreviewsByID(car.getProductId()));
                }

                Logger.logDebug(TAG, "finish to save car previews");

                mutableCarPreviews.postValue(new Resource<>(carsPreviews));

                Logger.logDebug(TAG, "upload car previews to UI");

            } else {
                Logger.logWarn(TAG, "no cars previews fetched...");
            }
            isUpdateWasSuccess = true;
        }catch(Exception e) {
            mutableFetchUpdateResultLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleCarPreviewsResponse",e);
        }
        return isUpdateWasSuccess;
    }

    private Single<Boolean> subscribeToAllUsers() {
        return userRepository.subscribeToAllUsers();
    }

    /**
     * Only logs; the Boolean result is not inspected.
     */
    private void handleAllUserSubscription(Boolean result) {
        Logger.logInfo(TAG, " subscribe to all user succ");
    }

    /**
     * The order matters: user settings must exist before createCarsByState reads their state, and
     * cars must exist before switchFreeCar runs. Free cars are applied here from the stored user
     * and applied again in handleUserResponse after the server reply.
     */
    private void createLocalStorage(){

        notificationChannelsRepository.getLatestNotificationChannels();
        userSettingsRepository.createUserSettings();
        userLanguageRepository.createUserLang();
        userLanguageRepository.updateLocalLang(LocalHelper.getLocalLang(context, "en"));
        packsRepository.getLatestPacks();
        Logger.logInfo(TAG, "finish with packs");
        subscriptionRepository.createSubscriptions();
        carRepository.createCarsByState(userSettingsRepository.getUserSettings().getState());
        User user = userRepository.getUser();
        // With no stored user, the free-car step is skipped, but skins and car settings are still
        // created.
        if (user != null) {

            if (user.getKidsFreeCarId() != null && !user.getKidsFreeCarId().isEmpty()) {
                carRepository.switchFreeCar(user.getKidsFreeCarId(),true);
                Logger.logDebug(TAG,"storage apply free kids car: " + user.getKidsFreeCarId());
            }

            if (user.getSportsCarsFreeCarId() != null && !user.getSportsCarsFreeCarId().isEmpty()) {
                carRepository.switchFreeCar(user.getSportsCarsFreeCarId(),false);
                Logger.logDebug(TAG,"storage apply free sports car: " + user.getSportsCarsFreeCarId());
            }

            Logger.logDebug(TAG,"update user free cars");
        }
        skinRepository.createSkins();
        carSettingsRepository.getLatestCarSettings();
    }

    /**
     * Each getter exposes its MutableLiveData as read-only LiveData, so observers cannot post
     * values.
     */
    public LiveData<Event<Boolean>> getHasUpdateResult() { return  mutableHasUpdateLiveData;}

    public LiveData<Event<Boolean>> getUpdateResult() { return mutableFetchUpdateResultLiveData;}

    public LiveData<Resource<List<Car>>> getCarListResult() {return mutableCarsLiveData;}

    public LiveData<Resource<User>> getUserResult() {return mutableUserLiveData;}

    public LiveData<Resource<CarsPreviews>> getCarPreviewsResult() { return mutableCarPreviews;}

    /**
     * The null checks let this run before any subscription exists, and subscriptions that are
     * already disposed are skipped.
     */
    public void dispose() {
        if (disposableUserLogin != null && !disposableUserLogin.isDisposed()) {
            disposableUserLogin.dispose();
        }
        if(allDisposables != null && !allDisposables.isDisposed()) {
            allDisposables.dispose();
        }
    }

}
