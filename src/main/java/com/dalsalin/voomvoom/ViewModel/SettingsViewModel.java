/*
 * Backs the settings screen. The constructor builds the user, car, subscription, settings,
 * language, notification channel, skin and packs repositories over local stores, adding remote
 * services for some, and loads settings and the language list into MutableLiveData. updateSettings
 * and createAdminPrev write settings and push the new value. createAdminPrev also switches cars,
 * subscription and user flags between an admin state and a regular state. updateLanguage stores
 * the chosen language in settings, the language store and the user record, then rewrites titles in
 * each content repository.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.NotificationChannelLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.PacksDb;
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.SubscriptionLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLanguageLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Data.Service.CarRemoteService;
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService;
import com.dalsalin.voomvoom.Data.Service.PacksService;
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService;
import com.dalsalin.voomvoom.Data.Service.SubscriptionService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Repository.CarRepository;
import com.dalsalin.voomvoom.Repository.INotificationChannelsRepository;
import com.dalsalin.voomvoom.Repository.IUserLanguageRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository;
import com.dalsalin.voomvoom.Repository.NotificationChannelsRepository;
import com.dalsalin.voomvoom.Repository.PacksRepository;
import com.dalsalin.voomvoom.Repository.SkinRepository;
import com.dalsalin.voomvoom.Repository.SubscriptionRepository;
import com.dalsalin.voomvoom.Repository.UserLanguageRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;
import com.dalsalin.voomvoom.Repository.UserSettingsRepository;
import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.util.List;
import java.util.Locale;

public class SettingsViewModel extends AndroidViewModel implements LifecycleObserver {

    private static final String TAG = SettingsViewModel.class.getSimpleName();

    private IUserRepository userRepository;
    private Context context;
    private final CarRepository carRepository;
    private final SkinRepository skinRepository;
    private final PacksRepository packsRepository;
    private final SubscriptionRepository subscriptionRepository;
    private IUserSettingsRepository userSettingsRepository;
    private IUserLanguageRepository userLanguageRepository;
    private INotificationChannelsRepository notificationChannelsRepository;

    /**
     * Both wrap their value in Resource, and every write here uses setValue, so each method that
     * touches them must run on the main thread.
     */
    private MutableLiveData<Resource<Settings>> mutableSettingsLiveData = new MutableLiveData<>();
    private MutableLiveData<Resource<List<LocalLang>>> mutableLocalLangLiveData = new MutableLiveData<>();


    public SettingsViewModel(Application application) {
        super(application);
        this.context = application.getApplicationContext();

        FirebaseUserRemoteService firebaseUserRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService userRemoteService = new UserRemoteService(context);
        this.userRepository = new UserRepository(firebaseUserRemoteService, userLocalDb,
                userRemoteService);

        CarLocalDb localCarDb = new CarLocalDb(context);
        CarRemoteService remoteCarService = new CarRemoteService();
        this.carRepository = new CarRepository(localCarDb, remoteCarService);

        SubscriptionLocalDb localSubscriptionsDb = new SubscriptionLocalDb(context);
        SubscriptionService remoteSubscriptionService = new SubscriptionService();
        this.subscriptionRepository = new SubscriptionRepository(localSubscriptionsDb, remoteSubscriptionService);

        UserSettingsLocalDb localSettingsDb = new UserSettingsLocalDb(context);
        userSettingsRepository = new UserSettingsRepository(localSettingsDb);

        UserLanguageLocalDb localUserLangdb = new UserLanguageLocalDb(context);
        userLanguageRepository = new UserLanguageRepository(localUserLangdb);

        NotificationChannelLocalDb localNotificationsDb = new NotificationChannelLocalDb(context);
        notificationChannelsRepository = new NotificationChannelsRepository(localNotificationsDb);

        SkinLocalDb localSkinDb = new SkinLocalDb(context);
        SkinRemoteService remoteSkinService = new SkinRemoteService(context);
        this.skinRepository = new SkinRepository(localSkinDb, remoteSkinService);

        PacksDb localPacksDb = new PacksDb(context);
        PacksService remotePacksService = new PacksService();
        packsRepository = new PacksRepository(localPacksDb, remotePacksService);

        // Both values are loaded here. Settings are read again when a screen observes them, in
        // updateSettings and after createAdminPrev, and languages in updateLanguage.
        mutableLocalLangLiveData.setValue(new Resource(userLanguageRepository.getAllUserLang()));
        mutableSettingsLiveData.setValue(new Resource(userSettingsRepository.getUserSettings()));
    }

    public void updateSettings(Settings settings) {
        // Saved first so the re-read below returns the stored settings, which observers then
        // receive as a new value.
        settings.save();

        mutableSettingsLiveData.setValue(new Resource(userSettingsRepository.getUserSettings()));
    }

    /**
     * Returns true only if every step finishes without an exception. Steps are not undone on
     * failure: if user.save() throws, the cars and the subscription already written stay as they
     * are, and the method returns false. A null user or a null subscription makes the first call
     * on it throw, which lands in the same catch.
     */
    public boolean createAdminPrev(Settings.STATE state) {
        boolean createCarsSuccessful = false;
        try {
            User user = userRepository.getUser();
            // Cars are recreated for the given state before any flag is set, in both branches.
            carRepository.createCarsByState(state);
            Subscriptions subscriptions =
                    subscriptionRepository.getSubscriptionByID("sports_cars_subscription");

            // Any state other than ADMIN, including null, takes the regular branch.
            if (state == Settings.STATE.ADMIN) {
                user.setHasOBDSubscription(true);
                subscriptions.setHasSubscription(true);
                // Only the admin branch updates cars by this subscription; the regular branch
                // changes flags alone.
                carRepository.updateCarsBySubscription("sports_cars_subscription");

                Logger.logInfo(TAG, "set admin privvalge");

            } else {// REGGULAR STATE
                subscriptions.setHasSubscription(false);
                user.setHasOBDSubscription(false);

                Logger.logInfo(TAG, "set reggular privvalge");
            }

            // Both branches reach these saves, and the subscription is written before the user.
            subscriptions.save();
            user.save();

            Settings settings = userSettingsRepository.getUserSettings();
            settings.setState(state);

            settings.save();
            // The settings object just saved is pushed directly instead of being read again.
            mutableSettingsLiveData.setValue(new Resource(settings));

            createCarsSuccessful = true;

        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on creating new CARS", ex);
        }

        return createCarsSuccessful;
    }


    /**
     * Uses the passed context, not the field, for every step. First the two helpers get the new
     * context. Then the language code is stored in settings and in the language store, and the
     * English language name goes to the user record. Last, the language list is refreshed and the
     * stored titles are rewritten.
     */
    public void updateLanguage(Context context, LocalLang localLang) {

        GlobalFunctions.get().updateContext(context);
        SharedDataManager.get().updateContext(context);

        userSettingsRepository.updateLocalLangCode(localLang.getLangCode());

        userLanguageRepository.updateLocalLang(localLang.getLangCode());

        // The user record gets getLangEn, the English name, while both local stores above get
        // getLangCode.
        userRepository.updateUserLang(userRepository.getUserId(), localLang.getLangEn());

        // Re-read after the update so observers see the newly chosen language in the list.
        mutableLocalLangLiveData.setValue(new Resource(userLanguageRepository.getAllUserLang()));


        updateLocalDBAfterChangeLang(
                context
        );
    }

    /**
     * Update local data with the chosen language
     *
     * @param context
     */
    private void updateLocalDBAfterChangeLang(Context context
    ) {

        // Logs the JVM default locale, which this method does not change itself, so it shows only
        // what earlier code set.
        Logger.logInfo(TAG, "lang after change: " + Locale.getDefault().getLanguage());

        // Each repository rewrites its stored titles using the context passed to updateLanguage.
        subscriptionRepository.updateSubscriptionTitlesLanguage(context);
        packsRepository.updatePackTitlesLanguage(context);
        carRepository.updateCarsTitleLanguage(context);
        skinRepository.updateSkinsTitleLanguage(context);
        notificationChannelsRepository.updateNotificationChannelLanguage(context);

        Logger.logInfo(TAG, "update user lang on  user doc ");

    }

    /**
     * Returns the repository's LiveData on each call; nothing is held here.
     */
    public LiveData<Resource<User>> getUserLivData() {
        return userRepository.getUserAsLiveData();
    }

    /**
     * Unlike getAllUserLocalLangLiveData, this getter re-reads settings and sets the value on
     * every call, so each call also notifies current observers.
     */
    public LiveData<Resource<Settings>> geSettingsLivData() {
        mutableSettingsLiveData.setValue(new Resource(userSettingsRepository.getUserSettings()));
        return mutableSettingsLiveData;
    }

    public LiveData<Resource<List<NotificationChannel>>> getNotificationsChannelsLiveData() {
        return notificationChannelsRepository.getAllNotificationChannelsAsLiveData();
    }

    public LiveData<Resource<List<LocalLang>>> getAllUserLocalLangLiveData() {
        return mutableLocalLangLiveData;
    }

}
