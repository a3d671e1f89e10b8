/*
 * Makes sure that, among the Firestore user documents carrying this device's token id, only the
 * signed-in account's document stays active. It runs synchronously on the worker thread: it loads
 * the local user, queries the "users" collection for every document with the same token id, and
 * sets ignoreToken on each match. When there is no signed-in Firebase user or no stored non-empty
 * token, it does nothing and returns success.
 */
package com.dalsalin.voomvoom.Controller.WorkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Utils.Logger;

public class TokenSyncWorker extends Worker {


    private static final String TAG = "TokenSyncWorker";

    public TokenSyncWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);

    }


    @NonNull
    @Override
    public Result doWork() {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Logger.logInfo(TAG, "starting getting  users token job...");


        UserLocalDb userLocalDb = new UserLocalDb();

         User user = userLocalDb.getLocalUser();

        // The current user is needed for the uid comparison below, and the non-empty check keeps
        // the query from matching documents that store an empty token.
        if (firebaseAuth != null && firebaseAuth.getCurrentUser() != null && user != null && user.getTokenId() != null && !user.getTokenId().isEmpty()) {


            Logger.logInfo(TAG, " starting sync token query");
            try {
                QuerySnapshot queryDocumentSnapshots = Tasks.await(firebaseFirestore.collection("users").whereEqualTo(User.TOKEN_ID, user.getTokenId())
                        .get());

                if (queryDocumentSnapshots != null && !queryDocumentSnapshots.isEmpty()) {
                    Logger.logInfo(TAG, " getting tokens results");

                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {

                        // Example: if documents A (the current uid) and B share the token, A gets
                        // ignoreToken false and B gets true; the uid match ignores letter case.
                        DocumentReference docRefUserData = firebaseFirestore.collection("users").document(documentSnapshot.getId());

                        // only the current user's document keeps using this token
                        if(documentSnapshot.getId().equalsIgnoreCase(firebaseAuth.getCurrentUser().getUid())){
                            Tasks.await(docRefUserData.update("ignoreToken", false));
                        } else {
                            Tasks.await(docRefUserData.update("ignoreToken", true));
                        }

                        Logger.logInfo(TAG, " update token successs");


                    }


                }
            } catch (Exception e) {
                Logger.logError(TAG, "unable to fetch tokens from server ", e);
                // Any failed query or update asks WorkManager to rerun the whole job; updates that
                // were already written stay and are rewritten with the same values on the next
                // run.
                return Result.retry();
            }

        }


        return Result.success();

    }

}
