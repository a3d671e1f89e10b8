/*
 * LiveData of Resource results that any thread can fill with data or an exception through
 * postValue.
 */
package com.dalsalin.voomvoom.Controller.Common;

import androidx.lifecycle.LiveData;

public class StateLiveData<T> extends LiveData<Resource<T>> {

    public void postData(T data) {

        this.postValue(new Resource<>(data));
    }

    public void postError(Exception e) {

        this.postValue(new Resource<T>(e));
    }
}
