/*
 * CarInformation is a Serializable holder of one product's details: a productId, seven int
 * attributes and an optional url string. It is not a Sugar ORM record, so it exists only in memory
 * or wherever callers serialize it. KEY is a public string constant for callers; nothing in this
 * class reads it.
 */
package com.dalsalin.voomvoom.Data.Entity;

import java.io.Serializable;

public class CarInformation implements Serializable {

    private String productId;
    private int manufacturer;
    private int origin;
    private int production;
    private int carClass;
    private int engine;
    private int body;
    private int speed;
    private String url;

    public static final String KEY = "car_information";

    /**
     * The second parameter is carClass and the third is manufacturer, which differs from the field
     * order above, so positional callers must follow this signature exactly.
     */
    public CarInformation(String productId, int carClass,int manufacturer, int origin, int production, int engine, int body, int speed, String url) {
        this.productId = productId;
        this.carClass = carClass;
        this.manufacturer = manufacturer;
        this.origin = origin;
        this.production = production;
        this.engine = engine;
        this.body = body;
        this.speed = speed;
        this.url = url;
    }

    /**
     * Same as the nine-argument form without url, which stays null, so getUrl callers must handle
     * null.
     */
    public CarInformation(String productId, int carClass,int manufacturer, int origin, int production, int engine, int body, int speed) {
        this.productId = productId;
        this.carClass = carClass;
        this.manufacturer = manufacturer;
        this.origin = origin;
        this.production = production;
        this.engine = engine;
        this.body = body;
        this.speed = speed;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCarClass() {
        return carClass;
    }

    public void setCarClass(int carClass) {
        this.carClass = carClass;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public int getProduction() {
        return production;
    }

    public void setProduction(int production) {
        this.production = production;
    }

    public int getEngine() {
        return engine;
    }

    public void setEngine(int engine) {
        this.engine = engine;
    }

    public int getBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Returns null when the eight-argument constructor was used and setUrl was never called
     * afterwards.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
