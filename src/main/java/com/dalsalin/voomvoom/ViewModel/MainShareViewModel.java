/*
 * Holds the shared screen state for the main UI. The constructor wires local stores and remote
 * services into repositories, hands those to the login, update, feedback, buy, remote-config,
 * notification, share and sale use cases, and then merges their LiveData outputs into one
 * MediatorLiveData per kind of data. UI code calls the public methods. Each either forwards to a
 * use case or sets an Event on a MutableLiveData that the UI reads through the matching getter.
 * Repository-read lists are rebuilt through switchMap whenever onResumeTrigger is set, and the
 * lifecycle methods drive the resume checks and the disposal of the use cases.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarPreviewsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.DriveSummaryLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.GoldTransactionLocalDB;
import com.dalsalin.voomvoom.Data.LocalDb.NotificationChannelLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.OBDLocalDb;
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
import com.dalsalin.voomvoom.Data.Service.GoldTransactionService;
import com.dalsalin.voomvoom.Data.Service.ISaleService;
import com.dalsalin.voomvoom.Data.Service.NotificationService;
import com.dalsalin.voomvoom.Data.Service.PacksService;
import com.dalsalin.voomvoom.Data.Service.PurchaseHistoryService;
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService;
import com.dalsalin.voomvoom.Data.Service.SubscriptionService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Domain.BuyUseCase;
import com.dalsalin.voomvoom.Domain.FeedbackUseCase;
import com.dalsalin.voomvoom.Domain.LogInUseCase;
import com.dalsalin.voomvoom.Domain.MyFeedbackResults;
import com.dalsalin.voomvoom.Domain.NotificationUseCase;
import com.dalsalin.voomvoom.Domain.RemoteConfigUseCase;
import com.dalsalin.voomvoom.Domain.SaleUseCase;
import com.dalsalin.voomvoom.Domain.ShareUseCase;
import com.dalsalin.voomvoom.Domain.UpdateUseCase;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Repository.CarPreviewsRepository;
import com.dalsalin.voomvoom.Repository.CarRatingRepository;
import com.dalsalin.voomvoom.Repository.CarRepository;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Repository.DriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.GoldTransactionRepository;
import com.dalsalin.voomvoom.Repository.ICarRepository;
import com.dalsalin.voomvoom.Repository.IOBDRepository;
import com.dalsalin.voomvoom.Repository.IPacksRepository;
import com.dalsalin.voomvoom.Repository.ISkinRepository;
import com.dalsalin.voomvoom.Repository.ISubscriptionRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.NotificationChannelsRepository;
import com.dalsalin.voomvoom.Repository.NotificationResponseRepository;
import com.dalsalin.voomvoom.Repository.OBDRepository;
import com.dalsalin.voomvoom.Repository.PacksRepository;
import com.dalsalin.voomvoom.Repository.PurchaseHistoryRepository;
import com.dalsalin.voomvoom.Repository.RemoteConfigRepository;
import com.dalsalin.voomvoom.Repository.SaleRepository;
import com.dalsalin.voomvoom.Repository.SkinRepository;
import com.dalsalin.voomvoom.Repository.SubscriptionRepository;
import com.dalsalin.voomvoom.Repository.UserLanguageRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;
import com.dalsalin.voomvoom.Repository.UserSettingsRepository;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends AndroidViewModel for the Application it receives and is also a LifecycleObserver, so the
 * annotated onResume and onDestroy run on the events of whatever owner it is added to. The
 * IShareViewModel overrides forward share state to shareUseCase.
 */
public class MainShareViewModel extends AndroidViewModel implements LifecycleObserver, IShareViewModel {

    /**
     * Preference key read by canSkipOBDSlide and rewritten by resetObdDevice. An absent key reads
     * as true, which makes canSkipOBDSlide return false.
     */
    public static final String PREF_OBD_FIRST_INIT = "PREF_OBD_FIRST_INIT";
    private static final String TAG = "MainShareViewModel";
    /**
     * Used here for direct Firebase and Facebook pushes, and also passed into every use case
     * except NotificationUseCase and SaleUseCase.
     */
    private IEventAnalytics eventAnalytics;

    private LogInUseCase logInUseCase;
    private UpdateUseCase updateUseCase;
    private FeedbackUseCase feedbackUseCas;
    private BuyUseCase buyUseCase;
    private RemoteConfigUseCase remoteConfigUseCase;
    private NotificationUseCase notificationUseCase;
    /**
     * Consulted and reset on every resume, so it must be built before any lifecycle event reaches
     * this object.
     */
    private final ShareUseCase shareUseCase;
    private SaleUseCase saleUseCase;

    /**
     * Event channels. Each is set by a public trigger method, wrapped in an Event, and handed out
     * through a getter typed as LiveData so observers cannot write to it. All of them are created
     * in the constructor.
     */
    private MutableLiveData<Event<Boolean>> logInFlow;
    private MutableLiveData<Event<Boolean>> logOutFlow;
    private MutableLiveData<Event<Packs>> purchasePacksFlow;
    private MutableLiveData<Event<Boolean>> showOBDTR;
    private MutableLiveData<Event<Boolean>> shareToGetCoinsFlow;
    private MutableLiveData<Event<Boolean>> shareFlow;
    private MutableLiveData<Event<SportCar>> startDrivingVoomVoom;
    private MutableLiveData<Event<SportCar>> startDrivingOBD;
    private MutableLiveData<Event<Boolean>> requestPermission;
    private MutableLiveData<Event<Boolean>> showCancelSubEvent;
    private MutableLiveData<Event<Subscriptions>> purchaseSubFlow;
    private MutableLiveData<Event<String>> obdErrMessage;
    private MutableLiveData<Event<Boolean>> mutableTutorial;
    private MutableLiveData<Event<SaleModel>> mutableSalePop;
    /**
     * Unlike the fields above, these two are created at declaration. shareGoldsEvent is only set
     * from onResume, and rateCarEvent only from rateCar.
     */
    private MutableLiveData<Event<Boolean>> shareGoldsEvent = new MutableLiveData<>();
    private MutableLiveData<Event<String>> rateCarEvent = new MutableLiveData<>();

