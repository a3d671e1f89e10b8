package com.dalsalin.voomvoom.Controller.Location;

import android.location.Location;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;

/**
 * Interface for {@link LocationLogic location logic} class.
 * We will handle the incoming location updates here
 * */
public interface ILocationLogic {

    /**
     * Handles a new location update
     * */
    void onLocationUpdate(Location currentLocation);

    void startTrackingLocation();

    //return duration time
    String getDurationStr();

    /**
     * Total meters since startTrackingLocation. Only segments that pass the speed check are added.
     */
    LiveData<Resource<Double>> getDistanceAsLiveData();

    LiveData<Resource<Float>> geGpsSpeedAsLiveData();

    double getDistance();

    float getGpsSpeed();
}
