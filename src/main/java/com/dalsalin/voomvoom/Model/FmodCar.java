/*
 * Wraps a catalogue Car with sound-engine settings: a start rpm, an Eq, separate gear lists and
 * high-rpm and high-speed limits for comfort and sport modes, and an optional engine load. The
 * constructor passes the base car's values to the superclass and also keeps the Car itself. As a
 * result, getBaseCar returns the original object, while the inherited getters return the values
 * taken at construction. Everything is fixed in the constructor, and only getters follow.
 */
package com.dalsalin.voomvoom.Model;

import com.dalsalin.voomvoom.Data.Entity.Car;

import java.io.Serializable;
import java.util.List;

public class FmodCar extends Car implements Serializable {
    /**
     * baseCar is the object passed in, so changes made to it later show through getBaseCar but not
     * through the inherited fields.
     */
    private Car baseCar;
    private String fmodCartitle;
    private boolean isLoadEnabled;
    private float startLoad;

    // FMOD
    private float startRpm;
    private Eq eq;
    /**
     * The gear lists are stored as given, so this object and the caller hold the same list.
     */
    private List<Gear> comfortGearListSettings;
    private List<Gear> sportGearListSettings;
    private float highRpmPercentComfort, highRpmPercentSport;
    private int highSpeedComfort, highSpeedSport;

    public FmodCar(Car car, String fmodCartitle, float startRpm, Eq eq, List<Gear> comfortGearListSettings, List<Gear> sportSettings,float highRpmPercentComfort, float highRpmPercentSport, int highSpeedComfort, int highSpeedSport, boolean isLoadEnabled) {
        super(car.getPosition(), car.getProductId(), car.getTitle(), car.getCarName(), car.getModel(), car.getYear(), car.getCategory(), car.getPrice(), car.isFree(), car.isHasPaid(), car.getMainImage(), car.getLockImage());
        this.baseCar = car;
        this.fmodCartitle = fmodCartitle;
        this.startRpm = startRpm;
        this.eq = eq;
        this.comfortGearListSettings = comfortGearListSettings;
        this.sportGearListSettings = sportSettings;
        this.highRpmPercentComfort = highRpmPercentComfort;
        this.highRpmPercentSport = highRpmPercentSport;
        this.highSpeedComfort = highSpeedComfort;
        this.highSpeedSport = highSpeedSport;
        // startLoad is 0 unless load is enabled, in which case it is 0.5; nothing else changes it.
        this.startLoad = 0;
        this.isLoadEnabled = isLoadEnabled;
        if (isLoadEnabled) {
            this.startLoad = 0.5f;
        }
    }

    public Car getBaseCar() {
        return baseCar;
    }

    public Eq getEq() {
        return eq;
    }

    public String getFmodCartitle() {
        return fmodCartitle;
    }

    public float getStartRpm() {
        return startRpm;
    }

    public List<Gear> getComfortGearListSettings() {
        return comfortGearListSettings;
    }

    public List<Gear> getSportGearListSettings() {
        return sportGearListSettings;
    }

    public float getHighRpmPercentComfort() {
        return highRpmPercentComfort;
    }

    public float getHighRpmPercentSport() {
        return highRpmPercentSport;
    }

    public int getHighSpeedComfort() {
        return highSpeedComfort;
    }

    public int getHighSpeedSport() {
        return highSpeedSport;
    }

    public boolean isLoadEnabled() {
        return isLoadEnabled;
    }

    public float getStartLoad() {
        return startLoad;
    }
}
