/*
 * Builds SportCar objects through CarStore for model tests that need car data without a database.
 * carList makes one Car per SPORT_IDS entry, with its index as the first argument and the id
 * repeated in the next three. store wraps an in-memory settings repository whose list methods
 * return one row per id, with the given baseline as the third argument. driveCar and demoCar build
 * a fresh store on each call, search its output by product id, and throw AssertionError when the
 * id is absent, so a test fails with the missing id.
 */
package com.dalsalin.voomvoom.Model;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: the sports cars as CarStore builds them, from a car list holding every sports
 * productId and (live path) neutral settings rows (all controls 1.0, or the given RPM baseline).
 */
public final class TestCars {

    public static final String[] SPORT_IDS = {"porsche_911", "agera_koenigsegg", "dodge_challenger_1971",
            "alfa_romeo_c4", "aston_martin_db9", "lamborghini_huracan", "lamborghini_huracan_spyder",
            "dodge_srt_hellcat", "ford_mustang_gt", "ferrari_458_db9", "mazda_rx_7", "chevrolet_camaro_zl1",
            "dodge_viper_gts", "bmw_m_4", "nissan_gtr_r35"};

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private TestCars() {}

    private static List<Car> carList() {
        List<Car> cars = new ArrayList<>();
        for (int i = 0; i < SPORT_IDS.length; i++)
            cars.add(new Car(i, SPORT_IDS[i], SPORT_IDS[i], SPORT_IDS[i], "", "", "sport", 0, true, false, 0));
        return cars;
    }

    private static CarStore store(float baseline) {
        return new CarStore(new ICarSettingsRepository() {
            // Latest and all settings return the same freshly built rows.
            @Override public List<CarSettings> getLatestCarSettings() { return getAllCarsSettings(); }
            @Override public List<CarSettings> getAllCarsSettings() {
                List<CarSettings> rows = new ArrayList<>();
                for (String id : SPORT_IDS)
                    rows.add(new CarSettings(id, 1f, baseline, CarSettings.CAR_SETTINGS_NORMAL, 0.5f, 0.5f, 0.5f, false));
                return rows;
            }
            // Both LiveData sources return null; the helpers here only call the list-taking store
            // methods.
            @Override public LiveData<Resource<List<CarSettings>>> getOpenCarSettingsAsLiveData() { return null; }
            @Override public LiveData<Resource<List<CarSettings>>> getAllCarsSettingsAsLiveData() { return null; }
        });
    }

    public static SportCar driveCar(String productId) {
        // Defaults the RPM baseline to 1f.
        return driveCar(productId, 1f);
    }

    /** The drive car with the given RPM baseline control in its settings row. */
    public static SportCar driveCar(String productId, float baseline) {
        for (SportCar car : store(baseline).getDriveSportCarData(carList()))
            if (car.getProductId().equals(productId)) return car;
        throw new AssertionError("no drive car " + productId);
    }

    public static SportCar demoCar(String productId) {
        for (SportCar car : store(1f).getDemoSportCarDataFrom(carList()))
            if (car.getProductId().equals(productId)) return car;
        throw new AssertionError("no demo car " + productId);
    }
}
