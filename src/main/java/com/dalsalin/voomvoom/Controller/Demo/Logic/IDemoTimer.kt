/*
 * Contract for a start/stop timer that exposes the measured duration in totalTime.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

interface IDemoTimer {
    var totalTime: Double
    fun startTimer()
    fun stopTimer()
}
