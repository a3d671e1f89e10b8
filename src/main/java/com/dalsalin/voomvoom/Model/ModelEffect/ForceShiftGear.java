/*
 * Mutable, serializable holder of four int settings, two gear values and two step values, read and
 * written through plain getters and setters.
 */
package com.dalsalin.voomvoom.Model.ModelEffect;

import java.io.Serializable;

public class ForceShiftGear implements Serializable {

    private int gearUp;
    private int gearDown;
    private int stepUp;
    private int stepDown;

    /**
     * Nothing is checked: negative values or any relation between the four are stored exactly as
     * given.
     */
    public ForceShiftGear(int gearUp, int gearDown, int stepUp, int stepDown) {
        this.gearUp = gearUp;
        this.gearDown = gearDown;
        this.stepUp = stepUp;
        this.stepDown = stepDown;
    }

    public int getGearUp() {
        return gearUp;
    }

    public void setGearUp(int gearUp) {
        this.gearUp = gearUp;
    }

    public int getGearDown() {
        return gearDown;
    }

    public void setGearDown(int gearDown) {
        this.gearDown = gearDown;
    }

    public int getStepUp() {
        return stepUp;
    }

    public void setStepUp(int stepUp) {
        this.stepUp = stepUp;
    }

    public int getStepDown() {
        return stepDown;
    }

    public void setStepDown(int stepDown) {
        this.stepDown = stepDown;
    }
}
