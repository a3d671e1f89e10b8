/*
 * Builds an OBD use case for a chosen car and exposes it to the UI as a thin facade: UI actions
 * are forwarded to the use case, and its results come back as LiveData. The repositories and
 * analytics are created once, when the view model is constructed, from the application context.
 * Each createUseCase call assembles a fresh OBDUseCase from them. Any method or property that
 * reads obdUseCase needs createUseCase to have run first, or the lateinit access throws. User data
 * from the repository and from the use case is merged into a single mediator stream, and
 * ON_DESTROY of the observed owner disposes the use case.
 */
package com.dalsalin.voomvoom.ViewModel

import android.app.Application
import android.content.Context
import android.location.Location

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
import com.dalsalin.voomvoom.Controller.FMOD.FmodJNI
import com.dalsalin.voomvoom.Controller.Location.ILocationLogic
import com.dalsalin.voomvoom.Controller.Location.LocationLogic
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDCommandData
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDCommandReader
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDSocketConnection
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDSoundCalculation
import com.dalsalin.voomvoom.Controller.OBD.Logic.OBDCommandReader
import com.dalsalin.voomvoom.Controller.OBD.Logic.OBDSocketConnection
import com.dalsalin.voomvoom.Controller.OBD.Logic.OBDSoundCalculation
import com.dalsalin.voomvoom.Data.Entity.Settings
import com.dalsalin.voomvoom.Data.Entity.Skin
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Data.Entity.UserDriveSummaryData
import com.dalsalin.voomvoom.Data.LocalDb.DriveSummaryLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.GoldTransactionLocalDB
import com.dalsalin.voomvoom.Data.LocalDb.OBDLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb
import com.dalsalin.voomvoom.Data.Service.DriveSummaryService
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService
import com.dalsalin.voomvoom.Data.Service.GoldTransactionService
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService
import com.dalsalin.voomvoom.Data.Service.UserRemoteService
import com.dalsalin.voomvoom.Domain.OBDUseCase
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.Repository.DriveSummaryRepository
import com.dalsalin.voomvoom.Repository.GoldTransactionRepository
import com.dalsalin.voomvoom.Repository.IDriveSummaryRepository
import com.dalsalin.voomvoom.Repository.IGoldTransactionRepository
import com.dalsalin.voomvoom.Repository.IOBDRepository
import com.dalsalin.voomvoom.Repository.ISkinRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository
import com.dalsalin.voomvoom.Repository.OBDRepository
import com.dalsalin.voomvoom.Repository.SkinRepository
import com.dalsalin.voomvoom.Repository.UserRepository
import com.dalsalin.voomvoom.Repository.UserSettingsRepository
import com.dalsalin.voomvoom.Utils.Logger

