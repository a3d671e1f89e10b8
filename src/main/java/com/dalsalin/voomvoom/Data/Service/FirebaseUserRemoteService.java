/*
 * Thin wrapper over FirebaseAuth that looks up the current user on every call instead of caching
 * it.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class FirebaseUserRemoteService implements IFirebaseUserService {
    private static final String TAG = FirebaseUserRemoteService.class.getSimpleName();

    @Override
    public FirebaseAuth getUserAuth() {
        return FirebaseAuth.getInstance();
    }

    @Override
    public FirebaseUser getFirebaseUser() {
        // getCurrentUser returns null when nobody is signed in, and the accessors below then throw
        // NullPointerException, so they need a signed-in user.
        return getUserAuth().getCurrentUser();
    }

    @Override
    public String getFirebaseUserUid() {
        return getFirebaseUser().getUid();
    }

    @Override
    public Boolean isUserAnonymous() {
        return getFirebaseUser().isAnonymous();
    }

    @Override
    public String getFirebaseUserEmail() {
        return getFirebaseUser().getEmail();
    }

    @Override
    public String getFirebaseUserDisplayName() {
        return getFirebaseUser().getDisplayName();
    }
}
