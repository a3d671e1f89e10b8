package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (a crash-reporting service that can't be had here): the
 * messages and recorded exceptions go to logcat under the tag "Crashlytics".
 */
public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public void setUserId(String identifier) {
        Log.v(TAG, "user id: " + identifier);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.v(TAG, "collection enabled: " + enabled);
    }
}
