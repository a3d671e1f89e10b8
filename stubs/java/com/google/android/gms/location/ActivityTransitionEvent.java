package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Stand-in for play-services-location's ActivityTransitionEvent (activity recognition runs in the
 * Google Play services app, a host that is not here): one detected change, e.g. entering
 * (ActivityTransition.ACTIVITY_TRANSITION_ENTER) a vehicle (DetectedActivity.IN_VEHICLE).
 */
public class ActivityTransitionEvent implements Serializable {

    private final int activityType;
    private final int transitionType;
    private final long elapsedRealTimeNanos;

    public ActivityTransitionEvent(int activityType, int transitionType, long elapsedRealTimeNanos) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.elapsedRealTimeNanos = elapsedRealTimeNanos;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public long getElapsedRealTimeNanos() {
        return elapsedRealTimeNanos;
    }
}
