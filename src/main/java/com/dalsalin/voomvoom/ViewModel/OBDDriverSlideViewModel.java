/*
 * Exposes Bluetooth OBD device pairing to a screen by handing each call to a PairOBDDeviceUseCase.
 * The constructor builds that use case on the application context and an OBDRepository over a
 * local store. The device list and the chosen device are read as LiveData from the use case; the
 * lifecycle hooks are empty.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.Data.LocalDb.OBDLocalDb;
import com.dalsalin.voomvoom.Domain.PairOBDDeviceUseCase;
import com.dalsalin.voomvoom.Repository.OBDRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class OBDDriverSlideViewModel extends AndroidViewModel implements LifecycleObserver {

    private static final String TAG = OBDDriverSlideViewModel.class.getSimpleName();

    private PairOBDDeviceUseCase pairOBDDeviceUseCase;

    public OBDDriverSlideViewModel(Application application) {
        super(application);
        // Any exception while building the use case is logged and swallowed. That leaves
        // pairOBDDeviceUseCase null, so every later call on this ViewModel then throws
        // NullPointerException.
        try {
            Context context = application.getApplicationContext();
            OBDLocalDb localOBDDb = new OBDLocalDb();
            OBDRepository repository = new OBDRepository(localOBDDb);
            pairOBDDeviceUseCase = new PairOBDDeviceUseCase(context, repository);
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on ProfDriverIntroViewModel", ex);
        }
    }

    /**
     * Reads Bluetooth state through the use case on each call; nothing is cached here.
     */
    public boolean isBTEnabled() {
        return pairOBDDeviceUseCase.isBluetoothEnabled();
    }

    public LiveData<ObdModel> getObdModel() {
        return pairOBDDeviceUseCase.getOBDDevice();
    }

    /**
     * Returns the use case's answer unchanged; this class adds no check of its own.
     */
    public boolean applyDevice(ObdModel obdModel) {
        return pairOBDDeviceUseCase.checkToApplyDevice(obdModel);
    }

    public void fetchBTDevices() {
        pairOBDDeviceUseCase.fetchListOfBtDevices();
    }

    public LiveData<Resource<List<ObdModel>>> getListOfBTDevices() {
        return pairOBDDeviceUseCase.getBtDevices();
    }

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
