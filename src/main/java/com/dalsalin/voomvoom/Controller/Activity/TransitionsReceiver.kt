/*
 * Broadcast receiver that turns activity-transition results into an analytics event when the
 * device is seen entering a vehicle. onReceive ignores any other action, extracts the transition
 * events, logs each with readable labels and the current clock time, and checks it against two
 * predicates. Every event that is both IN_VEHICLE and ENTER triggers sendCarDrivingEvent. The
 * label and predicate helpers only map the integer codes and keep no state.
 */
package com.dalsalin.voomvoom.Controller.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Utils.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TransitionsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Logger.logDebug(TAG, "Received TransitionsReceiver: action = ${intent.action}")
        // Broadcasts with any other action are logged above but otherwise dropped.
        if (action == "com.dalsalin.voomvoom.TRANSITIONS_RECEIVER_ACTION") {
            if (ActivityTransitionResult.hasResult(intent)) {
                val result = ActivityTransitionResult.extractResult(intent)
                // The non-null assertion relies on the hasResult check above.
                for (event in result!!.transitionEvents) {
                    // The time shown is when this broadcast is handled, not the event's own
                    // timestamp.
                    val info = "Transition: " + toActivityString(event.activityType) +
                            " (" + toTransitionType(event.transitionType) + ")" + "   " +
                            SimpleDateFormat("HH:mm:ss", Locale.US).format(Date())
                    Logger.logDebug(TAG, info)
                    val hasDetectVehicle = isActivityInVehicle(event.activityType)
                    val isEnterType = isTransitionTypeEnter(event.transitionType)
                    Logger.logDebug(TAG, " inVehicle: $hasDetectVehicle, isEnterType: : $isEnterType")
                    // Each matching event in a batch sends its own push, so two IN_VEHICLE ENTER
                    // events in one result give two analytics events.
                    if (hasDetectVehicle && isEnterType) {
                        sendCarDrivingEvent(context)
                    }
                }
            }
        }
    }

    private fun sendCarDrivingEvent(context: Context) {
        val eventAnalytics = EventAnalytics(context)
        // Only the event name is sent; the bundle carries no parameters.
        eventAnalytics.firebasePushEvent("driving_recognition_activity_event", Bundle())
        Logger.logDebug(TAG, "push driving_recognition_activity_event event")
    }

    private fun isActivityInVehicle(activityType: Int): Boolean {
        return activityType == DetectedActivity.IN_VEHICLE
    }

    private fun isTransitionTypeEnter(transitionType: Int): Boolean {
        return transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER
    }

    private fun toActivityString(activity: Int): String {
        // Only three activity types get names, so codes such as RUNNING or ON_BICYCLE are logged
        // as UNKNOWN.
        return when (activity) {
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            DetectedActivity.WALKING -> "WALKING"
            DetectedActivity.STILL -> "STILL"
            else -> "UNKNOWN"
        }
    }

    private fun toTransitionType(transitionType: Int): String {
        return when (transitionType) {
            ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "ENTER"
            ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "EXIT"
            else -> "UNKNOWN"
        }
    }

    companion object {
        private const val TAG = "TransitionsReceiver"
    }
}
