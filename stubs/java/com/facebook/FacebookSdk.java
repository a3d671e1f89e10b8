package com.facebook;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's settings (Facebook's services can't be had here). The stand-in
 * AppEventsLogger logs only the events the app logs itself, so automatic app events stay off
 * whatever is set; the setting goes to logcat.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        Log.i("FacebookSdk", "auto log app events: " + flag);
    }
}
