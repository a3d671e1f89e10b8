/*
 * Publishes, through LiveData, the cars that are either paid for or free. loadOpenCars takes all
 * cars from carDao and has a CarStore pick the sport or kids set. It filters that set with
 * prepareOpenCarsData and stores the result in the field that getOpenCarsResult exposes. Observers
 * get nothing until loadOpenCars has run.
 */
package com.dalsalin.voomvoom.Domain

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao
import com.dalsalin.voomvoom.Model.CarStore
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository

class SwitchCarUseCase(
    val carDao:ICarDao,
    val carSettingsRepository: ICarSettingsRepository
) {
    private val mutableOpenSportsCar= MutableLiveData<Resource<List<SportCar>>>()

     fun loadOpenCars(isKidsEnabled: Boolean)
     {
         val store = CarStore(carSettingsRepository)
        val cars= if(!isKidsEnabled) store.getDriveSportCarData(carDao.allCars) else store.getDriveKidsCarData(carDao.allCars)

         // Assigning value directly must happen on the main thread, and cars!! throws if the store
         // returned null.
         mutableOpenSportsCar.value = Resource(prepareOpenCarsData(cars!!))
    }

    private  fun prepareOpenCarsData (cars: List<SportCar> ): List<SportCar> {
        val openCars : ArrayList<SportCar> = ArrayList()
        for (car in cars) {
            // A car is kept if either flag is true, so only cars that are both unpaid and not free
            // are dropped.
            if (car.isHasPaid || car.isFree)
                openCars.add(car)
        }

        return openCars.toList()
    }

    fun getOpenCarsResult ():LiveData<Resource<List<SportCar>>> {
        return mutableOpenSportsCar
    }

     fun dispose() {
        //in this case do nothing
    }

    companion object {
        private val TAG = SwitchCarUseCase::class.java.simpleName
    }
}
