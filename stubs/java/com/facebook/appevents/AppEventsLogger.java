package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for Facebook app events (Facebook's analytics can't be had here): events, purchases and
 * the user id go to logcat under the tag "AppEventsLogger".
 */
public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static volatile String userId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setUserID(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters + " (user " + userId + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "purchase " + purchaseAmount + " " + currency.getCurrencyCode() + " " + parameters
                + " (user " + userId + ")");
    }
}
