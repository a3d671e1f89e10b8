/*
 * Reads and writes a user's skin choices in Firestore, exposing each operation as an RxJava Single
 * whose callbacks run on the disk IO executor. The applied skin lives in the single document
 * users/{uid}/skins/background: getAppliedSkin reads its productId, and insertAppliedSkin
 * overwrites it from Skin.ToMap(). getPurchasedSkins reads every document under
 * users/{uid}/purchasedSkins and turns each into a Skin holding only its productId. A missing
 * applied-skin document or an empty purchased collection is reported as success with an empty Skin
 * or list, not as an error.
 */
package com.dalsalin.voomvoom.Data.Service;

import android.content.Context;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class SkinRemoteService implements ISkinService {
    private static final String TAG = "SkinRemoteService";


    private final Context context;
    private final FirebaseFirestore firebaseFirestore;

    public SkinRemoteService(Context context) {
        this.context = context;
        this.firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    public Single<Skin> getAppliedSkin(String uid) {
        return Single.create(emitter -> {
            Logger.logInfo(TAG, "getting applied skin...");

            // document() with a slash path resolves to the nested document skins/background under
            // the user, so each user has exactly one applied-skin document.
            DocumentReference bgAppRef = firebaseFirestore.collection("users")
                    .document(uid + "/skins/background");
            bgAppRef.get().addOnSuccessListener(AppExecutors.diskIO(), (documentSnapshot) -> {
                try {
                    Skin appliedSkin = new Skin();
                    // When no choice is stored yet, the result is a Skin with no productId set, so
                    // callers must handle a missing id rather than an error.
                    if (!documentSnapshot.exists()) {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(appliedSkin);
                        }
                        Logger.logInfo(TAG, "skin applied is empty");

                    } else {
                        // getString returns null if productId is absent and throws if it holds a
                        // non-string value; the catch turns that into onError.
                        String currentBg = documentSnapshot.getString("productId");
                        appliedSkin.setProductId(currentBg);
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(appliedSkin);
                        }
                        Logger.logInfo(TAG, "fetch applied skin is succefully");

                    }

                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    Logger.logError(TAG, "unable to parse applied skin", e);
                }
            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                Logger.logError(TAG, "unable to fetch applied skin", e);
            });
        });
    }

    @Override
    public Single<Skin> insertAppliedSkin(String uid, Skin skinModel) {
        return Single.create(emitter -> {
            Logger.logInfo(TAG, "set applied skin...: " + skinModel.getProductId());
            DocumentReference bgAppRef = firebaseFirestore.collection("users")
                    .document(uid + "/skins/background");

            // set replaces the whole document with ToMap(), so only the fields that map produces
            // remain; on success the skinModel passed in is emitted, not a re-read copy.
            bgAppRef.set(skinModel.ToMap()).addOnSuccessListener(AppExecutors.diskIO(), (skin) -> {
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(skinModel);
                }
                Logger.logInfo(TAG, "insert applied skin succefully: " + skinModel.getProductId());

            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                Logger.logError(TAG, "unable to insert applied skin to db", e);

            });
        });
    }


    @Override
    public Single<List<Skin>> getPurchasedSkins(String uid) {
        return Single.create(emitter -> {
            firebaseFirestore.collection("users")
                    .document(uid)
                    .collection("purchasedSkins")
                    .get()
                    .addOnSuccessListener(AppExecutors.diskIO(), (documentSnapshots) -> {
                        try {

                            List<Skin> purchaseSkinsList = new ArrayList<>();
                            String backgroundId;

                            // An empty collection returns early with an empty list, so the loop
                            // and the success emit below are skipped.
                            if (documentSnapshots.isEmpty()) {
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(purchaseSkinsList);
                                }
                                Logger.logInfo(TAG, "skins purchased list is empty...");
                                return;
                            }

                            // Each document becomes one Skin carrying only productId, in the order
                            // the query returns them; a document without productId still adds a
                            // Skin with a null id.
                            for (DocumentSnapshot documentSnapshot : documentSnapshots) {

                                backgroundId = documentSnapshot.getString("productId");
                                Skin skinModel = new Skin();
                                skinModel.setProductId(backgroundId);
                                purchaseSkinsList.add(skinModel);


                            }
                            if (!emitter.isDisposed()) {
                                emitter.onSuccess(purchaseSkinsList);
                            }
                            Logger.logInfo(TAG, "skins purchased list is empty...");
                        } catch (Exception e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                            Logger.logInfo(TAG, "unable to parse skins purchased list");

                        }
                    }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                Logger.logInfo(TAG, "unable to fetch skins purchased list");

            });
        });
    }


}
