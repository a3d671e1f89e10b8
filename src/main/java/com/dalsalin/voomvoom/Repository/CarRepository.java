/*
 * Mediates car data between a local DAO, a remote car service and Firestore. Most reads and
 * updates pass straight to ICarDao. The purchased-car list arrives from ICarService as an RxJava
 * Single. Two methods write to Firestore under users/{userID}: demo play history is appended to a
 * history subcollection, and each product purchase becomes a document named by its product id. The
 * five recognised subscription ids all funnel through checkCategory into the same single DAO call.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dalsalin.voomvoom.AppExecutors;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao;
import com.dalsalin.voomvoom.Data.Service.ICarService;
import com.dalsalin.voomvoom.Model.DemoHistory;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarRepository implements ICarRepository {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "CarRepository";

    private ICarDao carDao;
    private ICarService carService;
    /**
     * Obtained once in the constructor and shared by updateDemoUsage and
     * uploadProductPurchaseData.
     */
    private final FirebaseFirestore firebaseFirestore;

    public CarRepository(ICarDao carDao, ICarService carService) {
        this.carDao = carDao;
        this.carService = carService;
        this.firebaseFirestore = FirebaseFirestore.getInstance();
    }

    @Override
    public List<Car> createCarsByState(Settings.STATE state) {
        return carDao.createCarsByState(state);
    }

    @Override
    public List<Car> getAllCarsList() {
        return carDao.getAllCars();
    }

    @Override
    public List<Car> getAllOpenCarsList() {
        return carDao.getAllOpenCars();
    }

    @Override
    public List<Car> getAllCloseCars() {
        return carDao.getAllCloseCars();
    }

    @Override
    public List<CarInformation> getAllCarsInfo() {
        return carDao.getAllCarsInfo();
    }

    @Override
    public LiveData<Resource<List<Car>>> getAllCarsListAsLiveData() {
        // The DAO read runs synchronously on the calling thread, and LiveData.setValue must be
        // called on the main thread. The returned LiveData therefore holds one snapshot that this
        // method never refreshes.
        MutableLiveData<Resource<List<Car>>> carsListLiveData = new MutableLiveData<>();
        List<Car> carsList = carDao.getAllCars();
        carsListLiveData.setValue(new Resource<>(carsList));
        return carsListLiveData;
    }

    @Override
    public void switchFreeCar(String carID, boolean status) {
        carDao.switchFreeCar(carID, status);
    }

    @Override
    public Single<List<Car>> fetchPurchasedCarFromServer(String userID) {
        return carService.getPurchasedCars(userID);
    }

    @Override
    public void updateCarsPurchased(List<Car> purchasedCars) {
        carDao.updateCarsPurchased(purchasedCars);
    }

    /**
     * A null productID throws NullPointerException from the String switch. An unrecognised id
     * changes nothing.
     */
    @Override
    public void updateCarsBySubscription(String productID) {
        // All five recognised ids do the same work and differ only in the log text, so adding
        // another id here gives it the same effect.
        switch (productID) {
            case "all_cars_subscription":
                Logger.logInfo(TAG, " SUBSCRIPTION_ALL_CARS OLD Support");
                checkCategory(productID);
                break;
            case "sports_cars_subscription":
                Logger.logInfo(TAG, " SUBSCRIPTION_SPORTS_CARS OLD Support");
                checkCategory(productID);
                break;
            case "muscle_cars_subscription_2":
                Logger.logInfo(TAG, " SUBSCRIPTION_MUSCLE_CARS OLD Support");
                checkCategory(productID);
                break;
            case "kids_cars_subscription":
                Logger.logInfo(TAG, " SUBSCRIPTION_KIDS_CARS OLD Support");
                checkCategory(productID);
                break;
            case "lifetime_all_cars_subscription":
                Logger.logInfo(TAG, " LIFTIME_OBD_ALL_CARS - all cars OLD Support");
                checkCategory(productID);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDemoUsage(String userID, DemoHistory demoHistory) {
        // The user's document is addressed by userID. The demo history sits three levels below it,
        // at demoStatus/playing/history.
        DocumentReference userRef = firebaseFirestore.collection("users").document(userID);

        //-------- Update demoCars Status --------//
        userRef.collection("demoStatus").document("playing").collection("history")
                .add(demoHistory.ToMap());
    }

    /**
     * The returned Single completes with the same buyProduct it was given, so callers can chain on
     * it once the write succeeds.
     */
    @Override
    public Single<IBuyProduct> uploadProductPurchaseData(String userId, IBuyProduct buyProduct) {
        // Single.create defers the work until subscription, and each new subscription repeats the
        // Firestore write.
        return Single.create(emitter -> {
            Map<String, Object> productMap = new HashMap<>();
            // Defaults to cars. The skin branch below switches it to purchasedSkins and also
            // changes the type label.
            String productRefPath = "purchasedCars";

            if (buyProduct.isSkin()) {
                productMap.put("type", "Skins");
                productRefPath = "purchasedSkins";
            } else {//----- Car ----//
                productMap.put("type", "Cars");
            }
            productMap.put("productId", buyProduct.getProductId());
            // The timestamp is filled in by the Firestore server, not the device clock.
            productMap.put("date", FieldValue.serverTimestamp());
            productMap.put("value", buyProduct.getPrice());

            //------- add product to User list of purchased products --------//
            firebaseFirestore.collection("users").document(userId)
                    .collection(productRefPath)
                    .document(buyProduct.getProductId())
                    .set(productMap)
                    .addOnSuccessListener(AppExecutors.diskIO(), aVoid -> {
                        //---- upload Product Purchase success -----//
                        if (!emitter.isDisposed())
                            emitter.onSuccess(buyProduct);
                        // The listeners run on the AppExecutors.diskIO() executor, so downstream
                        // operators receive the result on that executor unless they switch
                        // threads. The isDisposed checks skip signalling a subscriber that has
                        // already gone away.
                        Logger.logDebug(TAG, "upload purchase product success: " + buyProduct.getProductId());
                    })
                    .addOnFailureListener(AppExecutors.diskIO(), e -> {
                        //------ Exception on upload Product Purchase -----//
                        if (!emitter.isDisposed())
                            emitter.onError(e);
                        // A failed write reaches the subscriber through onError and is also
                        // logged.
                        Logger.logError(TAG, "Crash on insert User Purchase product", e);
                    });
        });
    }

    @Override
    public void updateCarsTitleLanguage(Context context) {
        carDao.updateCarsTitleLanguage(context);
    }

    /**
     * productId is used only for the log message. Every recognised subscription triggers the same
     * DAO update.
     */
    private void checkCategory(String productId) {
        Logger.logDebug(TAG, "all cars apply support for old: " + productId);
        carDao.updateCarsPurchaseBySubSupportOld();
    }


}
