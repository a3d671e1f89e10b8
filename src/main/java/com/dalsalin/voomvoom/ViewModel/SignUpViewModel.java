/*
 * Builds the sign-in screen's data graph and forwards the screen's actions to a single
 * SignInUseCase. The constructor creates every local store, remote service and repository the use
 * case needs, then hands them to it. Sign-in is started by signIn or signInAnonymously, and its
 * outcome comes back asynchronously on the LiveData from getSignInResponse rather than as a return
 * value. checkForLocalStorage is the one synchronous query. The use case is released only from the
 * ON_DESTROY handler, so the ViewModel must be registered as an observer of a lifecycle for that
 * release to run.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.firebase.auth.FirebaseAuth;
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarPreviewsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.DriveSummaryLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.NotificationChannelLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.PacksDb;
import com.dalsalin.voomvoom.Data.LocalDb.PurchaseHistoryLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.SubscriptionLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLanguageLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Data.Service.CarPreviewsService;
import com.dalsalin.voomvoom.Data.Service.CarRemoteService;
import com.dalsalin.voomvoom.Data.Service.DriveSummaryService;
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService;
import com.dalsalin.voomvoom.Data.Service.PacksService;
import com.dalsalin.voomvoom.Data.Service.PurchaseHistoryService;
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService;
import com.dalsalin.voomvoom.Data.Service.SubscriptionService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Domain.SignInUseCase;
import com.dalsalin.voomvoom.Repository.CarPreviewsRepository;
import com.dalsalin.voomvoom.Repository.CarRepository;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Repository.DriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.NotificationChannelsRepository;
import com.dalsalin.voomvoom.Repository.PacksRepository;
import com.dalsalin.voomvoom.Repository.PurchaseHistoryRepository;
import com.dalsalin.voomvoom.Repository.SkinRepository;
import com.dalsalin.voomvoom.Repository.SubscriptionRepository;
import com.dalsalin.voomvoom.Repository.UserLanguageRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;
import com.dalsalin.voomvoom.Repository.UserSettingsRepository;

public class SignUpViewModel extends AndroidViewModel implements LifecycleObserver {
    private static final String TAG = "SignUpViewModel";

    /**
     * Application context, not an Activity, so keeping it in a field for the ViewModel's lifetime
     * does not hold on to a screen; every store and service below that takes a Context receives
     * this one.
     */
    private Context context;
    /**
     * Shared by pushEvent and the sign-in use case, so events from both go through the same
     * analytics instance.
     */
    private IEventAnalytics eventAnalytic;
    /**
     * The only collaborator kept after construction; every public method except pushEvent
     * delegates to it.
     */
    private SignInUseCase signInUseCase;

    public SignUpViewModel(Application application) {
        super(application);
        this.context = application.getApplicationContext();


        //------ Inits -------------------
        eventAnalytic = new EventAnalytics(context);

        // The user repository combines a remote service, a local store and a context-based
        // UserRemoteService, in that constructor order.
        FirebaseUserRemoteService userRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService localStorageMediator = new UserRemoteService(context);
        UserRepository userRepository = new UserRepository(userRemoteService, userLocalDb, localStorageMediator);

        // This single CarLocalDb instance is passed to both CarRepository and
        // CarSettingsRepository (below), so both read and write the same local car store.
        CarLocalDb carLocalDb = new CarLocalDb(context);
        CarRemoteService carRemoteService = new CarRemoteService();
        CarRepository carRepository = new CarRepository(carLocalDb, carRemoteService);

        SkinLocalDb skinLocalDb = new SkinLocalDb(context);
        SkinRemoteService skinRemoteService = new SkinRemoteService(context);
        SkinRepository skinRepository = new SkinRepository(skinLocalDb, skinRemoteService);

        // Unlike most local stores here, CarSettingsLocalDb, PurchaseHistoryLocalDb,
        // DriveSummaryLocalDb and CarPreviewsLocalDb are built without a Context.
        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        CarSettingsRepository carSettingsRepository = new CarSettingsRepository(carLocalDb, carSettingsLocalDb);

        UserSettingsLocalDb settingsLocalDb = new UserSettingsLocalDb(context);
        UserSettingsRepository userSettingsRepository = new UserSettingsRepository(settingsLocalDb);

        UserLanguageLocalDb userLanguageLocalDb = new UserLanguageLocalDb(context);
        UserLanguageRepository userLanguageRepository = new UserLanguageRepository(userLanguageLocalDb);

        PacksDb packsLocalDb = new PacksDb(context);
        PacksService packsRemoteService = new PacksService();
        PacksRepository packsRepository = new PacksRepository(packsLocalDb, packsRemoteService);

        NotificationChannelLocalDb notificationChannelLocalDb = new NotificationChannelLocalDb(context);
        NotificationChannelsRepository notificationChannelRepository = new NotificationChannelsRepository(notificationChannelLocalDb);

        SubscriptionLocalDb subscriptionLocalDb = new SubscriptionLocalDb(context);
        SubscriptionService subscriptionRemoteService = new SubscriptionService();
        SubscriptionRepository subscriptionRepository = new SubscriptionRepository(subscriptionLocalDb, subscriptionRemoteService);

        PurchaseHistoryLocalDb purchaseHistoryLocalDb = new PurchaseHistoryLocalDb();
        PurchaseHistoryService purchaseHistoryService = new PurchaseHistoryService();
        PurchaseHistoryRepository purchaseHistoryRepository = new PurchaseHistoryRepository(purchaseHistoryLocalDb, purchaseHistoryService);

        DriveSummaryLocalDb driveHistoryLocalDb = new DriveSummaryLocalDb();
        DriveSummaryService driveHistoryService = new DriveSummaryService();
        DriveSummaryRepository driveHistoryRepository = new DriveSummaryRepository(driveHistoryLocalDb, driveHistoryService);

        CarPreviewsLocalDb carPreviewsLocalDb = new CarPreviewsLocalDb();
        CarPreviewsService carPreviewsService = new CarPreviewsService();
        CarPreviewsRepository carPreviewsRepository = new CarPreviewsRepository(carPreviewsLocalDb,carPreviewsService);

        // The use case receives the analytics wrapper plus all twelve repositories built above;
        // the argument order must match SignInUseCase's constructor, since several parameters
        // could be mistaken for one another only by position.
        signInUseCase = new SignInUseCase(eventAnalytic, userRepository, carRepository, skinRepository,
                carSettingsRepository, userSettingsRepository, userLanguageRepository, packsRepository,
                subscriptionRepository, purchaseHistoryRepository, driveHistoryRepository, carPreviewsRepository, notificationChannelRepository);
    }

    /**
     * Logs the event by name with an empty parameter Bundle; callers cannot attach parameters
     * through this method.
     */
    public void pushEvent(String event) {
        eventAnalytic.facebookPushEvent(event, new Bundle());
    }

    /**
     * Starts sign-in with the given FirebaseAuth instance; the caller learns the result only by
     * observing getSignInResponse.
     */
    public void signIn(FirebaseAuth auth) {
        signInUseCase.signIn(auth);
    }

    /**
     * Anonymous variant of signIn; its outcome is reported on the same sign-in result LiveData.
     */
    public void signInAnonymously() {
        signInUseCase.signInAnonUser();
    }

    /**
     * Synchronous check delegated to the use case; it returns on the calling thread.
     */
    public boolean checkForLocalStorage() {
        return signInUseCase.checkForLocalStorage();
    }

    //Observers---------------------------
    public LiveData<Event<Boolean>> getSignInResponse() {
        // Returns the use case's LiveData directly, so all observers share one stream; each
        // Boolean arrives wrapped in Event.
        return signInUseCase.getSignInResult();
    }


    //LifeCycle specific methods-----------------
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    /**
     * Pause, stop and resume need no work here; only ON_DESTROY does anything.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Disposes the use case when the observed lifecycle reaches ON_DESTROY; nothing else in
        // this class calls dispose, and calls to signIn after this go to the disposed use case.
        signInUseCase.dispose();
    }
}
