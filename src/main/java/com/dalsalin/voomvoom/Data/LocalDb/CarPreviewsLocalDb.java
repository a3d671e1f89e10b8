/*
 * Treats the stored CarsPreviews rows as one record. getCarPreviews takes the first row, or
 * creates and saves one when none exist, and insertCarPreviewsData adds a car's preview to it and
 * saves again. Errors are logged, not thrown.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class CarPreviewsLocalDb implements ICarPreviewsDao {

    private static final String TAG = CarPreviewsLocalDb.class.getSimpleName();

    @Override
    public List<CarsPreviews> getAllCarsPreviews() {
        return CarsPreviews.listAll(CarsPreviews.class);
    }

    @Override
    public CarsPreviews getCarPreviews() {
        CarsPreviews carsPreviews = null;
        try {
            List<CarsPreviews> carsPreviewsList = getAllCarsPreviews();
            // Only the first row is read. Saving a new one at once lets later calls reuse it
            // instead of creating another.
            carsPreviews = (carsPreviewsList.size() == 0) ? new CarsPreviews() : carsPreviewsList.get(0);
            carsPreviews.save();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on updateDriveSummary", e);
        }
        return carsPreviews;
    }

    @Override
    public CarsPreviews insertCarPreviewsData(String carId, String preview) {
        CarsPreviews carsPreviews = null;
        try {
            carsPreviews = getCarPreviews();
            // If getCarPreviews failed and returned null, this throws, the catch below logs it,
            // and null is returned.
            carsPreviews.addCarPreviewByID(carId, preview);
            carsPreviews.save();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on CarsPreviews", e);
        }
        return carsPreviews;
    }

}
