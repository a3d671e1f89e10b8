/*
 * Keeps each notification in two Firestore places, a shared document under notificationMessages
 * and a per-user copy under users/{uid}/notifications, both keyed by the same document id.
 * addNotificationFieldsToServer creates the shared document first and reuses its generated id for
 * the user copy. updateNotificationFieldsOnServer later writes the same fields to both places by
 * that id. Each call is wrapped in an RxJava Single whose Firestore callbacks run on the disk IO
 * executor.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.Map;

public class NotificationService implements INotificationService {
    private static final String TAG = "NotificationService";
    private final FirebaseFirestore firebaseFirestore;

    public NotificationService() {
        firebaseFirestore = FirebaseFirestore.getInstance();
    }


    @Override
    public Single<Boolean> updateNotificationFieldsOnServer(String uid, Map<String, Object> mapFields, String notId) {
        // Nothing is written until the Single is subscribed, and each subscription builds and
        // commits its own batch.
        return Single.create(emitter -> {

            // Update the user's copy and the shared message document together
            WriteBatch batch = firebaseFirestore.batch();

            // A batch update only changes existing documents, so if either path is missing the
            // whole commit fails and neither copy changes; only the keys in mapFields are touched.
            batch.update(firebaseFirestore.collection("users").document(uid).collection("notifications").document(notId), mapFields);
            batch.update(firebaseFirestore.collection("notificationMessages").document(notId), mapFields);

            batch.commit().addOnSuccessListener(AppExecutors.diskIO(), (bb) -> {
                Logger.logInfo(TAG, "success update user notification fields");
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(true);
                }
            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                Logger.logError(TAG, "failed update user notification opened", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            });
        });
    }


    @Override
    public Single<String> addNotificationFieldsToServer(String uid, Map<String, Object> mapFields) {
        return Single.create(emitter -> {
            String notifRef = "notificationMessages";
            // add stores mapFields under an id chosen by Firestore, and that id is what callers
            // later pass as notId.
            firebaseFirestore.collection(notifRef).add(mapFields).addOnSuccessListener(AppExecutors.diskIO(), (ref) -> {

                String notificationDocId = ref.getId();
                // The user copy is written with set under the same id, so one id reaches both
                // documents. The two writes are separate, so if this one fails the Single errors
                // while the shared document already exists.
                firebaseFirestore.collection("users")
                        .document(uid)
                        .collection("notifications")
                        .document(notificationDocId)
                        .set(mapFields).addOnSuccessListener(AppExecutors.diskIO(), (v) -> {
                    Logger.logInfo(TAG, "add notification ref with : " + notificationDocId);
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(notificationDocId);
                    }
                }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                    Logger.logError(TAG, "unable to add user notification copy", e);
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                });
            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                Logger.logInfo(TAG, "unable to add notification ref ");
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            });
        });
    }


}
