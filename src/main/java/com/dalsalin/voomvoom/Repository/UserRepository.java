/*
 * Joins Firebase auth, Firestore, topic messaging, the local user DAO and the remote user service
 * behind one user repository. Most methods forward to one of these. The involved path is
 * updateUserDetailsFromServer: it reads the user's Firestore document, merges it with the local
 * working user into a field map, and saves that map locally. addUserDetailsToDb then pushes device
 * details back to Firestore and passes the Single's emitter on to userService.fetchTokenId.
 * Asynchronous work is wrapped in RxJava Single, emits are guarded by isDisposed, and Firestore
 * callbacks here run on AppExecutors.networkIO().
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.IUserDao;
import com.dalsalin.voomvoom.Data.Service.IFirebaseUserService;
import com.dalsalin.voomvoom.Data.Service.IUserService;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.HashMap;
import java.util.Map;

public class UserRepository implements IUserRepository {

    private static final String TAG = UserRepository.class.getSimpleName();

    private IFirebaseUserService firebaseUserService;
    private IUserService userService;
    private IUserDao userDao;
    private FirebaseFirestore firebaseFirestore;

    public UserRepository(IFirebaseUserService firebaseUserService, IUserDao userDao, IUserService userService) {
        this.firebaseUserService = firebaseUserService;
        this.userService = userService;
        this.userDao = userDao;
        // Feedback, rank and detail writes go to Firestore directly through this instance rather
        // than through userService.
        firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    public boolean isSignedIn() {
        // Signed in exactly when the auth service returns a non-null Firebase user.
        return firebaseUserService.getFirebaseUser() != null;
    }

    @Override
    public void deleteUsers() {
        userDao.deleteAllUsers();
    }

    @Override
    public FirebaseAuth getUserAuth() {
        return firebaseUserService.getUserAuth();
    }

    @Override
    public Single<Boolean> subscribeToAllUsers() {
        // The topic request is sent when the Single is subscribed, and again for each new
        // subscriber; success emits true, and a failed task with an exception emits that
        // exception.
        return Single.create(emitter -> {
            FirebaseMessaging.getInstance().subscribeToTopic("allUsersTopic").addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Logger.logInfo(TAG, "subscribe to all users topic succefully");
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(true);
                    }
                } else if (task.getException() != null) {
                    Logger.logError(TAG, "unable to subscribe to all users topic", task.getException());
                    if (!emitter.isDisposed()) {
                        emitter.onError(task.getException());
                    }
                }
            });
        });
    }

    @Override
    public void updateUserDetailsOnLocal(Map<String, Object> userData) {
        userDao.updateUserDetails(userData);
    }

    @Override
    public void updateUserDetailsOnServer(String userId, Map<String, Object> userDetails) {
        userService.updateUserDetails(userId, userDetails);
    }

    /**
     * Merges the server copy of users/userId into userData, which the caller owns and this method
     * fills in place, using workingUser as the local baseline. Counters keep the larger value, and
     * paid, subscription and feedback flags only move to true. The merged map is then saved
     * locally, and addUserDetailsToDb finishes the Single.
     */
    @Override
    public Single<User> updateUserDetailsFromServer(String userId, Map<String, Object> userData, User workingUser) {
        return Single.create(emitter -> {
            firebaseFirestore.collection("users").document(userId).get()
                    .addOnSuccessListener(AppExecutors.networkIO(), documentSnapshot -> {
                        if (documentSnapshot.exists()) {
                            try {
                                //successful
                                Logger.logInfo(TAG, " starting update userDetails on local.. ");

                                // The uid is always written into the map, whatever else the merge
                                // adds.
                                userData.put(User.UID, userId);

                                //User Details updating...
                                if (documentSnapshot.getLong(User.GOLDS) == null) {
                                    // Field absent on the server: the local golds are written,
                                    // unless negative.
                                    if (workingUser.getGolds() >= 0) {
                                        userData.put(User.GOLDS, workingUser.getGolds());
                                    }
                                } else {
                                    // Field present: the server value wins only when larger.
                                    // Example: server 500, local 300 puts 500; server 200, local
                                    // 300 puts nothing, so the map keeps any golds it already
                                    // held.
                                    int golds = 0;
                                    if (documentSnapshot.getLong(User.GOLDS) != null) {
                                        golds = documentSnapshot.getLong(User.GOLDS).intValue();
                                    }
                                    if (workingUser == null) {
                                        userData.put(User.GOLDS, golds);
                                        Logger.logDebug(TAG, "update golds");
                                    } else {
                                        if (golds > workingUser.getGolds()) {
                                            userData.put(User.GOLDS, golds);
                                            Logger.logDebug(TAG, "update golds");
                                        }
                                    }
                                }

                                //User Details updating...
                                if (documentSnapshot.get(User.DISTANCE) == null) {
                                    if (workingUser.getDistance() >= 0) {
                                        userData.put(User.DISTANCE, workingUser.getDistance());
                                    }
                                } else {
                                    double distance = 0;
                                    if (documentSnapshot.get(User.DISTANCE) != null) {
                                        // Going through String.valueOf accepts the number whether
                                        // Firestore stored it as Long or Double: a stored 12
                                        // becomes "12" and then 12.0.
                                        distance = Double.parseDouble(String.valueOf(documentSnapshot.get(User.DISTANCE)));
                                    }
                                    if (workingUser == null) {
                                        userData.put(User.DISTANCE, distance);
                                        Logger.logDebug(TAG, "update distance");
                                    } else {
                                        if (distance > workingUser.getDistance()) {
                                            userData.put(User.DISTANCE, distance);
                                            Logger.logDebug(TAG, "update distance");
                                        }
                                    }

                                }
                                // obd
                                if (documentSnapshot.get(User.OBDDISTANCE) == null) {
                                    // OBD distance follows the same rules as distance: the local
                                    // value if absent on the server, the larger value if present.
                                    if (workingUser.getObdDistance() >= 0) {
                                        userData.put(User.OBDDISTANCE, workingUser.getObdDistance());
                                    }
                                } else {
                                    double obdDistance = 0;
                                    if (documentSnapshot.get(User.OBDDISTANCE) != null) {
                                        obdDistance = Double.parseDouble(String.valueOf(documentSnapshot.get(User.OBDDISTANCE)));

                                    }
                                    if (workingUser == null) {
                                        userData.put(User.OBDDISTANCE, obdDistance);
                                        Logger.logDebug(TAG, "update obd distance");
                                    } else {
                                        if (obdDistance > workingUser.getObdDistance()) {
                                            userData.put(User.OBDDISTANCE, obdDistance);
                                            Logger.logDebug(TAG, "update obd distance");
                                        }
                                    }
                                }

                                // The creation date is taken from the server when present and
                                // never from the local user.
                                if (documentSnapshot.getDate(User.CREATED_DATE) != null) {
                                    userData.put(User.CREATED_DATE, documentSnapshot.getDate(User.CREATED_DATE));
                                }
                                // Paid status is sticky: a server true, or a local true with no
                                // server field, sets it, while a server false writes nothing. A
                                // non-Boolean server value fails the cast and errors the Single
                                // through the catch.
                                if (documentSnapshot.get(User.HAS_PAID) == null) {
                                    if (workingUser.isHasPaid()) {
                                        userData.put(User.HAS_PAID, workingUser.isHasPaid());
                                    }
                                } else {
                                    Boolean hasPaid = false;
                                    if (documentSnapshot.get(User.HAS_PAID) != null) {
                                        hasPaid = (Boolean) documentSnapshot.get(User.HAS_PAID);
                                    }
                                    if (hasPaid == true) {
                                        userData.put(User.HAS_PAID, true);
                                        Logger.logDebug(TAG, "update has paid");
                                    }
                                }
                                // When the server has no subscription field, only the local OBD
                                // flag is carried, under HAS_OBD_SUBSCRIPTION; a server true sets
                                // both subscription keys.
                                if (documentSnapshot.get(User.HAS_SUBSCRIPTION) == null) {
                                    if (workingUser.hasOBDSubscription()) {
                                        userData.put(User.HAS_OBD_SUBSCRIPTION, workingUser.hasOBDSubscription());
                                    }
                                } else {
                                    Boolean hasSubscription = false;
                                    if (documentSnapshot.get(User.HAS_SUBSCRIPTION) != null) {
                                        hasSubscription = (Boolean) documentSnapshot.get(User.HAS_SUBSCRIPTION);
                                    }
                                    if (hasSubscription == true) {
                                        userData.put(User.HAS_OBD_SUBSCRIPTION, true);
                                        userData.put(User.HAS_SUBSCRIPTION, true);

                                        Logger.logDebug(TAG, "update has OBD subsriptikon");
                                    }
                                }
                                // A lifetime subscription on the server also sets both
                                // subscription keys, so either server flag being true ends with
                                // both keys true in the map.
                                if (documentSnapshot.get(User.HAS_LIFETIME_SUBSCRIPTION) == null) {
                                    if (workingUser.hasOBDSubscription()) {
                                        userData.put(User.HAS_OBD_SUBSCRIPTION, workingUser.hasOBDSubscription());
                                    }
                                } else {
                                    Boolean hasLifetime = false;
                                    if (documentSnapshot.get(User.HAS_LIFETIME_SUBSCRIPTION) != null) {
                                        hasLifetime = (Boolean) documentSnapshot.get(User.HAS_LIFETIME_SUBSCRIPTION);
                                    }
                                    if (hasLifetime == true) {
                                        userData.put(User.HAS_OBD_SUBSCRIPTION, true);
                                        userData.put(User.HAS_SUBSCRIPTION, true);

                                        Logger.logDebug(TAG, "update has OBD Subscrptions");
                                    }
                                }

                                // Feedback follows the same sticky-true rule as paid status.
                                if (documentSnapshot.get(User.HAS_FEEDBACK) == null) {
                                    if (workingUser.isHasFeedback()) {
                                        userData.put(User.HAS_FEEDBACK, workingUser.isHasFeedback());
                                    }
                                } else {
                                    Boolean hasFeedback = false;
                                    if (documentSnapshot.get(User.HAS_FEEDBACK) != null) {
                                        hasFeedback = (Boolean) documentSnapshot.get(User.HAS_FEEDBACK);
                                    }
                                    if (hasFeedback == true) {
                                        userData.put(User.HAS_FEEDBACK, true);
                                        Logger.logDebug(TAG, "update has hasFeddback");
                                    }
                                }
                                // Free-car ids are copied only when the server has them; otherwise
                                // the map keeps whatever the caller put there.
                                String kidsFreeCar = null;
                                if (documentSnapshot.getString(User.KIDS_FREE_CAR) != null) {
                                    kidsFreeCar = documentSnapshot.getString(User.KIDS_FREE_CAR);
                                    userData.put(User.KIDS_FREE_CAR, kidsFreeCar);
                                }
                                String sportFreeCar = null;
                                if (documentSnapshot.getString(User.SPORTS_FREE_CAR) != null) {
                                    sportFreeCar = documentSnapshot.getString(User.SPORTS_FREE_CAR);
                                    userData.put(User.SPORTS_FREE_CAR, sportFreeCar);
                                }
                                // ended user details update
                                updateUserDetailsOnLocal(userData);
                                // The merged map is now stored locally. The push that follows
                                // re-reads the user with getUser, so it sends the merged record,
                                // and the emitter is handed on rather than completed here.
                                Logger.logInfo(TAG, " update user details local succ");

                                // push the updated local user details back to the server
                                addUserDetailsToDb(emitter, getUser());

                            } catch (Exception e) {
                                // Any exception in the merge, such as a failed cast, ends the
                                // Single with that error.
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                                Logger.logError(TAG, " failed to get user data ", e);
                            }
                        } else {
                            // A missing user document is reported as an error, not as an empty
                            // success.
                            if (!emitter.isDisposed()) {
                                emitter.onError(new IllegalStateException("user document does not exist"));
                            }
                            Logger.logInfo(TAG, "no user document on server for updateUserDetailsFromServer");
                        }
                    })
                    .addOnFailureListener(AppExecutors.networkIO(), e -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        Logger.logError(TAG, "unable to fetch updateUserDetailsFromServer", e);
                    });

        });
    }

    /**
     * Writes one feedback entry to users/userId/feedback/feedbackStatus/history and marks the user
     * document with hasFeedback and a server-side LastFeedbackDate. The Single succeeds with the
     * local user once the history entry is added; the user-document update runs alongside, and its
     * result is not observed.
     */
    @Override
    public Single<User> sendFeedbackToServer(String userId, String userName, String comment) {

        return Single.create(emitter -> {
            try {
                // Read before anything is written, so the emitted user does not reflect the new
                // feedback flag.
                User user = getUser();
                StringBuffer stringBuffer = new StringBuffer();


                // Collection History Map
                String uidString = "UID:  From " + userId;
                String message = comment;
                if (userName != null && !userName.isEmpty()) {
                    message += "\n\nThanks,\n" + userName;
                }
                stringBuffer.append(uidString).append("\n").append(message);
                // Send to server
                CollectionReference feedCollection = firebaseFirestore.collection("users").document(userId)
                        .collection("feedback").document("feedbackStatus")
                        .collection("history");

                Map<String, Object> commentMap = new HashMap<>();
                commentMap.put("FeedbackMessage", stringBuffer.toString());
                // serverTimestamp has Firestore fill in its own time when the write lands, not the
                // device clock.
                commentMap.put("Date", FieldValue.serverTimestamp());
                feedCollection.add(commentMap).addOnSuccessListener(AppExecutors.networkIO(), documentReference -> {

                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(user);
                    }
                    Logger.logInfo(TAG, " Feedback send  success");
                }).addOnFailureListener(AppExecutors.networkIO(), e1 -> {
                    if (!emitter.isDisposed()) {
                        emitter.onError(e1);

                    }
                    Logger.logError(TAG, "Crash on sending feedback  ", e1);
                });
                DocumentReference userRef = firebaseFirestore.collection("users").document(userId);
                Map<String, Object> date = new HashMap<>();
                date.put("LastFeedbackDate", FieldValue.serverTimestamp());
                date.put("hasFeedback", true);
                // A Firestore update needs users/userId to exist; the outcome of this write does
                // not affect the Single.
                userRef.update(date);

            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
                Logger.logError(TAG, " unable to parse feedback", e);
            }
        });
    }

    /**
     * A set without merge options replaces the whole feedback/status document with
     * feedbackStatusMap, dropping any fields not in the map.
     */
    @Override
    public void updateUserRank(String userId, Map<String, Object> feedbackStatusMap) {
        firebaseFirestore.collection("users").document(userId)
                .collection("feedback").document("status")
                .set(feedbackStatusMap);
    }

    /**
     * Sends location, app version, a server timestamp, APP_REMOVE false and any present free-car
     * ids, phone model and phone language to the user's Firestore document with update, which
     * needs the document to exist. On success the emitter goes to userService.fetchTokenId, which
     * is left to finish the Single; failures end it with the error.
     */
    private void addUserDetailsToDb(SingleEmitter<User> emitter, User user) {
        //pre-processing date and lang
        try {
            Logger.logInfo(TAG, " starting  addUserDetailsToDb ");

            Map<String, Object> userMap = new HashMap<>();
            userMap.put(User.LOCATION, user.getLocation());
            userMap.put(User.APP_UPDATED_DATE, FieldValue.serverTimestamp());
            userMap.put(User.APP_VERSION, user.getAppVersion());
            userMap.put(User.APP_REMOVE, false);
            // Null free-car ids are left out, so the server keeps its stored ids.
            if (user.getSportsCarsFreeCarId() != null) {
                userMap.put(User.SPORTS_FREE_CAR, user.getSportsCarsFreeCarId());
            }
            if (user.getKidsFreeCarId() != null) {
                userMap.put(User.KIDS_FREE_CAR, user.getKidsFreeCarId());
            }
            // An empty phone model or language is skipped, leaving the server value as it was.
            if (!user.getPhoneModel().isEmpty()) {
                userMap.put(User.PHONE_MODEL, user.getPhoneModel());
            }
            if (!user.getPhoneLang().isEmpty()) {
                userMap.put(User.PHONE_LANG, user.getPhoneLang());
            }
            //sending user details to DataBase
            firebaseFirestore.collection("users").document(user.getUId())
                    .update(userMap)
                    .addOnSuccessListener(AppExecutors.networkIO(), aVoid -> {
                        Logger.logInfo(TAG, " addUserDetailsToDb  success, now token");
                        userService.fetchTokenId(emitter, user, user.getUId());
                    })
                    .addOnFailureListener(AppExecutors.networkIO(), e -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(e);
                        }
                        Logger.logError(TAG, "unable to fetch addUserDetailsToDb", e);
                    });
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
            Logger.logError(TAG, " Crash on addUserDetailsToDb function", e);
        }
    }


    @Override
    public void updateUserLang(String userId, String phoneLang) {
        // Single-field update, not awaited; the log line runs whether or not the write succeeds.
        firebaseFirestore.collection("users")
                .document(userId)
                .update(User.PHONE_LANG, phoneLang);
        Logger.logInfo(TAG, "update phone lang on user");
    }

    @Override
    public User getUser() {
        return userDao.getLocalUser();
    }

    @Override
    public FirebaseUser getFirebaseUser() {
        return firebaseUserService.getFirebaseUser();
    }


    @Override
    public LiveData<Resource<User>> getUserAsLiveData() {
        MutableLiveData<Resource<User>> liveData = new MutableLiveData<>();
        // Wraps one synchronous DAO read taken at call time; setValue requires the main thread,
        // and later local changes are not pushed.
        liveData.setValue(new Resource<>(getUser()));
        return liveData;
    }

    @Override
    public Single<User> getUserFromServer(String userId) {
        // Remote reads and account creation from here on are forwarded to userService unchanged.
        return userService.getUserData(userId);
    }

    @Override
    public Single<User> createNewRemoteUser(FirebaseUser fuser) {
        return userService.insertUser(fuser);
    }

    @Override
    public Single<User> createNewRemoteUserFromAnon(User user) {
        return userService.insertUserFromAnon(user);
    }

    @Override
    public Single<User> createNewAnonUser(FirebaseAuth userAuth) {
        return userService.insertAnonUser(userAuth);
    }

    @Override
    public Single<Boolean> copyDataFromAnonUser(String userId, String anonUserId) {
        return userService.copyDataFromAnonUser(userId, anonUserId);
    }

    @Override
    public void insertUserToLocalDb(User anonUser) {
        userDao.insertUser(anonUser);
    }

    @Override
    public String getUserId() {
        return firebaseUserService.getFirebaseUserUid();
    }
}
