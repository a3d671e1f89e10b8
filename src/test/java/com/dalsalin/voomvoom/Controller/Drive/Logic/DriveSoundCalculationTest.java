package com.dalsalin.voomvoom.Controller.Drive.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalsalin.voomvoom.Model.ModelEffect.ForceShiftGear;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Model.TestCars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Porsche drive car, comfort, no extra rpm, so rpm is the gear line smoothed by the window: gear 1
 * at 20 km/h 1666.67, gear 2 at 30 km/h 1700, gear 3 at 50 km/h 1800, gear 2 at 35 km/h 1800.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSoundCalculationTest {

    private final SportCar car = TestCars.driveCar("porsche_911");
    private final ForceShiftGear shift = car.getForceShiftGear();

    private DriveSoundCalculation sound;

    private float at(double speed) throws Exception {
        sound.calculateSoundResult(0.0, speed, false, false, false);
        return sound.geRPMResult();
    }

    @Test
    public void gearShiftsPlayForcedRampsFromTheLastRpm() throws Exception {
        sound = new DriveSoundCalculation(shift, car.getComfortGearListSettings(), car.getSportGearListSettings(),
                car.getHighRpmPercentComfort(), car.getHighRpmPercentSport(), car.getHighSpeedComfort(), car.getHighSpeedSport());
        for (int i = 0; i < 60; i++) at(20);
        assertEquals(1666.67f, sound.geRPMResult(), 0.01f);

        // Up-shift: gearUp below the last rpm, then stepUp per sample until it reaches the line.
        float ramp = at(30);
        assertEquals(2, sound.getGearResult());
        assertTrue(sound.hasGearShiftResult() && sound.hasGearShiftEffectResult());
        assertEquals(1666.67f + shift.getGearUp() + shift.getStepUp(), ramp, 0.01f);
        assertEquals(ramp + shift.getStepUp(), at(30), 0.01f);
        assertFalse(sound.hasGearShiftResult());
        for (int i = 0; i < 200; i++) at(30);
        assertEquals(1700f, sound.geRPMResult(), 0.01f);

        // Down-shift 3 -> 2: gearDown above the last rpm, then stepDown per sample.
        at(50);
        for (int i = 0; i < 200; i++) at(50);
        assertEquals(1800f, sound.geRPMResult(), 0.01f);
        ramp = at(35);
        assertEquals(2, sound.getGearResult());
        assertEquals(1800f + shift.getGearDown() + shift.getStepDown(), ramp, 0.01f);
        assertEquals(ramp + shift.getStepDown(), at(35), 0.01f);

        // Down-shift 2 -> 1: a shift, but no shift effect and no ramp above the line.
        for (int i = 0; i < 300; i++) at(35);
        float rpm = at(10);
        assertEquals(1, sound.getGearResult());
        assertTrue(sound.hasGearShiftResult());
        assertFalse(sound.hasGearShiftEffectResult());
        assertTrue("rpm " + rpm, rpm < 1800f);
    }
}
