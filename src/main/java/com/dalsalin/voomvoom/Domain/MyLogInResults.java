/*
 * Bundles what a login step gathers into one value object with no setters. Two package-private
 * constructors fill different subsets. The four-argument one sets the anon-copy flag, skin, car
 * previews and subscribe-to-all flag. The nine-argument one sets skin, purchases, subscriptions,
 * purchase histories, drive summaries and previews. Any field a constructor skips stays null. Most
 * getters are package-private, so only code in this package can read the purchase and summary
 * parts.
 */
package com.dalsalin.voomvoom.Domain;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;

import java.util.List;

public class MyLogInResults {
    private Skin skin;
    private List<Car> purchasedCars;
    private List<Skin> purchasedSkins;
    private Subscriptions subscriptions;
    private PurchasedHistory goldPurchaseHistory;
    private PurchasedHistory storePurchaseHistory;
    private DriveSummery driveSummeryData;
    private DriveSummery driveSummeryDetails;
    private CarsPreviews carsPreviews;
    /**
     * Boxed Booleans, so null means the constructor that was used did not set them; unboxing a
     * null one in a condition would throw.
     */
    private Boolean subscribeToAllUsers;
    private Boolean copyAnonData;

    public Boolean getCopyAnonData() {
        return copyAnonData;
    }

    /**
     * Builds the object without purchases, histories or drive summaries, so every getter for those
     * fields returns null on an object built here.
     */
    MyLogInResults(Boolean copyAnonData, Skin skin, CarsPreviews carsPreviews,
                   Boolean subscribeToAllUser) {
        this.copyAnonData = copyAnonData;
        this.skin = skin;
        this.carsPreviews = carsPreviews;
        this.subscribeToAllUsers = subscribeToAllUser;
    }

    /**
     * Leaves copyAnonData and subscribeToAllUsers null, so their getters return null for an object
     * built this way.
     */
    MyLogInResults(Skin skin, List<Car> purchasedCars, List<Skin> purchasedSkins,
                   Subscriptions subscriptions, PurchasedHistory goldPurchaseHistory,
                   PurchasedHistory storePurchaseHistory, DriveSummery driveSummeryData,
                   DriveSummery driveSummeryDetails, CarsPreviews carsPreviews) {
        this.skin = skin;
        this.purchasedCars = purchasedCars;
        this.purchasedSkins = purchasedSkins;
        this.subscriptions = subscriptions;
        this.goldPurchaseHistory = goldPurchaseHistory;
        this.storePurchaseHistory = storePurchaseHistory;
        this.driveSummeryData = driveSummeryData;
        this.driveSummeryDetails = driveSummeryDetails;
        this.carsPreviews = carsPreviews;
    }

    DriveSummery getDriveSummeryData() {
        return driveSummeryData;
    }

    DriveSummery getDriveSummeryDetails() {
        return driveSummeryDetails;
    }

    Boolean getSubscribeToAllUsers() {
        return subscribeToAllUsers;
    }


    PurchasedHistory getGoldPurchaseHistory() {
        return goldPurchaseHistory;
    }

    PurchasedHistory getStorePurchaseHistory() {
        return storePurchaseHistory;
    }

    public Skin getSkin() {
        return skin;
    }

    List<Car> getPurchasedCars() {
        return purchasedCars;
    }

    List<Skin> getPurchasedSkins() {
        return purchasedSkins;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    CarsPreviews getCarsPreviews() {
        return carsPreviews;
    }
}
