/*
 * Carries an update step's skin, purchased cars and skins, subscriptions, car previews and
 * subscribe-to-all flag. All of it is set through a single constructor, and there are no setters.
 * Unlike the login and sign-up results, it has no purchase histories or drive summaries, and its
 * flag getter is public.
 */
package com.dalsalin.voomvoom.Domain;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.List;

public class MyUpdateResults {
    private Skin skin;
    private List<Car> purchasedCars;
    private List<Skin> purchasedSkins;
    private Subscriptions subscriptions;
    private CarsPreviews carsPreviews;
    private Boolean subscribeToAllUsers;

    /**
     * Every field is taken from this constructor as given, and each construction writes one debug
     * log line.
     */
    MyUpdateResults(Skin skin, List<Car> purchasedCars, List<Skin> purchasedSkins,
                    Subscriptions subscriptions, CarsPreviews carsPreviews, Boolean subscribeToAllUsers) {
        this.skin = skin;
        this.purchasedCars = purchasedCars;
        this.purchasedSkins = purchasedSkins;
        this.subscriptions = subscriptions;
        this.carsPreviews = carsPreviews;
        this.subscribeToAllUsers = subscribeToAllUsers;
        Logger.logDebug("MyUpdateResults","create con ");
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

    public Boolean getSubscribeToAllUsers() {
        return subscribeToAllUsers;
    }

    /**
     * Returns fixed text that shows no field values.
     */
    @Override
    public String toString() {
        return "MyUpdateResults{ to string+ '}";
    }
}
