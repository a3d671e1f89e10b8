/*
 * Builds a rating use case from analytics, user, car and user-settings stores in its constructor,
 * then forwards rating creation, rating upload and top-rated loading to it and re-exposes its
 * LiveData to the UI. Two navigation signals, for the top-rated screen and the shop, are owned
 * here as one-shot Event values. Of the lifecycle hooks, only the destroy hook does anything: it
 * disposes the use case. That cleanup runs only if the owner registers this ViewModel as a
 * lifecycle observer.
 */
package com.dalsalin.voomvoom.ViewModel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.Entity.CarRatingData
import com.dalsalin.voomvoom.Data.Entity.TopRatedCar
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao
import com.dalsalin.voomvoom.Data.LocalDb.ICarRatingDao
import com.dalsalin.voomvoom.Data.LocalDb.IUserDao
import com.dalsalin.voomvoom.Data.LocalDb.IUserSettingsDao
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb
import com.dalsalin.voomvoom.Data.Service.CarRemoteService
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService
import com.dalsalin.voomvoom.Data.Service.ICarService
import com.dalsalin.voomvoom.Data.Service.IFirebaseUserService
import com.dalsalin.voomvoom.Data.Service.IUserService
import com.dalsalin.voomvoom.Data.Service.UserRemoteService
import com.dalsalin.voomvoom.Domain.RateUseCase
import com.dalsalin.voomvoom.Repository.CarRatingRepository
import com.dalsalin.voomvoom.Repository.CarRepository
import com.dalsalin.voomvoom.Repository.ICarRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository
import com.dalsalin.voomvoom.Repository.UserRepository
import com.dalsalin.voomvoom.Repository.UserSettingsRepository

import kotlin.Result

class RateViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    companion object {
        private const val TAG = "RateViewModel"
    }

    /**
     * Only ever holds Event(true), so observers react to each new emission rather than to the
     * flag's value.
     */
    private val showTopRateUI = MutableLiveData<Event<Boolean>>()
    private val showShopUI = MutableLiveData<Event<Boolean>>()
    /**
     * Assigned once in init. Every public method except showTopRated and showShop goes through it.
     */
    private var rateUseCase: RateUseCase

    /**
     * The whole dependency graph is built from the application context, so none of these objects
     * holds a reference to a short-lived activity.
     */
    init {
        val context: Context = application.applicationContext
        val eventAnalytics: IEventAnalytics = EventAnalytics(context)
        val firebaseUserService: IFirebaseUserService = FirebaseUserRemoteService()
        val userDao: IUserDao = UserLocalDb()
        val userService: IUserService = UserRemoteService(context)
        val userRepository: IUserRepository = UserRepository(firebaseUserService, userDao, userService)
        val carRatingDao: ICarRatingDao = CarRatingRepository()
        val carDao: ICarDao = CarLocalDb(context)
        val carService: ICarService = CarRemoteService()
        val carRepository: ICarRepository = CarRepository(carDao, carService)
        val userSettingsDao: IUserSettingsDao = UserSettingsLocalDb(context)
        val userSettingsRepository: IUserSettingsRepository = UserSettingsRepository(userSettingsDao)
        rateUseCase = RateUseCase(eventAnalytics, userRepository, carRatingDao, carRepository, userSettingsRepository)
    }

    /**
     * Returns whatever the use case returns. The resulting rating state is read through the
     * LiveData getters below.
     */
    fun createCarRating(pid: String) = rateUseCase.createCarRating(pid)

    fun uploadCarRating(pid: String, rating: Float) = rateUseCase.uploadCarRating(pid, rating)

    /**
     * Uses setValue, so it must be called on the main thread. Each call emits a new Event even if
     * the previous one was never consumed.
     */
    fun showTopRated() {
        showTopRateUI.value = Event(true)
    }

    fun showShop() {
        showShopUI.value = Event(true)
    }

    fun loadTopRatedCars() = rateUseCase.loadTopCarRating()

    /**
     * The getters hand out the use case's LiveData typed as read-only, so the UI cannot write back
     * into it.
     */
    fun getCarRatingLiveData(): LiveData<Event<CarRatingData>> = rateUseCase.getCarRatingLiveData()

    fun getShowTopRatedLiveData(): LiveData<Event<Boolean>> = showTopRateUI

    fun getShowShopLiveData(): LiveData<Event<Boolean>> = showShopUI

    fun getRatingLiveData(): LiveData<Result<Float>> = rateUseCase.getRatingLiveData()

    fun getTopRatedCarsLiveData(): LiveData<Resource<List<TopRatedCar>>> = rateUseCase.getTopRatedCarsLiveData()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    /**
     * This is the only place the use case is released. onCleared is not overridden, so an
     * unregistered ViewModel never disposes it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        rateUseCase.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

}
