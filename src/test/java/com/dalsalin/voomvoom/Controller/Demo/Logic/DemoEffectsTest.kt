package com.dalsalin.voomvoom.Controller.Demo.Logic

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DemoEffectsTest {

    private val effects = DemoEffects()

    @Test
    fun loadLineRunsThroughZeroAtPointSixAndIsClamped() {
        val expected = mapOf(0.0 to 0.6, 2.0 to 0.8, 4.0 to 1.0, 10.0 to 1.0,
            -1.75 to 0.35, -3.5 to 0.1, -10.0 to 0.1)
        for ((acc, load) in expected)
            assertEquals("acc $acc", load, effects.calculateLoadFromAcc(acc), 1e-9)
    }

    @Test
    fun pullingGearTurnsOnAtHighAndOffAtLowWithHysteresis() {
        // acc to expected state, in order: between 1.2 and 1.6 the state is kept.
        val steps = listOf(1.0 to false, 1.4 to false, 1.6 to true, 1.4 to true,
            1.2 to false, 1.7 to true, -0.5 to false, 1.4 to false)
        for ((acc, on) in steps)
            assertEquals("acc $acc", on, effects.calculatePullingGear(acc))
    }

    @Test
    fun backfireFiresOnceWhenAccTurnsWithinTwoSecondsOfPassingTheThreshold() {
        // 2.5 itself does not arm.
        assertEquals(false, effects.calculateBackFire(2.5, 50.0))
        assertEquals(false, effects.calculateBackFire(-1.0, 50.0))
        // Armed at 3.0; a turn 1950 ms later still fires, for one sample only.
        assertEquals(false, effects.calculateBackFire(3.0, 50.0))
        repeat(38) { assertEquals(false, effects.calculateBackFire(1.0, 50.0)) }
        assertEquals(true, effects.calculateBackFire(-1.0, 50.0))
        assertEquals(false, effects.calculateBackFire(-1.0, 50.0))
        // A turn 2000 ms after arming is too late.
        assertEquals(false, effects.calculateBackFire(3.0, 50.0))
        repeat(39) { effects.calculateBackFire(1.0, 50.0) }
        assertEquals(false, effects.calculateBackFire(-1.0, 50.0))
    }
}
