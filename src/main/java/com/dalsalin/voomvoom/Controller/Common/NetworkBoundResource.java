/*
 * Keeps a MediatorLiveData of StateData results, exposed to callers as plain LiveData through
 * asLiveData. It holds no value until init or setValue publishes one.
 */
package com.dalsalin.voomvoom.Controller.Common;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.dalsalin.voomvoom.AppExecutors;

public abstract class NetworkBoundResource <ResultType, RequestType> {

    private AppExecutors appExecutors;
    private MediatorLiveData<StateData<ResultType>> result = new MediatorLiveData<>();


    @MainThread
    public NetworkBoundResource(AppExecutors appExecutors)
    {
        this.appExecutors = appExecutors;
    }

    @MainThread
    private void init()
    {
        this.result.setValue(new StateData<ResultType>());
    }

    @MainThread
    private void setValue(StateData<ResultType> newValue)
    {
        // Compares references, so republishing the exact current object is skipped, while a new
        // object with equal contents is still sent.
        if (this.result.getValue() != newValue) {
            this.result.setValue(newValue);
        }
    }

    public LiveData<StateData<ResultType>> asLiveData() {
        return result;
    }
}
