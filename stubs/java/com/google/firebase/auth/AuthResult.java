package com.google.firebase.auth;

/**
 * Part of the Firebase Authentication stand-in (stubs/): the outcome of a sign-in.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