    /**
     * Each of these is a switchMap over onResumeTrigger. It holds no value until the trigger is
     * first set while an observer is active, and it re-reads its repository on every later set.
     */
    private LiveData<Resource<List<CarInformation>>> carInfoListLiveData;
    private LiveData<Resource<List<Car>>> openCarsLiveData;
    private LiveData<Resource<List<Skin>>> closeSkinsLiveData;
    private LiveData<Resource<List<Car>>> closeCarsLiveData;
    private LiveData<Resource<User>> userAsLiveData;

    /**
     * Merges locally cached ratings with ratings fetched from the server. initMediator shows how
     * the local source is dropped once server data arrives.
     */
    private MediatorLiveData<Resource<List<CarRating>>> mediatorCarRatingLiveData = new MediatorLiveData<>();
    /**
     * The value is always true. Only the act of setting it matters, because LiveData notifies
     * observers on every setValue even when the value is unchanged.
     */
    private MutableLiveData<Boolean> onResumeTrigger = new MutableLiveData<>();

    //mediator live datas //////////////////////////////////////////////////////////////////////////////////////////////////
    private MutableLiveData<Event<Boolean>> onWindowDismissed = new MutableLiveData<>();
    /**
     * Each mediator below merges several sources of the same type, and the last source to emit
     * becomes the current value. Sources are attached in initMediator and are only observed while
     * the mediator itself has an active observer.
     */
    private MediatorLiveData<Resource<List<Packs>>> packsMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<User>> userMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<List<Car>>> carsMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<Skin>> skinMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<List<Skin>>> skinsMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<List<Subscriptions>>> subsMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<Subscriptions>> subsSubMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<CarsPreviews>> carPreviewsMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<List<Car>>> carsCloseMediator = new MediatorLiveData<>();
    private MediatorLiveData<Resource<List<Skin>>> skinsCloseMediator = new MediatorLiveData<>();

    /**
     * These repositories are kept as fields because methods outside the constructor read them
     * directly. The other repositories live only inside the use cases.
     */
    private IUserRepository userRepository;
    private ICarRepository carRepository;
    private ISkinRepository skinRepository;
    private IPacksRepository packsRepository;
    private ISubscriptionRepository subscriptionRepository;
    private final CarPreviewsRepository carPreviewsRepository;
    /**
     * Built with no arguments, unlike the other repositories. It backs both the local and the
     * server rating sources in initMediator.
     */
    private final CarRatingRepository mCarRatingRepoistory;
    private IOBDRepository iobdRepository;
    /**
     * Typed as ISaleService although it holds a SaleRepository. It is passed only to saleUseCase.
     */
    private final ISaleService saleRepository;

