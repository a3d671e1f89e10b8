package com.dalsalin.voomvoom.Controller.Drive.Entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalsalin.voomvoom.Controller.Drive.Logic.DriveSoundCalculation;
import com.dalsalin.voomvoom.Model.Gear;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Model.TestCars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Drive mode (jobs D3 and D4, and the driver settings' RPM baseline): accelerometer samples with gravity, GPS speed and a GPS fix counter
 * through DriveSoundResult, set up as the drive screen's TaskRunnable sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSoundResultTest {

    private static final double G = 9.81;
    private static final int CALIBRATION = 400; // 300 gravity samples + 100 high-window samples

    /** One listener call, copied, since the chain hands over the same ResultToGui every time. */
    private static class Sample { boolean calibrating; double vc; int gear; float rpm; float load; }

    private final List<Sample> samples = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private final DriveSoundResult driveSoundResult = new DriveSoundResult(1f);

    public DriveSoundResultTest() {
        driveSoundResult.setSoundResultEventListener(new DriveSoundResult.soundResultEventListener() {
            @Override public void onSoundResultFinish(ResultToGui gui) {
                Sample s = new Sample();
                s.calibrating = gui.isCalibrate(); s.vc = gui.getVc(); s.gear = gui.getGearResult();
                s.rpm = gui.geRPMResult(); s.load = gui.getLoad();
                samples.add(s);
            }
            @Override public void onError(String tag, String message, Exception e) { errors.add(e); }
        });
    }

    /** Still for stillSamples, then 2 m/s² along x with GPS rising 7.2 km/h per one-second fix. */
    private void drive(int stillSamples, int movingSamples) {
        for (int i = 0; i < stillSamples; i++) driveSoundResult.run(false, 0, 0.3, G, 20, 0, 0);
        double gps = 0;
        long fixes = 0;
        for (int i = 0; i < movingSamples; i++) {
            if (i % 50 == 0) { fixes++; gps = Math.min(140, gps + 7.2); }
            driveSoundResult.run(false, 2.0, 0.3, G, 20, gps, fixes);
        }
    }

    @Test
    public void acceleratingDriveRaisesGearsWithRpmAndLoadInRangeAndRestartCalibratesAgain() throws Exception {
        SportCar car = TestCars.driveCar("porsche_911");
        List<Gear> comfort = car.getComfortGearListSettings();

        // Samples before the sound calculation is set are dropped: no result, no calibration.
        drive(CALIBRATION + 50, 0);
        assertTrue(samples.isEmpty());
        driveSoundResult.setDriveSoundCalculation(new DriveSoundCalculation(car.getForceShiftGear(), comfort,
                car.getSportGearListSettings(), car.getHighRpmPercentComfort(), car.getHighRpmPercentSport(),
                car.getHighSpeedComfort(), car.getHighSpeedSport()), 1f);

        drive(CALIBRATION + 50, 1100);
        assertTrue(errors.toString(), errors.isEmpty());
        assertEquals(CALIBRATION + 1150, samples.size());
        for (int i = 0; i < samples.size(); i++)
            assertEquals("calibrating at " + i, i < CALIBRATION, samples.get(i).calibrating);

        double minRpm = Double.MAX_VALUE, maxRpm = 0;
        for (Gear gear : comfort) {
            minRpm = Math.min(minRpm, gear.getRPMLow() * 0.7);                            // full braking
            maxRpm = Math.max(maxRpm, gear.getRPMHigh() * (1 + car.getHighRpmPercentComfort())); // full extra
        }
        for (int i = 1; i < samples.size(); i++) {
            Sample s = samples.get(i);
            int gearStep = s.gear - samples.get(i - 1).gear;
            assertTrue("gear rises one step at a time at " + i, gearStep == 0 || gearStep == 1);
            assertTrue("rpm " + s.rpm + " at " + i, s.rpm >= minRpm && s.rpm <= maxRpm);
            assertTrue("load " + s.load + " at " + i, s.load >= 0.1f && s.load <= 1f);
        }
        Sample last = samples.get(samples.size() - 1);
        assertEquals(comfort.get(comfort.size() - 1).getGear(), last.gear);
        assertTrue("speed " + last.vc, last.vc > 120);

        // Restart: calibration starts again from the first sample, from standstill in gear 1.
        samples.clear();
        driveSoundResult.restart();
        drive(CALIBRATION + 1, 0);
        assertEquals(1, samples.get(0).gear);
        assertEquals(0.0, samples.get(0).vc, 0.0);
        assertTrue(samples.get(CALIBRATION - 1).calibrating);
        assertFalse(samples.get(CALIBRATION).calibrating);
    }

    @Test
    public void aHigherRpmBaselineGivesHigherDriveRpmForTheSameSamples() throws Exception {
        double low = meanDriveRpm(TestCars.driveCar("porsche_911", 0.7f));
        double high = meanDriveRpm(TestCars.driveCar("porsche_911", 1.3f));
        assertTrue("rpm at baseline 0.7: " + low + ", at 1.3: " + high, high > low * 1.3);
    }

    /** The mean RPM after calibration of one drive with the car's comfort gears. */
    private double meanDriveRpm(SportCar car) throws Exception {
        samples.clear();
        driveSoundResult.setDriveSoundCalculation(new DriveSoundCalculation(car.getForceShiftGear(),
                car.getComfortGearListSettings(), car.getSportGearListSettings(), car.getHighRpmPercentComfort(),
                car.getHighRpmPercentSport(), car.getHighSpeedComfort(), car.getHighSpeedSport()), 1f);
        driveSoundResult.restart();
        drive(CALIBRATION, 600);
        double sum = 0;
        for (int i = CALIBRATION; i < samples.size(); i++) sum += samples.get(i).rpm;
        return sum / (samples.size() - CALIBRATION);
    }
}
