package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationCallback (the real client talks to the Google Play
 * services app, a host that is not here): receives the locations that
 * FusedLocationProviderClient.requestLocationUpdates delivers.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
