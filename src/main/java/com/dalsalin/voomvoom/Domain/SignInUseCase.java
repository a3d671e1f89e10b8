/*
 * Signs a user in, either anonymously or as an authenticated Firebase user who is new or already
 * stored on the server, and fills the local database with that user's data. Every entry point
 * first builds local storage, then makes one remote user call on the io scheduler. Its handler
 * stores the user locally and zips several repository Singles. The handle methods apply the
 * combined result, and each returns a success flag. A failing step posts false, and only a fully
 * successful pass posts true, through the one LiveData returned by getSignInResult; dispose stops
 * pending work.
 */
package com.dalsalin.voomvoom.Domain;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Repository.ICarPreviewsRepository;
import com.dalsalin.voomvoom.Repository.ICarRepository;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;
import com.dalsalin.voomvoom.Repository.IDriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.INotificationChannelsRepository;
import com.dalsalin.voomvoom.Repository.IPacksRepository;
import com.dalsalin.voomvoom.Repository.IPurchaseHistoryRepository;
import com.dalsalin.voomvoom.Repository.ISkinRepository;
import com.dalsalin.voomvoom.Repository.ISubscriptionRepository;
import com.dalsalin.voomvoom.Repository.IUserLanguageRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository;
import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SignInUseCase {
    private static final String TAG = SignInUseCase.class.getSimpleName();

    private IEventAnalytics eventAnalytics;
    private IUserRepository userRepository;
    private ICarRepository carRepository;
    private ISkinRepository skinRepository;
    private ICarSettingsRepository carSettingsRepository;
    private IUserSettingsRepository userSettingsRepository;
    private IUserLanguageRepository userLanguageRepository;
    private IPacksRepository packsRepository;
    private ISubscriptionRepository subscriptionRepository;
    private IPurchaseHistoryRepository purchaseHistoryRepository;
    private IDriveSummaryRepository driveSummaryRepository;
    private ICarPreviewsRepository carPreviewsRepository;
    private INotificationChannelsRepository notificationChannelsRepository;
    /**
     * Holds only the most recent user-call subscription. signIn and handleNewUser both assign it,
     * so after a new user is created the earlier getUserFromServer disposable is replaced, and
     * dispose cancels only the latest one.
     */
    private Disposable disposableUserLogin;

    /**
     * Single result channel shared by all flows. It is written with postValue from background
     * threads, and with setValue only in checkForLocalStorage.
     */
    private MutableLiveData<Event<Boolean>> mutableLiveData;
    /**
     * Collects the zipped multi-fetch subscriptions of every flow. dispose clears it rather than
     * disposing it, so this object can start another sign-in afterwards.
     */
    private final CompositeDisposable allDisposables = new CompositeDisposable();


    /**
     * Takes every repository the flows touch. The LiveData is created here once, so
     * getSignInResult returns the same instance for the life of this object.
     */
    public SignInUseCase(IEventAnalytics eventAnalytics, IUserRepository userRepository, ICarRepository carRepository,
                         ISkinRepository skinRepository, ICarSettingsRepository carSettingsRepository,
                         IUserSettingsRepository userSettingsRepository, IUserLanguageRepository userLanguageRepository,
                         IPacksRepository packsRepository, ISubscriptionRepository subscriptionRepository,
                         IPurchaseHistoryRepository purchaseHistoryRepository, IDriveSummaryRepository driveSummaryRepository,
                         ICarPreviewsRepository carPreviewsRepository, INotificationChannelsRepository notificationChannelsRepository) {

        this.eventAnalytics = eventAnalytics;
        this.userRepository = userRepository;
        this.carRepository = carRepository;
        this.skinRepository = skinRepository;
        this.carSettingsRepository = carSettingsRepository;
        this.userSettingsRepository = userSettingsRepository;
        this.userLanguageRepository = userLanguageRepository;
        this.packsRepository = packsRepository;
        this.subscriptionRepository = subscriptionRepository;
        this.purchaseHistoryRepository = purchaseHistoryRepository;
        this.driveSummaryRepository = driveSummaryRepository;
        this.carPreviewsRepository = carPreviewsRepository;
        this.notificationChannelsRepository = notificationChannelsRepository;
        mutableLiveData = new MutableLiveData<>();
    }


    /**
     * Entry point for a guest sign-in. Local storage must be built before the remote call, because
     * the later car-preview fetch reads the local car list.
     */
    public void signInAnonUser() {
        //create local db
        createLocalStorage();

        // The anonymous user is created from the repository's current auth state on the io
        // scheduler. A failure here posts false and stops the flow before any local user is
        // written.
        disposableUserLogin = userRepository.createNewAnonUser(userRepository.getUserAuth())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleAnonUserResponse, throwable -> {
                    mutableLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG, "error on creating user anon", throwable);
                });
    }

    /**
     * Unlike handleNewUserResponse and handleExistUser, this path sends no sign-up analytics
     * event; it only sets the user identifier.
     */
    private void handleAnonUserResponse(User user) {
        Logger.logDebug(TAG, "handle new anon user response :" + user.getUId());

        eventAnalytics.setUserIdentifier(user.getUId());
        // Local users are deleted before the insert so the local table holds just this user, whom
        // later steps read back through getUser or getUserId.
        userRepository.deleteUsers();
        userRepository.insertUserToLocalDb(user);
        // The default skin is pushed to the server while car previews are fetched and the
        // all-users subscription runs. zip waits for all three; an error from any one goes to the
        // error handler instead, which posts false.
        allDisposables.add(Observable.zip(
                insertSkinToRemote(user.getUId(), skinRepository.getSkinById("skin_metal")).toObservable(),
                fetchCarPreviewData().toObservable(),
                subscribeToAllUsers().toObservable(),
                MySignUpResults::new).subscribeOn(Schedulers.computation())
                .subscribe(this::handleMySignUpResultsNewRemoteUser, throwable -> {
                    mutableLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG, "sign in new anon user failed with error", throwable);
                }));
    }

    /**
     * Entry point for a Firebase-authenticated sign-in. The current user is read from the given
     * FirebaseAuth once, here.
     */
    public void signIn(FirebaseAuth mAuth) {
        // create data base
        createLocalStorage();

        // get the authenticated user
        FirebaseUser mAuthUser = mAuth.getCurrentUser();
        // A null current user means authentication did not complete, so false is posted without
        // contacting the server.
        if (mAuthUser != null) {
            // The identifier is set before the server lookup, so analytics is tagged with the uid
            // even if the lookup fails.
            eventAnalytics.setUserIdentifier(mAuthUser.getUid());
            // get user from server
            disposableUserLogin = userRepository.getUserFromServer(mAuthUser.getUid())
                    .subscribeOn(Schedulers.io())
                    .subscribe(localUser -> handleUserResponse(mAuthUser, localUser), throwable -> {
                        mutableLiveData.postValue(new Event<>(false));
                        Logger.logError(TAG, "error on getting user", throwable);
                    });
        } else {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logWarn(TAG, "authentication failed..");
        }
    }

    /**
     * Decides between new and existing by the uid the server returned. A null or empty uid counts
     * as no stored profile; for instance, a returned User whose uid is "" goes to handleNewUser.
     */
    private void handleUserResponse(FirebaseUser mAuthUser, User localUser) {
        //exist user
        if (localUser.getUId() != null && !localUser.getUId().isEmpty()) {
            handleExistUser(localUser);
        } else {
            // new user
            handleNewUser(mAuthUser);
        }
    }

    /**
     * Creates the server profile from the Firebase user. This reassigns disposableUserLogin, so
     * the getUserFromServer subscription is no longer held.
     */
    private void handleNewUser(FirebaseUser mAuthUser) {
        Logger.logDebug(TAG, "sign in success - new user with :" + mAuthUser.getUid());

        disposableUserLogin = userRepository.createNewRemoteUser(mAuthUser)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleNewUserResponse, throwable -> {
                    mutableLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG, "error on creating new remote user", throwable);
                });

    }

    /**
     * Runs the same follow-up as the anonymous path, plus the sign-up analytics event once the
     * user is stored locally.
     */
    private void handleNewUserResponse(User user) {
        Logger.logDebug(TAG, "handle new remote user response :" + user.getUId());

        userRepository.deleteUsers();
        userRepository.insertUserToLocalDb(user);

        //analytics sign up event
        appSignUpEvent(user);

        // This zip is identical to the one in handleAnonUserResponse; only the error log message
        // tells the two paths apart.
        allDisposables.add(Observable.zip(insertSkinToRemote(user.getUId(), skinRepository.getSkinById("skin_metal")).toObservable(),
                fetchCarPreviewData().toObservable(),
                subscribeToAllUsers().toObservable(),
                MySignUpResults::new).subscribeOn(Schedulers.computation())
                .subscribe(this::handleMySignUpResultsNewRemoteUser, throwable -> {
                    mutableLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG, "sign in new remote user failed with error", throwable);
                }));
    }

    /**
     * Applies the three zipped results. Because &= evaluates its right side even when isSucceed is
     * already false, every handler runs. A failing handler has already posted false itself, so the
     * else branch only logs.
     */
    private void handleMySignUpResultsNewRemoteUser(final MySignUpResults response) {
        boolean isSucceed = true;
        isSucceed &= handleInsertSkin(response.getSkin());
        isSucceed &= handleCarPreviewsResponse(response.getCarsPreviews());
        // The all-users subscription result is logged but not folded into isSucceed, so it cannot
        // change the outcome.
        handleAllUserSubscription(response.getSubscribeToAllUsers());

        if (isSucceed) {
            //finish sign up succeed
            mutableLiveData.postValue(new Event<>(true));
            Logger.logInfo(TAG, "sign in new remote user complete succses");
        } else {
            Logger.logWarn(TAG, "somthing went wrong with sign in results new Remote User");
        }
    }

    /**
     * Restores an existing account. It clears the removal flag on the server, stores the user
     * locally and switches the free cars. It then refreshes purchase, subscription, skin, drive
     * and preview data in one zip.
     */
    private void handleExistUser(User localUser) {
        Logger.logDebug(TAG, "sign in success - user exist with :" + localUser.getUId());
        eventAnalytics.setUserIdentifier(localUser.getUId());

        //reset remove app status
        userRepository.deleteUsers();
        Map<String, Object> userDetails = new HashMap<>();
        userDetails.put(User.APP_REMOVE, false);
        userDetails.put("AppRemoveDate", "");
        // The map sets APP_REMOVE to false and blanks the removal date, so a user previously
        // marked as removed is recorded as active again.
        userRepository.updateUserDetailsOnServer(localUser.getUId(), userDetails);
        userRepository.insertUserToLocalDb(localUser);

        //switch the free cars
        String carId = userRepository.getUser().getSportsCarsFreeCarId();
        if (carId != null && !carId.isEmpty()) {
            carRepository.switchFreeCar(carId, false);
        }
        carId = userRepository.getUser().getKidsFreeCarId();
        if (carId != null && !carId.isEmpty()) {
            carRepository.switchFreeCar(carId, true);
        }

        //analytics sign up event
        appSignUpEvent(localUser);

        // Nine fetches run together. zip emits once all nine have emitted, and one failing fetch
        // fails the whole pass and posts false.
        allDisposables.add(Observable.zip(
                fetchAppliedSkin(localUser.getUId()).toObservable(),
                fetchPurchasedCars(localUser.getUId()).toObservable(),
                fetchPurchasedSkins(localUser.getUId()).toObservable(),
                fetchSubscriptions(localUser).toObservable(),
                fetchGoldPurchaseHistory(localUser.getUId()).toObservable(),
                fetchStorePurchaseHistory(localUser.getUId()).toObservable(),
                fetchDriveSummaryData(localUser.getUId()).toObservable(),
                fetchDriveSummaryDetails(localUser.getUId()).toObservable(),
                fetchCarPreviewData().toObservable(),
                MySignUpResults::new).subscribeOn(Schedulers.computation())
                .subscribe(this::handleMySignUpResultsExistUser, throwable -> {
                    Logger.logError(TAG, "sign in exist user failed with error", throwable);
                    mutableLiveData.postValue(new Event<>(false));
                }));
    }

    /**
     * Each handler writes its part to local storage, and on an exception posts false and returns
     * false. The &= keeps calling the remaining handlers, so one failure does not stop other data
     * from being saved, but true is posted only when all nine succeed. The subscription handler
     * runs after updateCarsPurchased.
     */
    private void handleMySignUpResultsExistUser(MySignUpResults response) {
        boolean isSucceed = true;
        isSucceed &= handleCarPurchasedResponse(response.getPurchasedCars());
        isSucceed &= handleSkinPurchasedResponse(response.getPurchasedSkins());
        isSucceed &= handleUserSubscriptionResponse(response.getSubscriptions());
        isSucceed &= handleInsertSkin(response.getSkin());
        isSucceed &= handleGoldPurchaseHistory(response.getGoldPurchaseHistory());
        isSucceed &= handleStorePurchaseHistory(response.getStorePurchaseHistory());
        isSucceed &= handleDriveSummaryData(response.getDriveSummeryData());
        isSucceed &= handleDriveSummaryDetails(response.getDriveSummeryDetails());
        isSucceed &= handleCarPreviewsResponse(response.getCarsPreviews());
        if (isSucceed) {
            //finish sign up succeed
            mutableLiveData.postValue(new Event<>(true));
            Logger.logInfo(TAG, "sign in exist user complete succses");
        } else {
            //something went wrong
            Logger.logWarn(TAG, "sign in exist user failed show error");
        }
    }

    /**
     * Sends the Firebase sign_up event with the user's email and display name. It then sends a
     * Facebook registration event carrying a currency code derived from the device language and
     * country.
     */
    private void appSignUpEvent(User user) {
        try {
            eventAnalytics.setUserIdentifier(user.getUId());

            Bundle appSignUp = new Bundle();
            appSignUp.putString("item_id", user.getEmail());
            appSignUp.putString("item_name", user.getDisplayName());
            eventAnalytics.firebasePushEvent("sign_up", appSignUp);

            Bundle facebookSignUp = new Bundle();
            String lang = Locale.getDefault().getLanguage();
            String countryCode = GlobalFunctions.get().getDeviceCountry();
            // The Facebook event is skipped when the language or country is empty. For example,
            // language en with country US builds the locale en_US, whose currency code is USD.
            if (!lang.isEmpty() && countryCode != null && !countryCode.isEmpty()) {
                Logger.logDebug(TAG, "lang: " + lang + " countryCode: " + countryCode);
                Locale locale = new Locale(lang, countryCode);

                // Currency.getInstance throws for a country code it does not recognise. The catch
                // below logs that and any other failure, so sign-in continues without the
                // analytics events.
                Currency currency = Currency.getInstance(locale);
                Logger.logDebug(TAG, "my currency: " + currency.toString() + " code: " + currency.getCurrencyCode());
                facebookSignUp.putString("fb_currency", currency.getCurrencyCode());
                eventAnalytics.facebookPushEvent("fb_mobile_complete_registration", facebookSignUp);
            }

        } catch (Exception e) {
            Logger.logError(TAG, "error on appSignUpEvent: " + e.getMessage(), e);
        }
    }

    private Single<List<Car>> fetchPurchasedCars(String uId) {
        return carRepository.fetchPurchasedCarFromServer(uId);
    }

    /**
     * Overwrites local purchase state from the server list. Any exception posts false and returns
     * false, which drops the caller's flag.
     */
    private boolean handleCarPurchasedResponse(List<Car> carList) {
        try {
            carRepository.updateCarsPurchased(carList);
            Logger.logInfo(TAG, "update purchase cars...");
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleCarPurchasedResponse", e);
        }
        return false;
    }

    private Single<List<Skin>> fetchPurchasedSkins(String uId) {
        return skinRepository.fetchPurchasedSkinsFromServer(uId);
    }

    /**
     * Follows the same contract as handleCarPurchasedResponse, but for skins.
     */
    private boolean handleSkinPurchasedResponse(List<Skin> skinList) {
        try {
            skinRepository.updateSkinsPurchased(skinList);
            Logger.logInfo(TAG, "update purchase cars...");
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleSkinPurchasedResponse", e);
        }
        return false;
    }

    /**
     * Reads the user's applied skin, as stored on the server, for the existing-user flow.
     */
    private Single<Skin> fetchAppliedSkin(String uId) {
        return skinRepository.getAppliedSkinFromServer(uId);
    }

    /**
     * Used by the new-user flows to store the default skin on the server; the resulting Skin is
     * what handleInsertSkin then saves locally.
     */
    private Single<Skin> insertSkinToRemote(String uId, Skin skin) {
        return skinRepository.insertSkinOnServer(uId, skin);
    }

    /**
     * The user's lifetime-subscription flag is passed with the uid to the repository lookup.
     */
    private Single<Subscriptions> fetchSubscriptions(User user) {
        return subscriptionRepository.getSubscriptionFromServer(user.getUId(), user.hasLifetimeSubscription());

    }

    /**
     * A null product id counts as no subscription, and HAS_OBD_SUBSCRIPTION is then written as
     * false both locally and on the server. A non-null id stores the subscription, updates the
     * cars for that product and writes true. Either way the flag is rewritten on every
     * existing-user sign-in.
     */
    private boolean handleUserSubscriptionResponse(Subscriptions subscriptions) {
        try {
            if (subscriptions.getProductId() != null) {
                subscriptionRepository.insertSubscription(subscriptions);
                carRepository.updateCarsBySubscription(subscriptions.getProductId());
                Map<String, Object> userDetails = new HashMap<>();
                userDetails.put(User.HAS_OBD_SUBSCRIPTION, true);
                userRepository.updateUserDetailsOnLocal(userDetails);
                userRepository.updateUserDetailsOnServer(userRepository.getUserId(), userDetails);
                Logger.logInfo(TAG, "insert subscription and update cars...");
            } else {
                Logger.logInfo(TAG, "no subscriptions found..");
                Map<String, Object> userDetails = new HashMap<>();
                userDetails.put(User.HAS_OBD_SUBSCRIPTION, false);
                userRepository.updateUserDetailsOnLocal(userDetails);
                userRepository.updateUserDetailsOnServer(userRepository.getUserId(), userDetails);
            }
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleUserSubscriptionResponse", e);
        }
        return false;
    }

    /**
     * Saves whichever skin the zipped result carries; both flows use it.
     */
    private boolean handleInsertSkin(Skin skin) {
        try {
            skinRepository.insertSkinOnLocal(skin);
            Logger.logInfo(TAG, "insert applied skin on local");
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleInsertSkin", e);
        }
        return false;
    }

    /**
     * Gold and store purchase histories are fetched by separate calls and stored by their own
     * handlers.
     */
    private Single<PurchasedHistory> fetchGoldPurchaseHistory(String uId) {
        return purchaseHistoryRepository.getGoldPurchaseHistory(uId);
    }

    /**
     * Only a positive gold purchase count is stored. Zero or less is treated as an empty history
     * and still returns true.
     */
    private boolean handleGoldPurchaseHistory(PurchasedHistory history) {
        try {
            if (history.getNumOfGoldsPurchase() > 0) {
                purchaseHistoryRepository.insertGoldPurchaseHistory(history);
                Logger.logInfo(TAG, " insert gold purchase success");
            } else {
                Logger.logInfo(TAG, "gold purchase empty");
            }
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleGoldPurchaseHistory", e);
        }
        return false;
    }

    private Single<PurchasedHistory> fetchStorePurchaseHistory(String uId) {
        return purchaseHistoryRepository.getStorePurchaseHistory(uId);
    }

    /**
     * Follows the same rule as the gold history, keyed on the store purchase count.
     */
    private boolean handleStorePurchaseHistory(PurchasedHistory history) {
        try {

            if (history.getNumOfStorePurchase() > 0) {
                purchaseHistoryRepository.insertStorePurchaseHistory(history);
                Logger.logInfo(TAG, " insert store purchase success");
            } else {
                Logger.logInfo(TAG, " store purchase empty");
            }
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleStorePurchaseHistory", e);
        }
        return false;
    }

    /**
     * Two separate drive-summary calls feed the existing-user zip: this one for per-car data and
     * fetchDriveSummaryDetails for the details.
     */
    private Single<DriveSummery> fetchDriveSummaryData(String uId) {
        return driveSummaryRepository.getDriveSummaryData(uId);
    }

    /**
     * With at least one drive, it writes an entry for every car in the local list, looked up by
     * product id. Cars absent from the summary still get whatever getCarDriveDistanceByID returns
     * for them.
     */
    private boolean handleDriveSummaryData(DriveSummery driveSummery) {
        try {
            if (driveSummery.getTotalDrives() > 0) {
                for (Car car : carRepository.getAllCarsList()) {
                    driveSummaryRepository.insertDriveToDriveSummary(car.getProductId(), driveSummery.getCarDriveDistanceByID(car.getProductId()));
                }
                Logger.logDebug(TAG, "finish to save drive summary");
            } else {
                Logger.logDebug(TAG, "drive summary empty");
            }
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleDriveSummaryData", e);
        }
        return false;
    }

    private Single<DriveSummery> fetchDriveSummaryDetails(String uId) {
        return driveSummaryRepository.getDriveSummaryDetails(uId);
    }

    /**
     * Stores the detailed summary only when it reports at least one drive. An empty summary is not
     * written but still counts as success.
     */
    private boolean handleDriveSummaryDetails(DriveSummery driveSummery) {
        try {
            if (driveSummery.getTotalDrives() > 0) {
                driveSummaryRepository.insertDriveDetailsToDriveSummary(driveSummery);
                Logger.logInfo(TAG, "insert drive summary details sucess ");
            } else {
                Logger.logInfo(TAG, "insert drive summary details sucess ");
            }
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleDriveSummaryDetails", e);
        }
        return false;
    }

    /**
     * Builds the request from the local car info list, so createLocalStorage must already have
     * created the cars.
     */
    private Single<CarsPreviews> fetchCarPreviewData() {
        return carPreviewsRepository.getCarPreviews(carRepository.getAllCarsInfo());
    }

    /**
     * Uses the same per-car loop as handleDriveSummaryData. When any previews were fetched, they
     * are stored for each local car by product id. None fetched is logged as a warning but still
     * returns true.
     */
    private boolean handleCarPreviewsResponse(CarsPreviews carsPreviews) {
        try {
            if (carsPreviews.getTotalCarPreviews() > 0) {
                for (CarInformation carInformation : carRepository.getAllCarsInfo()) {
                    carPreviewsRepository.insertCarPreviewsData(carInformation.getProductId(),
                            carsPreviews.getCarPreviewsByID(carInformation.getProductId()));
                }
                Logger.logDebug(TAG, "finish to save car previews");
            } else {
                Logger.logWarn(TAG, "no cars previews fetched...");
            }
            return true;
        } catch (Exception e) {
            mutableLiveData.postValue(new Event<>(false));
            Logger.logError(TAG, "error on handleCarPreviewsResponse", e);
        }
        return false;
    }

    /**
     * Its Boolean result reaches only handleAllUserSubscription.
     */
    private Single<Boolean> subscribeToAllUsers() {
        return userRepository.subscribeToAllUsers();
    }

    private void handleAllUserSubscription(Boolean isSuccess) {
        Logger.logInfo(TAG, " subscribe to all user succ");
    }

    /**
     * local db setup
     **/
    private void createLocalStorage() {
        //notification channels
        notificationChannelsRepository.getLatestNotificationChannels();
        //user settings
        userSettingsRepository.createUserSettings();
        //user language
        userLanguageRepository.createUserLang();
        //products pack for users
        packsRepository.createPacks();
        //subscription for users
        subscriptionRepository.createSubscriptions();
        //create user car list
        carRepository.createCarsByState(userSettingsRepository.getUserSettings().getState());
        //create skins
        skinRepository.createSkins();
        //car settings
        carSettingsRepository.getLatestCarSettings();
    }

    /**
     * Checks five local stores, rebuilds any that is empty, then reports whether a local user
     * exists. Cars, skins and subscriptions are not rechecked here. Because the false case uses
     * setValue, this must be called on the main thread, unlike the flows that use postValue.
     */
    public boolean checkForLocalStorage() {

        if (notificationChannelsRepository.getAllNotificationChannels().size() == 0) {
            //notification channels
            notificationChannelsRepository.getLatestNotificationChannels();
            Logger.logWarn(TAG, "NotificationChannels is empty - recreate");
        }

        if (userSettingsRepository.getUserSettings() == null) {
            //user settings
            userSettingsRepository.createUserSettings();
            Logger.logWarn(TAG, "User Settings  is empty - recreate");
        }

        if (userLanguageRepository.getAllUserLang().size() == 0) {
            //user language
            userLanguageRepository.createUserLang();
            Logger.logWarn(TAG, "User Lang  is empty - recreate");
        }

        if (packsRepository.getAllPacks().size() == 0) {
            //products pack for users
            packsRepository.createPacks();
            Logger.logWarn(TAG, "packs  is empty - recreate");
        }

        if (carSettingsRepository.getAllCarsSettings().size() == 0) {
            //car settings
            carSettingsRepository.getLatestCarSettings();
            Logger.logWarn(TAG, "car Settings  is empty - recreate");
        }

        // Without a local user the rebuilt stores are not enough, so false is both returned and
        // pushed to observers.
        if (userRepository.getUser() == null) {
            Logger.logWarn(TAG, "no user from local db");
            mutableLiveData.setValue(new Event<>(false));
            return false;
        }
        return true;
    }

    /**
     * result callback
     **/
    public LiveData<Event<Boolean>> getSignInResult() {
        // Several failing handlers in one pass each post false. Since LiveData postValue can merge
        // posts made before the main thread runs, observers should not count the events they
        // receive.
        return mutableLiveData;
    }


    /**
     * Cancels the current user call and clears the zipped subscriptions. allDisposables is only
     * ever cleared, never disposed, so the isDisposed check always passes and the object stays
     * reusable.
     */
    public void dispose() {
        if (disposableUserLogin != null && !disposableUserLogin.isDisposed()) {
            disposableUserLogin.dispose();
        }
        if (!allDisposables.isDisposed()) {
            allDisposables.clear();
        }
    }
}
