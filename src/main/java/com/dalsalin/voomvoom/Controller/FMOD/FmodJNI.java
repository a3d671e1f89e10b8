/*
 * Java side of a native FMOD audio bridge, driven by the state of a SportCar. The static block
 * loads the native library and only logs a failure, so the class still loads without it.
 * createFmodInstance initialises FMOD with the context, pushes the car's EQ, zero gear-change and
 * drive-forward values and an optional start load, then hands the car title to native create.
 * startFmodThread runs run() on a new thread, which calls native setStartMain. destroyFmodInstance
 * calls setStateDestroy, waits for that thread to return and then closes FMOD. The public setters
 * each forward one value unchanged to a native method.
 */
package com.dalsalin.voomvoom.Controller.FMOD;

import android.content.Context;

import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Utils.Logger;

import org.fmod.FMOD;

/*
* Fmod Jni Main Class
* */
public class FmodJNI implements Runnable, IFmodJNI {

    private static final String TAG = FmodJNI.class.getSimpleName();
    static {

        try {
            // The library name must match the built native library; catching UnsatisfiedLinkError
            // keeps class loading from failing when it is absent.
            System.loadLibrary("native-fmod-jni");
        } catch (Exception | UnsatisfiedLinkError e){
            Logger.logError(TAG,"Crash on Load fmod lib",e);

        }

    }

    private Thread mThreadFmod;
    /**
     * Set by startFmodThread and cleared by destroyFmodInstance; destroy does nothing unless it is
     * true.
     */
    private boolean mFmodIsRunning;
    private Context context;
    private SportCar sportCar;

    /**
     * Written to the gear-change and drive-forward parameters on both create and switch, so each
     * car starts with both at zero.
     */
    private final static float LOW_DEFAULT_VALUE = 0;

    public FmodJNI(Context context, SportCar sportCar) {
        this.context = context;
        this.sportCar = sportCar;
    }

    @Override
    public void createFmodInstance() {
        try {
            // FMOD's Java side is initialised with the context before any native setter or create
            // call runs.
            FMOD.init(context);

            setEqValue(sportCar.getEq().hasVolumeControl());
            setEqMasterBassValue(sportCar.getEq().getBass());
            setEqMasterMidValue(sportCar.getEq().getMid());
            setEqMasterHighValue(sportCar.getEq().getHigh());

            setGearChangedValue(LOW_DEFAULT_VALUE);
            setDriveForwardValue(LOW_DEFAULT_VALUE);

            // The start load is sent only when load is enabled, so the boolean passed on the next
            // line is then always true.
            if (sportCar.isLoadEnabled()) {
                setLoadValue(sportCar.isLoadEnabled(), sportCar.getStartLoad());
                Logger.logDebug(TAG,"Laod: " + sportCar.getStartLoad());
            }
            // The car title goes last, after every parameter for that car has been set.
            setStateCreate(sportCar.getFmodCartitle());


        } catch (Exception e){
            Logger.logError(TAG," crahs on create Instance Fmod",e);
        }

    }

    @Override
    public void destroyFmodInstance() {

        if (mFmodIsRunning) {
            setStateDestroy();

            if (mThreadFmod != null && mThreadFmod.isAlive()){
                // The join runs here, before FMOD.close, so the native thread has finished first.
                try {
                    mThreadFmod.join();
                    Logger.logDebug(TAG,"join fmod thred: " + mThreadFmod.isAlive());
                } catch (Exception e){
                    Logger.logError(TAG,"Crash on joining thread fmod",e);
                }
            }

            // Runs only after the join above, so the thread running setStartMain has returned
            // before FMOD is closed.
            FMOD.close();
            mFmodIsRunning = false;

            Logger.logDebug(TAG,"Fmod is closed");

        }
    }

