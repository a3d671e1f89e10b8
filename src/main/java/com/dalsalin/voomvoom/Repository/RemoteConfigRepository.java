/*
 * Wraps a Firebase Remote Config fetch-and-activate in an RxJava Single. The Single emits the
 * Boolean the task returns (Firebase sets it true when newly fetched values were activated), false
 * when that result is null, or the task's exception on failure. Settings and in-app defaults are
 * applied each time the Single is subscribed, and the completion listener runs on the app's
 * network executor.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

public class RemoteConfigRepository implements IRemoteConfigRepository {
    private static final String TAG = RemoteConfigRepository.class.getSimpleName();


    @Override
    public Single<Boolean> fetchRemoteConfigData() {
        // Nothing runs until subscription, and each subscribe repeats the setup and the fetch.
        return Single.create(emitter -> {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600) // fetch at most once an hour
                    .build();
            // The settings and defaults calls are started but not awaited before fetchAndActivate
            // is called.
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(AppExecutors.networkIO(), new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                // A successful task with a null result is reported as false rather
                                // than as an error.
                                if (task.getResult() == null) {
                                    Logger.logInfo(TAG, " RemoteConfig Fetch task is null..");
                                    if (!emitter.isDisposed()) {
                                        emitter.onSuccess(false);
                                    }
                                } else {
                                    boolean isAutomaticPayWall = task.getResult();
                                    Logger.logInfo(TAG, " RemoteConfig Fetch: " + isAutomaticPayWall);
                                    if (!emitter.isDisposed()) {
                                        emitter.onSuccess(isAutomaticPayWall);
                                    }
                                }

                            } else {
                                // Only a failure that carries an exception is passed to onError
                                // and logged.
                                if (task.getException() != null) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(task.getException());
                                    }
                                    Logger.logError(TAG, " RemoteConfig Fetch Failed", task.getException());
                                }

                            }
                        }
                    });
        });
    }
}
