/*
 * Serves car settings lists from the local DAOs, either as plain lists or wrapped once in
 * LiveData. The open-car variant needs two DAO calls: open cars come from ICarDao, then the
 * settings matching those cars come from ICarSettingsDao.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao;
import com.dalsalin.voomvoom.Data.LocalDb.ICarSettingsDao;

import java.util.List;

public class CarSettingsRepository implements ICarSettingsRepository {
    private ICarDao carDao;
    private ICarSettingsDao carSettingsDao;

    public CarSettingsRepository(ICarDao carDao, ICarSettingsDao carSettingsDao) {
        this.carDao = carDao;
        this.carSettingsDao = carSettingsDao;
    }

    @Override
    public LiveData<Resource<List<CarSettings>>> getOpenCarSettingsAsLiveData() {

        // Filled synchronously with one snapshot through setValue, so the call must be made on the
        // main thread. Later database changes do not reach this LiveData.
        MutableLiveData<Resource<List<CarSettings>>> carsListLiveData = new MutableLiveData<>();
        List<CarSettings> carsList = getOpenCarSettings();
        carsListLiveData.setValue(new Resource<>(carsList));

        return carsListLiveData;
    }

    @Override
    public List<CarSettings> getLatestCarSettings() {
        return carSettingsDao.updateToLatestCarsSettings();
    }

    @Override
    public List<CarSettings> getAllCarsSettings() {
        return carSettingsDao.getAllCarSettings();
    }

    @Override
    public LiveData<Resource<List<CarSettings>>> getAllCarsSettingsAsLiveData() {
        MutableLiveData<Resource<List<CarSettings>>> carsListLiveData = new MutableLiveData<>();
        List<CarSettings> carsList = carSettingsDao.getAllCarSettings();
        carsListLiveData.setValue(new Resource<>(carsList));
        return carsListLiveData;
    }

    /**
     * The whole list of open Car entities is handed to the settings DAO, which selects the
     * settings for those cars.
     */
    private List<CarSettings> getOpenCarSettings() {
        List<Car> carsIDs = carDao.getAllOpenCars();
        return carSettingsDao.getAllCarSettingsByOpenCars(carsIDs);
    }

}
