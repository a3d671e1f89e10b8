package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-location's FusedLocationProviderClient (the real one talks to the
 * Google Play services app, a host that is not here). It hands on to the platform's
 * android.location.LocationManager: requestLocationUpdates registers a LocationListener on the GPS
 * provider (minimum time = the request's interval) on the given looper, and each location it
 * gets goes to the LocationCallback as a LocationResult; updates that come sooner than the
 * request's fastest interval after the last one are dropped. removeLocationUpdates unregisters it.
 * Without location permission LocationManager throws SecurityException, as the real client does.
 * Under Robolectric, locations are fed through ShadowLocationManager (setProviderEnabled,
 * simulateLocation).
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Looper target = looper != null ? looper
                : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        final long fastestNanos = request.getFastestInterval() * 1000000L;
        LocationListener listener = new LocationListener() {
            private long lastDeliveredNanos = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtimeNanos();
                if (lastDeliveredNanos >= 0 && now - lastDeliveredNanos < fastestNanos) {
                    return;
                }
                lastDeliveredNanos = now;
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (listeners) {
            LocationListener old = listeners.remove(callback);
            if (old != null) {
                locationManager.removeUpdates(old);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    listener, target);
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (listeners) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
