/*
 * Drives car rating for the logged-in user. It builds a rating-screen payload from the car list,
 * user and settings, fetches that user's existing rating in the background, uploads new ratings
 * and ranks the top rated cars. Results reach callers through three LiveData holders, which the
 * getters expose read-only. createCarRating and loadTopCarRating set values directly, so they must
 * be called on the main thread, while the fetch posts its result from the io scheduler. dispose
 * stops a pending fetch.
 */
package com.dalsalin.voomvoom.Domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.Car
import com.dalsalin.voomvoom.Data.Entity.CarRating
import com.dalsalin.voomvoom.Data.Entity.CarRatingData
import com.dalsalin.voomvoom.Data.Entity.TopRatedCar
import com.dalsalin.voomvoom.Data.LocalDb.ICarRatingDao
import com.dalsalin.voomvoom.Repository.ICarRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository
import com.dalsalin.voomvoom.Utils.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RateUseCase(eventAnalytics: IEventAnalytics,
                  private val userRepository: IUserRepository,
                  private val carRatingDao: ICarRatingDao,
                  private val carRepository: ICarRepository,
                  private val userSettingsRepository: IUserSettingsRepository) {
    /**
     * Holds only the latest rating fetch, and fetchRating replaces it on each call.
     */
    private var ratingDisposable: Disposable? = null
    private val mutableCarRatingLiveData = MutableLiveData<Event<CarRatingData>>()
    private val mutableRatingLiveData = MutableLiveData<Result<Float>>()
    private val mutableTopRatedRatingLiveData = MutableLiveData<Resource<List<TopRatedCar>>>()

    init {
        // Runs once at construction, so analytics keep the user id known at that moment.
        eventAnalytics.setUserIdentifier(userRepository.getUserId())
    }

    fun createCarRating(pid: String) {
        val allCarsList: List<Car> = carRepository.getAllCarsList()
        // If no car matches pid, nothing is emitted and no fetch starts.
        val findCar = allCarsList.firstOrNull {
            it.productId == pid
        }
        val loggedUser = userRepository.getUser()
        findCar?.let {
            val data = CarRatingData.Builder()
                    .carId(findCar.productId)
                    .carImage(findCar.mainImage)
                    .carTitle(findCar.title)
                    .distance(loggedUser.distance)
                    .golds(loggedUser.golds)
                    .level(loggedUser.getLevelToStr())
                    .metrics(userSettingsRepository.getUserSettings().isMetricUnits)
                    .build()
            mutableCarRatingLiveData.value = Event(data)

            Logger.logDebug(TAG, "upload car...")
            fetchRating(loggedUser.uId, findCar.productId)
        }
    }

    private fun fetchRating(uid: String, carID: String) {
        // Disposing the previous subscription first keeps an older fetch from posting a stale
        // rating after a newer request.
        ratingDisposable?.dispose()
        ratingDisposable = carRatingDao.getCarRating(uid, carID)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            Logger.logInfo(TAG, "fetch rating is ok..")
                            // postValue is needed because, without observeOn, this callback runs
                            // on an io thread.
                            mutableRatingLiveData.postValue(Result.success(it))
                        },
                        {
                            Logger.logError(TAG, "error on fetch rating", it)
                            mutableRatingLiveData.postValue(Result.failure(it))
                        }
                )
    }

    fun uploadCarRating(pid: String, rating: Float) {
        carRatingDao.uploadCarRating(pid, rating)
        // The log follows the call directly, and nothing here reports the upload's outcome.
        Logger.logInfo(TAG, "finished update car Ratings")
    }

    /**
     * Loads the top three rated cars that have more than 100 ratings.
     * allCarRating -Map- the key is car pid, the value is the car.
     * Ratings are ordered by rating, then by number of rating users, both descending.
     */
    fun loadTopCarRating() {
        val carRateList = mutableListOf<TopRatedCar>()
        val allCarRatingFromLocal = carRatingDao.getAllCarRatingFromLocal()

        // If two cars share a productId, associateBy keeps the last one.
        val allCarRating = carRepository.getAllCarsList().associateBy { it.productId }
        // Sorts the DAO's list in place. For example, (4.5, 200 users), (4.5, 150), (4.8, 50)
        // orders to 4.8/50, 4.5/200, 4.5/150, and the first is then dropped because 50 is not
        // above 100.
        allCarRatingFromLocal.sortWith(compareByDescending<CarRating> { it.rating }.thenByDescending { it.ratingUsers })
        //for each ordered rating, match it to its car.
        for (entry in allCarRatingFromLocal) {
            // A rating adds nothing if it has no matching car or has 100 or fewer users.
            carRateList.addAll(allCarRating[entry.productId]?.let { car ->
                if (entry.ratingUsers > 100) {
                    listOf(TopRatedCar(productId = entry.productId,
                            title = car.carName,
                            model = car.model,
                            image = car.mainImage,
                            rating = entry.rating.toFloat(),
                            ratingUsers = entry.ratingUsers, ))
                } else  emptyList()
            } ?: emptyList())
        }
        //take top 3 cars by rating
        val orderedList = carRateList.take(3)

        // take(3) yields fewer entries when fewer qualify, so an empty list is emitted when none
        // do.
        mutableTopRatedRatingLiveData.value = Resource(orderedList.toList())
    }

    fun getCarRatingLiveData(): LiveData<Event<CarRatingData>> {
        return mutableCarRatingLiveData
    }

    fun getRatingLiveData(): LiveData<Result<Float>> {
        return mutableRatingLiveData
    }

    fun getTopRatedCarsLiveData(): LiveData<Resource<List<TopRatedCar>>> {
        return mutableTopRatedRatingLiveData
    }

    fun dispose() {
        // Does nothing when no fetch was started or the fetch is already disposed.
        if (ratingDisposable != null && !ratingDisposable!!.isDisposed) {
            ratingDisposable!!.dispose()
        }
    }

    companion object {
        private const val TAG = "RateUseCase"
    }
}
