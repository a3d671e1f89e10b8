/*
 * Declares the car settings operations that CarSettingsLocalDb implements: listing, filtering by
 * open cars, building defaults, adding missing defaults and saving one default by product id.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;

import java.util.List;

public interface ICarSettingsDao {

    List<CarSettings> getAllCarSettings();

    List<CarSettings> getAllCarSettingsByOpenCars(List<com.dalsalin.voomvoom.Data.Entity.Car> openCars);

    List<CarSettings> createCarSettings();

    List<CarSettings> updateToLatestCarsSettings();

    void updateCarSettings(String productId);
}
