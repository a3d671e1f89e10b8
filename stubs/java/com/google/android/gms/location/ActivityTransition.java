package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's ActivityTransition (activity recognition runs in the
 * Google Play services app, a host that is not here): the transition types of an
 * ActivityTransitionEvent.
 */
public class ActivityTransition {
    public static final int ACTIVITY_TRANSITION_ENTER = 0;
    public static final int ACTIVITY_TRANSITION_EXIT = 1;

    private ActivityTransition() {
    }
}
