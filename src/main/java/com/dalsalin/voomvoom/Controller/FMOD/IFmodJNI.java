/*
 * Contract for the FMOD audio bridge: lifecycle calls (create, start thread, switch car, destroy),
 * timeline and pause control, master volume, the three EQ bands and engine parameters as floats,
 * plus run and a failure callback taking a message.
 */
package com.dalsalin.voomvoom.Controller.FMOD;

import com.dalsalin.voomvoom.Model.SportCar;

/*
* interface for FmodJNI instance
* */
public interface IFmodJNI {

    void createFmodInstance();

    void switchCarFmod(SportCar car);

    void pauseTimeline();

    void resumeTimeline();

    void pauseResume(boolean shouldPause);

    void setVolume(float value);

    void startFmodThread();

    void setBassVol(float x);

    void setMidVol(float x);

    void setHighVol(float x);

    void setRPM(float x);

    void setLoad(boolean load, float value);

    void setGearChange(float x);

    void setRevv(float x);

    void setDriveForward(float x);

    void setBackfire(float x);

    void run();

    void onfmodfailure(String message);

    void destroyFmodInstance();
}
