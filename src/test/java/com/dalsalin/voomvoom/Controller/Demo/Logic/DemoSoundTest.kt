package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundInput
import com.dalsalin.voomvoom.Model.TestCars
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Porsche demo car, comfort, no acceleration, so rpm is the gear line: gear 1 at 20 km/h gives
 * 1666.67, gear 2 at 30 km/h 1700. ForceShiftGear(-600, 500, 5, -2).
 */
@RunWith(RobolectricTestRunner::class)
class DemoSoundTest {

    private val car = TestCars.demoCar("porsche_911")
    private val shift = car.forceShiftGear
    private fun newSound() = DemoSound(shift, car.comfortGearListSettings, car.sportGearListSettings,
        car.highRpmPercentComfort, car.highRpmPercentSport, car.highSpeedComfort.toFloat(), car.highSpeedSport.toFloat())

    private val calculation = DemoSoundCalculation(
        DemoGearChange(car.comfortGearListSettings, car.sportGearListSettings), newSound())
    private val results = LinkedBlockingQueue<DemoSoundData>()

    init {
        calculation.publishDemoSound.subscribe({ results.add(it) }, { throw AssertionError(it) })
    }

    @After
    fun stop() = calculation.stop()

    private fun sound(speed: Double, gear: Int = 1, manual: Boolean = false): DemoSoundData {
        calculation.calculateSoundResult(DemoSoundInput(0.0, speed, gear, manual, false, false))
        return results.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no sound result")
    }

    @Test
    fun forcedShiftRampsStepTowardsTheCalculatedRpm() {
        val demoSound = newSound()
        var calc = demoSound.calculateRPM(0.0, 20.0, 0, false)
        assertEquals(1666.667, calc, 1e-3)
        // Up-shift: starts gearUp below the last rpm and climbs stepUp per sample until it
        // reaches the calculated rpm, which then takes over.
        assertTrue(demoSound.enableForceShiftGear(true, true))
        var expected = calc + shift.gearUp
        var samples = 0
        while (true) {
            val ramp = demoSound.getRpmGearIfEnabled(true)
            calc = demoSound.calculateRPM(0.0, 30.0, 1, false)
            val rpm = demoSound.calculateFinalRPM(ramp, calc)
            expected += shift.stepUp
            if (expected >= 1700.0) { assertEquals(calc, rpm, 1e-9); break }
            assertEquals(expected, rpm, 1e-9)
            assertTrue(++samples < 200)
        }
        // Down-shift without the shift effect: no ramp. With it: gearDown above, stepDown per sample.
        assertFalse(demoSound.enableForceShiftGear(false, false))
        assertEquals(calc, demoSound.calculateFinalRPM(demoSound.getRpmGearIfEnabled(false), calc), 1e-9)
        assertTrue(demoSound.enableForceShiftGear(false, true))
        for (n in 1..3)
            assertEquals(calc + shift.gearDown + n * shift.stepDown,
                demoSound.calculateFinalRPM(demoSound.getRpmGearIfEnabled(false), calc), 1e-9)
    }

    @Test
    fun manualGearIsUsedAndAutomaticGearsCarryOnFromIt() {
        assertEquals(3, sound(20.0, gear = 3, manual = true).gear)
        // Back in automatic at 20 km/h: one step down from the manual gear.
        val next = sound(20.0)
        assertEquals(2, next.gear)
        assertTrue(next.hasGearShift)
    }
}
