/*
 * Reads and writes car ratings across three stores: the local CarRating rows, Firestore documents
 * and a Firebase callable function. Local reads are synchronous. getCarRating wraps one user's
 * rating document in a Single. getAllCarRatingFromServerAsLiveData first emits local data, then
 * merges the Firestore carRating collection into local rows and emits again. uploadCarRating sends
 * a rating through callUploadCarRating and only logs the outcome. Each Firebase call gets its own
 * single-thread executor for its callbacks, and the callback shuts it down when it runs.
 */
package com.dalsalin.voomvoom.Repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Data.LocalDb.ICarRatingDao;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CarRatingRepository implements ICarRatingDao {

    private static final String TAG = CarRatingRepository.class.getSimpleName();
    private final FirebaseFirestore firebaseFirestore;
    private final FirebaseFunctions functions;

    public CarRatingRepository() {
        firebaseFirestore = FirebaseFirestore.getInstance();
        functions = FirebaseFunctions.getInstance();
    }


    @Override
    public List<CarRating> getAllCarRatingFromLocal() {
        // Reads every stored CarRating row synchronously through the static listAll on CarRating,
        // blocking the calling thread.
        return CarRating.listAll(CarRating.class);
    }

    @Override
    public LiveData<Resource<List<CarRating>>> getAllCarRatingFromLocalAsLiveData() {
        MutableLiveData<Resource<List<CarRating>>> liveData = new MutableLiveData<>();
        // setValue requires the main thread; the value is read once and never updated afterward.
        liveData.setValue(new Resource<>(getAllCarRatingFromLocal()));
        return liveData;
    }

    @Override
    public Single<Float> getCarRating(String uid, String productId) {
        // Nothing is fetched until subscription, and each subscriber triggers its own Firestore
        // read and its own executor.
        return Single.create(singleEmitter -> {
            // The path is users/{uid}/carRating/{productId}, so this is one user's rating for one
            // product, not the aggregate.
            DocumentReference docReference = firebaseFirestore.collection("users")
                    .document(uid).collection("carRating")
                    .document(productId);

            // Callbacks run on this thread rather than the main thread; shutdown inside a listener
            // lets that callback finish and then ends the thread, so no idle thread is left per
            // call.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            docReference.get()
                    .addOnSuccessListener(executor, snapshot -> {
                        executor.shutdown();
                        if (snapshot.exists()) {
                            // A document without a rating field yields 0, the same value as a
                            // missing document, so callers cannot tell the two apart.
                            double rating = 0.0;
                            if (snapshot.get("rating") != null) {
                                // The null check above guards the unboxing of the returned Double
                                // into a primitive.
                                rating = snapshot.getDouble("rating");
                            }
                            // A disposed subscriber gets no emission; the log line still runs.
                            if (!singleEmitter.isDisposed())
                                singleEmitter.onSuccess((float) rating);

                            Logger.logInfo(TAG, " rating is: "+rating+" of: "+productId);
                        } else {
                            if (!singleEmitter.isDisposed())
                                singleEmitter.onSuccess(0f);

                            Logger.logInfo(TAG, " no rating for: "+productId);
                        }
                    })
                    .addOnFailureListener(executor, throwable -> {
                        executor.shutdown();

                        // The Firestore failure reaches the subscriber unchanged as the Single's
                        // error.
                        if (!singleEmitter.isDisposed())
                            singleEmitter.onError(throwable);

                        Logger.logError(TAG, "faild to fetch rating of: "+productId,throwable);
                    });
        });
    }

    @Override
    public LiveData<Resource<List<CarRating>>> getAllCarRatingFromServerAsLiveData(List<Car> inventory) {
        // Observers first get the local rows at once; server data replaces them later through
        // postValue.
        MutableLiveData<Resource<List<CarRating>>> liveData = new MutableLiveData<>();
        // This setValue needs the main thread, so callers must invoke the method there.
        liveData.setValue(new Resource<>(getAllCarRatingFromLocal()));

        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Reads the whole top-level carRating collection, where each document id is a product id
        // and holds the aggregate fields users and rated.
        firebaseFirestore.collection("carRating")
                .get()
                .addOnSuccessListener(executor, queryDocumentSnapshots -> {
                    executor.shutdown();
                    // An empty collection posts nothing, so the local value set above stays the
                    // last one emitted.
                    if (!queryDocumentSnapshots.isEmpty()) {
                        //getting as local ones, and update their data with fresh data

                        try {

                            List<CarRating> ratingList = getAllCarRatingFromLocal();
                            HashMap<String, CarRating> allRatingsHashMap = new HashMap<>();

                            // Local rows are reused only when their count matches the inventory;
                            // otherwise a fresh unsaved CarRating is made for each inventory
                            // product. Example: 3 cars and 2 local rows give 3 new objects keyed
                            // by product id.
                            if (ratingList.size() > 0 && ratingList.size() == inventory.size()) {
                                for (CarRating carRating : ratingList) {
                                    allRatingsHashMap.put(carRating.getProductId(), carRating);
                                }
                            } else {
                                for (Car car : inventory) {
                                    CarRating carRating = new CarRating();
                                    carRating.setProductId(car.getProductId());
                                    allRatingsHashMap.put(carRating.getProductId(), carRating);
                                }
                            }

                            for (DocumentSnapshot document : queryDocumentSnapshots) {
                                String productId = document.getId();
                                // A missing users field reads as 0, while a missing rated field
                                // stays null and is written as null.
                                int users = 0;
                                Double rated = null;
                                if (document.getLong("users") != null) {
                                    users = document.getLong("users").intValue();
                                }

                                if (document.getDouble("rated") != null) {
                                    rated = document.getDouble("rated");
                                }

                                CarRating carRating = allRatingsHashMap.get(productId);
                                // Documents for products not in the map are skipped, and only
                                // matched objects are saved, so a fresh object with no server
                                // document is never stored.
                                if (carRating != null) {
                                    carRating.setRating(rated);
                                    carRating.setRatingUsers(users);

                                    carRating.save();
                                }
                            }

                            // postValue is used because this runs on the executor thread;
                            // rereading local rows makes the emitted list include the saves above.
                            liveData.postValue(new Resource<>(getAllCarRatingFromLocal()));
                        }catch (Exception e){

                            Logger.logError(TAG,"crash on  fetching rating data..",e);

                            liveData.postValue(new Resource<>(e));
                        }
                    }
                })
                .addOnFailureListener(executor, throwable -> {
                    executor.shutdown();

                    Logger.logError(TAG,"unable to fetch car Rating list - getting from local", throwable);

                    // On failure, observers receive an error Resource after the local value
                    // emitted earlier.
                    liveData.postValue(new Resource<>(throwable));
                });

        return liveData;
    }

    @Override
    public void uploadCarRating(String productId, float rating) {
        // The completion callback runs on this dedicated thread, which the callback itself shuts
        // down.
        ExecutorService executors = Executors.newSingleThreadExecutor();

        callUploadCarRating(productId, rating)
                .addOnCompleteListener(executors, task -> {
                    executors.shutdown();
                    // A failure can come from the function call itself or from the continuation in
                    // callUploadCarRating, for example a missing or non-map result.
                    if (!task.isSuccessful()) {
                        Exception e = task.getException();
                        if (e instanceof FirebaseFunctionsException) {
                            FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                            FirebaseFunctionsException.Code code = ffe.getCode();
                            Object details = ffe.getDetails();
                        }
                        Logger.logError(TAG,"unable to set car rating", e);
                    } else {
                        // The result is the text field returned by the function; only a
                        // case-insensitive success logs success, and a null result logs nothing.
                        String result = task.getResult();
                        if (result != null) {
                            if (result.equalsIgnoreCase("success")) {
                                Logger.logInfo(TAG, "rating updated success");
                            } else {
                                Logger.logError(TAG,"unable to set car rating", task.getException());
                            }
                        }
                    }
                });
    }

    private Task<String> callUploadCarRating(String productId, float rating) {
        // The payload the callable function receives: the rating as a float and the productId.
        Map<String, Object> ratingData = new HashMap<>();
        ratingData.put("rating", rating);
        ratingData.put("productId", productId);

        ExecutorService executors = Executors.newSingleThreadExecutor();

        // The continuation runs on its own executor; if the call failed, getResult rethrows, and
        // the returned task fails, which uploadCarRating then sees as unsuccessful.
        return functions.getHttpsCallable("updateCarRatingCallback")
                .call(ratingData)
                .continueWith(executors, task -> {
                    executors.shutdown();
                    HttpsCallableResult result = task.getResult();
                    // A null result throws here, and data that is not a HashMap throws on the
                    // cast; either way the returned task fails.
                    Object data = Objects.requireNonNull(result).getData();
                    HashMap<String, Object> resultMap = (HashMap<String, Object>) data;
                    return (String) resultMap.get("text");
                });
    }
}
