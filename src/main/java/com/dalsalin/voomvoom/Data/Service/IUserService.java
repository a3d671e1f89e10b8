/*
 * Contract for remote user records: reading a user by uid, inserting signed-in or anonymous users,
 * copying data from an anonymous uid to another uid, fetching a token id through a given
 * SingleEmitter, and updating user details from a map.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalsalin.voomvoom.Data.Entity.User;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.Map;

public interface IUserService {

    Single<User> getUserData(String uid);

    Single<User> insertUserFromAnon(User anonUser);

    Single<Boolean> copyDataFromAnonUser(String theAnonymousUId, String uid);

    void fetchTokenId(SingleEmitter<User> emmiter, User user, String uid);

    Single<User> insertUser(FirebaseUser mFireBaseUser);

    Single<User> insertAnonUser(FirebaseAuth mAuth);

    void updateUserDetails(String uid, Map<String, Object> userDetailsMap);
}
