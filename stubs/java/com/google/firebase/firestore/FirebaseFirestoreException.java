package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/**
 * Part of the Firestore replacement (stubs/): the error a failed read or write reports, with its
 * status code.
 */
public class FirebaseFirestoreException extends FirebaseException {

    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
