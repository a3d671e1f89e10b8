/*
 * Picks a float from one of two arrays depending on acceleration. When the absolute acceleration
 * exceeds the threshold given at construction and speed is positive, the value comes from the high
 * array; otherwise it comes from the low array. A one-element array returns its value directly,
 * and a longer one is sampled at random. The time defaults to 1000 unless the four-argument
 * constructor sets it.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import java.io.Serializable;
import java.util.Random;

public class ShiftGearEffect implements Serializable {
    private static final long DEFAULT_SHIFT_EFFECT_TIME = 1000L;

    private float[] lowShiftEffect;
    private float[] highShiftEffect;
    private double thAcc;
    private Random rand;
    private int lowShiftLength;
    private int highShiftLength;
    private long time;

    public ShiftGearEffect(double thAcc, float[] lowShiftEffect, float[] highShiftEffect) {
        this.thAcc = thAcc;
        this.lowShiftEffect = lowShiftEffect;
        this.highShiftEffect = highShiftEffect;
        lowShiftLength = lowShiftEffect.length;
        highShiftLength = highShiftEffect.length;
        rand = new Random();
        time = DEFAULT_SHIFT_EFFECT_TIME;
    }

    public ShiftGearEffect(double thAcc, float[] lowShiftEffect, float[] highShiftEffect,long time) {
        this(thAcc,lowShiftEffect,highShiftEffect);
        this.time = time;
    }

    /**
     * With thAcc 2.0, acc -3.0 and speed 10, the high array is used because the sign of acc is
     * ignored; acc 3.0 with speed 0 falls through to the low array.
     */
    public float getShiftGearEffectByTh(double acc, double speed) {
        if (Math.abs(acc) > thAcc && speed > 0.0) {
            if (highShiftEffect.length == 1) {
                return highShiftEffect[0];
            }
            // Any value of the array can be picked. An empty array throws here.
            int randHiIndex = rand.nextInt(highShiftLength);
            return highShiftEffect[randHiIndex];
        }

        // The low array follows the same rule: one element is returned directly, and an empty
        // array throws at nextInt(0).
        if (lowShiftEffect.length == 1) {
            return lowShiftEffect[0];
        }
        int randLoIndex = rand.nextInt(lowShiftLength);
        return lowShiftEffect[randLoIndex];
    }

    public long getEffectTime(){
        return this.time;
    }
}
