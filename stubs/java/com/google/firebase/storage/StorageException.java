package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/**
 * Part of the Cloud Storage stand-in (stubs/): a failed storage operation with its error code.
 */
public class StorageException extends FirebaseException {

    public static final int ERROR_OBJECT_NOT_FOUND = -13010;

    private final int errorCode;

    StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
