/*
 * Holds one raw acceleration sample with its timing, slider and sport flags.
 */
package com.dalsalin.voomvoom.Controller.Demo.Entity

data class DemoSpeedRawData(
    val rawAcc: Double,
    val deltaTinMili: Double,
    val isSliderPressed: Boolean,
    val isSportEnable: Boolean
) {

}