class OBDViewModel(application: Application)
	: AndroidViewModel(application), LifecycleObserver {

	/**
	 * Status codes that arrive in failureMessageLiveData events and are passed into saveDataToDB.
	 */
	enum class OBDStatusCode {
		OBD_BT_DISABLED,
		OBD_SOCKET_FAILED,
		OBD_COMMAND_FAILED,
		OBD_SUCCESS
	}

	companion object {
        private val TAG = OBDViewModel::class.java.simpleName
    }

	/**
	 * Last start/stop state seen by this view model; clickStartStopDrive and updateStartStopEngine
	 * both write it.
	 */
	private var mStartStopEngine = false

	/**
	 * Assigned only in createUseCase, and replaced on each call; reading it earlier throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var obdUseCase: OBDUseCase

	private val context: Context = application.applicationContext
	/**
	 * Receives its sources in createUseCase, so userLiveData emits nothing until that has run.
	 */
	private val userMediator: MediatorLiveData<Resource<User>> = MediatorLiveData()

	private val eventAnalytics: IEventAnalytics = EventAnalytics(context)

	private val userRepository: IUserRepository = UserRepository(FirebaseUserRemoteService(),
		UserLocalDb(),
		UserRemoteService(context))
	private val skinRepository: ISkinRepository = SkinRepository(SkinLocalDb(context),
		SkinRemoteService(context))

	private var obdRepository: IOBDRepository = OBDRepository(OBDLocalDb())
	private val userSettingsRepository: IUserSettingsRepository =
		UserSettingsRepository(UserSettingsLocalDb(context))
	private val driveSummaryRepository: IDriveSummaryRepository =
		DriveSummaryRepository(DriveSummaryLocalDb(), DriveSummaryService())

	private val goldTransactionRepository: IGoldTransactionRepository =
		GoldTransactionRepository(GoldTransactionLocalDB(), GoldTransactionService())

	/**
	 * Wires new per-drive collaborators (socket, location, command reader, sound calculation, FMOD
	 * bridge) together with the shared repositories into a new use case bound to car.
	 */
	fun createUseCase(car: SportCar) {
        val obdSocketConnection: IOBDSocketConnection = OBDSocketConnection()
        val locationLogic: ILocationLogic = LocationLogic()
        val iObdCommandReader: IOBDCommandReader = OBDCommandReader()
        // The window size is read once here, so a settings change only reaches the sound
        // calculation after createUseCase runs again.
        val iObdSoundCalculation: IOBDSoundCalculation = OBDSoundCalculation(userSettingsRepository.userSettings.obdWindowSize)
        val fmodJNI = FmodJNI(context, car)
        // The numbered arguments mark their positional order in the OBDUseCase constructor.
        obdUseCase = OBDUseCase(context, //1
            eventAnalytics, //2
            userRepository, //3
            obdRepository, //4
            userSettingsRepository, //5
            driveSummaryRepository, //6
            goldTransactionRepository, //7
            car, //8
            fmodJNI, //9
            obdSocketConnection, //10
            iObdCommandReader, //11
            iObdSoundCalculation, //12
            locationLogic //13
        )
        // Both sources write straight into the mediator, so the most recent emission from either
        // one is what observers see.
        userMediator.addSource(userRepository.userAsLiveData) { userListResource -> userMediator.setValue(userListResource) }
        userMediator.addSource<Resource<User>>(
            obdUseCase.getUserResult()
        ) { userListResource -> userMediator.setValue(userListResource) }

        Logger.logDebug(TAG, "create use case")
    }

	/**
	 * Stores the flag before forwarding, so the local state matches what the use case was told.
	 */
	fun clickStartStopDrive(isStartStop: Boolean) {
		mStartStopEngine = isStartStop
		obdUseCase.clickStartStop(mStartStopEngine)
	}

	fun clickFxButton() {
		obdUseCase.clickFxButton()
	}

    fun clickTracktor() {
        obdUseCase.clickTracktor()
    }

	/**
	 * Only records the state locally; unlike clickStartStopDrive, it does not notify the use case.
	 */
	fun updateStartStopEngine(isStart: Boolean) {
		mStartStopEngine = isStart
	}

	/**
	 * Writes the use case's field directly, so it needs createUseCase to have run.
	 */
	fun updateIsGasRevvEnabled(isGas: Boolean) {
		obdUseCase.mIsGasREVVEnabled = isGas
	}

	fun clickRevvButton() {
		obdUseCase.clickRevv()
	}

	fun clickSwitchMode(mode: Boolean) {
		obdUseCase.clickSwitchMode(mode)
	}

	fun createFmodInstance() {
		obdUseCase.createFmodInstance()
	}

	fun pauseFmod() {
		obdUseCase.pauseFmod()
	}

	fun destroyFmodInstance() {
		obdUseCase.destroyFmodInstance()
	}

	fun switchCar(car: SportCar) {
		obdUseCase.switchCar(car)
	}

	fun handleMidVolChange(midVol: Float) {
		obdUseCase.handleMidVolChange(midVol)
	}

	fun handleBassVolChange(bassVol: Float) {
		obdUseCase.handleBassVolChange(bassVol)
	}

	fun handleHighVolChange(highVol: Float) {
		obdUseCase.handleHighVolChange(highVol)
	}

	fun handleVolChange(vol: Float) {
		obdUseCase.handleVolChange(vol)
	}

	/**
	 * Asks the use case each time it is read rather than caching, so every read reflects the
	 * current Bluetooth state.
	 */
	val isBtConnected: Boolean
		get() = obdUseCase.isBluetoothEnabled()

	fun connectToBTDevice() {
		obdUseCase.connect()
	}

	fun closeBTSocket() {
		obdUseCase.closeObdSocket()
	}

	fun closeOBDReader() {
		obdUseCase.closeObdReader()
	}

	fun resetOBDFunctions() {
		obdUseCase.resetOBDFunctions()
	}

	fun onLocationUpdated(location: Location) {
		obdUseCase.onLocationUpdated(location)
	}

	/**
	 * statusCode is declared nullable, but a null value makes the non-null assertion below throw
	 * NullPointerException, so callers must pass a code.
	 */
	fun saveDataToDB(
		mSelectedCar: SportCar,
		statusCode: OBDStatusCode?,
		isDriveSum: Boolean
	) {
		obdUseCase.saveDataToDB(mSelectedCar, statusCode!!, isDriveSum)
	}


    /**
     * Exposes the mediator only as read-only LiveData, so observers cannot push values into it.
     */
    val userLiveData: LiveData<Resource<User>>
        get() = userMediator

    /**
     * This getter and settingsLiveData read only repositories, so they work before createUseCase.
     */
    val userSkinLiveData: LiveData<Resource<Skin>>
        get() = skinRepository.appliedSkinFromLocalAsLiveData

    val settingsLiveData: LiveData<Resource<Settings>>
        get() = userSettingsRepository.userSettingsAsLiveData

    /**
     * This getter and the ones below read obdUseCase on each access, so an observer keeps
     * whichever LiveData it received at that moment, even after createUseCase replaces the use
     * case.
     */
    val uiStatusLiveData: LiveData<Event<String>>
        get() = obdUseCase.getUiStatusResult()

    val initFmodMessageLiveData: LiveData<Event<Boolean>>
        get() = obdUseCase.getInitFmodMessageResult()

    val distanceLiveData: LiveData<Resource<Double>>
        get() = obdUseCase.getDistanceResult()

    val gpsSpeedLiveData: LiveData<Resource<Float>>
        get() = obdUseCase.getGpsSpeedResult()

    val failureMessageLiveData: LiveData<Event<OBDStatusCode>>
        get() = obdUseCase.getFailureMessageResult()

    val oBDCommandDataLiveData: LiveData<Resource<OBDCommandData>>
        get() = obdUseCase.getOBDCommandDataResult()

    val showDriveSumMessageLiveData: LiveData<Event<UserDriveSummaryData>>
        get() = obdUseCase.getShowDriveSumMessageResult()

    /**
     * These lifecycle handlers run only if this instance is added as an observer of some lifecycle
     * owner; stop, resume and pause do nothing here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Disposal is tied to the observed owner's ON_DESTROY rather than to the view model being
        // cleared.
        obdUseCase.dispose()
    }
}
