/*
 * Backs a screen that shows the user's drive summary, open cars, car ratings, user and applied
 * skin. The constructor builds each repository from its local store and remote service. It reads
 * the drive summary and open cars once, wraps them in Resource and puts them into MutableLiveData.
 * It wires car ratings into a MediatorLiveData fed by a local source and a server source. User and
 * skin LiveData come straight from their repositories on each call, and the lifecycle hooks do
 * nothing.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.DriveSummaryLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.ICarRatingDao;
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Data.Service.CarRemoteService;
import com.dalsalin.voomvoom.Data.Service.DriveSummaryService;
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService;
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Repository.CarRatingRepository;
import com.dalsalin.voomvoom.Repository.CarRepository;
import com.dalsalin.voomvoom.Repository.DriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.IDriveSummaryRepository;
import com.dalsalin.voomvoom.Repository.SkinRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;

import java.util.List;

public class GoldboardViewModel extends AndroidViewModel implements LifecycleObserver {

    private final static String TAG = GoldboardViewModel.class.getSimpleName();
    /**
     * Application context, not the calling screen's, so keeping it for the ViewModel's whole life
     * holds no Activity.
     */
    Context context;

    private final UserRepository userRepository;
    private final CarRepository carRepository;
    private final SkinRepository skinRepository;
    /**
     * Declared as ICarRatingDao but holds a CarRatingRepository; both rating sources below come
     * from it.
     */
    private ICarRatingDao mCarRatingRepoistory;

    MutableLiveData<Resource<DriveSummery>> mutableDriveSummaryLiveData = new MutableLiveData();
    MutableLiveData<Resource<List<Car>>> mutableOpenCarsLiveData = new MutableLiveData<>();
    /**
     * Observers of the ratings see whichever source set a value last, until the server source
     * detaches the local one.
     */
    MediatorLiveData<Resource<List<CarRating>>> mediatorCarRatingLiveData = new MediatorLiveData<>();

    public GoldboardViewModel(Application application) {
        super(application);

        this.context = application.getApplicationContext();

        this.mCarRatingRepoistory = new CarRatingRepository();

        DriveSummaryLocalDb mDriveSummaryLocalDb = new DriveSummaryLocalDb();
        DriveSummaryService mDriveSummaryService = new DriveSummaryService();
        IDriveSummaryRepository repository
                = new DriveSummaryRepository(mDriveSummaryLocalDb, mDriveSummaryService);

        FirebaseUserRemoteService firebaseUserRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService userRemoteService = new UserRemoteService(context);
        this.userRepository = new UserRepository(firebaseUserRemoteService, userLocalDb,
                userRemoteService);

        CarLocalDb localCarDb = new CarLocalDb(context);
        CarRemoteService remoteCarService = new CarRemoteService();
        this.carRepository = new CarRepository(localCarDb, remoteCarService);

        SkinLocalDb localSkinDb = new SkinLocalDb(context);
        SkinRemoteService remoteSkinService = new SkinRemoteService(context);
        this.skinRepository = new SkinRepository(localSkinDb, remoteSkinService);

        // Read once here, so later changes to the drive summary or open cars reach observers only
        // if something sets these values again. setValue must run on the main thread, where the
        // ViewModel is built.
        mutableDriveSummaryLiveData.setValue(new Resource(repository.getDriveSummary()));
        mutableOpenCarsLiveData.setValue(new Resource(carRepository.getAllOpenCarsList()));


        // Local ratings are shown until the server ratings arrive
        mediatorCarRatingLiveData.addSource(mCarRatingRepoistory.getAllCarRatingFromLocalAsLiveData(),
                carRatingResourceR -> {
                    mediatorCarRatingLiveData.setValue(carRatingResourceR);
                });
        // The server source is built from the car list as it stands at construction, so cars added
        // afterwards are not part of this request.
        mediatorCarRatingLiveData.addSource(mCarRatingRepoistory.getAllCarRatingFromServerAsLiveData(carRepository.getAllCarsList()),
                carRatingResourceS -> {
                    mediatorCarRatingLiveData.setValue(carRatingResourceS);
                    // Detaching once the server value lands keeps a later local emission from
                    // replacing server ratings on screen.
                    mediatorCarRatingLiveData.removeSource(mCarRatingRepoistory.getAllCarRatingFromLocalAsLiveData());
                });

    }

    /**
     * Asks the repository again rather than counting the list held in mutableOpenCarsLiveData, so
     * the two can differ if open cars change after construction.
     */
    public int getCarsSize() {
        return carRepository.getAllOpenCarsList().size();
    }

    public LiveData<Resource<List<Car>>> getOpenCarsListObservable() {
        return mutableOpenCarsLiveData;
    }

    /**
     * Not cached here: each call returns whatever LiveData the repository hands back, and the same
     * holds for the applied skin below.
     */
    public LiveData<Resource<User>> getUserLiveData() {
        return userRepository.getUserAsLiveData();
    }


    public LiveData<Resource<List<CarRating>>> getCarsRatingListObservable() {
        return mediatorCarRatingLiveData;
    }

    public LiveData<Resource<DriveSummery>> getCarsDriveSummeryObservable() {
        return mutableDriveSummaryLiveData;
    }

    public LiveData<Resource<Skin>> getAppliedSkinLiveData() {
        return skinRepository.getAppliedSkinFromLocalAsLiveData();
    }

    /**
     * These run only if the ViewModel is added as an observer to a Lifecycle; all four are empty.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

}
