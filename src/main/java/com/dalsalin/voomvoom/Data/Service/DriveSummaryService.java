/*
 * Reads a user's driving statistics from Firestore and returns them as RxJava Singles of
 * DriveSummery. getDriveSummaryData collects per-car distances from the cars subcollection under
 * users/{uid}/drivingStatus/driving. getDriveSummaryDetails reads that driving document itself for
 * the last drive date and the number of drives. Both methods run their callbacks on
 * AppExecutors.diskIO() and emit an empty DriveSummery when nothing is stored. Parse and fetch
 * failures reach the subscriber through onError.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.Date;

public class DriveSummaryService implements IDriveSummaryService {

    private static final String TAG = DriveSummaryService.class.getSimpleName();

    /**
     * One Firestore instance per service object, shared by both queries.
     */
    private final FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

    @Override
    public Single<DriveSummery> getDriveSummaryData(final String uid) {
        // The lambda runs on each subscription, so every subscriber triggers a fresh Firestore
        // read.
        return Single.create(emitter -> {
            firebaseFirestore.collection("users/" + uid + "/drivingStatus/driving/cars")
                    .get()
                    .addOnSuccessListener(AppExecutors.diskIO(), queryDocumentSnapshots -> {
                        try {
                            DriveSummery driveSummery = new DriveSummery();

                            if (queryDocumentSnapshots.isEmpty()) {
                                // The isDisposed checks stop emission to a subscriber that has
                                // already gone away; one guards each onSuccess and onError in this
                                // class.
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(driveSummery);
                                }
                                Logger.logDebug(TAG, "drive summary is empty...");
                            } else {

                                for (DocumentSnapshot queryDocumentSnapshot : queryDocumentSnapshots) {

                                    // key is car id
                                    final String key = queryDocumentSnapshot.getId();
                                    // A car document without totalKm contributes 0 rather than
                                    // being skipped.
                                    double value = 0;
                                    if (queryDocumentSnapshot.getData() != null && queryDocumentSnapshot.get("totalKm") != null) {
                                        // Going through String.valueOf accepts both numeric and
                                        // text values, so a stored Long 12 becomes "12" and then
                                        // 12.0. A non-numeric value throws, and the Single ends
                                        // with onError.
                                        value = Double.parseDouble(String.valueOf(queryDocumentSnapshot.get("totalKm")));
                                    }
                                    // Keyed by the car's document id.
                                    driveSummery.addCarDriveDistanceByID(key, value);
                                }
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(driveSummery);
                                }
                                Logger.logInfo(TAG, " summery fetched succc...");

                            }

                        } catch (Exception e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                            Logger.logError(TAG, " crash on parse drive summary", e);
                        }
                    })
                    .addOnFailureListener(AppExecutors.diskIO(), e -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        Logger.logError(TAG, " crash on getting drive summary", e);
                    });
        });
    }

    @Override
    public Single<DriveSummery> getDriveSummaryDetails(String uId) {
        return Single.create(emitter -> firebaseFirestore.document("users/" + uId + "/drivingStatus/driving")
                .get().addOnSuccessListener(AppExecutors.diskIO(), queryDocumentSnapshots -> {
                    try {
                        DriveSummery driveSummery = new DriveSummery();

                        // A missing driving document is not an error; the subscriber gets an empty
                        // DriveSummery.
                        if (!queryDocumentSnapshots.exists()) {
                            if (!emitter.isDisposed()) {
                                emitter.onSuccess(driveSummery);
                            }
                            Logger.logDebug(TAG, "drive summary details is empty...");
                        } else {

                            // Missing fields default to a null date and zero drives.
                            Date lastDate = queryDocumentSnapshots.get("LastDriveDate") != null ? queryDocumentSnapshots.getDate("LastDriveDate") : null;
                            // intValue narrows the stored long, so a count above Integer.MAX_VALUE
                            // wraps around.
                            int drives = queryDocumentSnapshots.get("numOfDrives") != null ? queryDocumentSnapshots.getLong("numOfDrives").intValue() : 0;
                            final DriveSummery summery = new DriveSummery(lastDate,drives);
                            if (!emitter.isDisposed()) {
                                emitter.onSuccess(summery);
                            }
                            Logger.logDebug(TAG, "drive summary details is fetched success...");
                        }

                    } catch (Exception e) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        Logger.logError(TAG, " crash on parse drive summary details", e);
                    }
                })
                .addOnFailureListener(AppExecutors.diskIO(), e -> {
                    // The Firestore exception is passed to the subscriber unchanged.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    Logger.logError(TAG, " crash on getting drive summary details", e);
                }));
    }
}
