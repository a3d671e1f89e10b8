/*
 * Effect subclass for fx values: the one-argument constructor applies a default time of 3000, and
 * the other takes the caller's time.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import java.io.Serializable;

public class FxEffect extends Effect implements Serializable {

    private static final long DEFAULT_FIX_EFFECT_TIME = 3000L;

    public FxEffect(float[] fix_effect) {
        super(fix_effect, DEFAULT_FIX_EFFECT_TIME);
    }

    public FxEffect(float[] fix_effect, long time) {
        super(fix_effect,time);
    }
}
