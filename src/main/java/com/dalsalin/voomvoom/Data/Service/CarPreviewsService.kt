/*
 * Fetches one Firestore document, /soundsUrl/url, and turns it into a CarsPreviews holding a
 * preview URL for each car in the given list whose productId appears as a field of that document.
 * The read is wrapped in a Single. The success listener parses the snapshot and emits the result,
 * while Firestore failures and parsing exceptions both go to onError. Both listeners run on the
 * AppExecutors.diskIO() executor, so parsing happens off the calling thread.
 */
package com.dalsalin.voomvoom.Data.Service

import com.google.firebase.firestore.FirebaseFirestore
import com.dalsalin.voomvoom.AppExecutors
import com.dalsalin.voomvoom.Data.Entity.CarInformation
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.Single

class CarPreviewsService : ICarPreviewsService {

    private val firebaseFirestore = FirebaseFirestore.getInstance()

    override fun getCarPreviews(carList: List<CarInformation>): Single<CarsPreviews> {
        return Single.create { subscriber ->
            firebaseFirestore.document("/soundsUrl/url")
                .get()
                .addOnSuccessListener(AppExecutors.diskIO(),{ task ->
                    try {
                        val carsPreviews = CarsPreviews()
                        // A missing document emits an empty CarsPreviews here, but execution
                        // continues, and the loop below finds no fields to add.
                        if (task.exists().not()) {
                            if (subscriber.isDisposed.not()) {
                               subscriber.onSuccess(carsPreviews)
                            }
                            Logger.logDebug(TAG,"car preview is empty..")
                        }

                        carList.forEach {
                            if (task.get(it.productId)!=null) {
                                // Each matching field must be a map. Any other type throws
                                // ClassCastException, which the catch turns into onError. A map
                                // without a url entry still adds the id, with a null url.
                                val carPreviewsMap = task.get(it.productId) as HashMap<*, *>
                                val url = carPreviewsMap["url"] as String?
                                carsPreviews.addCarPreviewByID(it.productId, url)
                                Logger.logInfo(TAG,"add ${it.productId} url: ${carPreviewsMap}")
                            }
                        }

                        if (subscriber.isDisposed.not()) {
                            subscriber.onSuccess(carsPreviews)
                        }
                        Logger.logDebug(TAG," car previews fetched succefully")
                    } catch (e: Exception) {
                        if (subscriber.isDisposed.not()) {
                            subscriber.onError(e)
                        }
                        Logger.logError(TAG," crash on parsing cars previews", e)

                    }
                })
                .addOnFailureListener(AppExecutors.diskIO(),{
                    if (subscriber.isDisposed.not()) {
                        subscriber.onError(it)
                    }

                    Logger.logError(TAG," crash on getting cars previews", it)
                })
        }
    }

    companion object {
        private val TAG = "CarPreviewsService"
    }
}
