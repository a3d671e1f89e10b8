/*
 * Effect subclass that keeps its own reference to the values array, so that an element can also be
 * read by a chosen index instead of at random.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import android.util.Log;

import java.io.Serializable;

public class RevvEffect extends Effect implements Serializable {
    private float[] revv;
    private static final String TAG = RevvEffect.class.getSimpleName();
    private static final long DEFAULT_REVV_EFFECT_TIME = 2000L;

    public RevvEffect(float[] revv) {
        super(revv, DEFAULT_REVV_EFFECT_TIME);
        this.revv = revv;
    }

    public RevvEffect(float[] revv, long time) {
        super(revv, time);
        this.revv = revv;
    }

    /**
     * Returns the element at the caller's index; an index outside 0..length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public float EffectByIndex(int index) {
        Log.d(TAG, "index: "+index+" value: "+revv[index]);
        return this.revv[index];
    }
}
