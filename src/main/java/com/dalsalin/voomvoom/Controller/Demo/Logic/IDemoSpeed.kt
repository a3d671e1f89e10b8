/*
 * Contract for the speed model: acceleration from slider input, integrated speed, and reset to
 * zero.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

interface IDemoSpeed {
    fun calculateAcceleration(rawAcc: Double, isSliderPressed: Boolean, isSportEnable: Boolean): Double
    fun calculateSpeed(acc: Double, deltaTinMili: Double): Double
    fun initializeSpeed()
}
