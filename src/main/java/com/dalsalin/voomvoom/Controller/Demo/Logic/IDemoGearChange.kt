/*
 * Contract for gear selection: callers compute the gear, then read the shift flags and GUI gear
 * that the computation leaves behind.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

interface IDemoGearChange {
    var mCurrentGear: Int
    var mPrevGear: Int
    fun calculateGear(speed: Double, isPullingGearEnabled: Boolean, sport: Boolean): Int
    fun getCurrentGearGUI(sport: Boolean): Int
    val isGearUp: Boolean
    val hasGearShift: Boolean
    val hasShiftGearEffect: Boolean
    fun restartGearChange()
}
