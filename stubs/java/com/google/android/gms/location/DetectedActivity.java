package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's DetectedActivity (activity recognition runs in the Google
 * Play services app, a host that is not here): the activity types that transition events carry.
 */
public class DetectedActivity {
    public static final int IN_VEHICLE = 0;
    public static final int STILL = 3;
    public static final int WALKING = 7;

    private DetectedActivity() {
    }
}
