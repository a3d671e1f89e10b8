/*
 * Reconciles the locally stored user with that user's document in the Firestore "users"
 * collection, keyed by the Firebase uid. doWork builds the user repository, blocks on the document
 * read, and passes the snapshot to handleUserResult. That method goes field by field: where the
 * remote field is missing it queues the local value, or one taken from the auth account or the
 * device, and where the field exists it applies a per-field rule to the local user. All queued
 * fields go to the server in one update at the end.
 */
package com.dalsalin.voomvoom.Controller.WorkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService;
import com.dalsalin.voomvoom.Data.Service.UserRemoteService;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Repository.UserRepository;
import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.LocalHelper;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.Date;
import java.util.HashMap;

public class UserDataSyncWorker extends Worker {


    private static final String TAG = "UserDataSyncWorker";
    /**
     * Obtained once per worker in the constructor and reused for the document read.
     */
    private final FirebaseFirestore firebaseFirestore;
    /**
     * Assigned in doWork and used again at the end of handleUserResult, so handleUserResult
     * depends on doWork having set it first.
     */
    private IUserRepository userRepository;
    /**
     * Kept for UserRemoteService and for reading the persisted language during the merge.
     */
    private Context context;

    public UserDataSyncWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        firebaseFirestore = FirebaseFirestore.getInstance();

    }


    @NonNull
    @Override
    public Result doWork() {
        FirebaseUserRemoteService firebaseUserRemoteService = new FirebaseUserRemoteService();
        UserLocalDb userLocalDb = new UserLocalDb();
        UserRemoteService userRemoteService = new UserRemoteService(context);


        userRepository = new UserRepository(firebaseUserRemoteService, userLocalDb, userRemoteService);
        FirebaseUser firebaseUser = userRepository.getFirebaseUser();
        Logger.logInfo(TAG, "starting getting user data for sync ");
        User user = userRepository.getUser();

        // Sync happens only when both a Firebase account and a local user exist; otherwise the job
        // ends with success and writes nothing.
        if (firebaseUser != null && user != null) {


            Logger.logInfo(TAG, " starting sync user data");


            DocumentReference docRefUserData = firebaseFirestore.collection("users").document(firebaseUser.getUid());
            DocumentSnapshot documentSnapshot;
            // Only a failed read is retried; errors while merging are caught separately below and
            // end the job with success.
            try {
                documentSnapshot = Tasks.await(docRefUserData.get());
            } catch (Exception e) {
                Logger.logError(TAG, "unable to fetch user from server ", e);
                return Result.retry();
            }


            try {

                // A missing document is left alone and no values are pushed, so this worker never
                // creates the remote document.
                if (documentSnapshot.exists()) {

                    Logger.logInfo(TAG, " getting user results");
                    handleUserResult(user, firebaseUser, documentSnapshot);

                }
            } catch (Exception e) {
                Logger.logError(TAG, "crash on gettings user result ", e);
            }
        }


        return Result.success();

    }

    private void handleUserResult(User user, FirebaseUser firebaseUser, DocumentSnapshot documentSnapshot) {


        // Holds only the fields to write to the server; local changes are saved on the user as
        // each field is handled.
        HashMap<String, Object> userDataHash = new HashMap<>();
        // Login state always comes from the auth account and not from the document: an anonymous
        // account is stored as not logged in.
        boolean loggedIn = !firebaseUser.isAnonymous();
        user.setAnonymous(firebaseUser.isAnonymous());
        user.setLoggedIn(loggedIn);
        user.save();

        Logger.logInfo(TAG, "update user loggedIn: " + loggedIn + " update user anon: " + firebaseUser.isAnonymous());

        // work with the golds
        if (documentSnapshot.getLong(User.GOLDS) == null) {
            // With no remote count, any non-negative local count is queued for upload.
            if (user.getGolds() >= 0) {
                userDataHash.put(User.GOLDS, user.getGolds());
            }
        } else {

            int golds = documentSnapshot.getLong(User.GOLDS) != null ? documentSnapshot.getLong(User.GOLDS).intValue() : 0;
            // The larger count wins. With a remote 120 and a local 80, the local value becomes
            // 120. With a remote 50 and a local 80, nothing changes and nothing is uploaded.
            if (golds > user.getGolds()) {
                user.setGolds(golds);
                user.save();
                Logger.logDebug(TAG, "update golds");
            }
        }

        //now working with the distance
        if (documentSnapshot.get(User.DISTANCE) == null) {
            if (user.getDistance() >= 0) {
                userDataHash.put(User.DISTANCE, user.getDistance());
            }
        } else {

            // Going through String.valueOf accepts whole or fractional stored values (a stored 12
            // becomes "12" and then 12.0). Only a larger remote distance replaces the local one.
            double distance = documentSnapshot.get(User.DISTANCE) != null ? Double.parseDouble(String.valueOf(documentSnapshot.get(User.DISTANCE))) : 0;
            if (distance > user.getDistance()) {
                user.setDistance(distance);
                user.save();
                Logger.logDebug(TAG, "update distance");
            }
        }


        //now working with the obd distance
        if (documentSnapshot.get(User.OBDDISTANCE) == null) {
            if (user.getObdDistance() >= 0) {
                userDataHash.put(User.OBDDISTANCE, user.getObdDistance());
            }
        } else {

            double obdDistance = documentSnapshot.get(User.OBDDISTANCE) != null ? Double.parseDouble(String.valueOf(documentSnapshot.get(User.OBDDISTANCE))) : 0;
            // Same larger-wins rule as the plain distance, applied to the OBD distance.
            if (obdDistance > user.getObdDistance()) {
                user.setObdDistance(obdDistance);
                user.save();
                Logger.logDebug(TAG, "update obd distance");
            }
        }


        //now working with the hasPaid

        if (documentSnapshot.get(User.HAS_PAID) == null) {
            // Paid status only ever turns on: a local true is uploaded when the remote field is
            // missing, a remote true is copied down, and a remote false never clears a local true.
            if (user.isHasPaid()) {
                userDataHash.put(User.HAS_PAID, user.isHasPaid());
            }
        } else {
            // A stored value that is not a boolean throws here; doWork catches it, and the rest of
            // the merge and the server update are skipped.
            boolean hasPaid = documentSnapshot.get(User.HAS_PAID) != null ? (boolean) documentSnapshot.get(User.HAS_PAID) : false;
            if (hasPaid) {
                user.setHasPaid(true);
                user.save();
                Logger.logDebug(TAG, "update has paid");
            }
        }


        if (documentSnapshot.get(User.HAS_SUBSCRIPTION) == null) {
            if (user.hasSubscription()) {
                // A locally held plain or lifetime subscription also queues the OBD flag; a later
                // put for the same key replaces the earlier value.
                userDataHash.put(User.HAS_SUBSCRIPTION, user.hasSubscription());
                userDataHash.put(User.HAS_OBD_SUBSCRIPTION, user.hasSubscription());
            }
        } else {
            // Unlike the counters, subscription flags take the remote value as it is, so a remote
            // false clears a local true.
            boolean hasSubscription = documentSnapshot.get(User.HAS_SUBSCRIPTION) != null ? (boolean) documentSnapshot.get(User.HAS_SUBSCRIPTION) : false;

            // we can  update subsciption here
            user.setHasSubscription(hasSubscription);
            user.save();
            Logger.logDebug(TAG, "update has subsriptikon");
        }


        if (documentSnapshot.get(User.HAS_LIFETIME_SUBSCRIPTION) == null) {
            if (user.hasLifetimeSubscription()) {
                userDataHash.put(User.HAS_LIFETIME_SUBSCRIPTION, user.hasLifetimeSubscription());
                userDataHash.put(User.HAS_OBD_SUBSCRIPTION, user.hasLifetimeSubscription());
            }
        } else {
            boolean hasLifetimeSubscription = documentSnapshot.get(User.HAS_LIFETIME_SUBSCRIPTION) != null ? (boolean) documentSnapshot.get(User.HAS_LIFETIME_SUBSCRIPTION) : false;

            // we can  update subsciption here
            user.setHasLifetimeSubscription(hasLifetimeSubscription);
            user.save();
            Logger.logDebug(TAG, "update has lifetime  sub");
        }


        if (documentSnapshot.get(User.HAS_OBD_SUBSCRIPTION) == null) {
            if (user.hasOBDSubscription()) {
                userDataHash.put(User.HAS_OBD_SUBSCRIPTION, user.hasOBDSubscription());

            }
        } else {
            boolean hasOBDSubscription = documentSnapshot.get(User.HAS_OBD_SUBSCRIPTION) != null ? (boolean) documentSnapshot.get(User.HAS_OBD_SUBSCRIPTION) : false;

            // we can  update subsciption here
            user.setHasOBDSubscription(hasOBDSubscription);
            user.save();
            Logger.logDebug(TAG, "update has OBD sub");
        }


        if (documentSnapshot.get(User.HAS_FEEDBACK) == null) {
            // Feedback is pushed only when it is true locally and missing remotely; a remote value
            // is never read back.
            if (user.isHasFeedback()) {
                userDataHash.put(User.HAS_FEEDBACK, user.isHasFeedback());

            }
        }

        if (documentSnapshot.getDate(User.CREATED_DATE) == null) {
            // The local creation date is uploaded if set; otherwise the auth account's creation
            // timestamp (milliseconds since the epoch) becomes a Date that is saved locally and
            // uploaded.
            if (user.getCreatedAt() != null) {
                userDataHash.put(User.CREATED_DATE, user.getCreatedAt());
            } else if (firebaseUser.getMetadata() != null) {
                user.setCreatedAt(new Date(firebaseUser.getMetadata().getCreationTimestamp()));
                user.save();
                Logger.logDebug(TAG, "fetch new created from metaData");
                userDataHash.put(User.CREATED_DATE, user.getCreatedAt());

            }
        }


        if (documentSnapshot.getString(User.DISPLAY_NAME) == null) {
            // Display name and email follow the same order: first a non-empty local value, then
            // the auth account's value, which is also saved locally; if neither exists, nothing is
            // queued.
            if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
                userDataHash.put(User.DISPLAY_NAME, user.getDisplayName());
            } else if (firebaseUser.getDisplayName() != null && !firebaseUser.getDisplayName().isEmpty()) {
                user.setDisplayName(firebaseUser.getDisplayName());
                user.save();
                Logger.logDebug(TAG, "fetch new display name from firebase");
                userDataHash.put(User.DISPLAY_NAME, user.getDisplayName());

            }
        }


        if (documentSnapshot.getString(User.EMAIL) == null) {
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                userDataHash.put(User.EMAIL, user.getEmail());
            } else if (firebaseUser.getEmail() != null && !firebaseUser.getEmail().isEmpty()) {
                user.setEmail(firebaseUser.getEmail());
                user.save();
                Logger.logDebug(TAG, "fetch new email from firebase");
                userDataHash.put(User.EMAIL, user.getEmail());

            }
        }



        if (documentSnapshot.getString(User.TOKEN_ID) == null) {
            // The token id is only ever pushed, and only when it is missing remotely; a remote
            // token never replaces the local one.
            if (user.getTokenId() != null && !user.getTokenId().isEmpty()) {
                userDataHash.put(User.TOKEN_ID, user.getTokenId());
            }
        }



        if (documentSnapshot.getString(User.PHONE_MODEL) == null) {
            // A stored phone model comes first; the device name from GlobalFunctions is the
            // fallback and is saved locally too.
            if (user.getPhoneModel() != null && !user.getPhoneModel().isEmpty()) {
                userDataHash.put(User.PHONE_MODEL, user.getPhoneModel());
            } else if (!GlobalFunctions.get().getDeviceName().isEmpty()) {
                user.setPhoneModel(GlobalFunctions.get().getDeviceName());
                user.save();
                Logger.logDebug(TAG, "fetch new device ame from local");
                userDataHash.put(User.PHONE_MODEL, user.getPhoneModel());
            }
        }



        if (documentSnapshot.getString(User.LOCATION) == null) {
            // A missing remote location also refreshes the local phone language (falling back to
            // "en") and the time zone offset. These two are saved locally but not added to the
            // upload map.
            user.setPhoneLang(LocalHelper.getPersistedLocalLang(context, "en"));
            user.setLocalTimeOffset(GlobalFunctions.get().getCurrentTimeZoneOffset());
            user.save();
            Logger.logDebug(TAG, "fetch new phone lang and local offset from device");
            if (user.getLocation() != null && !user.getLocation().isEmpty()) {
                userDataHash.put(User.LOCATION, user.getLocation());
            } else {
                user.setLocation(GlobalFunctions.get().getDeviceLocation());
                user.save();

                Logger.logDebug(TAG, "fetch new location from device");
                userDataHash.put(User.LOCATION, user.getLocation());

            }
        }

        // Last drive date flows only one way: a remote date always overwrites the local one and is
        // never uploaded.
        if(documentSnapshot.getDate(User.LAST_DRIVE_DATE) != null){
            user.setLastDriveDate(documentSnapshot.getDate(User.LAST_DRIVE_DATE));
            user.save();
            Logger.logDebug(TAG, "fetch last drive date from firebase");
        }
        // These two entries are added on every run, so every update sent below carries them and
        // the app-flayer data is always merged in.
        userDataHash.put(User.APP_REMOVE, false);
        userDataHash.put("AppRemoveDate", "");


        // append data from appflayer
        if (!userDataHash.isEmpty()) {
            // The merged map that is returned replaces userDataHash and is what gets sent.
            userDataHash = GlobalFunctions.get().getDataFromAppFlayer(userDataHash);
            Logger.logDebug(TAG, "fetch app flayer data from firebase");
        }


        Logger.logDebug(TAG, "sync user worker update succfully");
        // One update carries all queued fields, sent to the same uid that was used for the read.
        userRepository.updateUserDetailsOnServer(firebaseUser.getUid(), userDataHash);


    }


}
