package com.firebase.ui.auth;

/**
 * Part of the FirebaseUI stand-in (stubs/): the error codes of a failed sign-in.
 */
public final class ErrorCodes {

    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
