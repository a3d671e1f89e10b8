package com.google.firebase.functions;

/**
 * Replacement for Cloud Functions for Firebase (the server can't be had here): the callables the
 * app calls run in process (CloudFunctions) on the Firestore replacement, as the signed-in user
 * of the FirebaseAuth stand-in.
 */
public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
