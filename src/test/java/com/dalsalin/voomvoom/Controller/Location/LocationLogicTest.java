package com.dalsalin.voomvoom.Controller.Location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * LocationLogic's distance: a segment counts only when the speed it implies since the previous fix
 * stays under 300 km/h, however long the drive has run.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationLogicTest {

    @Test
    public void aGpsJumpLateInADriveIsNotCounted() {
        LocationLogic logic = new LocationLogic();
        logic.startTrackingLocation();
        double lat = 32.0;
        logic.onLocationUpdate(fix(lat));
        // Ten minutes of driving at about 36 km/h, one fix a second (10 m a fix).
        for (int i = 0; i < 600; i++) {
            advance(1000);
            lat += 10 / 111_195.0;
            logic.onLocationUpdate(fix(lat));
        }
        double driven = logic.getDistance();
        assertEquals(6000, driven, 50);

        // Then a 10 km jump in one second: not a drive.
        advance(1000);
        logic.onLocationUpdate(fix(lat + 10_000 / 111_195.0));
        assertEquals(driven, logic.getDistance(), 0.001);
    }

    private static Location fix(double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(34.8);
        return location;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
