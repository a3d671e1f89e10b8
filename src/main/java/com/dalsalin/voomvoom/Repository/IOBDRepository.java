/*
 * Contract for the single stored OBD device, covering create, read, update and delete, plus
 * uploads of drive summaries, drive history and test data to the server for a user.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.OBDTestData;
import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.Model.DriveHistory;

public interface IOBDRepository {

    //--------- CREATE operation --------//
    void insertOBDDevice(ObdModel device);

    //--------- READ operation -----//
    ObdModel getObdDevice();

    //--------- UPDATE operation -------//
    void setOBDDevice(String deviceAddress, String deviceName);

    //--------- DELETE operation -------//
    boolean clearObdDevice();

    void deleteOBDDevice();

    /**
     * The summary is keyed by device id rather than car id.
     */
    void updateOBdDriveSummaryToServer(String userId, String deviceId, DriveSummery details);

    void updateOBdDriveHistoryToServer(String userID, DriveHistory details);

    void updateOBdTestToServer(String uId, OBDTestData obDTestData);

}
