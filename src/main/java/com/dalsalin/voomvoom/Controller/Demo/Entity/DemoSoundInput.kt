/*
 * Bundles acceleration, speed, gear and mode flags into one immutable value.
 */
package com.dalsalin.voomvoom.Controller.Demo.Entity

data class DemoSoundInput(
    val acc: Double,
    val speed: Double,
    val gear: Int,
    val manualGear: Boolean,
    val pullingGear: Boolean,
    val sportEnable: Boolean
) {

}
