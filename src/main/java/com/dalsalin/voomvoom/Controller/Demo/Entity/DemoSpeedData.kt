/*
 * Holds acceleration, speed and a time step as one immutable value.
 */
package com.dalsalin.voomvoom.Controller.Demo.Entity

data class DemoSpeedData(
        val acc: Double,

        val speed: Double,
        val deltaT: Double
) {
}
