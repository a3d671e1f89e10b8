/*
 * Backs the main driving screen by merging user updates from several sources and exposing skin and
 * settings streams. The constructor wires one user repository into both VoomVoomUseCase, which
 * handles drive data, and ShareUseCase, which handles gold transactions and related events. It
 * then feeds the repository's and both use cases' user LiveData into one MediatorLiveData.
 * Whichever source emits last sets the value observers see. The skin and settings getters delegate
 * to their repositories on each call, while the upload and event methods forward to the matching
 * use case.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.DriveSummaryLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.GoldTransactionLocalDB;
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Data.Service.DriveSummaryService;
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService;
import com.dalsalin.voomvoom.Data.Service.GoldTransactionService;
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Domain.ShareUseCase;
import com.dalsalin.voomvoom.Domain.VoomVoomUseCase;
import com.dalsalin.voomvoom.Model.DriveHistory;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Repository.DriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.GoldTransactionRepository;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;
import com.dalsalin.voomvoom.Repository.ISkinRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository;
import com.dalsalin.voomvoom.Repository.SkinRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;
import com.dalsalin.voomvoom.Repository.UserSettingsRepository;

import java.util.List;
import java.util.Map;

public class VoomVoomViewModel extends AndroidViewModel implements LifecycleObserver {
    private static final String TAG = "VoomVoomViewModel";

    /**
     * These three repositories are kept as fields because the getters below read them after
     * construction; the other repositories are only handed to the use cases.
     */
    private ISkinRepository skinRepository;
    private ICarSettingsRepository carSettingsRepository;
    private IUserSettingsRepository userSettingsRepository;
    private VoomVoomUseCase voomVoomUseCase;
    private ShareUseCase shareUseCase;

    /**
     * Sources added here are observed only while the mediator has an active observer, so no user
     * updates are forwarded before the UI subscribes.
     */
    private MediatorLiveData<Resource<User>> userMediator = new MediatorLiveData<>();

    public VoomVoomViewModel(Application application) {
        super(application);

        Context context = application.getApplicationContext();
        EventAnalytics eventAnalytics = new EventAnalytics(context);

        //------ Repositories -------------------
        FirebaseUserRemoteService userRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService localStorageMediator = new UserRemoteService(context);
        // This single instance is shared by the mediator and both use cases, so they all work on
        // the same user data.
        IUserRepository userRepository = new UserRepository(userRemoteService, userLocalDb, localStorageMediator);

        SkinLocalDb skinLocalDb = new SkinLocalDb(context);
        SkinRemoteService skinRemoteService = new SkinRemoteService(context);
        skinRepository = new SkinRepository(skinLocalDb, skinRemoteService);


        // Used only by CarSettingsRepository in this class.
        CarLocalDb carLocalDb = new CarLocalDb(context);
        UserSettingsLocalDb settingsLocalDb = new UserSettingsLocalDb(context);
        userSettingsRepository = new UserSettingsRepository(settingsLocalDb);


        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        carSettingsRepository = new CarSettingsRepository(carLocalDb, carSettingsLocalDb);

        DriveSummaryLocalDb driveHistoryLocalDb = new DriveSummaryLocalDb();
        DriveSummaryService driveHistoryService = new DriveSummaryService();
        DriveSummaryRepository driveHistoryRepository = new DriveSummaryRepository(driveHistoryLocalDb, driveHistoryService);


        //----------------------------------

        voomVoomUseCase = new VoomVoomUseCase(context, eventAnalytics, userRepository, driveHistoryRepository);

        //------ Repositories -------------------
        GoldTransactionLocalDB goldTransactionLocalDB = new GoldTransactionLocalDB();
        // The gold transaction repository is built only for ShareUseCase and is not kept by this
        // ViewModel.
        GoldTransactionService goldTransactionService = new GoldTransactionService();
        GoldTransactionRepository goldTransactionRepository = new GoldTransactionRepository(goldTransactionLocalDB, goldTransactionService);
        shareUseCase = new ShareUseCase(context, eventAnalytics, userRepository, goldTransactionRepository);
        //----------------------------------


        userMediator.addSource(userRepository.getUserAsLiveData(), user -> {
            // The repository's user value is passed through unchanged; a later emission from
            // either use case overwrites it.
            userMediator.setValue(user);
        });
        userMediator.addSource(voomVoomUseCase.getUserLiveData(), user -> {
            // Updates produced by drive uploads reach the UI through this source.
            userMediator.setValue(user);
        });
        userMediator.addSource(shareUseCase.getUserLiveData(), user -> {
            // Updates produced by gold transactions reach the UI through this source; with three
            // sources, the value observers see is simply the most recent emission.
            userMediator.setValue(user);
        });
    }

    //    Gold uploads and event push
    public void uploadTransacationGold(User user, String carId, int goldAmount) {
        // Forwards the user, car id and gold amount as given; any resulting user change arrives
        // through getUserLiveData.
        shareUseCase.uploadTransacationGold(user, carId, goldAmount);
    }

    /**
     * Sends one key/value pair as the earned-gold event through ShareUseCase.
     */
    public void appEarnVirtualGoldsEvent(String paramKey, int paramValue) {
        shareUseCase.appEarnVirtualGoldsEvent(paramKey, paramValue);
    }

    public void uploadDriveData(Map<String, Object> compressedData, DriveHistory driveHistory) {
        // Passes the compressed map and the drive history to VoomVoomUseCase.updateVVData.
        voomVoomUseCase.updateVVData(compressedData, driveHistory);
    }

    public LiveData<Resource<User>> getUserLiveData() {
        // Returns the merged mediator rather than any single source, so observers see updates from
        // all three.
        return userMediator;
    }

    public LiveData<Resource<Skin>> getUserSkinLiveData() {
        // Each call asks the repository again rather than returning a cached stream.
        return skinRepository.getAppliedSkinFromLocalAsLiveData();
    }

    public LiveData<Resource<Settings>> getSettingsLiveDat() {
        // Delegates to the user settings repository on each call.
        return userSettingsRepository.getUserSettingsAsLiveData();
    }

    public LiveData<Resource<List<CarSettings>>> getCarSettingsLiveDat() {
        // Delegates on each call, returning the settings list for all cars.
        return carSettingsRepository.getAllCarsSettingsAsLiveData();
    }

    //LifeCycle specific methods-----------------
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    /**
     * Like the other handlers, this one is empty, so no resources are released on ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }
}
