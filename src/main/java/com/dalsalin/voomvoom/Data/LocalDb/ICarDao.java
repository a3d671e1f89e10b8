/*
 * Declares the car data operations: listing all, open or closed cars, lookup by id, creating and
 * listing cars by a Settings.STATE, bulk insert and purchase updates, retitling for a Context,
 * getting or switching the free car, deleting all and listing CarInformation.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.Settings;

import java.util.List;

public interface ICarDao {

    List<Car> getAllOpenCars();

    List<Car> getAllCloseCars();

    List<com.dalsalin.voomvoom.Data.Entity.Car> getAllCars();

    Car getCaryById(String carId);

    List<Car> createCarsByState(Settings.STATE carState);

    List<Car> insertCars(List<Car> carsList);

    void updateCarsPurchased(List<Car> carsPurchased);

     List<Car> getListCarByState(Settings.STATE carState);

    boolean updateCarsPurchaseBySubSupportOld();

    void updateCarsTitleLanguage(Context context);

    Car getFreeCar(boolean isFree);

    void switchFreeCar(String  carId, boolean isFree);

    void deleteAllCars();

    List<CarInformation> getAllCarsInfo();
}
