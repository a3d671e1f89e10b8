package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for play-services-location's ActivityTransitionResult (activity recognition runs in the
 * Google Play services app, a host that is not here): the transition events that a broadcast
 * carries. Nothing here detects activities; a sender (a test, or a run) puts a result in the
 * intent under {@link #EXTRA_ACTIVITY_TRANSITION_RESULT}, and the receiver reads it back with
 * hasResult / extractResult.
 */
public class ActivityTransitionResult implements Serializable {

    /** Intent extra that holds the result. */
    public static final String EXTRA_ACTIVITY_TRANSITION_RESULT =
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final List<ActivityTransitionEvent> transitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        this.transitionEvents = Collections.unmodifiableList(new ArrayList<>(transitionEvents));
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_ACTIVITY_TRANSITION_RESULT)
                instanceof ActivityTransitionResult;
    }

    /** The result in the intent, or null when it holds none. */
    public static ActivityTransitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return (ActivityTransitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_TRANSITION_RESULT);
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }
}
