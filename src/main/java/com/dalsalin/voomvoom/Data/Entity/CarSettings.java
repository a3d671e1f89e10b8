/*
 * CarSettings keeps per-product control and eq values as floats in a Sugar ORM record. The three
 * public constants are the only fx values that getFxControl treats specially, swapping low and
 * high when mirrored. The eq fields are stored as fractions and converted to and from integer GUI
 * values scaled by 100. The FromGUI setters divide and the ToGUI getters multiply.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

public class CarSettings extends SugarRecord {

    private String productId;
    private float accControl;
    private float baselineControl;
    private float fxControl;
    private float eqBase;
    private float eqMid;
    private float eqHigh;
    private boolean isExpend;


    public static final float CAR_SETTINGS_LOW = 0.7f;
    public static final float CAR_SETTINGS_NORMAL = 1.f;
    public static final float CAR_SETTINGS_HIGH = 1.3f;
    private static final String TAG = "CarSettings";
    /**
     * Scale between stored eq fractions and GUI values; the FromGUI setters divide by the literal
     * 100.0, which must stay equal to this factor for round trips to match.
     */
    private static final int FACTOR = 100;

    public CarSettings(String productId, float accControl, float baselineControl, float fxControl, float eqBase, float eqMid, float eqHigh, boolean isExpend) {
        this.productId = productId;
        this.accControl = accControl;
        this.baselineControl = baselineControl;
        this.fxControl = fxControl;
        this.eqBase = eqBase;
        this.eqMid = eqMid;
        this.eqHigh = eqHigh;
        this.isExpend = isExpend;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setExpend(boolean expend) {
        isExpend = expend;
    }

    public CarSettings() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public float getAccControl() {
        return accControl;
    }

    public void setAccControl(float accControl) {
        this.accControl = accControl;
    }

    public float getBaselineControl() {
        return baselineControl;
    }

    public void setBaselineControl(float baselineControl) {
        this.baselineControl = baselineControl;
    }

    public float getFxControl(boolean mirror) {
        // When mirrored, low and high settings swap; normal stays as is
        float setting = fxControl;
        // Exact float equality is used, so only values set from these same constants are swapped;
        // e.g. fxControl 0.7f with mirror true returns 1.3f, while 0.8f comes back unchanged.
        if (mirror && CAR_SETTINGS_NORMAL != fxControl) {
            if (fxControl == CAR_SETTINGS_LOW) {
                setting = CAR_SETTINGS_HIGH;
            } else if (fxControl == CAR_SETTINGS_HIGH) {
                setting = CAR_SETTINGS_LOW;
            }
        }
        return setting;
    }

    public void setFxControl(float fxControl) {
        this.fxControl = fxControl;
    }

    public float getEqBase() {
        return eqBase;
    }

    public void setEqBase(float eqBase) {
        this.eqBase = eqBase;
    }

    public float getEqMid() {
        return eqMid;
    }

    public void setEqMid(float eqMid) {
        this.eqMid = eqMid;
    }

    public float getEqHigh() {
        return eqHigh;
    }

    public void setEqHigh(float eqHigh) {
        this.eqHigh = eqHigh;
    }

    public void setEqBassFromGUI(int eqBase) {
        // Dividing by 100.0 keeps the fraction, whereas integer division would truncate: 50 gives
        // 0.5f here but would give 0 with an int divisor.
        this.eqBase = (float) (eqBase / 100.0);
    }

    public void setEqMidFromGUI(int eqMid) {
        this.eqMid = (float) (eqMid / 100.0);
    }

    public void setEqHighFromGUI(int eqHigh) {
        this.eqHigh = (float) (eqHigh / 100.0);
    }


    public float getBassToGUI() {
        // Inverse of setEqBassFromGUI: e.g. eqBase 0.5f gives 50.0f. The result is a float, so
        // callers needing an int must round it.
        return (float) (eqBase * FACTOR);
    }

    public float getMidToGUI() {
        return (float) (eqMid * FACTOR);
    }

    public float getHighToGUI() {
        return (float) (eqHigh * FACTOR);
    }
}
