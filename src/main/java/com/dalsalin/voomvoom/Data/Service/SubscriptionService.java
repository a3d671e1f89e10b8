/*
 * Loads a user's subscription from Firestore and cancels one through a callable Cloud Function,
 * with each operation wrapped in an RxJava Single. getUserSubscriptionData reads at most one
 * document from users/{uid}/purchasedSubscription and maps it into a Subscriptions object only
 * when its active flag is true. cancelSubscription uses callCancelSubscription to send the
 * subscription's package name, product id and purchase token to the cancelSubCallback function. On
 * a "success" reply it turns off auto-renewal and calls save() on the subscription.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionService implements ISubscriptionService {
    private static final String TAG = "SubscriptionService";
    private final FirebaseFirestore firebaseFirestore;
    private final FirebaseFunctions firebaseFunctions;


    public SubscriptionService() {
        this.firebaseFirestore = FirebaseFirestore.getInstance();
        this.firebaseFunctions = FirebaseFunctions.getInstance();

    }


    @Override
    public Single<Subscriptions> getUserSubscriptionData(String uid, boolean isSignedWithGoogle) {
        return Single.create(emitter -> {

            Query query;
            // Users signed in with Google are checked for the lifetime product by exact productId;
            // all others get the subscription with the latest expireDateTime. In both cases
            // limit(1) means at most one document is examined.
            if (isSignedWithGoogle) {
                Logger.logInfo(TAG, "fetching lifetime subscrption job...");
                query = firebaseFirestore.collection("users")
                        .document(uid)
                        .collection("purchasedSubscription")
                        .whereEqualTo("productId", "lifetime_all_cars_subscription")
                        .limit(1);
            } else {
                Logger.logInfo(TAG, "fetching regular subscrption job...");

                query = firebaseFirestore.collection("users")
                        .document(uid)
                        .collection("purchasedSubscription")
                        .orderBy("expireDateTime", Query.Direction.DESCENDING)
                        .limit(1);
            }

            query.get().addOnSuccessListener(AppExecutors.diskIO(), (queryDocumentSnapshot) -> {
                // isActive starts false and a missing active field leaves it false, so a document
                // without the flag counts as inactive and an empty Subscriptions is emitted. The
                // loop runs at most once because of limit(1).
                boolean isActive = false;
                Subscriptions subscriptions = new Subscriptions();
                if (queryDocumentSnapshot.isEmpty()) {
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(subscriptions);
                    }
                    Logger.logDebug(TAG, " subscription not found on user  this uid " + uid);
                } else {
                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshot) {

                        if (documentSnapshot.get("active") != null) {
                            isActive = (boolean) documentSnapshot.get("active");
                        }

                        if (isActive) {
                            String productId = documentSnapshot.getString("productId");
                            String packageName = documentSnapshot.getString("packageName");
                            String purchaseToken = documentSnapshot.getString("purchaseToken");
                            // getDate converts the stored Timestamp to a Date, and a missing
                            // startDateTime gives null.
                            Date subDate = documentSnapshot.getDate("startDateTime");
                            boolean isAutoRenewal;

                            if (documentSnapshot.get("autoRenewing") != null) {
                                isAutoRenewal = (boolean) documentSnapshot.get("autoRenewing");
                            } else {
                                isAutoRenewal = false;
                            }


                            // A fresh object replaces the empty default, and hasSubscription is
                            // set true only on this active path.
                            subscriptions = new Subscriptions();
                            subscriptions.setProductId(productId);
                            subscriptions.setAutoRenew(isAutoRenewal);
                            subscriptions.setSubscriptionDate(subDate);
                            subscriptions.setPackageName(packageName);
                            subscriptions.setPurchaseToken(purchaseToken);
                            subscriptions.setHasSubscription(true);

                        }
                    }

                    if (isActive) {
                        Logger.logInfo(TAG, "get sub :" + subscriptions.getProductId() + " from remote ");

                    } else {
                        Logger.logInfo(TAG, "sub isnt active");

                    }
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(subscriptions);
                    }


                }
            }).addOnFailureListener(AppExecutors.diskIO(), (e) -> {
                Logger.logError(TAG, "unable to fetch user subscription data", e);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            });


        });
    }

    @Override
    public Single<Subscriptions> cancelSubscription(Subscriptions currentSubscription) {
        // The complete listener is given no executor, so it runs on the main thread, and save() is
        // called there. A failed HTTPS call and an exception thrown inside
        // callCancelSubscription's continuation both arrive here as an unsuccessful task.
        return Single.create(emitter -> callCancelSubscription(currentSubscription)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Exception e = task.getException();
                        if (e instanceof FirebaseFunctionsException) {
                            FirebaseFunctionsException ff = (FirebaseFunctionsException) e;
                            FirebaseFunctionsException.Code code = ff.getCode();
                            Object details = ff.getDetails();
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        Logger.logInfo(TAG, "subs has cnceld error");


                    } else {
                        String result = task.getResult();
                        if (result != null) {
                            // Only a reply text of "success", in any letter case, changes the
                            // subscription. Any other text still completes the Single successfully
                            // with the subscription unchanged, so callers must compare autoRenew
                            // to tell the two outcomes apart.
                            if (result.equalsIgnoreCase("success")) {
                                currentSubscription.setAutoRenew(false);
                                currentSubscription.save();

                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(currentSubscription);
                                }

                                Logger.logInfo(TAG, "subs has cnceld succ");

                            } else {
                                if (!emitter.isDisposed()) {
                                    emitter.onSuccess(currentSubscription);
                                }

                                Logger.logWarn(TAG, " subscridcrption cancel failed");

                            }
                        }

                    }

                }));

    }


    /**
     * Builds the request map from the three identifiers the function needs and reduces the
     * callable's response to its text field. getResult() throws when the call failed, which makes
     * the continued task fail with that exception. Response data that is not a HashMap, or a text
     * value that is not a String, also fails the task through the casts.
     */
    private Task<String> callCancelSubscription(Subscriptions subscriptions) {

        Map<String, Object> data = new HashMap<>();
        data.put("packageName", subscriptions.getPackageName());
        data.put("productId", subscriptions.getProductId());
        data.put("purchaseToken", subscriptions.getPurchaseToken());
        Logger.logInfo(TAG, "calling cancelSubCallback");


        return firebaseFunctions
                .getHttpsCallable("cancelSubCallback")
                .call(data)
                .continueWith(task -> {
                    HttpsCallableResult result = task.getResult();
                    HashMap<String, Object> map = (HashMap<String, Object>) result.getData();
                    String text = (String) map.get("text");
                    return text;
                });
    }


}
