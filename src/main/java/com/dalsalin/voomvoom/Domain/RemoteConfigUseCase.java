/*
 * Fetches remote configuration off the main thread and, once the fetch reports success, reacts to
 * it in four separate ways: an update prompt when a newer version code is published, a
 * log-collection flag, a one-time offer gated by the CHURN_USER_POP_UP preference and recorded as
 * a notification document, and a swap of the user's free cars in both the local and the server
 * user records. Results reach the UI only through LiveData fields posted from background threads,
 * so observers read them through the getters. Call subscribeToRemoteConfig to start, and call
 * dispose to cancel any pending subscriptions.
 */
package com.dalsalin.voomvoom.Domain;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Repository.ICarRepository;
import com.dalsalin.voomvoom.Repository.INotificationResponseRepository;
import com.dalsalin.voomvoom.Repository.IRemoteConfigRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfigUseCase {

    private static final String TAG = RemoteConfigUseCase.class.getSimpleName();
    /**
     * Posted with the full car list only after free cars were switched; nothing is posted when the
     * remote values cause an early return.
     */
    private MutableLiveData<Resource<List<Car>>> carsLivedata = new MutableLiveData<>();
    private Disposable disposableRemoteConfig;
    private Disposable disposableChurnUser;
    private IEventAnalytics eventAnalytics;
    private IRemoteConfigRepository remoteConfigRepository;
    private IUserRepository userRepository;
    /**
     * Carries the offer value as text, so a remote value of 30 becomes "30"; it is posted only
     * once the notification document id comes back non-empty.
     */
    private MutableLiveData<Event<String>> churnUserOfferEvent = new MutableLiveData<>();
    /**
     * Receives only true values: when the installed version is at or above the remote code,
     * nothing is posted, rather than false.
     */
    private MutableLiveData<Event<Boolean>> isUpdateAvailable = new MutableLiveData<>();
    /**
     * Unlike the update flag, this one is posted on every successful fetch, with false as well as
     * true.
     */
    private MutableLiveData<Event<Boolean>> isFetchLogsAvailable = new MutableLiveData<>();

    private Context context;
    private INotificationResponseRepository notificationResponseRepository;
    private ICarRepository carRepository;


    public RemoteConfigUseCase(Context context, IEventAnalytics eventAnalytics,
                               IUserRepository userRepository, ICarRepository carRepository,
                               IRemoteConfigRepository remoteConfigRepository,
                               INotificationResponseRepository notificationResponseRepository) {
        this.eventAnalytics = eventAnalytics;
        this.userRepository = userRepository;
        this.carRepository = carRepository;
        this.remoteConfigRepository = remoteConfigRepository;
        this.notificationResponseRepository = notificationResponseRepository;
        this.context = context;
    }


    /**
     * The subscription is stored so dispose can cancel it; fetch errors are only logged, so no
     * LiveData changes when the fetch fails.
     */
    public void subscribeToRemoteConfig() {
        disposableRemoteConfig = remoteConfigRepository.fetchRemoteConfigData().subscribeOn(Schedulers.io())
                .subscribe(this::handleRemoteConfigResponse,
                        throwable -> Logger.logError(TAG, "unable to fetch data", throwable));
    }


    /**
     * Runs on the io scheduler thread. A false result means no fresh values were applied, so
     * nothing is read. The handlers run in sequence, and the update, churn and free-car handlers
     * each catch their own exceptions, so a failure inside one of them does not stop the later
     * ones.
     */
    private void handleRemoteConfigResponse(Boolean result) {
        if (result) {
            handleUpdatePopUp();
            handleLogsFetch();
            handleChurnUsers();
            handleFetchFreeCarsFromServer();
        }
    }

    private void handleUpdatePopUp() {
        try {
            Logger.logDebug(TAG, "checkForUpdatePopUp");
            long value = FirebaseRemoteConfig.getInstance().getLong("android_latest_version_code");
            // versionCode is the installed build number. For example, remote 42 against installed
            // 40 posts true, while 40 against 40 posts nothing. A lookup failure throws and lands
            // in the catch.
            int currVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (value > currVersion) {
                isUpdateAvailable.postValue(new Event<>(true));
            }

        } catch (Exception e) {
            Logger.logError(TAG, "unable to fetch update version", e);
        }
    }


    private void handleLogsFetch() {
        Logger.logDebug(TAG, "checkForLogsUpdate");
        boolean fetchLogs = FirebaseRemoteConfig.getInstance().getBoolean("fetch_logs_from_client");
        isFetchLogsAvailable.postValue(new Event<>(fetchLogs));
        Logger.logDebug(TAG, " fetching logs: " + fetchLogs);
    }


    public void pushFirebaseEvent(String name, Bundle bundle) {
        eventAnalytics.firebasePushEvent(name, bundle);
    }

    public void pushFacebookEvent(String name, Bundle bundle) {
        eventAnalytics.facebookPushEvent(name, bundle);
    }

    public LiveData<Event<Boolean>> isFetchLogsAvailable() {
        return isFetchLogsAvailable;
    }

    public LiveData<Event<String>> getChurnUserOfferValue() {
        return churnUserOfferEvent;
    }

    public LiveData<Event<Boolean>> IsUpdateAvailable() {
        return isUpdateAvailable;
    }


    private void handleChurnUsers() {
        boolean isShowPopUp = SharedDataManager.get().getBoolean("CHURN_USER_POP_UP", false);
        // Once the offer was triggered the stored flag stays true, so later fetches return here
        // and never send the offer again.
        if (isShowPopUp) return;

        try {
            // A value of zero or below means no offer; any positive value is both the trigger and
            // the offer passed on to the UI.
            long value = FirebaseRemoteConfig.getInstance().getLong("churn_user_special_offer");
            Logger.logDebug(TAG, " churn user, special offer: " + value);
            // churn user
            if (value > 0) {
                pushFirebaseEvent("special_offer_rcv_event", new Bundle());

                String offer = String.valueOf(value);
                User user = userRepository.getUser();

                // Recorded as an already sent, received and opened notification, with both dates
                // left for Firestore to fill in with its server timestamp on write.
                Map<String, Object> sentNotification = new HashMap<>();
                sentNotification.put("createdDate", FieldValue.serverTimestamp());
                sentNotification.put("scheduledDate", FieldValue.serverTimestamp());
                sentNotification.put("content", "en");
                sentNotification.put("class", "churn user");
                sentNotification.put("userUid", user.getUId());
                sentNotification.put("userToken", user.getTokenId());
                sentNotification.put("isTest", false);
                sentNotification.put("sent", true);
                sentNotification.put("received", true);
                sentNotification.put("opened", true);

                // The result arrives on the io thread; the offer string is captured so the
                // callback can pass it on together with the returned document id.
                disposableChurnUser = notificationResponseRepository.addNotificationFieldsToServer(userRepository.getUserId(), sentNotification)
                        .subscribeOn(Schedulers.io())
                        .subscribe(docId -> handleChurnUserResponse(docId, offer),
                                throwable -> Logger.logError(TAG, "unable to ad notification data - churn user", throwable));
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on handleChurnUsers", e);
        }
    }

    /**
     * The document id is stored under CHURN_USER_DOC_ID and the pop-up flag is set only after the
     * event is posted; a null or empty id changes nothing, so the next successful fetch tries
     * again.
     */
    private void handleChurnUserResponse(String docId, String offer) {
        if (docId != null && !docId.isEmpty()) {
            Logger.logInfo(TAG, "show churn user dialog");
            SharedDataManager.get().putString("CHURN_USER_DOC_ID", docId);
            churnUserOfferEvent.postValue(new Event<>(offer));
            SharedDataManager.get().putBoolean("CHURN_USER_POP_UP", true);
        }
    }


    private void handleFetchFreeCarsFromServer() {
        try {
            Logger.logDebug(TAG, "handleFetchFreeCarsFromServer");

            String sportsCarsFreeFromServer = FirebaseRemoteConfig.getInstance().getString("sports_car_free_car");
            String kidsFreeCarFromServer = FirebaseRemoteConfig.getInstance().getString("kids_free_car");


            Logger.logDebug(TAG, " sportsCarFree: " + sportsCarsFreeFromServer);
            Logger.logDebug(TAG, " kidsFree: " + kidsFreeCarFromServer);

            // in case there no free car , don't run method
            if (sportsCarsFreeFromServer.equalsIgnoreCase("no") && kidsFreeCarFromServer.equalsIgnoreCase("no")) {
                Logger.logInfo(TAG, "no cars to fetch");
                return;
            }

            User user = userRepository.getUser();

            String userSportsCarFree = user.getSportsCarsFreeCarId();
            String userKidsFreeCar = user.getKidsFreeCarId();


            // in case the cars are the same like in fetch
            if (userSportsCarFree.equalsIgnoreCase(sportsCarsFreeFromServer) && userKidsFreeCar.equalsIgnoreCase(kidsFreeCarFromServer)) {
                Logger.logInfo(TAG, "same cars doesnt update from fetch");
                return;
            }
            Logger.logInfo(TAG, "starting update cars from remoth");

            Map<String, Object> modifiedUserDetails = new HashMap<>();

            // The boolean passed to switchFreeCar separates the two categories: false for the
            // sports car, true for the kids car. For example, sports "no" with kids "X" writes
            // only the kids key and switches only that car.
            if (!sportsCarsFreeFromServer.equalsIgnoreCase("no")) {
                modifiedUserDetails.put(User.SPORTS_FREE_CAR, sportsCarsFreeFromServer);
                carRepository.switchFreeCar(sportsCarsFreeFromServer, false);
            }

            if (!kidsFreeCarFromServer.equalsIgnoreCase("no")) {
                modifiedUserDetails.put(User.KIDS_FREE_CAR, kidsFreeCarFromServer);
                carRepository.switchFreeCar(kidsFreeCarFromServer, true);
            }


            // The local and server records receive the same map; the server write uses the
            // repository's current user id.
            userRepository.updateUserDetailsOnLocal(modifiedUserDetails);
            userRepository.updateUserDetailsOnServer(userRepository.getUserId(), modifiedUserDetails);

            // The list is read again after the switches so observers see the new free cars.
            carsLivedata.postValue(new Resource<>(carRepository.getAllCarsList()));
            Logger.logDebug(TAG,"update cars on ui");
        } catch (Exception e) {
            Logger.logError(TAG, "crash checkForFreeCarsUpdate", e);
        }
    }

    public LiveData<Resource<List<Car>>> getCarsLiveData() {
        return carsLivedata;
    }

    /**
     * Each subscription is checked on its own because the churn one exists only if an offer was
     * actually sent.
     */
    public void dispose() {
        if (disposableRemoteConfig != null && !disposableRemoteConfig.isDisposed()) {
            disposableRemoteConfig.dispose();
        }
        if (disposableChurnUser != null && !disposableChurnUser.isDisposed()) {
            disposableChurnUser.dispose();
        }
    }

}