    @Override
    public void switchCarFmod(SportCar newSportCar) {

        try {

            // The stored car is replaced first and the same parameter sequence as
            // createFmodInstance follows, but without FMOD.init and with switchCar instead of
            // setStateCreate, so this relies on an instance already created.
            this.sportCar = newSportCar;
            setEqValue(sportCar.getEq().hasVolumeControl());
            setEqMasterBassValue(sportCar.getEq().getBass());
            setEqMasterMidValue(sportCar.getEq().getMid());
            setEqMasterHighValue(sportCar.getEq().getHigh());

            setGearChangedValue(LOW_DEFAULT_VALUE);
            setDriveForwardValue(LOW_DEFAULT_VALUE);

            if (sportCar.isLoadEnabled()) {
                setLoadValue(sportCar.isLoadEnabled(), sportCar.getStartLoad());
                Logger.logDebug(TAG,"Load: " + sportCar.getStartLoad());
            }

            switchCar(sportCar.getFmodCartitle());

            Logger.logInfo(TAG,"switchCarFmod success");


        } catch (Exception e){
            Logger.logError(TAG," crahs on switchCarFmod",e);
        }
    }

    @Override
    public void startFmodThread() {
        try {
            // The thread executes run(), which hands control to native setStartMain; the join in
            // destroyFmodInstance waits for that call to return.
            mThreadFmod = new Thread(this,"Fmod Jni");
            mThreadFmod.start();
        } catch (Exception e) {
            mFmodIsRunning = false;
            Logger.logError(TAG,"Crash on starting fmod thread",e);

        }

        mFmodIsRunning = true;

    }

    @Override
    public void resumeTimeline() {
        startTimeline();
    }

    @Override
    public void pauseTimeline() {
        setPauseTimeline();
    }

    @Override
    public void pauseResume(boolean shouldPause) {
        setPauseResume(shouldPause);
    }

    @Override
    public void setVolume(float value) {
        setVolumeValue(value);
    }

    /**
     * Receives the car EQ's volume-control flag on create and switch.
     */
    public native void setEqValue(boolean value);

    @Override
    public void setBassVol(float x) {
        setEqMasterBassValue(x);
    }

    @Override
    public void setMidVol(float x) {
        setEqMasterMidValue(x);
    }

    @Override
    public void setHighVol(float x) {
        setEqMasterHighValue(x);
    }

    @Override
    public void setRPM(float x) {
        setRpmValue(x);
    }

    @Override
    public void setLoad(boolean load, float value) {
        setLoadValue(load, value);
    }

    @Override
    public void setGearChange(float x) {
        setGearChangedValue(x);
    }

    @Override
    public void setRevv(float x) {
        setRevvValue(x);
    }

    @Override
    public void setDriveForward(float x) {
        setDriveForwardValue(x);
    }

    @Override
    public void setBackfire(float x) {
        setBackfireValue(x);
    }

    @Override
    public void run() {
        setStartMain();
    }


    /**
     * Never throws to its caller: the exception raised inside is caught at once and only logged.
     */
    public void onfmodfailure(String message) {
        // Logs the failure message together with a stack trace

        try{
            Logger.logWarn(TAG,"on fmod failure " + message);
            throw new Exception(message);
        }catch (Exception e){
            Logger.logError(TAG,"crash on onfmodfailure",e);

        }

    }

    public native void setEqMasterBassValue(float gain);

    public native void setEqMasterMidValue(float gain);

    public native void setEqMasterHighValue(float gain);

    public native void setRpmValue(float gain);

    public native void setLoadValue(boolean load, float value);

    public native void setGearChangedValue(float gain);

    public native void setRevvValue(float gain);

    public native void setDriveForwardValue(float gain);

    public native void setBackfireValue(float gain);

    public native void setStateCreate(String cartitle);

    public native void switchCar(String cartitle);

    public native void setStateDestroy();

    public native void setStartMain();

    public native void setVolumeValue(float value);

    public native void setPauseResume(boolean shouldPause);

    /**
     * Private, so reachable only through resumeTimeline and pauseTimeline.
     */
    private native void startTimeline();

    private native void setPauseTimeline();


}
