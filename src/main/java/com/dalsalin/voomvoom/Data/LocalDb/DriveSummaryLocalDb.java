/*
 * Treats the stored DriveSummery rows as one summary record: each method takes the first row, or
 * starts a new one when none exist, changes it and saves it. insertDriveToDriveSummary adds a
 * car's distance, and insertDriveDetailsToDriveSummary copies total drives and last drive date
 * from a given summary. Errors are logged and the method returns whatever it had assigned so far,
 * possibly null.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class DriveSummaryLocalDb implements IDriveSummaryDao {

    private static final String TAG = DriveSummaryLocalDb.class.getSimpleName();

    @Override
    public List<DriveSummery> getAllDriveSummary() {
        return DriveSummery.listAll(DriveSummery.class);
    }

    @Override
    public DriveSummery getDriveSummary() {
        DriveSummery driveSummery = null;
        try {
            List<DriveSummery> driveSummeries = getAllDriveSummary();
            // Saving a fresh row here means later calls reuse it instead of creating another.
            driveSummery = (driveSummeries.size() == 0) ? new DriveSummery() : driveSummeries.get(0);
            driveSummery.save();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on updateDriveSummary", e);
        }
        return driveSummery;
    }

    @Override
    public DriveSummery insertDriveToDriveSummary(String carId, double distance) {
        DriveSummery driveSummery = null;
        try {
            List<DriveSummery> driveSummeries = getAllDriveSummary();
            driveSummery = (driveSummeries.size() == 0) ? new DriveSummery() : driveSummeries.get(0);
            driveSummery.addCarDriveDistanceByID(carId, distance);
            driveSummery.save();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on updateDriveSummary", e);
        }
        return driveSummery;
    }

    @Override
    public DriveSummery insertDriveDetailsToDriveSummary(DriveSummery driveSummery) {
        DriveSummery driveSummery2 = null;
        try {
            List<DriveSummery> driveSummeries = getAllDriveSummary();
            // On an empty table the new row is built from the argument's values, and the two
            // setters that follow repeat them; on a filled table those setters are what update the
            // first row. A null argument throws and is caught, returning null or the unsaved first
            // row.
            driveSummery2 = (driveSummeries.size() == 0) ? new DriveSummery(driveSummery.getLastDriveDate(), driveSummery.getTotalDrives()) : driveSummeries.get(0);
            driveSummery2.setTotalDrives(driveSummery.getTotalDrives());
            driveSummery2.setLastDriveDate(driveSummery.getLastDriveDate());
            driveSummery2.save();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on updateDriveSummary", e);
        }
        return driveSummery2;
    }
}
