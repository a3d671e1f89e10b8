package com.google.firebase.firestore;

/**
 * Part of the Firestore replacement (stubs/): the settings object the app builds with no options
 * and hands to FirebaseFirestore.setFirestoreSettings; the database in memory has nothing to set.
 */
public final class FirebaseFirestoreSettings {

    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
