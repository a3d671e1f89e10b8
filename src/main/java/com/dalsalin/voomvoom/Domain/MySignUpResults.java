/*
 * A value object with the same shape as the login result but without the anon-copy flag. Its two
 * package-private constructors fill different subsets of skin, purchases, subscriptions, purchase
 * histories, drive summaries, car previews and the subscribe-to-all flag, and leave the rest null.
 * It has no setters, and only the skin and subscriptions getters are public.
 */
package com.dalsalin.voomvoom.Domain;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.DriveSummery;
import com.dalsalin.voomvoom.Data.Entity.PurchasedHistory;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;

import java.util.List;

public class MySignUpResults {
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
     * Boxed, so it stays null when the nine-argument constructor is used, and unboxing it then
     * would throw.
     */
    private Boolean subscribeToAllUsers;

    /**
     * Minimal form: purchases, subscriptions, histories and drive summaries all stay null, so
     * callers reading them from this object get null.
     */
    MySignUpResults(Skin skin, CarsPreviews carsPreviews, Boolean subscribeToAllUser) {
        this.skin = skin;
        this.carsPreviews = carsPreviews;
        this.subscribeToAllUsers = subscribeToAllUser;
    }

    /**
     * Full form. subscribeToAllUsers is not a parameter here, so it remains null and
     * getSubscribeToAllUsers returns null.
     */
    MySignUpResults(Skin skin, List<Car> purchasedCars, List<Skin> purchasedSkins,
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
