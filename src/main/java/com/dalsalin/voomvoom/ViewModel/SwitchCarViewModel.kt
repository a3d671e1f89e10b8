/*
 * Loads the list of open sports cars through a switch-car use case backed by the car database and
 * car settings, and separately tracks which car the user has picked. The list arrives on the use
 * case's LiveData after loadOpenSportsCar is called. The selection lives only in this ViewModel's
 * own LiveData and is never passed to the use case. None of the lifecycle hooks do anything.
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
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao
import com.dalsalin.voomvoom.Data.LocalDb.ICarSettingsDao
import com.dalsalin.voomvoom.Domain.SwitchCarUseCase
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.Repository.CarSettingsRepository
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository

class SwitchCarViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    companion object {
        private const val TAG = "SwitchCarViewModel"
    }

    private val context: Context = application.applicationContext
    private val mutableSportsCarLiveData = MutableLiveData<Resource<SportCar>>()
    private val eventAnalytics: IEventAnalytics = EventAnalytics(context)

    private var switchCarUseCase: SwitchCarUseCase

    init {
        // The same carDao instance is shared by the settings repository and the use case.
        val carSettingsDao: ICarSettingsDao = CarSettingsLocalDb()
        val carDao: ICarDao = CarLocalDb(context)
        val carSettingsRepository: ICarSettingsRepository = CarSettingsRepository(carDao, carSettingsDao)
        switchCarUseCase = SwitchCarUseCase(carDao, carSettingsRepository)
    }

    /**
     * The isKidsCar flag is forwarded unchanged. The result appears on getOpenSportsCarLiveData,
     * not as a return value.
     */
    fun loadOpenSportsCar(isKidsCar: Boolean) {
        switchCarUseCase.loadOpenCars(isKidsCar)
    }

    fun selectSportsCar(sportCar: SportCar) {
        // Uses setValue, so it must be called on the main thread. Selecting the same car again
        // still emits a new Resource.
        mutableSportsCarLiveData.value = Resource(sportCar)
    }

    /**
     * Returns the use case's own LiveData, so every caller observes the same stream.
     */
    fun getOpenSportsCarLiveData(): LiveData<Resource<List<SportCar>>> {
        return switchCarUseCase.getOpenCarsResult()
    }

    fun getSelectedSportsCarLiveData(): LiveData<Resource<SportCar>> = mutableSportsCarLiveData

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }


}
