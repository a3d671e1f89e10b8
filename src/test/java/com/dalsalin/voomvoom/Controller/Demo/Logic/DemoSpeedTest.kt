package com.dalsalin.voomvoom.Controller.Demo.Logic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemoSpeedTest {

    @Test
    fun sliderGivesAccelerationAndSpeedStaysAtOrAboveZero() {
        val demoSpeed = DemoSpeed()
        // At rest: (slider - 40) / 10, undamped; a released slider gives nothing.
        assertEquals(2.0, demoSpeed.calculateAcceleration(60.0, true, false), 1e-9)
        assertEquals(-2.0, demoSpeed.calculateAcceleration(20.0, true, false), 1e-9)
        assertEquals(0.0, demoSpeed.calculateAcceleration(40.0, false, false), 0.0)
        assertEquals(0.0, demoSpeed.calculateSpeed(-2.5, 1000.0), 0.0)
        // 2 m/s² over 500 ms adds 3.6 km/h.
        assertEquals(3.6, demoSpeed.calculateSpeed(2.0, 500.0), 1e-9)

        demoSpeed.calculateSpeed(96.4 / 3.6, 1000.0) // now 100 km/h
        // Braking keeps its full value at speed; released while moving gives the fixed -2.5.
        assertEquals(-2.0, demoSpeed.calculateAcceleration(20.0, true, true), 1e-9)
        assertEquals(-2.5, demoSpeed.calculateAcceleration(40.0, false, false), 0.0)
        // Positive throttle is damped as speed grows, in both modes.
        for (sport in listOf(false, true)) {
            val acc = demoSpeed.calculateAcceleration(100.0, true, sport)
            assertTrue("sport=$sport acc=$acc", acc > 0.0 && acc < 6.0)
        }
        demoSpeed.initializeSpeed()
        assertEquals(6.0, demoSpeed.calculateAcceleration(100.0, true, false), 1e-9)
    }

    /** Slip S2 (DemoSpeed.kt:88): each mode must be damped by its own factor. */
    @Test
    fun eachModeIsDampedByItsOwnFactor() {
        val demoSpeed = DemoSpeed(40.0, 0.008, 0.006, -2.5)
        demoSpeed.calculateSpeed(100.0 / 3.6, 1000.0) // 100 km/h
        assertEquals(6.0 * Math.exp(-100 * 0.008), demoSpeed.calculateAcceleration(100.0, true, false), 1e-9)
        assertEquals(6.0 * Math.exp(-100 * 0.006), demoSpeed.calculateAcceleration(100.0, true, true), 1e-9)
    }
}
