/*
 * Holds an array of float values and a time. getRandomEffect returns one element picked uniformly
 * at random, and getEffectTime returns the time set at construction. The subclasses here go
 * through the two-argument constructor, passing either their default time or the caller's time.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import android.util.Log;

import java.io.Serializable;
import java.util.Random;

public class Effect implements Serializable, IEffect {
    private static final int MIN_VALUE = 0;
    private float[] effectsArray;
    private Random rand;
    private int effectLength;
    private int MAX_VALUE;
    private long time;
    private static final String TAG = Effect.class.getSimpleName();


    /**
     * The caller's array reference is stored as is, so later writes to that array change what gets
     * picked; this constructor alone leaves time at 0.
     */
    public Effect(float[] effectsArray) {
        this.effectsArray = effectsArray;
        // effectLength is the last valid index, so four values give 3; an empty array gives -1 and
        // makes the later nextInt(0) throw.
        effectLength = effectsArray.length - 1;
        MAX_VALUE = effectLength;
        rand = new Random();
    }

    public Effect(float[] effectsArray, long time) {
        this(effectsArray);
        this.time = time;
    }

    @Override
    public float getRandomEffect() {
        // nextInt(effectLength + 1) yields any index from 0 to the last one, e.g. 0..3 for four
        // values, so each element is equally likely.
        int randIndex = rand.nextInt(effectLength + 1);
        Log.d(TAG, "index: "+randIndex+" array in: "+effectsArray[randIndex]);
        if (randIndex <= MIN_VALUE) {
            return effectsArray[MIN_VALUE];
        }

        if (randIndex > MAX_VALUE) {
            return effectsArray[effectLength];
        }
        return effectsArray[randIndex];

    }
    @Override
    public long getEffectTime(){
        return this.time;
    }
}
