/*
 * Carries a callable failure's code and details; its Code enum holds five of Firebase's seventeen
 * codes.
 */
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

/**
 * Part of the Cloud Functions replacement (stubs/): a callable's failure, with its status code and
 * details.
 */
public class FirebaseFunctionsException extends FirebaseException {

    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED,
        UNAUTHENTICATED,
        INTERNAL
    }

    private final Code code;
    private final Object details;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    FirebaseFunctionsException(String message, Code code, Object details, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
