/*
 * Value holder with two independent constructors. One stores device, OS and car identity; the
 * other stores a timed reading of RPM, load, DF, a gear-shift flag and a first element. Each
 * constructor leaves the other's fields at their defaults: zero, false or null.
 */
package com.dalsalin.voomvoom.Utils.Parser;

public class OBDItem {

    private long mTime;
    private double mRPM;
    private double mLoad;
    private double mDF;
    private String deviceName;
    private String os;
    private String carId;
    private boolean isGearShiftOn;
    private double firstElement;

    public OBDItem(String deviceName, String os, String carId) {
        this.deviceName = deviceName;
        this.os = os;
        this.carId = carId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOs() {
        return os;
    }

    public String getCarId() {
        return carId;
    }

    public String getPhoneSettings() {
        return "Car: " + getCarId() + " Os: " + getOs() + " Device: " + getDeviceName();
    }

    public OBDItem(long time, double RPM, double load, double DF, boolean isGearShiftOn, double firstElement) {
        mTime = time;
        mRPM = RPM;
        mLoad = load;
        mDF = DF;
        this.isGearShiftOn = isGearShiftOn;
        this.firstElement = firstElement;
    }

    @Override
    public String toString() {
        // Prints only the reading fields, so an OBDItem built from the identity strings shows
        // zeros and false here.
        return  "Time: " + mTime + " RPM: " + mRPM + " Load: " + mLoad + " Df: " + mDF +  " isGearShiftOn: " + isGearShiftOn + " first: " + firstElement;
    }
}
