package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for play-services-location's LocationSettingsStatusCodes (the real settings client
 * talks to the Google Play services app, a host that is not here): status codes of
 * SettingsClient.checkLocationSettings failures, read from ApiException.getStatusCode().
 */
public final class LocationSettingsStatusCodes {

    /** The settings can be fixed by the user: the exception is a ResolvableApiException. */
    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;

    private LocationSettingsStatusCodes() {
    }
}
