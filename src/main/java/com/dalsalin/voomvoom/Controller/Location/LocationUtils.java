package com.dalsalin.voomvoom.Controller.Location;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

/**
 * Helpers for the location service: GPS speed in km/h, and a flag in the default
 * SharedPreferences that says whether location updates are requested.
 */
public class LocationUtils {

    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";
    private static final double MS_TO_KMH = 3.6;

    /**
     * Speed of the fix in km/h; 0 when the fix carries no speed.
     */
    public static double getSpeed(Location location) {
        return location.getSpeed() * MS_TO_KMH;
    }

    public static boolean requestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }
}
