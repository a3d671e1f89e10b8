/*
 * Sensor listener that passes each three-axis reading to runnable.driveSoundResult.run, together
 * with the time since the previous reading and the activity's latest GPS speed and location-change
 * counter. It shares mutable state with both objects: it reads and clears the activity's
 * mIsRestart flag and writes the runnable's axis, time and GPS fields. runnable.mT1 must already
 * hold a timestamp before the first event arrives. Any exception stops the runnable's thread and
 * sends the user back with an accelerometer error message.
 */
package com.dalsalin.voomvoom

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import com.dalsalin.voomvoom.Utils.Logger
import java.util.Date

class TaskRunnableSensorListener(private val activity: VoomVoomActivity, private val runnable: VoomVoomActivity.TaskRunnable) :
    SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        try {
            // Toggling the flag back to false means one restart request resets the sound result
            // exactly once.
            if (activity.mIsRestart) {
                runnable.driveSoundResult.restart()
                activity.mIsRestart = !activity.mIsRestart
            }

            // get sensor data
            runnable.aAx = event.values[0].toDouble()
            runnable.aAy = event.values[1].toDouble()
            runnable.aAz = event.values[2].toDouble()

            val currT = Date(System.currentTimeMillis())
            // The delta comes from the previous reading's time, e.g. mT1 at 1000 ms and now at
            // 1020 ms gives 20, which is added to mTime before mT1 moves forward.
            val currentTimeInMillis = currT.time - runnable.mT1!!.time.toDouble()
            runnable.mTime += currentTimeInMillis.toLong()
            runnable.mT1!!.time = currT.time

            // Copies the activity's current GPS values so the call below and the runnable's fields
            // see the same snapshot.
            runnable.gpsCurrSpeed = activity.mGpsSpeed
            runnable.gpsCounter = activity.mLocationChangedCounter
            runnable.driveSoundResult.run(
                activity.isSwitchSportEnable,
                runnable.aAx,
                runnable.aAy,
                runnable.aAz,
                currentTimeInMillis,
                runnable.gpsCurrSpeed,
                runnable.gpsCounter
            )
        } catch (e: Exception) {
            // Any failure, including a null mT1, ends processing for good rather than skipping one
            // reading.
            runnable.cleanThread()
            activity.errorLoadingVoomVoomGoBack(R.string.snake_message_disable_acc)
            Logger.logError(VoomVoomActivity.TAG, "crash on onSensorChanged", e)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
}