    /**
     * Builds the whole object graph by hand in a fixed order: repositories first, then the use
     * cases that take them, then the LiveData fields, and initMediator last, because it attaches
     * sources that must already exist.
     */
    public MainShareViewModel(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        eventAnalytics = new EventAnalytics(applicationContext);

        // The same userRepository instance is passed to all eight use cases below and is also read
        // directly by hasOBDSubscription and checkForTRDialog.
        FirebaseUserRemoteService firebaseUserRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService userRemoteService = new UserRemoteService(applicationContext);
        userRepository = new UserRepository(firebaseUserRemoteService, userLocalDb, userRemoteService);

        // carLocalDb is passed to both carRepository and carSettingsRepository, so both are backed
        // by the same CarLocalDb instance.
        CarLocalDb carLocalDb = new CarLocalDb(applicationContext);
        CarRemoteService carRemoteService = new CarRemoteService();
        carRepository = new CarRepository(carLocalDb, carRemoteService);

        SkinLocalDb skinLocalDb = new SkinLocalDb(applicationContext);
        SkinRemoteService skinRemoteService = new SkinRemoteService(applicationContext);
        skinRepository = new SkinRepository(skinLocalDb, skinRemoteService);

        // The settings and language repositories are not stored in fields. Only the login and
        // update use cases receive them.
        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        CarSettingsRepository carSettingsRepository = new CarSettingsRepository(carLocalDb, carSettingsLocalDb);
        UserSettingsLocalDb userSettingsLocalDb = new UserSettingsLocalDb(applicationContext);
        UserSettingsRepository userSettingsRepository = new UserSettingsRepository(userSettingsLocalDb);
        UserLanguageLocalDb userLanguageLocalDb = new UserLanguageLocalDb(applicationContext);
        UserLanguageRepository userLanguageRepository = new UserLanguageRepository(userLanguageLocalDb);

        PacksDb packsDb = new PacksDb(applicationContext);
        PacksService packsService = new PacksService();
        packsRepository = new PacksRepository(packsDb, packsService);

        NotificationChannelLocalDb notificationChannelLocalDb = new NotificationChannelLocalDb(applicationContext);
        NotificationChannelsRepository notificationChannelsRepository = new NotificationChannelsRepository(notificationChannelLocalDb);

        SubscriptionLocalDb subscriptionLocalDb = new SubscriptionLocalDb(applicationContext);
        SubscriptionService subscriptionService = new SubscriptionService();
        subscriptionRepository = new SubscriptionRepository(subscriptionLocalDb, subscriptionService);

        PurchaseHistoryLocalDb purchaseHistoryLocalDb = new PurchaseHistoryLocalDb();
        PurchaseHistoryService purchaseHistoryService = new PurchaseHistoryService();
        PurchaseHistoryRepository purchaseHistoryRepository = new PurchaseHistoryRepository(purchaseHistoryLocalDb, purchaseHistoryService);

        DriveSummaryLocalDb driveSummaryLocalDb = new DriveSummaryLocalDb();
        DriveSummaryService driveSummaryService = new DriveSummaryService();
        DriveSummaryRepository driveSummaryRepository = new DriveSummaryRepository(driveSummaryLocalDb, driveSummaryService);


        CarPreviewsLocalDb carPreviewsLocalDb = new CarPreviewsLocalDb();
        CarPreviewsService carPreviewsService = new CarPreviewsService();
        carPreviewsRepository = new CarPreviewsRepository(carPreviewsLocalDb, carPreviewsService);

        mCarRatingRepoistory = new CarRatingRepository();

        // goldTransactionRepository is handed to both buyUseCase and shareUseCase.
        GoldTransactionLocalDB goldTransactionLocalDB = new GoldTransactionLocalDB();
        GoldTransactionService goldTransactionService = new GoldTransactionService();
        GoldTransactionRepository goldTransactionRepository = new GoldTransactionRepository(goldTransactionLocalDB, goldTransactionService);

        RemoteConfigRepository remoteConfigRepository = new RemoteConfigRepository();

        OBDLocalDb iobdLocalDb = new OBDLocalDb();
        iobdRepository = new OBDRepository(iobdLocalDb);

        // notificationReponseRepository is handed to both remoteConfigUseCase and
        // notificationUseCase.
        NotificationService notificationService = new NotificationService();
        NotificationResponseRepository notificationReponseRepository = new NotificationResponseRepository(notificationService);
        saleRepository = new SaleRepository();

        logInUseCase = new LogInUseCase(applicationContext,
                eventAnalytics,
                userRepository,
                carRepository,
                skinRepository,
                carSettingsRepository,
                userSettingsRepository,
                userLanguageRepository,
                packsRepository,
                subscriptionRepository,
                purchaseHistoryRepository,
                driveSummaryRepository,
                carPreviewsRepository,
                notificationChannelsRepository);
        updateUseCase = new UpdateUseCase(applicationContext,
                eventAnalytics,
                userRepository,
                carRepository,
                skinRepository,
                carSettingsRepository,
                userSettingsRepository,
                userLanguageRepository,
                packsRepository,
                subscriptionRepository,
                carPreviewsRepository,
                notificationChannelsRepository);
        feedbackUseCas = new FeedbackUseCase(applicationContext,
                eventAnalytics,
                userRepository);

        buyUseCase = new BuyUseCase(applicationContext,
                eventAnalytics,
                userRepository,
                carRepository,
                skinRepository,
                packsRepository,
                subscriptionRepository,
                purchaseHistoryRepository,
                goldTransactionRepository);

        remoteConfigUseCase = new RemoteConfigUseCase(applicationContext,
                eventAnalytics,
                userRepository,
                carRepository,
                remoteConfigRepository,
                notificationReponseRepository);

        notificationUseCase = new NotificationUseCase(userRepository,
                notificationReponseRepository);

        shareUseCase = new ShareUseCase(applicationContext,eventAnalytics,userRepository,goldTransactionRepository);
        saleUseCase = new SaleUseCase(userRepository, saleRepository);

        logInFlow = new MutableLiveData<>();
        logOutFlow = new MutableLiveData<>();
        purchasePacksFlow = new MutableLiveData<>();
        showOBDTR = new MutableLiveData<>();
        shareToGetCoinsFlow = new MutableLiveData<>();
        shareFlow = new MutableLiveData<>();
        startDrivingVoomVoom = new MutableLiveData<>();
        startDrivingOBD = new MutableLiveData<>();
        requestPermission = new MutableLiveData<>();
        showCancelSubEvent = new MutableLiveData<>();
        purchaseSubFlow = new MutableLiveData<>();
        obdErrMessage = new MutableLiveData<>();
        mutableTutorial = new MutableLiveData<>();
        mutableSalePop = new MutableLiveData<>();

        // Wraps the synchronous repository read in a fresh MutableLiveData each time, so switchMap
        // moves to a new one-value LiveData per trigger. The read itself runs on the main thread
        // when the trigger fires. The three lists below follow the same pattern.
        carInfoListLiveData = Transformations.switchMap(onResumeTrigger, input -> {
            MutableLiveData<Resource<List<CarInformation>>> result = new MutableLiveData<>();
            result.setValue(new Resource<>(carRepository.getAllCarsInfo()));
            return result;
        });
        openCarsLiveData = Transformations.switchMap(onResumeTrigger, input -> {
            MutableLiveData<Resource<List<Car>>> result = new MutableLiveData<>();
            result.setValue(new Resource<>(carRepository.getAllCarsList()));
            return result;
        });

        closeSkinsLiveData = Transformations.switchMap(onResumeTrigger, input -> {
            MutableLiveData<Resource<List<Skin>>> result = new MutableLiveData<>();
            result.setValue(new Resource<>(skinRepository.getAllCloseSkins()));
            return result;
        });

        closeCarsLiveData = Transformations.switchMap(onResumeTrigger, input -> {
            MutableLiveData<Resource<List<Car>>> result = new MutableLiveData<>();
            result.setValue(new Resource<>(carRepository.getAllCloseCars()));
            return result;
        });

        // Here the repository already returns LiveData, so switchMap re-subscribes to whatever
        // getUserAsLiveData returns on each trigger.
        userAsLiveData = Transformations.switchMap(onResumeTrigger, input -> userRepository.getUserAsLiveData());
        // Must stay last: initMediator adds userAsLiveData, closeCarsLiveData and
        // closeSkinsLiveData as sources, and these are null until the switchMap lines above run.
        initMediator();
    }

