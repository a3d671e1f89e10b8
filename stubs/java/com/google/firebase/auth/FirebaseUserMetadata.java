package com.google.firebase.auth;

/**
 * Part of the Firebase Authentication stand-in (stubs/): when an account was created and last
 * signed in, in epoch milliseconds.
 */
public interface FirebaseUserMetadata {
    long getCreationTimestamp();

    long getLastSignInTimestamp();
}
