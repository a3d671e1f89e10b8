/*
 * Contract for reading car settings, either as plain lists or wrapped in LiveData, for all cars or
 * for open cars only.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;

import java.util.List;

public interface ICarSettingsRepository {

    //----- READ operation -----//
    List<CarSettings> getLatestCarSettings();

    List<CarSettings> getAllCarsSettings();

    LiveData<Resource<List<CarSettings>>> getOpenCarSettingsAsLiveData();

    LiveData<Resource<List<CarSettings>>> getAllCarsSettingsAsLiveData();

}