    /**
     * Attaches every source to its mediator. MediatorLiveData.addSource throws if the same
     * LiveData is added twice to one mediator with a different observer, so each source appears
     * once per mediator. One use-case LiveData can still feed several mediators, as
     * buyUseCase.getCarsLiveData does for carsMediator and carsCloseMediator.
     */
    private void initMediator() {
        // The user seen by the UI is whichever of the repository, login, buy, update or share
        // results emitted last.
        userMediator.addSource(userAsLiveData, value -> userMediator.setValue(value));
        userMediator.addSource(logInUseCase.getUserResult(), value -> userMediator.setValue(value));
        userMediator.addSource(buyUseCase.getUserLiveData(), value -> userMediator.setValue(value));
        userMediator.addSource(updateUseCase.getUserResult(), value -> userMediator.setValue(value));
        userMediator.addSource(shareUseCase.getUserLiveData(), value -> userMediator.setValue(value));

        packsMediator.addSource(packsRepository.getAllPacksAsLiveData(), value -> packsMediator.setValue(value));
        packsMediator.addSource(buyUseCase.getPacksLiveData(), value -> packsMediator.setValue(value));

        // Five sources feed the open car list: the repository plus the login, buy, remote config
        // and update use cases.
        carsMediator.addSource(carRepository.getAllCarsListAsLiveData(), value -> carsMediator.setValue(value));
        carsMediator.addSource(logInUseCase.getCarListResult(), value -> carsMediator.setValue(value));
        carsMediator.addSource(buyUseCase.getCarsLiveData(), value -> carsMediator.setValue(value));
        carsMediator.addSource(remoteConfigUseCase.getCarsLiveData(), value -> carsMediator.setValue(value));
        carsMediator.addSource(updateUseCase.getCarListResult(), value -> carsMediator.setValue(value));

        skinMediator.addSource(skinRepository.getAppliedSkinFromLocalAsLiveData(), value -> skinMediator.setValue(value));
        skinMediator.addSource(logInUseCase.getSkinResult(), value -> skinMediator.setValue(value));
        skinMediator.addSource(buyUseCase.getApplySkinLiveData(), value -> skinMediator.setValue(value));

        skinsMediator.addSource(skinRepository.getAllSkinsListAsLiveData(), value -> skinsMediator.setValue(value));
        skinsMediator.addSource(buyUseCase.getSkinsLiveData(), value -> skinsMediator.setValue(value));
        skinsMediator.addSource(logInUseCase.getSkinsListResult(), value -> skinsMediator.setValue(value));

        // Only successful results are filtered, keeping the entries whose hasEnabled is true. For
        // example, three subscriptions with one enabled become a one-item list in a new Resource.
        // Any other result is passed through unchanged.
        subsMediator.addSource(subscriptionRepository.getAllUserSubscriptionAsLiveData(), resource -> {
            if (resource.isSuccessful()) {
                List<Subscriptions> data = resource.data();
                List<Subscriptions> subscriptions = new ArrayList<>();
                for (Subscriptions s : data) {
                    if (s.hasEnabled()) {
                        subscriptions.add(s);
                    }
                }
                subsMediator.setValue(new Resource<>(subscriptions));
            } else {
                subsMediator.setValue(resource);
            }
        });
        // Applies the same enabled-only filter to the subscriptions that buyUseCase emits, so both
        // sources deliver lists of the same shape.
        subsMediator.addSource(buyUseCase.getSubscriptionsLiveData(), resource -> {
            if (resource.isSuccessful()) {
                List<Subscriptions> data = resource.data();
                List<Subscriptions> subscriptions = new ArrayList<>();
                for (Subscriptions s : data) {
                    if (s.hasEnabled()) {
                        subscriptions.add(s);
                    }
                }
                subsMediator.setValue(new Resource<>(subscriptions));
            } else {
                subsMediator.setValue(resource);
            }
        });

        // Tracks the single active subscription rather than the list, fed by the repository, login
        // and buy results.
        subsSubMediator.addSource(subscriptionRepository.getSubscribedSubscriptionAsLiveData(), value -> subsSubMediator.setValue(value));
        subsSubMediator.addSource(logInUseCase.getSubscribedSubsResult(), value -> subsSubMediator.setValue(value));
        subsSubMediator.addSource(buyUseCase.getSubscribedSubscriptionsLiveData(), value -> subsSubMediator.setValue(value));


        carPreviewsMediator.addSource(carPreviewsRepository.getCarPreviewsAsLiveData(), value -> carPreviewsMediator.setValue(value));
        carPreviewsMediator.addSource(logInUseCase.getCarPreviewsResult(), value -> carPreviewsMediator.setValue(value));
        carPreviewsMediator.addSource(updateUseCase.getCarPreviewsResult(), value -> carPreviewsMediator.setValue(value));

        // Close cars come either from the resume-driven read or from a purchase.
        carsCloseMediator.addSource(closeCarsLiveData, value -> carsCloseMediator.setValue(value));
        // The value emitted by buyUseCase is ignored. Its emission only signals a change, and the
        // close list is read again from carRepository on the spot.
        carsCloseMediator.addSource(buyUseCase.getCarsLiveData(), value -> carsCloseMediator.setValue(new Resource<>(carRepository.getAllCloseCars())));

        skinsCloseMediator.addSource(closeSkinsLiveData, value -> skinsCloseMediator.setValue(value));
        // Same pattern for skins: any skins emission from buyUseCase causes a fresh read of
        // getAllCloseSkins.
        skinsCloseMediator.addSource(buyUseCase.getSkinsLiveData(), value -> skinsCloseMediator.setValue(new Resource<>(skinRepository.getAllCloseSkins())));

        mediatorCarRatingLiveData.addSource(mCarRatingRepoistory.getAllCarRatingFromLocalAsLiveData(), value -> mediatorCarRatingLiveData.setValue(value));
        // The server request is built once here with the car list carRepository returns at
        // construction time, so later changes to that list do not reach this source.
        mediatorCarRatingLiveData.addSource(mCarRatingRepoistory.getAllCarRatingFromServerAsLiveData(carRepository.getAllCarsList())
                , value -> {
                    mediatorCarRatingLiveData.setValue(value);
                    // After a server value arrives, the local source is removed so later local
                    // emissions cannot overwrite server data. removeSource only detaches the exact
                    // instance that was added, so this depends on
                    // getAllCarRatingFromLocalAsLiveData returning the same LiveData object on
                    // each call.
                    mediatorCarRatingLiveData.removeSource(mCarRatingRepoistory.getAllCarRatingFromLocalAsLiveData());
                });
    }

