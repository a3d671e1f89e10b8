/*
 * Contract for car data, grouped by read, update and init operations. Plain lists are synchronous,
 * the LiveData read wraps a snapshot, and server fetches and purchase uploads return RxJava
 * Singles.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Model.DemoHistory;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;

import io.reactivex.Single;

import java.util.List;

public interface ICarRepository {

    //----- READ operation -----//
    LiveData<Resource<List<Car>>> getAllCarsListAsLiveData();

    List<Car> getAllCarsList();

    /**
     * Only the user id is needed; the result arrives asynchronously.
     */
    Single<List<Car>> fetchPurchasedCarFromServer(String userID);

    List<Car> getAllOpenCarsList();

    List<Car> getAllCloseCars();

    List<CarInformation> getAllCarsInfo();

    //---- UPDATE operation -----//
    void switchFreeCar(String carID, boolean status);

    void updateCarsPurchased(List<Car> purchasedCars);

    /**
     * Takes a store product id and decides from it which cars to update.
     */
    void updateCarsBySubscription(String productID);

    void updateDemoUsage(String userID, DemoHistory demoHistory);

    /**
     * Emits the same product once its purchase record is stored remotely.
     */
    Single<IBuyProduct> uploadProductPurchaseData(String userId, IBuyProduct buyProduct);

    void updateCarsTitleLanguage(Context context);


    //----- Init operation -----//
    List<Car> createCarsByState(Settings.STATE state);

}
