/*
 * Runs the demo throttle pipeline without any screen. Each calculateSpeed tick publishes a speed
 * sample, which the init subscription records and passes to the effects stage. Each effects result
 * becomes a DemoSoundInput for the sound stage, whose results are recorded and counted on a
 * semaphore. feed blocks until one sound result per tick sent has arrived, so speeds[i] and
 * sounds[i] can be compared tick by tick. The test holds full throttle, then lets go, and checks
 * speed, gear, shift flag and rpm on every tick.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundInput
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.Model.TestCars
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Demo mode's throttle (job D10): the speed, effects and sound calculations built as
 * DemoModeViewModel.createUseCase builds them and joined as DemoModeUseCase.initSubjects joins
 * them, fed one slider sample per 50 ms tick (automatic gears, comfort).
 */
@RunWith(RobolectricTestRunner::class)
class DemoThrottleTest {

    /**
     * The car's comfort gear list gives the expected top gear and its startRpm gives the lower rpm
     * bound.
     */
    private val car: SportCar = TestCars.demoCar("porsche_911")
    private val speedCalculation = DemoSpeedCalculation(DemoSpeed())
    private val effectsCalculation = DemoEffectsCalculation(DemoEffects())
    /**
     * The sound stage gets the car's gear tables, forced-shift and high-rpm settings; the
     * high-speed values are converted to Float for DemoSound.
     */
    private val soundCalculation = DemoSoundCalculation(
        DemoGearChange(car.comfortGearListSettings, car.sportGearListSettings),
        DemoSound(car.forceShiftGear, car.comfortGearListSettings, car.sportGearListSettings,
            car.highRpmPercentComfort, car.highRpmPercentSport,
            car.highSpeedComfort.toFloat(), car.highSpeedSport.toFloat()))

    /**
     * The result lists are synchronized because the subscriber callbacks add to them while the
     * test thread reads them after waiting on soundsArrived.
     */
    private val speeds: MutableList<DemoSpeedData> = Collections.synchronizedList(ArrayList())
    private val sounds: MutableList<DemoSoundData> = Collections.synchronizedList(ArrayList())
    /**
     * Starts with no permits and gains one per sound result; feed takes exactly as many permits as
     * ticks it sent.
     */
    private val soundsArrived = Semaphore(0)
    /**
     * Errors from any stage land here, and the test asserts the list is empty so a broken chain
     * shows its cause.
     */
    private val errors: MutableList<Throwable> = Collections.synchronizedList(ArrayList())

    init {
        // The speed is recorded before effects are calculated, so the speed list and the sound
        // list fill in the same tick order.
        speedCalculation.publishDemoSpeed.subscribe({ speeds.add(it); effectsCalculation.calculateEffects(it) }, { errors.add(it) })
        effectsCalculation.publishDemoEffects.subscribe({
            soundCalculation.calculateSoundResult(DemoSoundInput(it.acc, it.speedData.speed, 1, false, it.pullingGear, false))
        }, { errors.add(it) })
        // The result is added before the permit is released, so a successful tryAcquire in feed
        // guarantees the result is already in the list.
        soundCalculation.publishDemoSound.subscribe({ sounds.add(it); soundsArrived.release() }, { errors.add(it) })
    }

    /**
     * Stops the stages from the end of the chain back to its start.
     */
    @After
    fun stop() {
        soundCalculation.stop()
        effectsCalculation.stop()
        speedCalculation.stop()
    }

    /** Sends ticks of one slider position and waits until each has left the sound stage. */
    private fun feed(ticks: Int, rawAcc: Double, pressed: Boolean): Int {
        // This is the index of the first sound of this batch. For the second call in the test it
        // is 250, which marks where the released phase begins.
        val from = sounds.size
        // Each call is one 50 ms tick at a fixed slider position and pressed state.
        repeat(ticks) { speedCalculation.calculateSpeed(rawAcc, 50.0, pressed, false) }
        // The test fails if the sound results for all ticks have not arrived within 20 seconds.
        assertTrue("sound results did not arrive", soundsArrived.tryAcquire(ticks, 20, TimeUnit.SECONDS))
        return from
    }

    @Test
    fun holdingTheThrottleRaisesSpeedAndGearsAndReleasingSlowsDown() {
        val topGear = car.comfortGearListSettings.last().gear
        // 250 held ticks at full position give 12.5 s of throttle. They are followed by 400
        // released ticks at 40, which is 20 s of coasting.
        feed(250, 100.0, true)
        val released = feed(400, 40.0, false)
        assertTrue(errors.toString(), errors.isEmpty())
        // 250 + 400 ticks give one speed sample each.
        assertEquals(650, speeds.size)

        assertEquals(1, sounds[0].gear)
        for (i in 1 until speeds.size) {
            val gearStep = sounds[i].gear - sounds[i - 1].gear
            assertTrue("one gear per tick at $i", Math.abs(gearStep) <= 1)
            // The shift flag must be set exactly on the ticks where the gear differs from the
            // previous tick.
            assertEquals("shift flag at $i", gearStep != 0, sounds[i].hasGearShift)
            assertTrue("rpm at $i: ${sounds[i].rpm}", sounds[i].rpm <= 6000.0)
            if (i < released) {
                assertTrue("speed rises at $i", speeds[i].speed > speeds[i - 1].speed)
                assertTrue("gear never drops under throttle at $i", gearStep >= 0)
                assertTrue("rpm at $i: ${sounds[i].rpm}", sounds[i].rpm >= car.startRpm)
            } else {
                // The check allows equal speeds, so the speed may stay at 0 once the car has
                // stopped.
                assertTrue("speed falls at $i", speeds[i].speed <= speeds[i - 1].speed)
                assertTrue("gear never rises when released at $i", gearStep <= 0)
            }
        }
        // Index 249 is the last held tick, and by then the automatic gearbox must have reached the
        // last comfort gear.
        assertEquals(topGear, sounds[released - 1].gear)
        assertEquals(0.0, speeds.last().speed, 0.0)
        assertEquals(1, sounds.last().gear)
    }
}