    /**
     * Signals that a popup window closed. Observers read it through onWindowDismissed().
     */
    public void windowDismissed() {
        onWindowDismissed.setValue(new Event<>(true));
    }

    public LiveData<Event<Boolean>> onWindowDismissed() {
        return onWindowDismissed;
    }

    /**
     * Reads a flag that defaults to true, so when the key is absent the tutorial event is emitted.
     * This method only reads the flag. It returns the flag so onResume can hold back its other
     * checks while the tutorial is due.
     */
    private boolean checkForTutorial() {
        boolean isFirstTimeTutMain = SharedDataManager.get().getBoolean("PREF_KEY_FIRST_TIME_TUT_MAIN", true);
        if (isFirstTimeTutMain) {
            Logger.logInfo(TAG, "starting tutorial...");
            mutableTutorial.setValue(new Event<>(true));
        }
        return isFirstTimeTutMain;
    }

    /**
     * Lets the UI raise the sale popup with a model it already holds. getSaleData exposes the
     * server result separately.
     */
    public void showSaleDialog(SaleModel model) {
        mutableSalePop.setValue(new Event<>(model));
    }

    /**
     * Called only from onResume. The answer arrives through getSaleData, not as a return value.
     */
    private void getSaleFromServer() {
        Logger.logInfo(TAG, "send state request sale state");
        saleUseCase.sendOpenRequestToSale();
    }

    public LiveData<Resource<SaleModel>> getSaleData() {
        return saleUseCase.getSaleData();
    }

    private void checkForRemoteConfig() {
        remoteConfigUseCase.subscribeToRemoteConfig();
    }

    /**
     * Forwards a map of field values and a file id to the notification use case.
     */
    public void uploadNotificationFields(Map<String, Object> orderHashMap, String fileId) {
        notificationUseCase.updateNotificationFieldsToServer(orderHashMap, fileId);
    }

    /**
     * Runs only on a resume that is not held back by the tutorial or an update.
     */
    private void lastActive() {
        logInUseCase.updateLastActive();
    }

    /**
     * Only asks the UI to begin signing in. The sign-in itself happens when the UI later calls
     * logIn with a FirebaseAuth.
     */
    public void startLogInFlow() {
        logInFlow.setValue(new Event<>(true));
    }

    public void startLogOutFlow() {
        logOutFlow.setValue(new Event<>(true));
    }

    /**
     * Results return through getLogInResult and through the user, car, skin, skins, previews and
     * subscription mediators that logInUseCase feeds.
     */
    public void logIn(FirebaseAuth auth) {
        logInUseCase.logIn(auth);
    }

    public void logOut() {
        logInUseCase.logOut();
    }

    /**
     * Both share triggers only emit an event. The sharing state itself is recorded through the
     * IShareViewModel setters below.
     */
    public void shareToGetCoinsFlow() {
        shareToGetCoinsFlow.setValue(new Event<>(true));
    }

    public void shareFlow() {
        shareFlow.setValue(new Event<>(true));
    }

    @Override
    public void setShareWithImage(boolean shareWithImage) {
        shareUseCase.setShareWithImage(shareWithImage);
    }

    @Override
    public void setClickedShare(boolean clickedShare) {
        shareUseCase.setClickedShare(clickedShare);
    }

