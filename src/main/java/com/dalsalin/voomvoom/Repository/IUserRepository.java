/*
 * Contract for the user account, which spans Firebase Auth, the remote user store and a local
 * database. It covers creating anonymous or full remote users, reading sign-in state and user
 * data, updating user details in either store, copying data from an anonymous account, sending
 * feedback, and deleting local users.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;

import io.reactivex.Single;

import java.util.Map;

public interface IUserRepository {
    //----- CREATE operation -----//
    Single<User> createNewAnonUser(FirebaseAuth auth);

    /**
     * Creates the remote user from an existing local User rather than from a Firebase account.
     */
    Single<User> createNewRemoteUserFromAnon(User localUser);

    Single<User> createNewRemoteUser(FirebaseUser mUser);

    void insertUserToLocalDb(User user);


    //----- READ operation -----//
    boolean isSignedIn();

    /**
     * Local User Id
     */
    String getUserId();

    /**
     * Firebase User Id
     */
    FirebaseUser getFirebaseUser();

    /**
     * Local User
     */
    User getUser();

    FirebaseAuth getUserAuth();

    LiveData<Resource<User>> getUserAsLiveData();

    Single<User> getUserFromServer(String userId);


    //----- UPDATE operation -----//
    void updateUserRank(String userId, Map<String, Object> updateMap);

    void updateUserLang(String userId, String newLang);

    void updateUserDetailsOnServer(String userId, Map<String, Object> dataMap);

    void updateUserDetailsOnLocal(Map<String, Object> dataMap);

    /**
     * Takes the user id, the update map and the current User, and emits a User when the update
     * completes.
     */
    Single<User> updateUserDetailsFromServer(String userID, Map<String, Object> data, User user);

    Single<Boolean> subscribeToAllUsers();

    /**
     * Takes both the Firebase user id and the last authenticated user id, which identifies the
     * anonymous account whose data is copied.
     */
    Single<Boolean> copyDataFromAnonUser(String firebaseUID, String lastAuthUserId);

    Single<User> sendFeedbackToServer(String userID, String aboutTitle, String feedBackMsg);

    //----- DELETE operation -----//
    void deleteUsers();

}
