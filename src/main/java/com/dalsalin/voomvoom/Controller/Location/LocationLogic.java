/*
 * Builds trip distance, GPS speed and elapsed time from a stream of location fixes.
 * startTrackingLocation resets the distance and the clock; each onLocationUpdate publishes the
 * speed, timestamps the fix and adds the segment from the previous fix, unless that segment's
 * implied speed is 300 km/h or more. Results are read through LiveData or the plain getters.
 * MutableLiveData.setValue is used, so updates must arrive on the main thread.
 */
package com.dalsalin.voomvoom.Controller.Location;

import android.location.Location;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class for handling all the logic and function related to location updates, speed and distance calculations,
 * and handling everything related to that
 * */
public class LocationLogic implements ILocationLogic {

    private static final String TAG = LocationLogic.class.getSimpleName();
    /**
     * Speed limit in km/h; segments whose computed speed reaches it are not added to the distance.
     */
    private static final double VIOLATE_SPEED = 300;
    private static final int MIN_SPEED = 0;
    private Location mCurrentLocation;
    private long mStartDuration, mCurrentDuration, mPrevDuration;
    private float mGpsSpeed;
    private double mTotalDistanceInMeters;
    private MutableLiveData<Resource<Double>> distanceMutable = new MutableLiveData<>();
    private MutableLiveData<Resource<Float>> gpsSpeedMutable = new MutableLiveData<>();

    @Override
    public void onLocationUpdate(Location currentLocation) {

        mGpsSpeed = (float) LocationUtils.getSpeed(currentLocation);

        // Negative speeds are clamped to 0 before being published.
        if (mGpsSpeed < MIN_SPEED){
            mGpsSpeed = 0;
        }

        gpsSpeedMutable.setValue(new Resource<>(mGpsSpeed));
        // The previous timestamp is kept so the distance check can measure the time since the last
        // fix.
        mPrevDuration = mCurrentDuration;
        mCurrentDuration = SystemClock.elapsedRealtime();

        // The first fix only becomes the reference point; no distance is added for it.
        if (mCurrentLocation != null) {
            updateTotalDistance(currentLocation);
        }

        mCurrentLocation = currentLocation;

    }

    @Override
    public void startTrackingLocation() {
        mTotalDistanceInMeters = 0;
        // Setting mCurrentDuration as well makes the duration read 00:00:00 and times the first
        // segment from the start.
        mCurrentDuration = mStartDuration = SystemClock.elapsedRealtime();
    }


    private void updateTotalDistance(Location currentLocation) {
        double tempDistanceInMeters = mCurrentLocation.distanceTo(currentLocation);
        // The speed check divides the segment by the time since the previous fix.
        if (checkForDistanceOk(getDistanceInKm(tempDistanceInMeters), mCurrentDuration - mPrevDuration)){
            mTotalDistanceInMeters += tempDistanceInMeters;
            distanceMutable.setValue(new Resource<>(mTotalDistanceInMeters));
        }
    }

    @Override
    public String getDurationStr() {
        long durationTime = mCurrentDuration - mStartDuration;
        String durationStr = milliToTimeFormat(durationTime);
        return durationStr;
    }

    private String milliToTimeFormat(long duration) {
        // For example, 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds,
        // formatted as "01:02:05".
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    @Override
    public LiveData<Resource<Double>> getDistanceAsLiveData() {
        return distanceMutable;
    }

    @Override
    public LiveData<Resource<Float>> geGpsSpeedAsLiveData() {
        return gpsSpeedMutable;
    }

    @Override
    public double getDistance() {
        return mTotalDistanceInMeters;
    }

    @Override
    public float getGpsSpeed() {
        return mGpsSpeed;
    }


    private boolean checkForDistanceOk(double tempDistanceInKm, long fixTime){
        // Two fixes with the same timestamp are rejected instead of dividing by zero.
        if (fixTime == 0){
            return false;
        }

        // Km per millisecond times 3,600,000 gives km/h: 0.05 km over 1000 ms is 180 and is
        // accepted, while 0.1 km over 1000 ms is 360 and is rejected.
        double tempSpeed = (tempDistanceInKm*3600000) / fixTime;
        // A speed of exactly 300 is also rejected.
        return !(tempSpeed >= VIOLATE_SPEED);
    }

    private double getDistanceInKm(double distanceInMeters){
        return distanceInMeters/1000;
    }
}
