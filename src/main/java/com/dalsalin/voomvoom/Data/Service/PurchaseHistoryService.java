/*
 * Stores and reads two purchase summary documents per user in Firestore,
 * users/{uid}/purchaseStatus/storePurchase and users/{uid}/purchaseStatus/goldsPurchase. Each path
 * is reached by giving document() a slash-separated relative path. The insert methods overwrite
 * the whole document with the given params and return without waiting for the write. The get
 * methods wrap a one-time read in an RxJava Single, map the count and sum fields into a
 * PurchasedHistory, and deliver it on the disk IO executor. A missing document yields a
 * PurchasedHistory on which no setter was called.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.Map;

public class PurchaseHistoryService implements IPurchaseHistoryService {
    private static final String TAG = "PurchaseHistoryService";


    private final FirebaseFirestore firebaseFirestore;

    public PurchaseHistoryService() {
        this.firebaseFirestore = FirebaseFirestore.getInstance();
    }


    @Override
    public void insertStorePurchaseHistory(String uid, Map<String, Object> params) {
        // set replaces the entire document, so any key not in params is removed; the returned Task
        // is not observed, so callers get no success or failure signal.
        DocumentReference purchaseDocument = firebaseFirestore.collection("users").document(uid + "/purchaseStatus/storePurchase");
        purchaseDocument.set(params);
    }

    @Override
    public void insertGoldsPurchaseHistory(String uid, Map<String, Object> params) {
        // Same overwrite-without-waiting write as the store history, but to the goldsPurchase
        // document, whose reader expects the keys numOfGoldsPurchases and sumOfGoldsPurchases.
        DocumentReference purchaseDocument = firebaseFirestore.collection("users").document(uid + "/purchaseStatus/goldsPurchase");
        purchaseDocument.set(params);
    }

    @Override
    public Single<PurchasedHistory> getStorePurchaseHistory(String uid) {
        return Single.create(emitter -> {
            DocumentReference purchaseDocument = firebaseFirestore.collection("users").document(uid + "/purchaseStatus/storePurchase");
            purchaseDocument.get().addOnSuccessListener(AppExecutors.diskIO(), (documentSnapshot) -> {
                try {

                    PurchasedHistory purchaseStatus = new PurchasedHistory();
                    // A missing document counts as an empty history rather than an error, so a
                    // user with no purchases still gets a success.
                    if (documentSnapshot.exists()) {
                        // Firestore returns whole numbers as Long, so the cast holds for integer
                        // fields. A field stored as a double would throw ClassCastException, which
                        // the catch turns into onError. An absent field gives null.
                        purchaseStatus.setNumOfStorePurchase((Long) documentSnapshot.get("numOfPurchases"));
                        purchaseStatus.setSumOfStorePurchase((Long) documentSnapshot.get("sumOfPurchases"));
                        Logger.logInfo(TAG, "purchase store fetched ...");
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(purchaseStatus);
                        }
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(purchaseStatus);
                        }
                        Logger.logInfo(TAG, "purchase store is empty");
                    }

                } catch (Exception e) {
                    Logger.logError(TAG, "unable to parse purchase store", e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                Logger.logError(TAG, "unable to fetch purchase store", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            });
        });
    }

    @Override
    public Single<PurchasedHistory> getGoldsPurchaseHistory(String uid) {
        return Single.create(emitter -> {
            DocumentReference purchaseDocument = firebaseFirestore.collection("users").document(uid + "/purchaseStatus/goldsPurchase");
            purchaseDocument.get().addOnSuccessListener(AppExecutors.diskIO(), (documentSnapshot) -> {
                try {

                    PurchasedHistory purchaseStatus = new PurchasedHistory();

                    if (documentSnapshot.exists()) {
                        // The golds document uses different field names from the store document;
                        // if the names written by the insert side differ from these, the values
                        // come back null rather than failing.
                        purchaseStatus.setNumOfGoldsPurchase((Long) documentSnapshot.get("numOfGoldsPurchases"));
                        purchaseStatus.setSumOfGoldsPurchase((Long) documentSnapshot.get("sumOfGoldsPurchases"));
                        Logger.logInfo(TAG, "purchase golds status update on Local DB");
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(purchaseStatus);
                        }
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(purchaseStatus);
                        }
                        Logger.logInfo(TAG, "purchase golds is empty");
                    }


                } catch (Exception e) {
                    Logger.logError(TAG, "unable to parse purchase gold", e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                Logger.logError(TAG, "unable to fetch purchase gold", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            });
        });
    }


}
