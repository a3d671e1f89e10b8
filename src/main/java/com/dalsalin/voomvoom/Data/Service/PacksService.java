/*
 * Records an in-app pack purchase in Firestore as a new auto-id document under
 * users/{uid}/purchasedPacks. The document is built from the billing library's PurchaseInfo and
 * SkuDetails, and the purchased productId is reported through an RxJava Single. The write starts
 * only on subscription, and its callbacks run on the network IO executor.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public class PacksService implements IPacksService {
    private static final String TAG = "PacksService";


    private final FirebaseFirestore firebaseFirestore;

    public PacksService() {
        this.firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    public Single<String> uploadPurchasePackToDb(String uid, PurchaseInfo purchaseInfo, SkuDetails skuDetails) {
        return Single.create(emitter -> {
            try {
                // A null purchaseInfo is not treated as an error: the Single succeeds with an
                // empty id and nothing is written, so callers must read that as no purchase.
                if (purchaseInfo != null) {

                    Map<String, Object> map = new HashMap<>();
                    // The product id is captured here so the success callback can emit it; the
                    // generated document id is not returned.
                    String packId = purchaseInfo.purchaseData.productId;

                    map.put("type", "Packs");
                    map.put("productId", purchaseInfo.purchaseData.productId);
                    map.put("orderId", purchaseInfo.purchaseData.orderId);
                    map.put("purchaseToken", purchaseInfo.purchaseData.purchaseToken);
                    map.put("purchaseTime", purchaseInfo.purchaseData.purchaseTime);
                    map.put("signature", purchaseInfo.signature);
                    // If skuDetails is null, dereferencing it throws, the catch below turns that
                    // into onError, and no document is written.
                    map.put("price", skuDetails.priceValue);
                    map.put("currency", skuDetails.currency);
                    map.put("priceText", skuDetails.priceText);

                    // add creates a fresh document on every call, so uploading the same purchase
                    // twice produces two records.
                    firebaseFirestore.collection("users").document(uid).collection("purchasedPacks").add(map)
                            .addOnSuccessListener(AppExecutors.networkIO(), (ref) -> {
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(packId);
                                }
                                Logger.logInfo(TAG, "uploadPurchasePackToDb sucess");

                            })
                            .addOnFailureListener(AppExecutors.networkIO(), (e) -> {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                                Logger.logError(TAG, " Crash on insert User Purchase pack", e);

                            });
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess("");
                    }
                    Logger.logInfo(TAG, "noe details sucess");

                }

            } catch (Exception e) {
                // This catch sees only failures while building the map or starting the write;
                // Firestore write failures arrive through the failure listener instead.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                Logger.logError(TAG, " Crash on insert User Purchase pack", e);
            }

        });

    }


}
