package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationSettingsResponse (the real settings client talks
 * to the Google Play services app, a host that is not here): the answer of a successful
 * SettingsClient.checkLocationSettings.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
