/*
 * Groups a DemoSpeedData sample with acceleration, load, backfire and gear-pulling flags.
 */
package com.dalsalin.voomvoom.Controller.Demo.Entity

data class DemoEffectsData(
    val speedData: DemoSpeedData,
    val acc: Double,
    val load: Double,
     val backfire: Boolean,
     val pullingGear: Boolean
) {

}
