package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Model.TestCars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Porsche demo tables. Comfort: gear 1 up at 30 (+8 while pulling), gear 2 up at 50, down to
 * gear 1 at 35, down to gear 5 at 98, six gears. Sport gear 1 pulling delta is 10.
 */
@RunWith(RobolectricTestRunner::class)
class DemoGearChangeTest {

    private val car = TestCars.demoCar("porsche_911")
    private val gears = DemoGearChange(car.comfortGearListSettings, car.sportGearListSettings)

    private fun step(speed: Double, pulling: Boolean = false, sport: Boolean = false): Int {
        gears.mPrevGear = gears.mCurrentGear
        gears.calculateGear(speed, pulling, sport)
        return gears.getCurrentGearGUI(sport)
    }

    @Test
    fun upAndDownThresholdsMoveOneGearPerSample() {
        assertEquals(1, step(29.9))
        assertEquals(1, step(37.9, pulling = true))
        assertEquals(1, step(39.9, pulling = true, sport = true))
        assertEquals(2, step(30.0))
        // A speed far above every threshold still climbs one gear per sample, up to the top.
        for (expected in 3..6) assertEquals(expected, step(250.0))
        assertEquals(6, step(250.0))
        // Down: the threshold is the vDown of the gear below.
        assertEquals(6, step(98.1))
        assertEquals(5, step(98.0))
        for (expected in 4 downTo 1) assertEquals(expected, step(0.0))
        assertEquals(1, step(0.0))
    }

    @Test
    fun shiftFlagsFollowTheChangeAgainstThePreviousGear() {
        step(30.0) // index 0 -> 1
        assertTrue(gears.hasGearShift && gears.isGearUp && gears.hasShiftGearEffect)
        step(50.0) // 1 -> 2
        step(35.0) // 2 -> 1
        assertTrue(gears.hasGearShift && gears.hasShiftGearEffect)
        assertFalse(gears.isGearUp)
        step(10.0) // 1 -> 0: a shift without the shift effect
        assertTrue(gears.hasGearShift)
        assertFalse(gears.hasShiftGearEffect)
        gears.restartGearChange()
        assertEquals(1, gears.getCurrentGearGUI(false))
    }
}
