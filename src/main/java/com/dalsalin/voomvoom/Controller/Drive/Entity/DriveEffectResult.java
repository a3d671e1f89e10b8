/*
 * Middle stage of the drive pipeline: it owns a DriveSpeedResult and registers itself as that
 * stage's listener. When a speed result arrives, it runs the effect calculation on the shared
 * ResultToGui and passes the object on to its own listener. Calls enter through run, which goes
 * straight to the speed stage, so results flow back up through callbacks on the same thread.
 * Errors from the speed stage are forwarded unchanged, while failures here are logged and reported
 * through onError instead of thrown.
 */
package com.dalsalin.voomvoom.Controller.Drive.Entity;

import com.dalsalin.voomvoom.Controller.Drive.Logic.DriveEffectCalculation;
import com.dalsalin.voomvoom.Utils.Logger;

public class DriveEffectResult implements DriveSpeedResult.speedResultEventListener
{

    private static final String TAG = DriveEffectResult.class.getSimpleName();

    public interface effectsResultEventListener
    {
        void onEffectsResultFinish(ResultToGui gui, boolean gpsAvailability);
        void onError(String tag, String message, Exception exception);
    }

    private effectsResultEventListener listener;
    private DriveSpeedResult driveSpeedResult = new DriveSpeedResult();
    private DriveEffectCalculation driveEffectCalculation;

    @Override
    public void OnSpeedResultFinish(double timerCounter, ResultToGui gui, boolean gpsAvailability)
    {
        try
        {
            // Acceleration and extra load come from values the speed stage just wrote into gui, so
            // this must run after that update.
            this.driveEffectCalculation.calculateEffects(timerCounter, gui.getAcceleration(), gui.getExtraLoad());

            gui.updateResultFromEffects(
                    this.driveEffectCalculation.getLoad(),
                    this.driveEffectCalculation.isPullingGearEnabled(),
                    this.driveEffectCalculation.isBackfireEnabled(),
                    this.driveEffectCalculation.isExhustEnabled()
            );

            if(this.listener != null)
                this.listener.onEffectsResultFinish(gui, gpsAvailability);
        }
        catch (Exception e)
        {
            Logger.logError(TAG, "crash OnSpeedResultFinish", e);
            if(this.listener != null)
                this.listener.onError(TAG, "crash OnSpeedResultFinish", e);
        }
    }

    @Override
    public void onError(String tag, String message, Exception exception) {
        if(this.listener != null)
            this.listener.onError(tag, message, exception);
    }

    /**
     * Package-private, so only code in this package builds the stage. It wires itself to the speed
     * stage before anything can call run.
     */
    DriveEffectResult(float fxEffectTH)
    {
        this.driveSpeedResult.setSpeedEventListener(this);
        this.driveEffectCalculation = new DriveEffectCalculation(fxEffectTH);
    }

    void updateFxEffectTH(float fxEffectTH)
    {
        if(this.driveEffectCalculation != null)
            this.driveEffectCalculation.updateFxEffectsTh(fxEffectTH);
    }

    void setEffectsEventListener(effectsResultEventListener eventListener)
    {
        this.listener = eventListener;
    }

    /**
     * Resets the speed stage, including its ResultToGui, before resetting the effect state.
     */
    public void restart()
    {
        this.driveSpeedResult.restart();
        this.driveEffectCalculation.initializeEffects();
    }

    public void run(boolean firstInit, double gx, double gy, double gz, double timerCounter, double currSpeed, long gpsStartTime)
    {
        this.driveSpeedResult.run(firstInit, gx, gy, gz, timerCounter, currSpeed, gpsStartTime);
    }
}
