/*
 * Models the demo vehicle's speed in km/h from a slider value. Acceleration comes from the slider
 * while it is pressed, is a fixed deceleration when it is released while moving, and is zero at
 * rest. calculateSpeed integrates that acceleration over the elapsed milliseconds into the stored
 * speed, which never goes below zero. calculateAcceleration reads the speed left by the previous
 * calculateSpeed call, so callers alternate the two on each tick.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Utils.Logger

class DemoSpeed(private val accNormalFactorFromView: Double = 40.0,
                private val accFactorMultiComfort: Double = 0.008,
                private val accFactorMultiSport: Double = 0.006,
                private val deAcc: Double = -2.5): IDemoSpeed {

    companion object { private const val TAG = "DemoSpeed" }

    private var speed = 0.0

    init {
        Logger.logDebug(TAG, "accNormalFactorFromView $accNormalFactorFromView  accFactorMultiComfort $accFactorMultiComfort " +
                "accFactorMultiSport $accFactorMultiSport DeAcc $deAcc")

        Logger.logDebug(TAG,"initialize")
        initializeSpeed()
    }

    override fun initializeSpeed() { speed = 0.0 }

    /**
     * Calculate acceleration: deAcc when the slider is released while moving, otherwise derived from the slider value
     */
    override fun calculateAcceleration(rawAcc: Double, isSliderPressed: Boolean, isSportEnable: Boolean): Double {
        try {
            return when {
                isSliderPressed -> {
                    // With the default factor 40, a slider value of 60 gives 2.0. Values below 40
                    // give a negative acceleration, which skips the speed scaling.
                    val accDeltaWithFactor = normalSeekAccToAlgo(rawAcc)
                    if(accDeltaWithFactor < 0.0) accDeltaWithFactor else accDeltaWithFactor *
                            setFactorBySpeed(speed, isSportEnable)
                }
                speed > 0.0 -> {
                    // When not accelerating slowly stop.
                    deAcc
                }
                // speed == 0.0
                else -> 0.0
            } //when
        } catch (e: Exception) {
            Logger.logError(TAG,"crash calculateAcceleration",e)
            throw Exception("crash calculateAcceleration", e)
        }
    }

    override fun calculateSpeed(acc: Double, deltaTinMili: Double): Double {
        // m/s to km/h
        val speedIncrement = acc * (deltaTinMili / 1000) * 18 / 5
        try {
            speed += speedIncrement
            // Clamped so braking or deAcc can't push speed below zero.
            if (speed <= 0.0) {
                speed = 0.0
            }
        } catch (exception: Exception) {
            Logger.logError(TAG,"crash on calculateSpeed",exception)
            throw Exception("crash on calculateSpeed", exception)
        }

        return speed
    }

    /**
     * Seek bar value shifted by accNormalFactorFromView and divided by 10
    */
    private fun normalSeekAccToAlgo(acc: Double): Double {
        return (acc - accNormalFactorFromView) / 10
    }

    /**
     * Describes how much acc goes down when speed increases
     * Speed unit is Km/h
     * Higher speed, smaller factor
     **/
    private fun setFactorBySpeed(speed: Double, isSwitchSportEnable: Boolean): Double {
        val exp: Double
        try {
            val factor = if(isSwitchSportEnable) accFactorMultiSport else accFactorMultiComfort
            // In comfort mode at 100 km/h, exp(100 * 0.008) ≈ 2.23, so the returned factor is
            // about 0.45.
            exp = Math.exp(speed * factor)
        } catch (exception: Exception) {
            Logger.logError(TAG,"crash setFactorBySpeed", exception)
            throw Exception("crash on setFactorBySpeed", exception)
        }

        return 1 / exp
    }

}
