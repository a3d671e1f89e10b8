/*
 * The constructor gets the WorkManager for the application context. syncData gives each of three
 * workers a request that repeats every two days, under a unique name equal to the worker's simple
 * class name. Only the token request also needs the device to be charging; all three need a
 * connected network.
 */
package com.dalsalin.voomvoom.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dalsalin.voomvoom.Controller.WorkManager.PacksSyncWorker;
import com.dalsalin.voomvoom.Controller.WorkManager.TokenSyncWorker;
import com.dalsalin.voomvoom.Controller.WorkManager.UserDataSyncWorker;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the periodic token, user-data and packs sync workers with WorkManager.
 */
public class ServerSyncWorkerViewModel extends AndroidViewModel {

    private static final String TAG = ServerSyncWorkerViewModel.class.getSimpleName();

    private WorkManager mWorkManager;
    private static final String NOTIFICATION_MSG = "Worker_message";

    public ServerSyncWorkerViewModel(Application application) {
        super(application);

        mWorkManager = WorkManager.getInstance(application.getApplicationContext());

    }

    /**
     * Enqueues unique periodic work: a request already scheduled is kept, so each call after the
     * first adds nothing.
     */
    public void syncData(){

        // Used only by the token request: it runs when the device is both charging and online, so
        // it is held back while the device is unplugged.
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Constraints userConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Two days is far above WorkManager's fifteen-minute minimum period, so the interval is
        // used as given.
        PeriodicWorkRequest.Builder notificationWork = new PeriodicWorkRequest.Builder(TokenSyncWorker.class,2, TimeUnit.DAYS)
                .setConstraints(constraints);

        PeriodicWorkRequest.Builder userDataWork = new PeriodicWorkRequest.Builder(UserDataSyncWorker.class,2, TimeUnit.DAYS)
                .setConstraints(userConstraints);

        PeriodicWorkRequest request = notificationWork.build();

        PeriodicWorkRequest userDataRequest = userDataWork.build();

        PeriodicWorkRequest packsRequest = new PeriodicWorkRequest.Builder(PacksSyncWorker.class,2, TimeUnit.DAYS)
                .setConstraints(userConstraints).build();

        // The unique name is the worker's simple class name, so renaming a worker class schedules
        // a new job beside the one already kept under the old name.
        mWorkManager.enqueueUniquePeriodicWork(TokenSyncWorker.class.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, request);

        mWorkManager.enqueueUniquePeriodicWork(UserDataSyncWorker.class.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, userDataRequest);

        mWorkManager.enqueueUniquePeriodicWork(PacksSyncWorker.class.getSimpleName(), ExistingPeriodicWorkPolicy.KEEP, packsRequest);

        Logger.logInfo(TAG, "syncData");

    }

    /**
     * Wraps msg as a string under the NOTIFICATION_MSG key in a WorkManager Data object.
     */
    private Data createInputData( String msg) {
        Data.Builder builder = new Data.Builder();
        builder.putString(NOTIFICATION_MSG, msg);
        return builder.build();
    }
}
