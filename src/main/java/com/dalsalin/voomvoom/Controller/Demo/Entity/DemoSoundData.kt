/*
 * Holds gear, shift flags, rpm and acceleration; only rpm can change after creation.
 */
package com.dalsalin.voomvoom.Controller.Demo.Entity

data class DemoSoundData(

    val gear: Int,
    val hasGearShift: Boolean,
    val hasGearShiftGearEffect: Boolean,
    val isRPMUp: Boolean,
    var rpm: Double,
    val acc: Double
) {

}
