/*
 * Contract for engine-sound values: RPM from acceleration, speed and gear, merged with a
 * gear-shift RPM, plus shift forcing and reset.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

interface IDemoSound {
    fun restartSound()
    fun enableForceShiftGear(isGearUp: Boolean, hasGearShiftEffect: Boolean): Boolean
    fun calculateRPM(acc: Double, speed: Double, gear: Int, isSportEnable: Boolean): Double
    fun calculateFinalRPM(mRpmGear: Double, mRpmCalc: Double): Double
    fun getRpmGearIfEnabled(isGearUp: Boolean): Double
}
