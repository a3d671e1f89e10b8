/*
 * Exposes two LiveData streams, the open car settings and the open cars, both driven by the single
 * reloadTrigger. Each value set on the trigger reruns both switchMap functions, so both lists are
 * fetched again together. The constructor fires the trigger once; onResume fires it again whenever
 * this object is registered as an observer of a lifecycle.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.Transformations;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.Service.CarRemoteService;
import com.dalsalin.voomvoom.Repository.CarRepository;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class CarSettingsViewModel extends AndroidViewModel implements LifecycleObserver {

    private static final String TAG = "CarSettingsViewModel";

    /**
     * Holds the application context rather than the caller's, and it is used to build CarLocalDb.
     */
    private Context context;
    /**
     * The Boolean value is ignored; only the act of setting it matters. switchMap observes the
     * trigger only while its result has an active observer, and it then applies the latest value.
     * A trigger set before the UI starts observing therefore still produces data.
     */
    private MutableLiveData<Boolean> reloadTrigger = new MutableLiveData<>();
    private LiveData<Resource<List<CarSettings>>> carsSettingsListObservable;
    private LiveData<Resource<List<Car>>> carObservable;
    private final CarRepository carRepository;

    public CarSettingsViewModel(@NonNull Application application) {
        super(application);

        this.context = application.getApplicationContext();

        CarLocalDb carLocalDb = new CarLocalDb(context);
        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        ICarSettingsRepository settingsRepository = new CarSettingsRepository(carLocalDb, carSettingsLocalDb);
        CarRemoteService remoteService = new CarRemoteService();
        carRepository = new CarRepository(carLocalDb, remoteService);

        // Each trigger swaps to the LiveData the repository returns at that moment, and the stream
        // stops forwarding the previous one.
        carsSettingsListObservable = Transformations.switchMap(reloadTrigger,
                (reload) -> settingsRepository.getOpenCarSettingsAsLiveData());

        carObservable = Transformations.switchMap(reloadTrigger,
                (reload) -> {
                    // The car list is read once when the trigger fires and wrapped in a Resource,
                    // so this stream does not change until the next trigger.
                    MutableLiveData<Resource<List<Car>>> carsObservable = new MutableLiveData<>();

                    Resource<List<Car>> callCar = new Resource<>(carRepository.getAllOpenCarsList());
                    carsObservable.setValue(callCar);

                    return carsObservable;
                });

        refreshCarSettingsData();
    }


    public LiveData<Resource<List<CarSettings>>> getOpenCarsSettingsListObservable() {
        return carsSettingsListObservable;
    }

    public LiveData<Resource<List<Car>>> getOpenCarsListObservable() {
        return carObservable;
    }

    private void refreshCarSettingsData() {
        // MutableLiveData.setValue throws when not called on the main thread, so the constructor
        // and onResume must run there.
        reloadTrigger.setValue(true);
    }

    /**
     * Runs only if the ViewModel has been added as an observer of a Lifecycle, because the
     * annotation alone does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        refreshCarSettingsData();
        Logger.logDebug(TAG, "update open cars Settings in  MainViewModel");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {}

}
