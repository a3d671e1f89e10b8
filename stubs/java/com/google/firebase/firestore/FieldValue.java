package com.google.firebase.firestore;

/**
 * Part of the Firestore replacement (stubs/): a sentinel that a write turns into the server's
 * time, as a java.util.Date, when the document is stored.
 */
public abstract class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue() {
        @Override
        public String toString() {
            return "FieldValue.serverTimestamp()";
        }
    };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
