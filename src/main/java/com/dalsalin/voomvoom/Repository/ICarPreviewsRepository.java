/*
 * Contract for car preview data: insert previews for a car, read them synchronously or as
 * LiveData, or build them asynchronously from a list of car information.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;

import io.reactivex.Single;

import java.util.List;

public interface ICarPreviewsRepository {
    CarsPreviews insertCarPreviewsData(String carInfoName, String carID);

    LiveData<Resource<CarsPreviews>> getCarPreviewsAsLiveData();

    CarsPreviews getCarPreviews();

    /**
     * Overload of the synchronous getter that works from the given CarInformation list and
     * delivers the result later through a Single.
     */
    Single<CarsPreviews> getCarPreviews(List<CarInformation> carInformation);

}