    /**
     * Gold credit for a share goes through buyUseCase, not shareUseCase, so the updated user
     * reaches the UI through buyUseCase.getUserLiveData in userMediator.
     */
    @Override
    public void uploadShareGolds(String contentType, int shareGoldCount) {
        buyUseCase.updateShareGolds(contentType, shareGoldCount);
    }

    @Override
    public void handleShareSuccess(boolean isShareSuccess) {
        shareUseCase.handleShareSuccess(isShareSuccess);
    }

    @Override
    public void handleShareFailed(boolean isShareFailed) {
        shareUseCase.handleShareFailed(isShareFailed);
    }

    /**
     * Forwards a gold transaction for the given user, title and gold amount to buyUseCase.
     */
    public void uploadTransacationGold(User newUserObj, String title, int newGold) {
        buyUseCase.uploadTransacationGold(newUserObj, title, newGold);
    }

    public void appEarnVirtualGoldsEvent(String value, int value1) {
        buyUseCase.appEarnVirtualGoldsEvent(value, value1);
    }

    /**
     * Carries the product id of the car to rate to observers of getCarRatingEvent.
     */
    public void rateCar(String carProductId) {
        rateCarEvent.setValue(new Event<>(carProductId));
    }

    /**
     * Hands Google Play price details to buyUseCase. Pack data it emits reaches the UI through
     * packsMediator.
     */
    public void updatePacksProductsPricesFromGooglePlay(List<SkuDetails> skuDetails) {
        buyUseCase.updatePacksPrices(skuDetails);
    }

    public void updateSubscriptionsProductsPricesFromGooglePlay(List<SkuDetails> skuDetails, SkuDetails productDetail) {
        buyUseCase.updateSubscriptionsPrices(skuDetails, productDetail);
    }

    public void updateSubscriptionsTransactionDetails(String productId, PurchaseInfo purchaseInfo) {
        buyUseCase.updateSubscriptionsTransactionDetails(productId, purchaseInfo);
    }

    /**
     * Uses postValue, so it may be called off the main thread. The event is delivered later on the
     * main thread, and if it is called twice before delivery only the last pack is seen.
     */
    public void lunchPurchasePack(Packs productId) {
        purchasePacksFlow.postValue(new Event<>(productId));
    }

