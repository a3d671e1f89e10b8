/*
 * Measures the time between startTimer and stopTimer with the boot-relative elapsed clock and
 * stores it in minutes.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import android.os.SystemClock

import com.dalsalin.voomvoom.Utils.Logger

import java.util.concurrent.TimeUnit

class DemoTimer: IDemoTimer {

    companion object { private const val TAG = "DemoTimer" }

    override var totalTime = 0.0

    override fun startTimer() {
        startTime = SystemClock.elapsedRealtime()
        Logger.logDebug(TAG, "start time: $startTime")
    }

    override fun stopTimer() {
        val stopTime = SystemClock.elapsedRealtime()
        val diffTime = stopTime - startTime
        // Whole seconds only: 90500 ms gives 90 s, so totalTime is 1.5.
        val ttSec = TimeUnit.MILLISECONDS.toSeconds(diffTime)
        // seconds to minutes
        totalTime = ttSec / 60.0
        Logger.logDebug(TAG,"stop time: $stopTime, diff time: $diffTime, ttSec: $ttSec total time Min: $totalTime")
    }

    /**
     * Only reads of startTime are synchronized; the setter is not.
     */
    @get:Synchronized
    var startTime: Long = 0

}
