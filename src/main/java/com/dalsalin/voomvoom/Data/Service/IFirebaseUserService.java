/*
 * Contract for reading the Firebase auth instance and the current user's uid, anonymity, email and
 * display name.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public interface IFirebaseUserService {
    FirebaseAuth getUserAuth();

    FirebaseUser getFirebaseUser();

    String getFirebaseUserUid();

    Boolean isUserAnonymous();

    String getFirebaseUserEmail();

    String getFirebaseUserDisplayName();
}
