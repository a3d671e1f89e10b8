/*
 * Declares car rating access as a plain local list, as LiveData of Resource-wrapped lists from
 * local storage or the server for given cars, and as a Single for one car, plus uploading a
 * rating.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarRating;

import io.reactivex.Single;

import java.util.List;

public interface ICarRatingDao {


    List<CarRating> getAllCarRatingFromLocal();

    LiveData<Resource<List<CarRating>>> getAllCarRatingFromLocalAsLiveData();

    LiveData<Resource<List<CarRating>>> getAllCarRatingFromServerAsLiveData(List<Car> carList);

    Single<Float> getCarRating(String serverCarName, String firebaseKey);

    void uploadCarRating(String serverCarName, float carRating);
}