    /**
     * Decides what the subscribe flow receives. With no active subscription, the chosen one is
     * posted. If the active one has the same product id ignoring case, for example active "ABC"
     * and chosen "abc", an Event holding null is posted. Any other active subscription still posts
     * the chosen one.
     */
    public void lunchPurchaseSub(Subscriptions subscription) {
        if (subscriptionRepository.getSubscribedSubscription() == null) {
            purchaseSubFlow.postValue(new Event<>(subscription));
        } else if (subscriptionRepository.getSubscribedSubscription() != null && subscriptionRepository.getSubscribedSubscription().getProductId().equalsIgnoreCase(subscription.getProductId())) {
            purchaseSubFlow.postValue(new Event<>(null));
        } else {
            purchaseSubFlow.postValue(new Event<>(subscription));
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void showOBDErrorMessage(String _obdErrMessage) {
        obdErrMessage.setValue(new Event<>(_obdErrMessage));
    }

    /**
     * Same lookup that lunchPurchaseSub and hasOBDSubscription rely on, where a null result is
     * treated as having no active subscription.
     */
    public Subscriptions getOldSub() {
        return subscriptionRepository.getSubscribedSubscription();
    }

    public ObdModel getOBDDevice() {
        return iobdRepository.getObdDevice();
    }

    /**
     * Passes a completed purchase's order id, billing info and product details to buyUseCase.
     */
    public void uploadPurchaseProductToDb(String orderId, PurchaseInfo purchaseInfo, SkuDetails productDetails) {
        buyUseCase.purchase(orderId, purchaseInfo, productDetails);
    }

    public void lunchPurchaseProduct(IBuyProduct pack) {
        buyUseCase.purchaseProduct(pack);
    }


    /**
     * True only when the user flag and an active subscription both hold. The user from getUser is
     * dereferenced directly, so it must be present when this is called.
     */
    public boolean hasOBDSubscription() {
        return userRepository.getUser().hasOBDSubscription() && subscriptionRepository.getSubscribedSubscription() !=null ;
    }

    public void applySkin(Skin skin) {
        buyUseCase.applySkin(skin);
    }

    private void checkForFeedback() {
        feedbackUseCas.checkForFeedback();
    }

    /**
     * Passes a car id to the feedback use case's dialog logic.
     */
    public void showFeedback(long carIdWith) {
        feedbackUseCas.showFeedbackDialog(carIdWith);
    }

    public void sendFeedback(String message, MyFeedbackResults type) {
        feedbackUseCas.sendFeedback(message, type);
    }

    /**
     * The argument comes from checkForTutorial in onResume, so the dialog flag is true exactly
     * when the tutorial is due. The return value decides whether the rest of onResume runs.
     */
    private boolean hasAppUpdate(boolean showUpdateDialog) {
        return updateUseCase.checkForUpdate(showUpdateDialog);
    }

    /**
     * Posts rather than sets, so it may be called from a background thread. sportCar must not be
     * null, because its product id is read for the log line.
     */
    public void startVoomVoomActivity(SportCar sportCar) {
        startDrivingVoomVoom.postValue(new Event<>(sportCar));
        Logger.logDebug(TAG, "start VoomVoom with " + sportCar.getProductId());
    }

    /**
     * Uses setValue, so unlike startVoomVoomActivity it must be called on the main thread.
     */
    public void startOBDctivity(SportCar sportCar) {
        startDrivingOBD.setValue(new Event<>(sportCar));
    }

    /**
     * Only applies to users with an OBD subscription. The connect-failure counter defaults to 0.
     * At 3 or more it is reset to 0 before the event fires, so a stored 3 shows the dialog and
     * starts over, while a stored 2 does nothing.
     */
    private void checkForTRDialog() {
        if (userRepository.getUser().hasOBDSubscription()) {
            long failedToConnect = SharedDataManager.get().getLong("OBD_FAILED_TO_CONNECT", 0);
            if (failedToConnect >= 3) {
                SharedDataManager.get().putLong("OBD_FAILED_TO_CONNECT", 0);
                showOBDTR.setValue(new Event<>(true));
                Logger.logInfo(TAG, "has subs && load tr dialog: " + failedToConnect);
            }
        }
    }

    /**
     * Returns false until PREF_OBD_FIRST_INIT has been stored as false. resetObdDevice sets it
     * back to true.
     */
    public boolean canSkipOBDSlide() {
        return !SharedDataManager.get().getBoolean(PREF_OBD_FIRST_INIT, true);
    }

    /**
     * A device counts as paired whenever the repository returns one. resetObdDevice clears it.
     */
    public boolean hasOBDDevicePaired() {
        return iobdRepository.getObdDevice() != null;
    }

    /**
     * Clears the stored device and re-arms the first-init flag together, so canSkipOBDSlide
     * returns false afterwards.
     */
    public void resetObdDevice() {
        iobdRepository.clearObdDevice();
        SharedDataManager.get().putBoolean(PREF_OBD_FIRST_INIT, true);
        Logger.logInfo(TAG, " reset obd and start again prof driver");
    }

    /**
     * Emits the UI event before asking buyUseCase to cancel. The cancel outcome arrives separately
     * on getCancelSubscriptionsResult.
     */
    public void cancelSubscription() {
        showCancelSubEvent.setValue(new Event<>(true));
        buyUseCase.cancelSubscription();
    }

    public void pushFirebaseEvent(String event, Bundle b) {
        eventAnalytics.firebasePushEvent(event, b);
    }

    public void pushFacebookEvent(String event, Bundle b) {
        eventAnalytics.facebookPushEvent(event, b);
    }

    /**
     * Sets the trigger again so every switchMap list re-reads its repository.
     */
    private void refreshProductsListing() {
        onResumeTrigger.setValue(true);
    }

    public void requestForPermissions() {
        // Only emits an event. No permission is requested in this class.
        requestPermission.setValue(new Event<>(true));
    }

    /**
     * The close lists are exposed through their mediators rather than the raw switchMap fields, so
     * purchases refresh them as well.
     */
    public LiveData<Resource<List<Skin>>> getCloseSkinsLiveData() {
        return skinsCloseMediator;
    }

    public LiveData<Resource<List<Car>>> getCloseCarsLiveData() {
        return carsCloseMediator;
    }

    public LiveData<Event<SaleModel>> showSalePop() {
        return mutableSalePop;
    }

    public LiveData<Event<String>> showObdErrorMessage() {
        return obdErrMessage;
    }

    public LiveData<Event<Boolean>> showCancelSubEventResult() {
        return showCancelSubEvent;
    }

    public LiveData<Resource<List<Skin>>> getSkinsLiveData() {
        return skinsMediator;
    }

    /**
     * Both come straight from remoteConfigUseCase, which is subscribed again on each resume that
     * is not held back.
     */
    public LiveData<Event<String>> getChurnUserOfferValue() {
        return remoteConfigUseCase.getChurnUserOfferValue();
    }

    public LiveData<Event<Boolean>> IsUpdateAvailable() {
        return remoteConfigUseCase.IsUpdateAvailable();
    }

    public LiveData<Event<Boolean>> getRequestPermissionLiveData() {
        return requestPermission;
    }

    public LiveData<Resource<List<Car>>> getCarsListObservable() {
        return carsMediator;
    }

    public LiveData<Resource<User>> getUserLiveData() {
        return userMediator;
    }

    public LiveData<Resource<Skin>> getSkinLiveData() {
        return skinMediator;
    }

    public LiveData<Resource<CarsPreviews>> getCarPreviewsLiveData() {
        return carPreviewsMediator;
    }

    public LiveData<Event<Boolean>> getShareFlowResult() {
        return shareFlow;
    }

    public LiveData<Event<Boolean>> getShareCoinsFlowResult() {
        return shareToGetCoinsFlow;
    }

    public LiveData<Event<SportCar>> getVoomVoomActResultEvent() {
        return startDrivingVoomVoom;
    }

    public LiveData<Event<SportCar>> getOBDActResultEvent() {
        return startDrivingOBD;
    }

    public LiveData<Event<Boolean>> getLogoutResult() {
        return logInUseCase.getLogoutResult();
    }

    public LiveData<Event<Boolean>> getLogInResult() {
        return logInUseCase.getLogInResult();
    }

    public LiveData<Event<Boolean>> checkForUpdate() {
        return updateUseCase.getHasUpdateResult();
    }

    public LiveData<Event<Boolean>> showOBDTrResult() {
        return showOBDTR;
    }

    public LiveData<Event<Boolean>> getUpdateResult() {
        return updateUseCase.getUpdateResult();
    }

    public LiveData<Event<Boolean>> getLogInFlowResult() {
        return logInFlow;
    }

    public LiveData<Event<Boolean>> getLogOutFlowResult() {
        return logOutFlow;
    }

    public LiveData<Event<Packs>> getPurchasePackFlowResult() {
        return purchasePacksFlow;
    }

    public LiveData<Event<Subscriptions>> getPurchaseSubFlowResult() {
        return purchaseSubFlow;
    }

    public LiveData<Event<Long>> getShowFeedbackResult() {
        return feedbackUseCas.getShowFeedbackResult();
    }

    public LiveData<Event<Boolean>> getShowBTWarningResult() {
        return feedbackUseCas.getShowBTWarningResult();
    }

    public LiveData<Event<Boolean>> getShowCarSettingsResult() {
        return feedbackUseCas.getShowCarSettingsResult();
    }

    public LiveData<Event<Boolean>> getShowRateResult() {
        return feedbackUseCas.getShowRateResult();
    }

    public LiveData<Event<Boolean>> getShowTutorialResult() {
        return feedbackUseCas.getShowTutorialResult();
    }

    public LiveData<Event<Boolean>> getFeedbackResult() {
        return feedbackUseCas.getFeedbackResult();
    }

    public LiveData<Event<Subscriptions>> getSubscriptionsResult() {
        return buyUseCase.getSubscriptionsEvent();
    }

    public LiveData<Resource<Subscriptions>> getSubscribedSubscrptionLiveData() {
        return subsSubMediator;
    }

    public LiveData<Event<Boolean>> getCancelSubscriptionsResult() {
        return buyUseCase.getCancelSubscriptionsEvent();
    }

    public LiveData<Event<String>> getPurchaseProductMessage() {
        return buyUseCase.getPurchaseProductMessage();
    }

    /**
     * Builds a new switchMap on each call, so two calls give two independent LiveData objects.
     * Each one reloads product ids from packsRepository whenever onResumeTrigger is set. The
     * subscription version below behaves the same way.
     */
    public LiveData<Resource<List<String>>> getPacksProductsIdsLiveData() {
        return Transformations.switchMap(onResumeTrigger, input -> packsRepository.getPacksProductsId());
    }

    public LiveData<Resource<List<String>>> getSubsProductsIdsLiveData() {
        return Transformations.switchMap(onResumeTrigger, input -> subscriptionRepository.getSubscriptionsProductsId());
    }

    public LiveData<Resource<List<Subscriptions>>> getSubscriptionsLiveData() {
        return subsMediator;
    }

    public LiveData<Resource<List<Packs>>> getPacksLiveData() {
        return packsMediator;
    }

    public LiveData<Event<Boolean>> getPaymentPurchaseEvent() {
        return buyUseCase.getPaymentRCVEvent();
    }

    public LiveData<Event<String>> getPurchaseProductEvent() {
        return buyUseCase.getPurchaseProductEvent();
    }

    public LiveData<Event<Boolean>> getTutorialEvent() {
        return mutableTutorial;
    }

    public LiveData<Resource<List<CarInformation>>> getCarInfoLiveData() {
        return carInfoListLiveData;
    }

    /**
     * Unlike the close lists, open cars and car info come straight from their switchMap, so
     * purchases do not push new values into them.
     */
    public LiveData<Resource<List<Car>>> getAllOpenCarsLiveData() {
        return openCarsLiveData;
    }

    public LiveData<Event<Boolean>> getShareGoldsEvent() {
        return shareGoldsEvent;
    }

    public LiveData<Resource<List<CarRating>>> getCarsRatingListObservable() {
        return mediatorCarRatingLiveData;
    }

    public LiveData<Event<String>> getCarRatingEvent() {
        return rateCarEvent;
    }

    //Lifecycle events//////////////////////////////////////////////////////////////////////////////////////////////////////////

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // The trigger is set first so the resume-driven lists reload even when the tutorial or an
        // update holds back the other checks.
        Logger.logDebug(TAG, "On resume");
        onResumeTrigger.setValue(true);
        // The tutorial result feeds the update check. If either is true, the feedback, refresh, TR
        // dialog, last-active, remote config and sale steps are all skipped for this resume.
        boolean tutorialFlow = checkForTutorial();
        boolean update = hasAppUpdate(tutorialFlow);
        if (!tutorialFlow && !update) {
            checkForFeedback();
            // This sets onResumeTrigger a second time, so in this branch the switchMap lists are
            // read twice per resume.
            refreshProductsListing();
            checkForTRDialog();
            lastActive();
            checkForRemoteConfig();
            getSaleFromServer();

        }
        // Read before resetShareData clears the share state. With the two calls swapped, the gold
        // share event would never fire.
        if (shareUseCase.isShareWithGolds()) {
            shareGoldsEvent.setValue(new Event<>(true));
        }
        shareUseCase.resetShareData();
    }

    /**
     * Empty, so pause and stop do no work in this class.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    /**
     * Tied to the observed owner's ON_DESTROY, not to the ViewModel being cleared. Disposes the
     * login, update, feedback, buy, remote config, notification and sale use cases.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        logInUseCase.dispose();
        updateUseCase.dispose();
        feedbackUseCas.dispose();
        buyUseCase.dispose();
        remoteConfigUseCase.dispose();
        notificationUseCase.dispose();
        saleUseCase.dispose();
    }


}
