/*
 * Completes sign-in once an authentication flow has ended, then either restores an existing remote
 * account onto the device or turns the local anonymous user into a new remote account. logIn looks
 * the signed-in uid up on the server; a found record goes through handleExistUser, which rebuilds
 * local data from nine zipped server fetches, while a missing one goes through
 * handleNewUserFromAnon and handleNewUserResponse, which create the remote user and carry the
 * anonymous data across with four zipped operations. Work runs on RxJava schedulers, so every
 * result reaches observers through LiveData fields filled with postValue, exposed read-only by the
 * getters. The login-result LiveData gets true only when all counted handlers of a path succeed,
 * and dispose() cancels what is still pending.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FieldValue;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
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

public class LogInUseCase {
    private static final String TAG = "LogInUseCase";
    /**
     * Holds the zipped restore subscriptions of both login paths; dispose() clears it rather than
     * disposing it, so a later logIn can still add to it.
     */
    private final CompositeDisposable allDisposables = new CompositeDisposable();
    private IUserRepository userRepository;
    private ICarRepository carRepository;
    private ISkinRepository skinRepository;
    private ISubscriptionRepository subscriptionRepository;
    private IPurchaseHistoryRepository purchaseHistoryRepository;
    private IDriveSummaryRepository driveSummaryRepository;
    private ICarPreviewsRepository carPreviewsRepository;
    private Context context;
    /**
     * Receives false from many separate failure points (lookup, creation, each handler) but true
     * only from the two result handlers. Because postValue keeps only the last value posted before
     * the main thread runs, observers may see one result for several posts.
     */
    private MutableLiveData<Event<Boolean>> mutableLogInResultLiveData;
    private MutableLiveData<Resource<List<Car>>> mutableCarsLiveData;
    private MutableLiveData<Resource<List<Skin>>> mutableSkinsLiveData;
    private MutableLiveData<Resource<User>> mutableUserLiveData;
    private MutableLiveData<Resource<Subscriptions>> mutableSubsLiveData;
    private MutableLiveData<Resource<CarsPreviews>> mutableCarPreviews;
    private MutableLiveData<Event<Boolean>> mutableLogOutResultLiveData;
    private MutableLiveData<Resource<Skin>> mutableSkin;
    private IEventAnalytics eventAnalytics;
    /**
     * Holds only the latest single request: first the server lookup, then, on the anonymous path,
     * the remote-user creation that replaces it, so dispose() can cancel only the most recent of
     * the two.
     */
    private Disposable disposableUserLogin;

    public LogInUseCase(Context context,
                        IEventAnalytics eventAnalytics,
                        IUserRepository userRepository,
                        ICarRepository carRepository,
                        ISkinRepository skinRepository,
                        ICarSettingsRepository carSettingsRepository,
                        IUserSettingsRepository userSettingsRepository,
                        IUserLanguageRepository userLanguageRepository,
                        IPacksRepository packsRepository,
                        ISubscriptionRepository subscriptionRepository,
                        IPurchaseHistoryRepository purchaseHistoryRepository,
                        IDriveSummaryRepository driveSummaryRepository,
                        ICarPreviewsRepository carPreviewsRepository,
                        INotificationChannelsRepository notificationChannelsRepository) {
        this.context = context;
        this.eventAnalytics = eventAnalytics;
        this.userRepository = userRepository;
        this.carRepository = carRepository;
        this.skinRepository = skinRepository;
        this.subscriptionRepository = subscriptionRepository;
        this.purchaseHistoryRepository = purchaseHistoryRepository;
        this.driveSummaryRepository = driveSummaryRepository;
        this.carPreviewsRepository = carPreviewsRepository;

        this.mutableLogInResultLiveData = new MutableLiveData<>();
        this.mutableCarsLiveData = new MutableLiveData<>();
        this.mutableUserLiveData = new MutableLiveData<>();
        this.mutableSubsLiveData = new MutableLiveData<>();
        this.mutableCarPreviews = new MutableLiveData<>();
        this.mutableLogOutResultLiveData = new MutableLiveData<>();
        this.mutableSkin = new MutableLiveData<>();
        this.mutableSkinsLiveData = new MutableLiveData<>();

        // Seeds the analytics identifier with the stored user id before any login; logIn and
        // appLogInEvent overwrite it with the authenticated uid later.
        this.setUserIdToAnalytics(userRepository.getUserId());
    }

    private void setUserIdToAnalytics(String userId) {
        this.eventAnalytics.setUserIdentifier(userId);
    }

    /**
     * Writes the uid and current time zone offset locally, then sends the server a last-active
     * date and the same offset. The date is FieldValue.serverTimestamp(), so Firestore fills in
     * server time when the write commits rather than device time. Nothing is posted to observers.
     */
    public void updateLastActive() {
        Map<String, Object> updates = new HashMap<>();
        updates.put(User.UID, userRepository.getUserId());
        updates.put(User.LOCAL_TIME_OFFSET, GlobalFunctions.get().getCurrentTimeZoneOffset());

        userRepository.updateUserDetailsOnLocal(updates);

        Map<String, Object> midnightTimer = new HashMap<>();
        midnightTimer.put(User.LAST_ACTIVE_DATE, FieldValue.serverTimestamp());
        midnightTimer.put(User.LOCAL_TIME_OFFSET, GlobalFunctions.get().getCurrentTimeZoneOffset());

        userRepository.updateUserDetailsOnServer(userRepository.getUserId(), midnightTimer);
        Logger.logInfo(TAG, "update last active on user");
    }

    /**
     * Meant to run after the authentication flow returns. A null current user means the flow
     * produced no account, so only a false login result is posted and nothing else changes.
     */
    public void logIn(FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();

        if (user != null) {
            // user is finish with auth flow
            Logger.logInfo(TAG, "user is finish with auth flow, new account : " + firebaseAuth.getCurrentUser().getUid());

            // set analytics
            this.eventAnalytics.setUserIdentifier(user.getUid());

            // The local user is read before anything is changed so that its uid, the anonymous
            // account being replaced, is still available for clearing the token and copying data
            // later.
            final User localUser = userRepository.getUser();

            // reset previous token id for old user
            Map<String, Object> updates = new HashMap<>();
            // An empty token id is written to the old local user's server record, not to the newly
            // authenticated account.
            updates.put(User.TOKEN_ID, "");
            userRepository.updateUserDetailsOnServer(localUser.getUId(), updates);

            // The lookup is subscribed on the io scheduler and its callbacks run off the main
            // thread, which is why all later steps publish through postValue.
            disposableUserLogin = userRepository.getUserFromServer(user.getUid())
                    .subscribeOn(Schedulers.io())
                    .subscribe(serverUser -> handleUserResponse(user, serverUser, localUser), throwable -> {
                        // A failed lookup posts both a false login result and an error Resource
                        // for the user, and neither path continues.
                        mutableLogInResultLiveData.postValue(new Event<>(false));
                        mutableUserLiveData.postValue(new Resource<>(throwable));
                        Logger.logError(TAG, "error on getting user", throwable);
                    });
        } else {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            Logger.logWarn(TAG, "authentication failed..");
        }
    }

    private void handleUserResponse(FirebaseUser authUser, User fetchedUser, User localUser) {
        // A fetched user with a null or empty uid is taken to mean no remote account exists yet,
        // so the anonymous-upgrade path runs instead of the restore path.
        if (fetchedUser.getUId() != null && !fetchedUser.getUId().isEmpty()) {
            handleExistUser(fetchedUser);
        } else {
            Logger.logDebug(TAG, "handle new remote user - old user:" + localUser.getUId());
            handleNewUserFromAnon(authUser, localUser);
        }
    }

    private void handleNewUserFromAnon(FirebaseUser authUser, User localUser) {
        Logger.logDebug(TAG, "sign in success - new user with :" + authUser.getUid());

        // Only identity fields from the authenticated account are merged into the local user and
        // LOGGED_IN is set; other stored fields stay as they were.
        HashMap<String, Object> updates = new HashMap<String, Object>();
        updates.put(User.UID, authUser.getUid());
        updates.put(User.EMAIL, authUser.getEmail());
        updates.put(User.DISPLAY_NAME, authUser.getDisplayName());
        updates.put(User.ANONYMOUS, authUser.isAnonymous());
        updates.put(User.LOGGED_IN, true);

        userRepository.updateUserDetailsOnLocal(updates);

        // Re-reads the local user so the object sent to the server carries the merged identity
        // fields together with the anonymous user's other data.
        User user = userRepository.getUser();

        disposableUserLogin = userRepository.createNewRemoteUserFromAnon(user)
                .subscribeOn(Schedulers.io())
                .subscribe(newUser -> handleNewUserResponse(localUser, newUser), throwable -> {
                    mutableLogInResultLiveData.postValue(new Event<>(false));
                    mutableUserLiveData.postValue(new Resource<>(throwable));
                    Logger.logError(TAG, "error on creating new remote user", throwable);
                });
    }

    private void handleNewUserResponse(User oldUser,User newUser) {
        Logger.logDebug(TAG, "handle new user response, return from succes insert on db");
        Logger.logInfo(TAG, "old uid: " + oldUser.getUId() + " new user: " + newUser.getUId());

        Map<String, Object> updates = new HashMap<>();
        // The new server record keeps the replaced anonymous uid under LAST_ANON_UID, linking the
        // two accounts.
        updates.put(User.LAST_ANON_UID, oldUser.getUId());
        userRepository.updateUserDetailsOnServer(newUser.getUId(), updates);

        appLogInEvent(newUser);

        // save new user on local db
        userRepository.insertUserToLocalDb(newUser);

        mutableUserLiveData.postValue(new Resource<>(newUser));
        Logger.logDebug(TAG, "update user data to UI");

        // Each source is a Single turned into an Observable, so zip emits exactly one
        // MyLogInResults once all four succeed. If any source errors, the handler is skipped and
        // only the error consumer runs. The applied skin is read from local storage here and
        // uploaded under the new uid, and subscribeOn starts the subscription on the computation
        // scheduler.
        allDisposables.add(Observable.zip(
                copyAnonDataToNewUser(oldUser.getUId(), newUser.getUId()).toObservable(),
                insertSkinToRemote(newUser.getUId(), skinRepository.getAppliedSkinFromLocal()).toObservable(),
                fetchCarPreviewData().toObservable(),
                subscribeToAllUsers().toObservable(),
                (anon2user, skin, carPreviews, subscribeToAllUsers) -> new MyLogInResults(anon2user, skin, carPreviews, subscribeToAllUsers)
        ).subscribeOn(Schedulers.computation())
                .subscribe(this::handleMyLogInResultsAnonFromUser, throwable -> {
                    mutableLogInResultLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG,"log in new remote user failed with error",  throwable);
                }));
    }

    private void handleMyLogInResultsAnonFromUser(MyLogInResults myLogInResults) {
        // Every handler runs before the results are combined, so a failure in one does not stop
        // the others from saving their part.
        boolean anonUserData = handleCopyAnonData(myLogInResults.getCopyAnonData());
        boolean insertSkin = handleInsertSkin(myLogInResults.getSkin());
        boolean carPreviewsData = handleCarPreviewsResponse(myLogInResults.getCarsPreviews());
        // The subscribe-to-all-users result is logged only and does not count toward finishLogIn.
        handleAllUserSubscription(myLogInResults.getSubscribeToAllUsers());

        boolean finishLogIn = anonUserData && insertSkin && carPreviewsData;

        if (finishLogIn) {
            mutableLogInResultLiveData.postValue(new Event<>(true));
            Logger.logInfo(TAG, "Log in new  user from anon complete succses");
        } else {
            // Nothing is posted here, because the handler that failed has already posted a false
            // login result itself.
            Logger.logWarn(TAG, "Log in new  user from anon failed show error");
        }
    }

    private void handleExistUser(User existUser) {
        // user exist
        Logger.logDebug(TAG, "sign in success - user exist with :" + existUser.getUId());

        // reset local db
        userRepository.deleteUsers();

        // insert user to local db
        userRepository.insertUserToLocalDb(existUser);

        appLogInEvent(existUser);

        // upload to UI
        mutableUserLiveData.postValue(new Resource<>(existUser));

        Logger.logDebug(TAG, "update user to UI ");

        // enable kids and sports purchase free car
        String freeSportsCarId = userRepository.getUser().getSportsCarsFreeCarId();
        // A stored free-car id is unlocked only when it is present and non-empty; the second
        // argument is false for the sports free car and true for the kids free car.
        if (freeSportsCarId != null && !freeSportsCarId.isEmpty()) {
            carRepository.switchFreeCar(freeSportsCarId, false);
        }

        String freeKidsCarId = userRepository.getUser().getKidsFreeCarId();
        if (freeKidsCarId != null && !freeKidsCarId.isEmpty()) {
            carRepository.switchFreeCar(freeKidsCarId, true);
        }
        // The car list is posted right after the switches so the UI shows unlocked free cars
        // before the slower server fetches finish.
        mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));

        Logger.logInfo(TAG, "update cars to UI after switch...");


        // Nine Single sources zipped into one emission. An error in any of them drops the whole
        // result into the error consumer, so partial data from the other fetches is not applied.
        allDisposables.add(Observable.zip(fetchAppliedSkin(existUser.getUId()).toObservable(),
                fetchPurchasedCars(existUser.getUId()).toObservable(),
                fetchPurchasedSkins(existUser.getUId()).toObservable(),
                fetchSubscriptions(existUser).toObservable(),
                fetchGoldPurchaseHistory(existUser.getUId()).toObservable(),
                fetchStorePurchaseHistory(existUser.getUId()).toObservable(),
                fetchDriveSummaryData(existUser.getUId()).toObservable(),
                fetchDriveSummaryDetails(existUser.getUId()).toObservable(),
                fetchCarPreviewData().toObservable(),
                (skin, purchasedCars, purchasedSkins, subscriptions, goldPurchaseHistory, storePurchaseHistory, driveSummeryData, driveSummeryDetails, carPreviewsData) ->
                        new MyLogInResults(skin, purchasedCars, purchasedSkins, subscriptions, goldPurchaseHistory,
                                storePurchaseHistory, driveSummeryData, driveSummeryDetails, carPreviewsData))
                .subscribeOn(Schedulers.computation())
                .subscribe(this::handleMyLogInResultsExistUser, throwable -> {
                    mutableLogInResultLiveData.postValue(new Event<>(false));
                    Logger.logError(TAG,"sign in exist user failed with error", throwable);
                }));
    }

    private void handleMyLogInResultsExistUser(MyLogInResults myLogInResults) {
        boolean purchasedCars = handleCarPurchasedResponse(myLogInResults.getPurchasedCars());
        boolean purchasedSkins = handleSkinPurchasedResponse(myLogInResults.getPurchasedSkins());
        boolean responseSubscription = handleUserSubscriptionResponse(myLogInResults.getSubscriptions());
        boolean skinData = handleInsertSkin(myLogInResults.getSkin());
        boolean goldPurchaseHistory = handleGoldPurchaseHistory(myLogInResults.getGoldPurchaseHistory());
        boolean storePurchaseHistory = handleStorePurchaseHistory(myLogInResults.getStorePurchaseHistory());
        boolean driveSummeryData = handleDriveSummaryData(myLogInResults.getDriveSummeryData());
        boolean driveSummeryDetails = handleDriveSummaryDetails(myLogInResults.getDriveSummeryDetails());
        boolean carPreviewData = handleCarPreviewsResponse(myLogInResults.getCarsPreviews());

        // finish sign in exist user without any error
        boolean finishLogIn = purchasedCars && purchasedSkins && responseSubscription
                && skinData && goldPurchaseHistory && storePurchaseHistory
                && driveSummeryData && driveSummeryDetails && carPreviewData;

        if (finishLogIn) {
            mutableLogInResultLiveData.postValue(new Event<>(true));
            Logger.logDebug(TAG, "sign in exist user complete succses");
        } else {
            Logger.logWarn(TAG, "sign in exist user failed show err");
        }
    }

    /**
     * The whole body sits in a try block, so an analytics failure is logged and never interrupts
     * login.
     */
    private void appLogInEvent(User user) {
        try {
            // app analytics
            this.eventAnalytics.setUserIdentifier(user.getUId());

            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString("item_id", user.getEmail());
            firebaseBundle.putString("item_name", user.getDisplayName());
            this.eventAnalytics.firebasePushEvent("login", firebaseBundle);

            // facebook analytics
            Bundle facebookBundle = new Bundle();
            String language = Locale.getDefault().getLanguage();
            String country = GlobalFunctions.get().getDeviceCountry();
            // A currency is derived only when both language and country are non-empty. For example
            // "en" and "US" give a Locale whose currency code is USD. Currency.getInstance throws
            // IllegalArgumentException for a country it does not support, and that is caught
            // below, so the registration event is skipped.
            if (!language.isEmpty() && country != null && !country.isEmpty()) {
                Logger.logDebug(TAG, "lang: " + language + " countryCode: " + country);
                Currency currency = Currency.getInstance(new Locale(language, country));
                Logger.logDebug(TAG, "my currency: " + currency.toString() + " code: " + currency.getCurrencyCode());

                facebookBundle.putString("fb_currency", currency.getCurrencyCode());
                this.eventAnalytics.facebookPushEvent("fb_mobile_complete_registration", facebookBundle);
            }

        } catch (Exception e) {
            Logger.logError(TAG,"error on appSignUpEvent: " + e.getMessage(), e);
        }
    }

    private Single<List<Car>> fetchPurchasedCars(String userId) {
        return carRepository.fetchPurchasedCarFromServer(userId);
    }

    private boolean handleCarPurchasedResponse(List<Car> purchasedCarsList) {
        boolean success;
        try {
            // Marks the fetched cars as purchased in the local repository, then posts the full car
            // list, not just the purchased ones.
            carRepository.updateCarsPurchased(purchasedCarsList);

            Logger.logInfo(TAG, "update purchase cars...");

            mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));

            Logger.logInfo(TAG, "update cars to UI...");
            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            // On failure the car LiveData gets an error Resource in addition to the false login
            // result.
            mutableCarsLiveData.postValue(new Resource<>(e));
            Logger.logError(TAG,"error on handleCarPurchasedResponse", e);
            success = false;
        }

        return success;
    }

    private Single<List<Skin>> fetchPurchasedSkins(String userId) {
        return skinRepository.fetchPurchasedSkinsFromServer(userId);
    }

    private boolean handleSkinPurchasedResponse(List<Skin> purchasedSkinsList) {
        boolean success;
        try {
            // Unlike the car handler, a failure here posts nothing to the skins LiveData, only the
            // false login result.
            skinRepository.updateSkinsPurchased(purchasedSkinsList);

            Logger.logInfo(TAG, "update purchase cars...");

            mutableSkinsLiveData.postValue(new Resource<>(skinRepository.getAllSkinsList()));

            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            Logger.logError(TAG,"error on handleSkinPurchasedResponse", e);
            success = false;
        }

        return success;
    }

    private Single<Skin> fetchAppliedSkin(String userId) {
        return skinRepository.getAppliedSkinFromServer(userId);
    }

    private Single<Skin> insertSkinToRemote(String userId, Skin skin) {
        return skinRepository.insertSkinOnServer(userId, skin);
    }

    private Single<Subscriptions> fetchSubscriptions(User user) {
        // The user's lifetime-subscription flag is passed along, so the repository can take a
        // lifetime purchase into account.
        return subscriptionRepository.getSubscriptionFromServer(user.getUId(), user.hasLifetimeSubscription());
    }

    private boolean handleUserSubscriptionResponse(Subscriptions subscriptions) {
        boolean success = true;
        try {

            // A non-null product id is taken as an active subscription: it is stored, cars are
            // updated for it, and HAS_OBD_SUBSCRIPTION is set true. A null id sets the flag false.
            // Either way the same map is written locally and then to the server, and the refreshed
            // user is posted.
            if (subscriptions.getProductId() != null) {
                 subscriptionRepository.insertSubscription(subscriptions);
                 carRepository.updateCarsBySubscription(subscriptions.getProductId());

                Logger.logInfo(TAG, "insert subscription and update cars...");

                mutableCarsLiveData.postValue(new Resource<>(carRepository.getAllCarsList()));

                Logger.logInfo(TAG, "update cars to UI...");

                Map<String, Object> updates = new HashMap<>();
                updates.put(User.HAS_OBD_SUBSCRIPTION, true);

                userRepository.updateUserDetailsOnLocal(updates);
                userRepository.updateUserDetailsOnServer(userRepository.getUserId(), updates);

                mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
                // Posts the subscription the repository reports as subscribed after the insert,
                // not the fetched object itself.
                mutableSubsLiveData.postValue(new Resource<>(subscriptionRepository.getSubscribedSubscription()));

            } else {
                Logger.logInfo(TAG, "no subs found...");

                Map<String, Object> updates = new HashMap<>();
                updates.put(User.HAS_OBD_SUBSCRIPTION, false);

                userRepository.updateUserDetailsOnLocal(updates);
                userRepository.updateUserDetailsOnServer(userRepository.getUserId(), updates);

                mutableUserLiveData.postValue(new Resource<>(userRepository.getUser()));
            }

        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            mutableCarsLiveData.postValue(new Resource<>(e));
            success = false;
            Logger.logError(TAG,"error on handleUserSubscriptionResponse", e);
        }

        return success;
    }

    private boolean handleInsertSkin(Skin skin) {
        boolean success;
        try {
            // Saves the skin locally and posts it; a null skin or a failing insert ends in the
            // catch block with an error Resource on the skin LiveData.
            skinRepository.insertSkinOnLocal(skin);

            Logger.logInfo(TAG, "insert applied skin on local");

            mutableSkin.postValue(new Resource<>(skin));
            Logger.logInfo(TAG, "upload skin to ui");

            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            mutableSkin.postValue(new Resource<>(e));
            success = false;
            Logger.logError(TAG,"error on handleInsertSkin", e);
        }

        return success;
    }

    private Single<PurchasedHistory> fetchGoldPurchaseHistory(String userId) {
        return purchaseHistoryRepository.getGoldPurchaseHistory(userId);
    }

    private boolean handleGoldPurchaseHistory(PurchasedHistory purchasedHistoryGoldData) {
        boolean success;
        try {

            // A count of zero or less stores nothing but still counts as success, so an account
            // without gold purchases does not fail login.
            if (purchasedHistoryGoldData.getNumOfGoldsPurchase() > 0) {
                purchaseHistoryRepository.insertGoldPurchaseHistory(purchasedHistoryGoldData);
                Logger.logInfo(TAG, " insert gold purchase success");
            } else {
                Logger.logInfo(TAG, "gold purchase empty");
            }
            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            success = false;
            Logger.logError(TAG,"error on handleGoldPurchaseHistory", e);
        }

        return success;
    }

    private Single<PurchasedHistory> fetchStorePurchaseHistory(String userId) {
        return purchaseHistoryRepository.getStorePurchaseHistory(userId);
    }

    private boolean handleStorePurchaseHistory(PurchasedHistory purchasedHistoryStoreData) {
        boolean success;
        try {
            // Same rule as the gold history: nothing is stored when the count is not positive, and
            // the step still succeeds.
            if (purchasedHistoryStoreData.getNumOfStorePurchase() > 0) {
                purchaseHistoryRepository.insertStorePurchaseHistory(purchasedHistoryStoreData);
                Logger.logInfo(TAG, " insert store purchase success");
            } else {
                Logger.logInfo(TAG, " store purchase empty");
            }
            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            success = false;
            Logger.logError(TAG,"error on handleStorePurchaseHistory", e);
        }

        return success;
    }

    private Single<DriveSummery> fetchDriveSummaryData(String userId) {
        return driveSummaryRepository.getDriveSummaryData(userId);
    }

    private boolean handleDriveSummaryData(DriveSummery driveSummeryData) {
        boolean success;
        try {
            // no drives means the fetched summary is empty, so nothing is saved
            if (driveSummeryData.getTotalDrives() > 0) {
                // One insert per car in the local list, keyed by product id. With three local
                // cars, three distances are stored, whatever the summary holds for each id.
                for (Car car : carRepository.getAllCarsList()) {
                    driveSummaryRepository.insertDriveToDriveSummary(car.getProductId(), driveSummeryData.getCarDriveDistanceByID(car.getProductId()));
                }

                Logger.logDebug(TAG, "finish to save drive summary");
            } else {
                Logger.logDebug(TAG, "drive summary empty");
            }
            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            success = false;
            Logger.logError(TAG,"error on handleDriveSummaryData", e);
        }

        return success;
    }

    private Single<DriveSummery> fetchDriveSummaryDetails(String userId) {
        return driveSummaryRepository.getDriveSummaryDetails(userId);
    }

    private boolean handleDriveSummaryDetails(DriveSummery driveSummeryDetails) {
        boolean success;
        try {
            // Details are stored only when at least one drive exists; an empty summary still
            // returns success.
            if (driveSummeryDetails.getTotalDrives() > 0) {
                driveSummaryRepository.insertDriveDetailsToDriveSummary(driveSummeryDetails);
                Logger.logInfo(TAG, "insert drive summary details sucess ");
            } else {
                Logger.logInfo(TAG, "insert drive summary details sucess ");
            }

            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            success = false;
            Logger.logError(TAG,"error on handleDriveSummaryDetails", e);
        }

        return success;
    }

    private Single<CarsPreviews> fetchCarPreviewData() {
        // The car information list is read when this method is called, while the zip is being
        // built, not when the Single is subscribed.
        return carPreviewsRepository.getCarPreviews(carRepository.getAllCarsInfo());
    }

    private boolean handleCarPreviewsResponse(CarsPreviews purchasedPreviewsList) {
        boolean success;
        try {

            // Previews are saved per local car information entry, keyed by product id, and then
            // the whole fetched object is posted. Zero previews only logs a warning and still
            // returns success.
            if (purchasedPreviewsList.getTotalCarPreviews() > 0) {

                for (CarInformation carInformation : carRepository.getAllCarsInfo()) {
                    carPreviewsRepository.insertCarPreviewsData(carInformation.getProductId(), purchasedPreviewsList.getCarPreviewsByID(carInformation.getProductId()));
                }

                Logger.logDebug(TAG, "finish to save car previews");

                mutableCarPreviews.postValue(new Resource<>(purchasedPreviewsList));

                Logger.logDebug(TAG, "upload car previews to UI");

            } else {
                Logger.logWarn(TAG, "no cars previews fetched...");
            }

            success = true;
        } catch (Exception e) {
            mutableLogInResultLiveData.postValue(new Event<>(false));
            // A failure posts an error Resource to the previews LiveData as well as the false
            // login result.
            mutableCarPreviews.postValue(new Resource<>(e));
            success = false;
            Logger.logError(TAG,"error on handleCarPreviewsResponse", e);
        }

        return success;
    }

    private Single<Boolean> subscribeToAllUsers() {
        return userRepository.subscribeToAllUsers();
    }

    private void handleAllUserSubscription(Boolean subscribeToAllUsers) {
        Logger.logInfo(TAG, " subscribe to all user succ");
    }

    private Single<Boolean> copyAnonDataToNewUser(String uId, String newUId) {
        return userRepository.copyDataFromAnonUser(uId, newUId);
    }

    private boolean handleCopyAnonData(Boolean handleCopyAnonData) {
        // The Boolean from the copy operation decides the outcome; false posts a false login
        // result and makes finishLogIn false in the caller.
        if (handleCopyAnonData) {
            Logger.logInfo(TAG, " copy anon user sucess");
            return true;
        } else {
            Logger.logInfo(TAG, " copy anon user failed");
            mutableLogInResultLiveData.postValue(new Event<>(false));
            return false;
        }
    }

    public void logOut() {
        // Signs out through FirebaseUI; the Task listener receives the outcome, and success posts
        // true to the logout LiveData, separate from the login result.
        AuthUI.getInstance()
                .signOut(context)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        mutableLogOutResultLiveData.postValue(new Event<>(true));
                    } else {
                        mutableLogOutResultLiveData.postValue(new Event<>(task.getException()));
                    }
                });
    }

    /**
     * The getters hand out the mutable fields typed as LiveData, so observers can read results but
     * only this class posts them.
     */
    public LiveData<Event<Boolean>> getLogInResult() {
        return mutableLogInResultLiveData;
    }

    public LiveData<Resource<List<Car>>> getCarListResult() {
        return mutableCarsLiveData;
    }

    public LiveData<Resource<List<Skin>>> getSkinsListResult() {
        return mutableSkinsLiveData;
    }

    public LiveData<Resource<User>> getUserResult() {
        return mutableUserLiveData;
    }

    public LiveData<Resource<Skin>> getSkinResult() {
        return mutableSkin;
    }

    public LiveData<Resource<CarsPreviews>> getCarPreviewsResult() {
        return mutableCarPreviews;
    }

    public LiveData<Event<Boolean>> getLogoutResult() {
        return mutableLogOutResultLiveData;
    }

    public LiveData<Resource<Subscriptions>> getSubscribedSubsResult() {
        return mutableSubsLiveData;
    }

    /**
     * The pending single request is disposed only if it is still active; clearing the composite
     * cancels any running zip without closing the composite, so it can take new subscriptions if
     * logIn is called again.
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
