/*
 * Contract for drive summaries: local reads and inserts return a DriveSummery, server fetches
 * return Singles, and server updates return nothing.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Model.DriveHistory;

import io.reactivex.Single;

public interface IDriveSummaryRepository {
    DriveSummery getDriveSummary();

    DriveSummery insertDriveToDriveSummary(String carId, double distance);

    DriveSummery insertDriveDetailsToDriveSummary(DriveSummery details);

    Single<DriveSummery> getDriveSummaryData(String userId);

    Single<DriveSummery> getDriveSummaryDetails(String userId);

    void updateVVDriveHistoryToServer(String userId, DriveHistory details);

    /**
     * Needs the car id as well as the summary, so the summary can be split per car.
     */
    void updateVVDriveSummaryToServer(String userID, String carID, DriveSummery details);
}
