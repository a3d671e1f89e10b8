/*
 * Reads the users/{userId}/purchasedCars subcollection from Firestore and emits it as a Single
 * list of Car objects, each carrying only the productId string from its document. The success
 * listener builds the list and the failure listener forwards the Firestore error. Both run on the
 * AppExecutors.diskIO() executor, and any exception while building the list is routed to onError.
 */
package com.dalsalin.voomvoom.Data.Service

import com.google.firebase.firestore.FirebaseFirestore
import com.dalsalin.voomvoom.AppExecutors
import com.dalsalin.voomvoom.Data.Entity.Car
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.Single

class CarRemoteService : ICarService {

    private val firebaseFirestore = FirebaseFirestore.getInstance()

    override fun getPurchasedCars(userId: String): Single<MutableList<Car>> {
        return Single.create { subscriber ->
            Logger.logInfo(TAG,"getting purchased cars...")
            firebaseFirestore.collection("users")
                .document(userId)
                .collection("purchasedCars")
                .get()
                .addOnSuccessListener(AppExecutors.diskIO(),{ task ->
                    try {
                        val carsList = mutableListOf<Car>()
                        // An empty subcollection emits the empty list right away, and the for loop
                        // below then has nothing to iterate.
                        if (task.isEmpty) {
                            if (subscriber.isDisposed.not()) {
                                subscriber.onSuccess(carsList)
                            }
                            Logger.logInfo(TAG,"car purchased is empty")
                        }

                        for (car in task) {
                            // getString returns null when a document has no productId field, and
                            // such a Car is still added with a null productId, so three documents
                            // give three cars.
                            var productId = car.getString("productId")
                            val purchasedCar = Car().apply {
                                this.productId = productId
                            }
                            carsList.add(purchasedCar)
                        }

                        if (subscriber.isDisposed.not()) {
                            subscriber.onSuccess(carsList)
                        }
                        Logger.logInfo(TAG,"fetch car purchased is succefully")
                    } catch (e: Exception) {
                        if (subscriber.isDisposed.not()) {
                            subscriber.onError(e)
                        }
                        Logger.logError(TAG,"unable to parse purchased cars",e)

                    }
                })
                .addOnFailureListener(AppExecutors.diskIO(),{
                    if (subscriber.isDisposed.not()) {
                        subscriber.onError(it)
                    }
                    Logger.logError(TAG,"unable to fetch purchased cars",it)
                })
        }
    }

    companion object {
        private val TAG = "CarRemoteService"
    }

}
