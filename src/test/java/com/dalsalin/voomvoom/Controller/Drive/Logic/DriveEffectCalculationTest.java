/*
 * Exercises DriveEffectCalculation one sample at a time on a single instance created with
 * threshold 1, so state carries from call to call within a test and the order of calls matters.
 * The first argument of calculateEffects is the sample interval in ms, the second the acceleration
 * for backfire and pulling gear, and the third the acceleration that drives load. Each test checks
 * the flags or load after every call.
 */
package com.dalsalin.voomvoom.Controller.Drive.Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveEffectCalculationTest {

    private final DriveEffectCalculation effects = new DriveEffectCalculation(1f);

    @Test
    public void loadLineRunsThroughZeroAtPointFiftyFiveAndIsClamped() throws Exception {
        // Load is 0.55 at acc 0. It rises 0.45 over 4 units, so acc 2 gives 0.775. It falls 0.45
        // over 3.5 units, so acc -1.75 gives 0.325. Results are clamped to the range 0.1 to 1.
        double[][] accToLoad = {{0, 0.55}, {2, 0.775}, {4, 1}, {10, 1}, {-1.75, 0.325}, {-3.5, 0.1}, {-10, 0.1}};
        for (double[] c : accToLoad) {
            // Only the third argument varies here.
            effects.calculateEffects(20, 0, c[0]);
            assertEquals("acc " + c[0], c[1], effects.getLoad(), 1e-6);
        }
    }

    @Test
    public void backfireFiresOnceWhenAccTurnsWithinTheWindowScaledByTheThreshold() throws Exception {
        // Threshold 2.5 x 1: 2.5 does not arm; 3.0 arms, a turn 1950 ms later fires for one sample.
        effects.calculateEffects(50, 2.5, 0);
        // 2.5 only equals the threshold, so nothing arms and the turn to -1 fires nothing.
        effects.calculateEffects(50, -1, 0);
        assertFalse(effects.isBackfireEnabled());
        effects.calculateEffects(50, 3.0, 0);
        // 38 samples of 50 ms plus the turning sample put the turn 1950 ms after arming.
        for (int i = 0; i < 38; i++) effects.calculateEffects(50, 1.0, 0);
        assertFalse(effects.isBackfireEnabled());
        effects.calculateEffects(50, -1, 0);
        assertTrue(effects.isBackfireEnabled());
        effects.calculateEffects(50, -1, 0);
        // The backfire holds for only the single sample on which the acceleration turned.
        assertFalse(effects.isBackfireEnabled());
        // A turn 2000 ms after arming is too late.
        effects.calculateEffects(50, 3.0, 0);
        // 39 samples plus the turn give 2000 ms, which is outside the window.
        for (int i = 0; i < 39; i++) effects.calculateEffects(50, 1.0, 0);
        effects.calculateEffects(50, -1, 0);
        assertFalse(effects.isBackfireEnabled());
        // With the car threshold at 0.5 the backfire threshold is 1.25.
        effects.updateFxEffectsTh(0.5f);
        effects.calculateEffects(50, 1.3, 0);
        effects.calculateEffects(50, -1, 0);
        assertTrue(effects.isBackfireEnabled());
    }

    @Test
    public void pullingGearTurnsOnAtTheHighThresholdAndOffAtTheLowOne() throws Exception {
        // Between 1.2 and 1.6 the state stays as it was; a negative acc turns it off.
        double[][] accToPulling = {{1.3, 0}, {1.6, 1}, {1.3, 1}, {1.2, 0}, {1.3, 0}, {2.0, 1}, {-2.0, 0}};
        for (double[] c : accToPulling) {
            effects.calculateEffects(20, c[0], 0);
            assertEquals("acc " + c[0], c[1] == 1, effects.isPullingGearEnabled());
        }
    }
}
