/*
 * Keeps drive totals in a local DAO, fetches summary data from a remote service as Singles, and
 * writes drive data to Firestore under users/{userID}/drivingStatus. History entries are appended
 * with generated ids under drives/history. The summary write sets a per-car totalKm document, then
 * the driving document's last-drive date and drive count. Firestore writes here return nothing to
 * the caller, so neither success nor failure is reported.
 */
package com.dalsalin.voomvoom.Repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.IDriveSummaryDao;
import com.dalsalin.voomvoom.Data.Service.IDriveSummaryService;
import com.dalsalin.voomvoom.Model.DriveHistory;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class DriveSummaryRepository implements IDriveSummaryRepository {

    private IDriveSummaryDao driveSummaryDao;
    private IDriveSummaryService driveSummaryService;
    private final FirebaseFirestore firebaseFirestore;

    public DriveSummaryRepository(IDriveSummaryDao driveSummaryDao, IDriveSummaryService driveSummaryService) {
        this.driveSummaryDao = driveSummaryDao;
        this.driveSummaryService = driveSummaryService;
        this.firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    public DriveSummery getDriveSummary() {
        return driveSummaryDao.getDriveSummary();
    }

    @Override
    public DriveSummery insertDriveToDriveSummary(String carId, double distance) {
        return driveSummaryDao.insertDriveToDriveSummary(carId, distance);
    }

    @Override
    public DriveSummery insertDriveDetailsToDriveSummary(DriveSummery details) {
        return driveSummaryDao.insertDriveDetailsToDriveSummary(details);
    }

    @Override
    public Single<DriveSummery> getDriveSummaryData(String userID) {
        return driveSummaryService.getDriveSummaryData(userID);
    }

    @Override
    public Single<DriveSummery> getDriveSummaryDetails(String userId) {
        return driveSummaryService.getDriveSummaryDetails(userId);
    }

    @Override
    public void updateVVDriveHistoryToServer(String userID, DriveHistory details) {
        // The add call below generates a new document id each time, so every drive is appended
        // rather than overwriting an earlier one.
        DocumentReference userRef = firebaseFirestore.collection("users").document(userID);
        //----- Update Drive History Status ----//
        userRef.collection("drivingStatus").document("drives").collection("history")
                .add(details.ToMap());
    }

    @Override
    public void updateVVDriveSummaryToServer(String userID, String carID, DriveSummery details) {
        DocumentReference userRef = firebaseFirestore.collection("users").document(userID);
        //----- Update Drive Summary Status ----//
        DocumentReference carReference = userRef.collection("drivingStatus").document("driving").collection("cars").document(carID);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("totalKm", details.getCarDriveDistanceByID(carID));
        // set without merge replaces the whole document, so totalKm ends up as its only field.
        carReference.set(dataMap);

        // Setting this parent document does not remove the cars subcollection written above,
        // because Firestore subcollections are independent of their parent document's fields.
        DocumentReference driveReference = userRef.collection("drivingStatus")
                .document("driving");
        Map<String, Object> driveSummaryDataMap = new HashMap<String, Object>();
        // The server fills in the timestamp at write time.
        driveSummaryDataMap.put(User.LAST_DRIVE_DATE, FieldValue.serverTimestamp());
        driveSummaryDataMap.put("numOfDrives", details.getTotalDrives());

        // This also replaces the whole document, leaving only the last-drive date and numOfDrives.
        driveReference.set(driveSummaryDataMap);
    }
}
