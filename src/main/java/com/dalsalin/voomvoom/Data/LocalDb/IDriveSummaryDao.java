/*
 * Declares the drive summary operations that DriveSummaryLocalDb implements: listing rows, getting
 * the single summary and adding drive data to it.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.DriveSummery;

import java.util.List;

public interface IDriveSummaryDao {

    List<DriveSummery> getAllDriveSummary();

    DriveSummery getDriveSummary();

    DriveSummery insertDriveToDriveSummary(String carControllerName, double time);

    DriveSummery insertDriveDetailsToDriveSummary(DriveSummery driveSummery);
}
