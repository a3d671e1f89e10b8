/*
 * Effect subclass for backfire values: the one-argument constructor applies a default time of
 * 3000, and the two-argument one uses the caller's time.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import java.io.Serializable;

public class BackfireEffect extends Effect implements Serializable {

    private static final long DEFAULT_BACKFIRE_EFFECT_TIME = 3000L;

    public BackfireEffect(float[] backfire_effect) {
        super(backfire_effect, DEFAULT_BACKFIRE_EFFECT_TIME);
    }

    public BackfireEffect(float[] backfire_effect, long time) {
        super(backfire_effect, time);
    }

}
