/*
 * Innermost stage of the drive pipeline. Each run call passes one sample (three axis values, a
 * timer counter, the current speed and a GPS start time) to DriveSpeedCalculation. It then copies
 * every derived value into a single ResultToGui and notifies the listener with that object. The
 * same ResultToGui is refilled on each run and handed up the chain, so a listener that keeps it
 * will see later values. Exceptions are caught, logged and forwarded through onError rather than
 * thrown to the caller.
 */
package com.dalsalin.voomvoom.Controller.Drive.Entity;

import com.dalsalin.voomvoom.Controller.Drive.Logic.DriveSpeedCalculation;
import com.dalsalin.voomvoom.Utils.Logger;

public class DriveSpeedResult
{

    private static final String TAG = DriveSpeedResult.class.getSimpleName();

    public interface speedResultEventListener
    {
        void OnSpeedResultFinish(double timerCounter, ResultToGui resultToGui, boolean gpsAvailability );
        void onError(String tag, String message, Exception exception);
    }

    private DriveSpeedCalculation driveSpeedCalculation;
    /**
     * Owned by this stage and reused for every sample; restart clears it through init.
     */
    private ResultToGui guiResult;
    private speedResultEventListener listener;

    /**
     * Package-private, so only code in this package attaches a listener. One listener is held at a
     * time, replaced on each call.
     */
    void setSpeedEventListener(speedResultEventListener eventListener)
    {
        this.listener = eventListener;
    }

    DriveSpeedResult()
    {
        this.driveSpeedCalculation = new DriveSpeedCalculation();
        this.guiResult = new ResultToGui();
        this.listener = null;
    }

    public void restart()
    {
        this.driveSpeedCalculation.restartSpeed();
        this.guiResult.init();
    }

    /**
     * Synchronized so concurrent samples cannot interleave calculation state and the shared
     * result. The whole downstream chain runs inside this lock on the caller's thread.
     */
    public synchronized void run(boolean firstInit, double gx, double gy, double gz, double timerCounter, double currSpeed, long gpsStartTime)
    {
        try
        {
            this.driveSpeedCalculation.calculateSpeedAndAcc(gx, gy, gz, timerCounter, currSpeed, gpsStartTime);

            // Reads every output of the calculation just made, so this must follow
            // calculateSpeedAndAcc for the same sample.
            this.guiResult.updateResultFromSpeedAndAcc(
                         this.driveSpeedCalculation.isCalibrate(),
                         this.driveSpeedCalculation.getGx(),
                         this.driveSpeedCalculation.getGy(),
                         this.driveSpeedCalculation.getGz(),
                         this.driveSpeedCalculation.getVc(),
                         this.driveSpeedCalculation.getGpsCurrSpeed(),
                         this.driveSpeedCalculation.getGpsCounter(),
                         this.driveSpeedCalculation.getAxmHigh(),
                         this.driveSpeedCalculation.getAymHigh(),
                         this.driveSpeedCalculation.getAzmHigh(),
                         this.driveSpeedCalculation.getMainAccAxesStr(),
                         this.driveSpeedCalculation.getMainAcc(),
                         this.driveSpeedCalculation.getMainAccSign(),
                         this.driveSpeedCalculation.getSecAccAxesStr(),
                         this.driveSpeedCalculation.getSecAcc(),
                         this.driveSpeedCalculation.getSecAccSign(),
                         this.driveSpeedCalculation.getPosDirection(),
                         this.driveSpeedCalculation.getAlpha(),
                         this.driveSpeedCalculation.getAcceleration(),
                         this.driveSpeedCalculation.isExtraAccEnabled(),
                         this.driveSpeedCalculation.getExtraLoad(),
                         this.driveSpeedCalculation.hasMainAxes(),
                         this.driveSpeedCalculation.isGupdateForGui(),
                         this.driveSpeedCalculation.isFixedEnabled(),
                         this.driveSpeedCalculation.getSigma(),
                         this.driveSpeedCalculation.getSuccessRate(),
                         this.driveSpeedCalculation.getSuccessRateAccumulate(),
                         this.driveSpeedCalculation.getAlphaSTD(),
                         this.driveSpeedCalculation.getAlphaWatchDog(),
                         this.driveSpeedCalculation.getAlphaToBeReplace(),
                         this.driveSpeedCalculation.getWatchDogAlphaCounter(),
                         this.driveSpeedCalculation.getAlphaQAxWatchDogValue(),
                         this.driveSpeedCalculation.getAlphaQAyWatchDogValue(),
                         this.driveSpeedCalculation.getAlphaQAzWatchDogValue(),
                         this.driveSpeedCalculation.isAlphaSwitched(),
                         this.driveSpeedCalculation.getWatchDogAxes(),
                         this.driveSpeedCalculation.getAxesG()
              );

            if(this.listener != null)
                this.listener.OnSpeedResultFinish(timerCounter, this.guiResult, firstInit);
        }
        catch (Exception e)
        {
            // A failure in the calculation or the GUI update skips the result callback and is
            // reported through onError instead.
            Logger.logError(TAG, "crash on calculateSpeedAndAcc", e);
            if(this.listener != null)
                this.listener.onError(TAG, "crash on calculateSpeedAndAcc", e);
        }
    }

}
