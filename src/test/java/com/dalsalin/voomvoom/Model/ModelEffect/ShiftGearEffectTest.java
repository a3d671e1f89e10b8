/*
 * Checks how ShiftGearEffect.getShiftGearEffectByTh picks a value, using draws to collect what 300
 * calls return for one acceleration and speed. With a drive car from TestCars, the low values come
 * out until the acceleration's size passes the threshold while the speed is positive, and the high
 * values after that. A hand-built effect shows that every array value can come out.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalsalin.voomvoom.Model.TestCars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ShiftGearEffectTest {

    /**
     * If each value were equally likely, missing one of three in 300 draws would have odds of
     * about 3 × (2/3)^300, so a short set means a value is not reachable.
     */
    private static Set<Float> draws(ShiftGearEffect effect, double acc, double speed) {
        Set<Float> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) seen.add(effect.getShiftGearEffectByTh(acc, speed));
        return seen;
    }

    @Test
    public void strongAccelerationWhileMovingPicksTheHighEffects() {
        // Porsche (drive, fx setting normal): threshold 1.6, low {3.3}, high {2.3, 4.3}.
        ShiftGearEffect effect = TestCars.driveCar("porsche_911").getShiftGearEffect();
        Set<Float> low = Set.of(3.3f);
        Set<Float> high = Set.of(2.3f, 4.3f);
        // 1.6 equals the threshold and still gives low, so only a size strictly above it counts.
        // Zero or negative speed keeps low even at 2.0.
        assertEquals(low, draws(effect, 1.6, 10));
        assertEquals(low, draws(effect, 2.0, 0));
        assertEquals(low, draws(effect, 2.0, -1));
        assertTrue(high.containsAll(draws(effect, 2.0, 10)));
        // -2.0 also gives high values, so the size of the acceleration is what is compared.
        assertTrue(high.containsAll(draws(effect, -2.0, 10)));
    }

    /** Slip S5 (ShiftGearEffect.java:20-21, used at :44/:51): every value can be drawn. */
    @Test
    public void everyValueOfAnArrayCanBeDrawn() {
        // Threshold 1.0, so 0.5 draws from the three low values and 2.0 from the two high ones.
        ShiftGearEffect effect = new ShiftGearEffect(1.0, new float[]{1.1f, 2.1f, 3.1f}, new float[]{2.3f, 4.3f});
        assertEquals(Set.of(1.1f, 2.1f, 3.1f), draws(effect, 0.5, 10));
        assertEquals(Set.of(2.3f, 4.3f), draws(effect, 2.0, 10));
    }
}
