/*
 * Keeps the paired OBD device record in a local DAO and writes OBD test results, drive histories
 * and drive summaries to Firestore under the user's document. setOBDDevice reads the stored device
 * first and either creates or edits it, then saves it through the same insert call in both cases.
 * The server writes return nothing, and no completion or failure listener is attached to them.
 */
package com.dalsalin.voomvoom.Repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.OBDTestData;
import com.dalsalin.voomvoom.Data.Entity.ObdModel;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.IOBDDao;
import com.dalsalin.voomvoom.Model.DriveHistory;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class OBDRepository implements IOBDRepository {
    private static final String TAG = OBDRepository.class.getSimpleName();
    private IOBDDao iobdDao;
    private final FirebaseFirestore firebaseFirestore;

    public OBDRepository(IOBDDao iobdDao) {
        this.iobdDao = iobdDao;
        firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    public void insertOBDDevice(ObdModel obdModel) {
        iobdDao.insertOBDDevice(obdModel);
    }

    @Override
    public void setOBDDevice(String name, String address) {
        // When a device is already stored, that same object gets the new name and address and is
        // passed to insertOBDDevice again, instead of building a new ObdModel.
        ObdModel obdModel = getObdDevice();
        if (obdModel == null) {
            obdModel = new ObdModel(name, address);
            insertOBDDevice(obdModel);
            Logger.logInfo(TAG, "insert new OBD Device : " + obdModel.toString());
        } else {
            obdModel.setDeviceAddress(address);
            obdModel.setDeviceName(name);
            insertOBDDevice(obdModel);
            Logger.logInfo(TAG, "update  OBD Device : " + obdModel.toString());

        }
    }

    @Override
    public void deleteOBDDevice() {
        iobdDao.deleteOBDDevice();
    }

    @Override
    public boolean clearObdDevice() {
        return iobdDao.clearObdDevice();
    }

    @Override
    public ObdModel getObdDevice() {
        return iobdDao.getObdDevice();
    }


    @Override
    public void updateOBdTestToServer(String userId, OBDTestData obdTestData) {
        // add() creates a new document with a generated ID under
        // users/{userId}/obdTestStatus/tests/history, so each test is kept as a separate entry
        // rather than overwriting the last one.
        firebaseFirestore.collection("users")
                .document(userId)
                .collection("obdTestStatus")
                .document("tests")
                .collection("history")
                .add(obdTestData.toMap());
    }

    @Override
    public void updateOBdDriveHistoryToServer(String userId, DriveHistory driveHistory) {
        // As with tests, each drive is added as a new auto-ID document under
        // users/{userId}/obdDrivingStatus/drives/history.
        firebaseFirestore.collection("users").
                document(userId)
                .collection("obdDrivingStatus")
                .document("drives")
                .collection("history")
                .add(driveHistory.OBDToMap());
    }

    /**
     * Writes two documents. The car's total distance goes to drivingStatus/driving/cars/{carID},
     * then the user's drive count and last-drive time go to drivingStatus/driving itself.
     */
    @Override
    public void updateOBdDriveSummaryToServer(String userId, String carID, DriveSummery summery) {
        //update car OBD driving summery
        final DocumentReference carSummery = firebaseFirestore.collection("users").document(userId)
                .collection("drivingStatus").document("driving")
                .collection("cars")
                .document(carID);

        Map<String, Object> drivingSummeryOBDMap = new HashMap<>();
        drivingSummeryOBDMap.put("totalKm", summery.getCarDriveDistanceByID(carID));

        // set without merge options replaces the whole car document, so any other fields it held
        // are dropped and only totalKm remains.
        carSummery.set(drivingSummeryOBDMap);
        //update Total client drive summery
        final DocumentReference totalDriveSummery = firebaseFirestore.collection("users").document(userId)
                .collection("drivingStatus").document("driving");

        Map<String, Object> totalDrivingSummery = new HashMap<>();

        // The last-drive time is filled in by the Firestore server rather than the device clock.
        // Like the car write, this set replaces the document's other fields, though the cars
        // subcollection beneath it is untouched.
        totalDrivingSummery.put(User.LAST_DRIVE_DATE, FieldValue.serverTimestamp());
        totalDrivingSummery.put("numOfDrives", summery.getTotalDrives());
        totalDriveSummery.set(totalDrivingSummery);


    }

}
