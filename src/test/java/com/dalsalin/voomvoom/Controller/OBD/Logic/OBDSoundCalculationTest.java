package com.dalsalin.voomvoom.Controller.OBD.Logic;

import static org.junit.Assert.assertEquals;

import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDCommandData;
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OBDSoundCalculationTest {

    @Test
    public void deceleratingLoadRisesWithRpmFromPointOneToPointFiftyFive() throws Exception {
        OBDSoundCalculation calculation = new OBDSoundCalculation(10);
        List<OBDCommandData> results = new CopyOnWriteArrayList<>();
        calculation.getOBDCommandSubject().subscribe(results::add);
        // Slowly falling rpm: once the first sample's rise has left the df window, every load is
        // taken from the off-load line, which runs from (1000 rpm, 0.1) to (4500 rpm, 0.55).
        for (int i = 0; i < 60; i++) {
            calculation.run(new OBDRawCommandData(4000f - i, i, 100.0, 10.0));
        }
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (results.size() < 60 && System.nanoTime() < end) Thread.sleep(10);
        calculation.stop();
        // The load window holds the last 31 samples, 3971 down to 3941 rpm: mean 3956.
        assertEquals(0.1 + (3956 - 1000) * 0.45 / 3500, results.get(59).getLoad(), 1e-3);
    }
}
