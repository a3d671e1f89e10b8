package com.dalsalin.voomvoom.Model;

import java.io.Serializable;

/**
 * One gear's shift speeds plus a straight line rpm = a*v + b through (vLow, rpmLow) and (vUp,
 * rpmHigh).
 */
public class Gear implements Serializable {

    private int gear;
    private int vUp;

    /**
     * Adds delta to the up-shift speed when isThGearChange is true; vUp 40 with delta 5 gives 45.
     */
    public int getvUpByThGearShift(boolean isThGearChange) {

        if (isThGearChange){

            return vUp + delta;
        }
        else {

            return vUp;
        }
    }

    public int getDelta() {
        return delta;
    }

    private int vDown;
    private double vLow;
    private double rpmLow;
    private double rpmHigh;
    private int delta;

    private double a;
    private double b;

    public Gear(int gear, int vUp, int vDown, double vLow, double rpmLowBase, double rpmHighBase, int delta, float mRpmFactor) {

        this.gear = gear;
        this.vUp = vUp;
        this.vDown = vDown;
        this.vLow = vLow;
        // rpmHigh is scaled by mRpmFactor.
        this.rpmHigh = rpmHighBase * mRpmFactor;
        // Gear 1 with a base of exactly 1000 keeps rpmLow unscaled; every other case is scaled.
        if(gear == 1 && rpmLowBase == 1000){

            this.rpmLow = rpmLowBase;
        }
        else {

            this.rpmLow = rpmLowBase * mRpmFactor;
        }

        this.delta = delta;
        // a and b use the scaled rpmLow and rpmHigh, so the line follows mRpmFactor. vLow 10,
        // rpmLow 1000, vUp 40 and rpmHigh 4000 give a = 100 and b = 0.
        this.a = calculateA(vLow, rpmLow, vUp, rpmHigh);
        this.b = calculateB(vLow, rpmLow, a);
    }

    // Slope of the rpm/speed line between the low and the up point
    private double calculateA(double vLow, double rpmLow, double vUp, double rpmHigh){
        double result = 0;
        try{
            // Equal speeds are only logged. Double division does not throw, so the result becomes
            // infinite or NaN instead of reaching the catch.
            if ((vLow - vUp) == 0)
                android.util.Log.e("GEAR", "Divide by zero");
            result = (rpmLow - rpmHigh) / (vLow - vUp);

        }
        catch (Exception ex){
            android.util.Log.e("GEAR", " exception" + ex.getMessage());
        }
        return result;
    }

    public int getGear() {
        return gear;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }

    public int getvUp() {
        return vUp;
    }

    public void setvUp(int vUp) {
        this.vUp = vUp;
    }

    public int getvDown() {
        return vDown;
    }

    public void setvDown(int vDown) {
        this.vDown = vDown;
    }

    public double getRPMHigh() {
        return rpmHigh;
    }

    public double getRPMLow() {
        return rpmLow;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getvLow() {
        return vLow;
    }

    /**
     * Intercept chosen so the line passes through (vLow, rpmLow).
     */
    private double calculateB(double vLow, double rpmLow, double a){

        return rpmLow - a * vLow;
    }
}
