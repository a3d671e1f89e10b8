package com.google.firebase.iid;

/**
 * Part of the Firebase Instance ID stand-in (stubs/): the app instance's push token.
 */
public interface InstanceIdResult {
    String getToken();
}
