/*
 * Provides sale state from Firebase. getSaleState calls a callable cloud function and maps its
 * data into a SaleModel, while getSaleCycleData and getSaleData each watch one user's document
 * under the Sale collection through a DocumentLiveData. Both watchers write the same
 * SharedDataManager keys for remaining time, end time and discount, so whichever fired last sets
 * what the other compares against. A stored remaining time is replaced only when the new one
 * differs by at least a threshold (five minutes for the cycle sale, an hour for the other), so
 * small server changes keep the existing end time. After posting, each watcher writes the caller's
 * token back to its document unless the token is empty.
 */
package com.dalsalin.voomvoom.Repository;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.dalsalin.voomvoom.Controller.Common.DocumentLiveData;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;
import com.dalsalin.voomvoom.Data.Service.ISaleService;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SaleRepository implements ISaleService {
    private final static String TAG = SaleRepository.class.getSimpleName();
    private final FirebaseFirestore firestore;
    private final FirebaseFunctions functions;

    public SaleRepository() {
        firestore = FirebaseFirestore.getInstance();
        functions = FirebaseFunctions.getInstance();
    }


    @Override
    public Single<SaleModel> getSaleState() {
        // Errors from the function call or the SaleModel conversion go to onError. A successful
        // task whose result is null emits nothing.
        return Single.create(emitter -> saleUserStateHandler()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        String msg = "error on sale state handler";
                        Exception e = task.getException();
                        Throwable error = e;
                        if (e instanceof FirebaseFunctionsException) {
                            FirebaseFunctionsException ffe = (FirebaseFunctionsException) task.getException();
                            FirebaseFunctionsException.Code code = ffe.getCode();
                            Object details = ffe.getDetails();
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(error);
                        }
                        Logger.logError(TAG, msg, e);
                    } else {
                        SaleModel result = task.getResult();
                        if (result != null) {
                            if (!emitter.isDisposed()) {
                                emitter.onSuccess(result);
                            }
                        }
                    }

                }));


    }


    /**
     * Calls the createSaleCycleUser callable with an empty argument map and converts the returned
     * data, cast to HashMap, with SaleModel.fromJson. If the call fails, getResult throws inside
     * continueWith, so the returned task fails too and getSaleState sees it as unsuccessful.
     */
    private Task<SaleModel> saleUserStateHandler() {
        // Create the arguments to the callable function.

        Map<String, Object> data = new HashMap<>();
        return functions
                .getHttpsCallable("createSaleCycleUser")
                .call(data)
                .continueWith(task -> SaleModel.fromJson((HashMap) task.getResult().getData()));
    }

    @Override
    public DocumentLiveData<SaleModel> getSaleCycleData(String userId, String token) {

        // Watches Sale/saleCycle/users/{userId}.
        DocumentReference saleRef = firestore.collection("Sale")
                .document("saleCycle")
                .collection("users")
                .document(userId);

        DocumentLiveData<SaleModel> d = new DocumentLiveData<>(saleRef);
        // Runs on each snapshot event. A missing document resets both stored times to 0 and posts
        // a disabled sale. This runs before the error check because the snapshot is inspected only
        // when non-null.
        d.setDocumentSnapshotEventListener((task, error) -> {
            SaleModel sale = new SaleModel();
            if (task != null) {
                if (!task.exists()) {
                    Logger.logInfo(TAG, "no sale found");
                    SharedDataManager.get().putLong("sale_left_mili", 0L);
                    SharedDataManager.get().putLong("sale_end_mili", 0L);
                    sale.setEnabled(false);
                    d.postData(sale);
                    return;
                }
            }
            if (error != null) {
                Logger.logError(TAG, "unable to work with event", error);
                d.postError(error);
                return;
            }
            // Only a document with a numeric timer counts as an active sale. Without one, nothing
            // is posted for that event.
            if (task.getLong("timer") != null) {
                try {
                    sale.setEnabled(true);
                    // timer is in minutes. For timer 90, saleLeftMili is 90*60*1000 = 5,400,000,
                    // and the end time is now plus that.
                    long saleLeftMili = task.getLong("timer") == null ? 0 : (task.getLong("timer") * 60 * 1000);
                    long saleEndTimeMili = saleLeftMili + System.currentTimeMillis();
                    Logger.logDebug(TAG, "sale left mili: " + saleLeftMili);
                    // Example: stored 5,400,000 and new 5,280,000 differ by 120,000 ms (2
                    // minutes), under the 300,000 ms threshold. The stored end and left values are
                    // then posted instead, so the countdown keeps its original end time.
                    long spreError = Math.abs(SharedDataManager.get().getLong("sale_left_mili", 0) - (saleLeftMili));
                    if (spreError >= 5 * 60 * 1000) { // 5 min diff
                        SharedDataManager.get().putLong("sale_left_mili", saleLeftMili);
                        SharedDataManager.get().putLong("sale_end_mili", saleEndTimeMili);
                        sale.setEndInMili(saleEndTimeMili);
                        sale.setLeftInMili(saleLeftMili);

                    } else {
                        sale.setEndInMili(SharedDataManager.get().getLong("sale_end_mili", 0));
                        sale.setLeftInMili(SharedDataManager.get().getLong("sale_left_mili", 0));
                    }
                    int saleDiscount = 0;

                    // Here discount is read as a number and defaults to 0 when absent, whereas
                    // getSaleData reads it as a string.
                    saleDiscount = task.get("discount") == null ? 0 : task.getLong("discount").intValue();


                    // The discount is stored under sale_key before posting, the same key
                    // getSaleData writes.
                    SharedDataManager.get().putInt("sale_key", saleDiscount);
                    sale.setDiscount(saleDiscount);
                    d.postData(sale);
                    // The token is written to the watched cycle document only when it is
                    // non-empty.
                    if (!token.equals("")) {
                        saleRef.update("token", token);
                    }

                } catch (Exception ex) {
                    Logger.logError(TAG, "unable to parse sale data inside cycle ", ex);
                    d.postError(ex);
                }

            }

        });
        return d;
    }

    @Override
    public DocumentLiveData<SaleModel> getSaleData(String userId, String token) {

        // Watches Sale/sale_30_off/users/{userId}. The flow matches getSaleCycleData, but with a
        // one-hour threshold, a string discount and a default of 30.
        DocumentReference saleRef = firestore.collection("Sale")
                .document("sale_30_off")
                .collection("users")
                .document(userId);

        DocumentLiveData<SaleModel> d = new DocumentLiveData<>(saleRef);
        d.setDocumentSnapshotEventListener((task, error) -> {
            SaleModel sale = new SaleModel();

            if (task != null) {
                if (!task.exists()) {
                    Logger.logInfo(TAG, "no sale found");
                    SharedDataManager.get().putLong("sale_left_mili", 0L);
                    SharedDataManager.get().putLong("sale_end_mili", 0L);
                    sale.setEnabled(false);
                    d.postData(sale);
                    return;
                }
            }
            if (error != null) {
                Logger.logError(TAG, "unable to work with event", error);
                d.postError(error);
                return;
            }

            if (task.getLong("timer") != null) {
                try {
                    sale.setEnabled(true);
                    long saleLeftMili = task.getLong("timer") == null ? 0 : (task.getLong("timer") * 60 * 1000);
                    long saleEndTimeMili = saleLeftMili + System.currentTimeMillis();
                    Logger.logDebug(TAG, "sale left mili: " + saleLeftMili);
                    long spreError = Math.abs(SharedDataManager.get().getLong("sale_left_mili", 0) - (saleLeftMili));
                    // Example: stored 3,600,000 and new 1,800,000 differ by 1,800,000 ms, under
                    // 3,600,000, so the stored values are kept. A difference of 3,600,000 or more
                    // replaces them.
                    if (spreError >= 60 * 60 * 1000) { // 1h diff
                        SharedDataManager.get().putLong("sale_left_mili", saleLeftMili);
                        SharedDataManager.get().putLong("sale_end_mili", saleEndTimeMili);
                        sale.setEndInMili(saleEndTimeMili);
                        sale.setLeftInMili(saleLeftMili);

                    } else {
                        sale.setEndInMili(SharedDataManager.get().getLong("sale_end_mili", 0));
                        sale.setLeftInMili(SharedDataManager.get().getLong("sale_left_mili", 0));
                    }
                    // Defaults to 30 when discount is absent. A string that is not an integer
                    // throws NumberFormatException, which is caught below and posted as an error.
                    int saleDiscount = 30;
                    if (task.getString("discount") != null) {
                        String s = task.getString("discount");
                        Objects.requireNonNull(s);
                        saleDiscount = Integer.parseInt(s);
                    }


                    SharedDataManager.get().putInt("sale_key", saleDiscount);
                    sale.setDiscount(saleDiscount);
                    d.postData(sale);
                    updateTokenOnSaleUser(userId, token);

                } catch (Exception ex) {
                    Logger.logError(TAG, "unable to parse sale data", ex);
                    d.postError(ex);
                }

            }

        });
        return d;
    }


    /**
     * Writes the token to the same sale_30_off document that getSaleData watches. Firestore's
     * update fails if that document does not exist, and nothing here observes the result.
     */
    private void updateTokenOnSaleUser(String userId, String token) {
        if (token.equals("")) {
            return;
        }
        firestore.collection("Sale")
                .document("sale_30_off")
                .collection("users")
                .document(userId)
                .update("token", token);
    }

}
