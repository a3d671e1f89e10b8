/*
 * Outermost stage of the drive pipeline: run feeds sensor and speed samples to an internal
 * DriveEffectResult. That stage's callback arrives here to compute RPM, gear and shift results on
 * the same ResultToGui, then hands it to the sound listener. The stage does nothing until
 * setDriveSoundCalculation supplies a calculation, because soundObjectReady gates both run and the
 * callback. Errors from lower stages are forwarded as they are, and failures in the sound step are
 * logged and reported through onError.
 */
package com.dalsalin.voomvoom.Controller.Drive.Entity;

import com.dalsalin.voomvoom.Controller.Drive.Logic.DriveSoundCalculation;
import com.dalsalin.voomvoom.Utils.Logger;

public class DriveSoundResult implements DriveEffectResult.effectsResultEventListener
{

    private static final String TAG = DriveSoundResult.class.getSimpleName();

    private DriveEffectResult driveEffectResult;
    private soundResultEventListener listener;
    /**
     * False until a DriveSoundCalculation has been set.
     */
    private boolean soundObjectReady;

    public interface soundResultEventListener
    {
        void onSoundResultFinish(ResultToGui gui);
        void onError(String tag, String message, Exception exception);
    }

    private DriveSoundCalculation driveSoundCalculation;

    public DriveSoundResult(float fxEffectTH)
    {
        this.driveEffectResult = new DriveEffectResult(fxEffectTH);
        this.driveEffectResult.setEffectsEventListener(this);
        this.listener = null;
    }

    public void setSoundResultEventListener(soundResultEventListener eventListener)
    {
        this.listener = eventListener;
    }

    public synchronized void setDriveSoundCalculation(DriveSoundCalculation driveSoundCalculation, float fxEffectTH)
    {

        // Cleared while the calculation and threshold change, and set again only after both are in
        // place.
        this.soundObjectReady = false;
        this.driveSoundCalculation = driveSoundCalculation;
        if(this.driveEffectResult != null)
            this.driveEffectResult.updateFxEffectTH(fxEffectTH);
        this.soundObjectReady = true;

    }

    public void restart()
    {
        this.driveEffectResult.restart();
        // Dereferences driveSoundCalculation, so it requires setDriveSoundCalculation to have been
        // called first.
        this.driveSoundCalculation.restartSound();
    }

    @Override
    public void onEffectsResultFinish(ResultToGui gui, boolean gpsAvailability)
    {
        try
        {
            // When the stage is not ready, the result is dropped and no listener is called.
            if(this.soundObjectReady)
            {
                this.driveSoundCalculation.calculateSoundResult(
                        gui.getAcceleration(),
                        gui.getVc(),
                        gui.isPullingGearEnabled(),
                        gpsAvailability,
                        gui.isExtraAccEnabled()
                );

                // Order matters: the sound calculation reads the effect-stage values from gui,
                // then its own outputs are written back into the same object.
                gui.updateResultFromSound(
                        this.driveSoundCalculation.geRPMResult(),
                        this.driveSoundCalculation.getGearResult(),
                        this.driveSoundCalculation.hasGearShiftResult(),
                        this.driveSoundCalculation.hasGearShiftEffectResult()
                );

                if(this.listener != null)
                    this.listener.onSoundResultFinish(gui);
            }
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "crash on DemoSoundResult", e);
            if(this.listener != null)
                this.listener.onError(TAG, "crash on DemoSoundResult", e);
        }
    }

    @Override
    public void onError(String tag, String message, Exception exception) {
        if(this.listener != null)
            this.listener.onError(tag, message, exception);
    }

    public void run(boolean firstInit, double gx, double gy, double gz, double timerCounter, double currSpeed, long gpsStartTime)
    {
        // Before setup, samples are discarded, so no callbacks fire.
        if(this.soundObjectReady)
            this.driveEffectResult.run(firstInit, gx, gy, gz, timerCounter, currSpeed, gpsStartTime);
    }

}
