/*
 * Carries one ranked user's figures: identity, name, location, level, golds, price in golds, total
 * and single distance, drive date, car id and position. Its only constructor takes all eleven
 * values, so every instance starts fully set.
 */
package com.dalsalin.voomvoom.Data.Entity;

import java.util.Date;

public class TopTenUser {

    private String uid;
    /**
     * sumDistance and distance are separate values, and nothing here derives one from the other.
     */
    private double sumDistance;
    private String location;
    private int level;
    private String name;
    private int golds;
    private int goldsPrice;
    /**
     * Holds the Date reference passed in, and getDriveDate returns that same object, so later
     * changes to it show through.
     */
    private Date driveDate;
    private long pos;
    private double distance;
    /**
     * carID has a getter but no setter, so it is fixed once the object is constructed.
     */
    private String carID;

    /**
     * Parameter order differs from field order: pos comes first, and goldsPrice and carID come
     * after distance. Same-typed arguments (golds and goldsPrice, sumDistance and distance) can
     * therefore be swapped without a compile error.
     */
    public TopTenUser(long pos, String uid, double sumDistance, String location, int level, String name, int golds, Date driveDate, double distance, int goldsPrice, String carID) {
        this.pos = pos;
        this.uid = uid;
        this.sumDistance = sumDistance;
        this.location = location;
        this.level = level;
        this.name = name;
        this.golds = golds;
        this.driveDate = driveDate;
        this.distance = distance;
        this.goldsPrice = goldsPrice;
        this.carID = carID;
    }

    public String getCarID() {
        return carID;
    }

    public long getPos() {
        return pos;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getSumDistance() {
        return sumDistance;
    }

    public void setSumDistance(double sumDistance) {
        this.sumDistance = sumDistance;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGolds() {
        return golds;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    public Date getDriveDate() {
        return driveDate;
    }

    public void setDriveDate(Date driveDate) {
        this.driveDate = driveDate;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }

    public int getGoldsPrice() {
        return goldsPrice;
    }

    public void setGoldsPrice(int goldsPrice) {
        this.goldsPrice = goldsPrice;
    }
}
