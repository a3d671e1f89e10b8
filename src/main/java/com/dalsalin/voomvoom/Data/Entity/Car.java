/*
 * Car holds one catalog entry persisted through Sugar ORM, with display text, price, purchase
 * flags and two int image fields. Equality and hashing use only productId, while sorting uses only
 * position. So two cars with the same position compare as 0 yet stay unequal unless their product
 * ids match. toString joins title and model with a space.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Objects;

public class Car extends SugarRecord implements Serializable, Comparable<Car> {

    private String carName;
    private double price;
    private String category;
    private String title;
    private String model;
    private String year;
    /**
     * Sort key read by compareTo; lower values come first.
     */
    private int position;
    private String productId;
    private boolean isFree;
    private boolean hasPaid;
    private int mainImage;
    private int lockImage;


    /**
     * Empty constructor for Sugar ORM, which builds instances this way when loading rows; all
     * fields start at their Java defaults.
     */
    public Car() {
    }

    public Car(int position, String productId, String title,String carName, String model, String year, String category, double price, boolean isFree, boolean hasPaid, int mainImage, int lockImage) {
        this.position = position;
        this.productId = productId;
        this.title = title;
        this.carName = carName;
        this.model = model;
        this.year = year;
        this.price = price;
        this.category = category;
        this.isFree = isFree;
        this.hasPaid = hasPaid;
        this.mainImage = mainImage;
        this.lockImage = lockImage;
    }

    /**
     * Same as the twelve-argument form but without lockImage, which stays at its default 0.
     */
    public Car(int position, String productId, String title,String carName, String model, String year, String category, double price, boolean isFree, boolean hasPaid, int mainImage) {
        this.position = position;
        this.productId = productId;
        this.title = title;
        this.carName = carName;
        this.model = model;
        this.year = year;
        this.price = price;
        this.category = category;
        this.isFree = isFree;
        this.hasPaid = hasPaid;
        this.mainImage = mainImage;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCategory() {
        return category;
    }


    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(boolean hasPaid) {
        this.hasPaid = hasPaid;
    }

    public int getMainImage() {
        return mainImage;
    }

    public void setMainImage(int mainImage) {
        this.mainImage = mainImage;
    }

    public int getLockImage() {
        return lockImage;
    }

    public void setLockImage(int lockImage) {
        this.lockImage = lockImage;
    }

    @Override
    public int compareTo(Car car) {
        // Orders ascending by position through Integer.compare, which avoids the overflow a
        // subtraction could hit; e.g. positions 3 and 1 give 1, so the car at 1 sorts first.
        return Integer.compare(position, car.getPosition());
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        // A car with no productId equals nothing, not even itself, because this check runs before
        // the identity check below.
        if (this.getProductId() == null) {
            return false;
        }

        if (obj == null) {
            return false;
        }

        if (this == obj) {

            return true;
        }

        if (obj instanceof Car) {
            Car other = (Car) obj;
            // Only productId is compared; two cars with the same id but a different price or title
            // are equal.
            return this.getProductId().equals(other.getProductId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes productId alone to stay consistent with equals; every car with a null id gets the
        // same fixed hash.
        return Objects.hash(this.getProductId());
    }

    @Override
    public String toString() {
        // A null title or model shows up as the text null in the result.
        return title + " " + model;
    }
}
