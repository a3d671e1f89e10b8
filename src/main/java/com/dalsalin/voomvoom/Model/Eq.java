/*
 * Holds equaliser gains for bass, mid and high plus a volume with its high and low bounds. The
 * six-argument constructor sets hasVolumeControl true; the three-argument one sets it false and
 * leaves the bands at 0. Being Serializable matters because the Serializable FmodCar holds an Eq
 * field.
 */
package com.dalsalin.voomvoom.Model;

import java.io.Serializable;

public class Eq implements Serializable {


    private static final int FACTOR = 100;

    private boolean hasVolumeControl;
    private float bass;
    private float mid;
    private float high;
    private float volume;
    private float volHigh;
    private float volLow;

    public Eq(float volume, float volHigh, float volLow) {
        this.volume = volume;
        this.volHigh = volHigh;
        this.volLow = volLow;
        this.hasVolumeControl = false;
    }

    public Eq(float bass, float mid, float high, float volume, float volHigh, float volLow) {
        this.bass = bass;
        this.mid = mid;
        this.high = high;
        this.volume = volume;
        this.volHigh = volHigh;
        this.volLow = volLow;
        hasVolumeControl = true;
    }

    public boolean hasVolumeControl() {
        return hasVolumeControl;
    }

    public float getBass() {
        return bass;
    }

    public float getMid() {
        return mid;
    }

    public float getHigh() {
        return high;
    }

    /**
     * Scales the stored band value by 100 for display, so a stored 0.35 shows as 35.
     */
    public float getBassToGUI() {
        return (float) (this.bass * 100.0f);
    }

    public float getMidToGUI() {
        return (float) (this.mid * 100.0f);
    }

    public float getHighToGUI() {
        return (float) (this.high * 100.0f);
    }

    public float getVolume() {
        return volume;
    }

    public float getVolHigh() {
        return volHigh;
    }

    public float getVolLow() {
        return volLow;
    }

}
