package com.firebase.ui.auth;

/**
 * Part of the FirebaseUI stand-in (stubs/): why a sign-in failed, as one of ErrorCodes.
 */
public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
