/*
 * Contract for an effect: pick a random value and report its time.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

public interface IEffect {

    float getRandomEffect();

    long getEffectTime();
}
