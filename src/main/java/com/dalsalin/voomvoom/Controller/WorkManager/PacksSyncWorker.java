/*
 * Reads the "bank" document of the Firestore "packs" collection. When its fetchingEnabled flag is
 * true, it copies the visibility and gold amount onto each locally stored pack whose product id
 * appears as a field of that document. The read is asynchronous: doWork starts it, attaches
 * success and failure listeners, and returns success at once. The worker's result therefore never
 * shows whether any pack was updated; outcomes reach only the log.
 */
package com.dalsalin.voomvoom.Controller.WorkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.HashMap;
import java.util.List;

public class PacksSyncWorker extends Worker {


    private static final String TAG = "PacksSyncWorker";

    public PacksSyncWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);

    }


    @NonNull
    @Override
    public Result doWork() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        Logger.logInfo(TAG, "starting getting  packs data from DB job...");

        DocumentReference docRefBank = firebaseFirestore.collection("packs").document("bank");
        docRefBank.get().addOnSuccessListener(queryDocumentSnapshots -> {

            try {

                if (queryDocumentSnapshots != null && queryDocumentSnapshots.exists()) {
                    Logger.logInfo(TAG, " getting packs results");
                    if (queryDocumentSnapshots.get("fetchingEnabled") != null) {
                        // The flag is cast straight to boolean, so a stored value of another type
                        // throws and lands in the catch below.
                        boolean hasFetching = (boolean) queryDocumentSnapshots.get("fetchingEnabled");
                        Logger.logDebug(TAG, " has fetching:  " + hasFetching);
                        if (hasFetching) {

                            List<Packs> packsList = Packs.listAll(Packs.class);

                            for (Packs packs : packsList) {
                                // Each pack is matched by using its product id as a field name of
                                // the bank document; packs with no such field keep their stored
                                // values.
                                if (queryDocumentSnapshots.get(packs.getProductId()) != null) {

                                    HashMap hashMap = (HashMap) queryDocumentSnapshots.get(packs.getProductId());
                                    // A missing isVisible entry throws on unboxing, and the catch
                                    // then ends the whole loop, so packs later in the list stay
                                    // unchanged.
                                    boolean isVisible = (boolean) hashMap.get("isVisible");
                                    if (hashMap.get("golds") != null) {
                                        // Read through Number because Firestore returns whole
                                        // numbers as Long; a pack with no golds entry is skipped
                                        // and not saved.
                                        int golds = ((Number) hashMap.get("golds")).intValue();
                                        packs.setVisible(isVisible);
                                        packs.setGolds(golds);
                                        packs.save();
                                        Logger.logInfo(TAG, "fetch " + packs.getProductId());
                                    }
                                }
                            }

                        }
                    }


                }
            } catch (Exception e) {
                Logger.logError(TAG, "crash on parsing packs data ", e);
            }
        }).addOnFailureListener(e -> {
            Logger.logError(TAG, "unable to fetch packs bank data", e);

        });
        return Result.success();
    }

}
