/*
 * Carries the figures of one finished drive: a car id and title, the distance and golds that drive
 * added, a preformatted duration, the running gold total, a level text, an int image value and a
 * unit flag. It is a plain value object. The constructor sets all nine fields at once, and each
 * getter and setter reads or replaces one field, with no checks or derived values. Implementing
 * Serializable lets the whole object be written with Java serialization.
 */
package com.dalsalin.voomvoom.Data.Entity;

import java.io.Serializable;

public class UserDriveSummaryData implements Serializable {
    /**
     * Fixed string key declared for this type; no code here reads or writes it.
     */
    public static final String KEY = "PREF_USER_DRIVE_SUMMARY_DATA_KEY";

    private String carId;
    private String carTitle;
    /**
     * Holds only this drive's gains; totalGolds holds the overall count, and nothing here adds
     * newGolds into it.
     */
    private double newDistance;
    private int newGolds;
    private String duration;
    private int totalGolds;
    private String level;
    private int carImage;
    private boolean isMetricsUnits;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public double getNewDistance() {
        return newDistance;
    }

    public void setNewDistance(double newDistance) {
        this.newDistance = newDistance;
    }

    public int getNewGolds() {
        return newGolds;
    }

    public void setNewGolds(int newGolds) {
        this.newGolds = newGolds;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getTotalGolds() {
        return totalGolds;
    }

    public void setTotalGolds(int totalGolds) {
        this.totalGolds = totalGolds;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getCarImage() {
        return carImage;
    }

    public void setCarImage(int carImage) {
        this.carImage = carImage;
    }

    public boolean isMetricsUnits() {
        return isMetricsUnits;
    }

    public void setMetricsUnits(boolean metricsUnits) {
        isMetricsUnits = metricsUnits;
    }

    public UserDriveSummaryData(String carId, String carTitle, double newDistance, int newGolds, String duration, int totalGolds, String level, int carImage, boolean isMetricsUnits) {
        this.carId = carId;
        this.carTitle = carTitle;
        this.newDistance = newDistance;
        this.newGolds = newGolds;
        this.duration = duration;
        this.totalGolds = totalGolds;
        this.level = level;
        this.carImage = carImage;
        this.isMetricsUnits = isMetricsUnits;
    }

    public String getCarTitle() {
        return carTitle;
    }

    public void setCarTitle(String carTitle) {
        this.carTitle = carTitle;
    }
}
