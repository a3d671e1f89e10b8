/*
 * Builds the OBD test use case and all its concrete dependencies in init, then gives the UI a thin
 * layer over it. Bluetooth and OBD checks and actions go straight to that use case. Its status,
 * failure and command-data LiveData are exposed as they are. User data from the same
 * UserRepository passed to the use case is relayed through a mediator. Once registered with a
 * lifecycle, the ViewModel calls the use case's dispose on each ON_STOP.
 */
package com.dalsalin.voomvoom.ViewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDCommandReader
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDSocketConnection
import com.dalsalin.voomvoom.Controller.OBD.Logic.OBDCommandReader
import com.dalsalin.voomvoom.Controller.OBD.Logic.OBDSocketConnection
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Data.LocalDb.IOBDDao
import com.dalsalin.voomvoom.Data.LocalDb.IUserDao
import com.dalsalin.voomvoom.Data.LocalDb.OBDLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService
import com.dalsalin.voomvoom.Data.Service.IFirebaseUserService
import com.dalsalin.voomvoom.Data.Service.IUserService
import com.dalsalin.voomvoom.Data.Service.UserRemoteService
import com.dalsalin.voomvoom.Domain.OBDTestUseCase
import com.dalsalin.voomvoom.Repository.OBDRepository
import com.dalsalin.voomvoom.Repository.UserRepository

class OBDTestSlideViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    /**
     * Relays the repository's user stream, so the view observes a LiveData held by this ViewModel;
     * its only source is added at the end of init.
     */
    private val userMediator = MediatorLiveData<Resource<User>>()
    /**
     * Assigned once in init; every getter and action below delegates to it.
     */
    private val obdTestUseCase: OBDTestUseCase

    init {
        // The application context outlives any activity, so dependencies that keep it do not hold
        // a screen alive.
        val context = application.applicationContext
        val eventAnalytics :IEventAnalytics=  EventAnalytics(context)
        val iFirebaseUserService: IFirebaseUserService= FirebaseUserRemoteService()
        val userLocalDb: IUserDao= UserLocalDb()
        val userRemoteService: IUserService=  UserRemoteService(context)
        val userRepository = UserRepository(iFirebaseUserService, userLocalDb, userRemoteService)
        val iobdDao: IOBDDao =OBDLocalDb()
        val obdRepository =OBDRepository(iobdDao)
        val iobdSocketConnection: IOBDSocketConnection = OBDSocketConnection()
        val obdRawCommandData: OBDRawCommandData  = OBDRawCommandData()
        val iobdCommandReader: IOBDCommandReader = OBDCommandReader()
        obdTestUseCase = OBDTestUseCase(context,  eventAnalytics, userRepository, obdRepository,
                iobdSocketConnection, obdRawCommandData, iobdCommandReader)
        // Each value from the repository is set on the mediator unchanged, so observers see the
        // same Resource states the repository emits.
        userMediator.addSource(userRepository.userAsLiveData) { userResource -> userMediator.setValue(userResource) }
    }


    /**
     * Evaluated on every read rather than cached, so it reflects the current Bluetooth state.
     */
    val isBtConnected: Boolean
        get() = obdTestUseCase.isBluetoothEnabled()

    fun connectToBTDevice() {
        obdTestUseCase.connect()
    }

    val isObdDeviceExist: Boolean
        get() = obdTestUseCase.isOBDDeviceExist()


    fun closeAndSave() {
        obdTestUseCase.closeAndSave()
    }

    fun getUserLiveData(): LiveData<Resource<User>> {
        return userMediator
    }

    val uiStatus: LiveData<Event<String>>
        get() = obdTestUseCase.getUiStatus()

    val failureMessage: LiveData<Event<Boolean>>
        get() = obdTestUseCase.getFailureMessage()

    /**
     * The property has the same name as the entity class, so the type argument is fully qualified
     * to name the class rather than this property.
     */
    val OBDRawCommandData: LiveData<Resource<com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData>>
        get() = obdTestUseCase.getOBDCommandData()

    /**
     * ON_RESUME, ON_PAUSE and ON_DESTROY are empty; only ON_STOP does work.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Runs on every stop, not only when the ViewModel is cleared.
        obdTestUseCase.dispose()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
    }

    companion object {
        private const val TAG = "OBDTestSlideViewModel"
    }
}
