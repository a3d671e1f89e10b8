/*
 * Drives an Android demo driving mode: the constructor builds the user, car, skin, settings and
 * gold-transaction repositories once, and createUseCase then builds a DemoModeUseCase for one
 * SportCar from a timer, speed, effects and sound calculators and an FmodJNI engine-sound player.
 * View input (slider acceleration, gear, buttons, volumes) is passed straight to that use case,
 * and LiveData is exposed both from the repositories and from the use case. As a LifecycleObserver
 * it pauses and resumes sound and timer, saves data on stop and disposes the use case on destroy.
 * createUseCase must run before any method or lifecycle callback that reads demoModeUseCase, since
 * reading the lateinit property earlier throws UninitializedPropertyAccessException.
 */
package com.dalsalin.voomvoom.ViewModel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent

import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoEffects
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoEffectsCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoGearChange
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoSound
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoSoundCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoSpeed
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoSpeedCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.DemoTimer
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoEffects
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoEffectsCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoGearChange
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoSound
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoSoundCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoSpeed
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoSpeedCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoTimer
import com.dalsalin.voomvoom.Controller.FMOD.FmodJNI
import com.dalsalin.voomvoom.Data.Entity.Settings
import com.dalsalin.voomvoom.Data.Entity.Skin
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.GoldTransactionLocalDB
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao
import com.dalsalin.voomvoom.Data.LocalDb.IGoldTransactionDao
import com.dalsalin.voomvoom.Data.LocalDb.ISkinDao
import com.dalsalin.voomvoom.Data.LocalDb.IUserSettingsDao
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb
import com.dalsalin.voomvoom.Data.Service.CarRemoteService
import com.dalsalin.voomvoom.Data.Service.FirebaseUserRemoteService
import com.dalsalin.voomvoom.Data.Service.GoldTransactionService
import com.dalsalin.voomvoom.Data.Service.ICarService
import com.dalsalin.voomvoom.Data.Service.IGoldTransactionService
import com.dalsalin.voomvoom.Data.Service.ISkinService
import com.dalsalin.voomvoom.Data.Service.SkinRemoteService
import com.dalsalin.voomvoom.Data.Service.UserRemoteService
import com.dalsalin.voomvoom.Domain.DemoModeUseCase
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.Repository.CarRepository
import com.dalsalin.voomvoom.Repository.GoldTransactionRepository
import com.dalsalin.voomvoom.Repository.ICarRepository
import com.dalsalin.voomvoom.Repository.IGoldTransactionRepository
import com.dalsalin.voomvoom.Repository.ISkinRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Repository.SkinRepository
import com.dalsalin.voomvoom.Repository.UserRepository
import com.dalsalin.voomvoom.Repository.UserSettingsRepository
import com.dalsalin.voomvoom.Utils.Logger

/**
 * Acts both as the screen's view model and as a lifecycle observer, so the lifecycle methods below
 * run only once the class is registered with a Lifecycle.
 */
class DemoModeViewModel (application: Application): AndroidViewModel(application), LifecycleObserver {

    /**
     * Last engine on/off state reported by the view; it decides whether onResume restarts sound
     * and timer and whether onStop saves data.
     */
    private var mStartStopEngine = false
    /**
     * The application context is used so that the view model and the helpers it passes the context
     * to do not hold on to an activity.
     */
    private val context: Context = application.applicationContext
    /**
     * Created once and handed to every use case built by createUseCase.
     */
    private val eventAnalytics: IEventAnalytics = EventAnalytics(context)

    /**
     * Repositories are built once in init and reused by every createUseCase call; skin and
     * settings repositories only back the LiveData getters and are not given to the use case.
     */
    private val userRepository: IUserRepository
    private val carRepository: ICarRepository
    private val skinRepository: ISkinRepository
    private val userSettingsRepository: UserSettingsRepository
    private val goldTransactionRepository: IGoldTransactionRepository

    // created in createUseCase
    private lateinit var demoModeUseCase: DemoModeUseCase

    /**
     * Wires each repository from its local store and remote service; it runs before any
     * createUseCase call, so the repositories are always set when the use case is built.
     */
    init {

        // userRepo
        val firebaseUserRemoteService = FirebaseUserRemoteService()
        val userLocalDB = UserLocalDb()
        val userRemoteService = UserRemoteService(context)
        userRepository = UserRepository(firebaseUserRemoteService, userLocalDB, userRemoteService)

        // carRepo
        val carLocalDb: ICarDao = CarLocalDb(context)
        val carRemoteService: ICarService = CarRemoteService()
        carRepository = CarRepository(carLocalDb, carRemoteService)

        // skinRepo
        val skinLocalDb: ISkinDao = SkinLocalDb(context)
        val skinRemoteService: ISkinService = SkinRemoteService(context)
        skinRepository = SkinRepository(skinLocalDb, skinRemoteService)

        // user settings repo
        val settingsLocalDb: IUserSettingsDao = UserSettingsLocalDb(context)
        userSettingsRepository = UserSettingsRepository(settingsLocalDb)

        // gold transaction repo
        val goldTransactionLocalDB: IGoldTransactionDao = GoldTransactionLocalDB()
        val goldTransactionService: IGoldTransactionService = GoldTransactionService()
        goldTransactionRepository = GoldTransactionRepository(goldTransactionLocalDB, goldTransactionService)
    }

    /*
        init use case containing all helpers for the given car
     */
    fun createUseCase(car: SportCar){
        // helpers
        val demoModeTimer: IDemoTimer = DemoTimer()

        // save all demoSpeed state (mainly Int & Double) field including RPM, Speed, Acc, etc. as a box
        // change its state anywhere it is passed (coz its a class and class is a reference type)
        val demoSpeed: IDemoSpeed = DemoSpeed()
        // The calculation receives the same demoSpeed instance, so the values it computes are kept
        // in that shared object rather than returned.
        val demoSpeedCalculation: IDemoSpeedCalculation = DemoSpeedCalculation(demoSpeed)

        // save all effects state (mainly boolean, | & Double) field including isCasting, isReving, etc. as a box
        // change its state anywhere it is passed (coz its a class and class is a reference type)
        val demoEffectsToStore: IDemoEffects = DemoEffects()
        // Same pattern as speed: the effects calculation writes into the single demoEffectsToStore
        // instance.
        val demoEffectsCalculation: IDemoEffectsCalculation = DemoEffectsCalculation(demoEffectsToStore)

        // for easier to read, copy car data into local variable
        val enableForceShift = car.forceShiftGear
        val gearDelayComfort = car.comfortGearListSettings
        val gearDelaySport = car.sportGearListSettings
        val rpmPercentComfort: Float = car.highRpmPercentComfort
        val rpmPercentSport: Float = car.highRpmPercentSport
        // The comfort and sport limits are passed as matching pairs, so the argument order below
        // must follow DemoSound's constructor order.
        val speedPercentComfort: Float = car.highSpeedComfort.toFloat()
        val speedPercentSport: Float = car.highSpeedSport.toFloat()

        // calculation of sound from raw data
        val demoSound: IDemoSound = DemoSound(
            enableForceShift, gearDelayComfort, gearDelaySport, rpmPercentComfort, rpmPercentSport, speedPercentComfort, speedPercentSport
        )
        // The same gear delay lists go to both DemoSound and DemoGearChange, so gear timing and
        // sound use one car's settings.
        val demoGearChange: IDemoGearChange = DemoGearChange(gearDelayComfort, gearDelaySport)
        val demoSoundCalculation: IDemoSoundCalculation = DemoSoundCalculation(demoGearChange, demoSound)

        // fmod for playing engine sound
        val fmod = FmodJNI(context, car)

        // use case
        demoModeUseCase = DemoModeUseCase (
            context, eventAnalytics, userRepository, carRepository, goldTransactionRepository,
            car, fmod, demoModeTimer, demoSpeedCalculation, demoEffectsCalculation, demoSoundCalculation
        )
        Logger.logDebug(TAG, "create use case")
    }

    /**
     * Overload without a gear; the use case works out the gear itself from acceleration and mode.
     */
    fun render(rawAcc: Double, isSliderPressed: Boolean, isSportEnable: Boolean){
        demoModeUseCase.updateAccFromView(rawAcc, isSliderPressed, isSportEnable)
    }

    /**
     * Overload with an explicit gear, passed through unchanged alongside the acceleration.
     */
    fun render(rawAcc: Double, gear: Int, isSliderPressed: Boolean, isSportEnable: Boolean){
        demoModeUseCase.updateAccFromView(rawAcc, gear, isSliderPressed, isSportEnable)
    }

    /**
     * Delegates to the use case, so it must follow createUseCase.
     */
    fun initialize(){
        demoModeUseCase.initialize()
    }

    /**
     * Records the state locally and also tells the use case, unlike updateStartStopEngine.
     */
    fun clickStartStopEngine(isStart: Boolean){
        mStartStopEngine = isStart
        demoModeUseCase.clickStartStopEngine(isStart)
    }

    /**
     * Only syncs the local flag without calling the use case, so lifecycle decisions follow a
     * state changed elsewhere.
     */
    fun updateStartStopEngine(isStart: Boolean){
        mStartStopEngine = isStart
    }

    /**
     * Writes the use case's field directly; no other work is triggered here.
     */
    fun updateIsGasRevvEnabled(isGas: Boolean){
        demoModeUseCase.mIsGasREVVEnabled = isGas
    }

    /**
     * The view's fx button maps to the use case's backfire action.
     */
    fun clickFxButton(){
        demoModeUseCase.clickBackfireButton()
    }

    fun clickRevvButton(){
        demoModeUseCase.clickRevvButton()
    }

    fun clickRevvEffectByIndex(){
        demoModeUseCase.clickRevvEffectByIndex()
    }

    fun clickSwitchGear(){
        demoModeUseCase.clickSwitchGear()
    }

    // handle mid, bass & high vol change
    fun handleMidVolChange(midVol: Float){
        // Each volume handler forwards the raw float unchanged; any range checking is left to the
        // use case.
        demoModeUseCase.handleMidVolChange(midVol)
    }

    fun handleBassVolChange(bassVol: Float){
        demoModeUseCase.handleBassVolChange(bassVol)
    }

    fun handleHighVolChange(highVol: Float){
        demoModeUseCase.handleHighVolChange(highVol)
    }

    fun handleVolChange(vol: Float){
        demoModeUseCase.handleVolChange(vol)
    }

    /**
     * Reads the use case flag at call time, so the result can change as the use case updates it.
     */
    fun isRpmShiftEnabled(): Boolean{
        return demoModeUseCase.isRPMShift
    }

    fun isLoadShiftEnabled(): Boolean{
        return demoModeUseCase.isLoadShift
    }

    // live data from repositories
    fun getUserLiveData(): LiveData<Resource<User>> {
        return userRepository.getUserAsLiveData()
    }

    fun getUserSkinLiveData(): LiveData<Resource<Skin>> {
        return skinRepository.getAppliedSkinFromLocalAsLiveData()
    }

    /**
     * Read from the local settings store only, since this repository has no remote service.
     */
    fun getSettingsLiveDat(): LiveData<Resource<Settings>>{
        return userSettingsRepository.getUserSettingsAsLiveData()
    }

    // live data derived from use case
    fun getSpeedLiveData(): LiveData<Resource<DemoSpeedData>> {
        // The use case-derived getters return LiveData owned by the current demoModeUseCase
        // instance.
        return demoModeUseCase.speedDataResult
    }

    fun getRewardUserCoinsLiveData(): LiveData<Resource<Int>> {
        return demoModeUseCase.userCoinsResult
    }

    fun getSoundLiveData(): LiveData<Resource<DemoSoundData>> {
        return demoModeUseCase.soundDataResult
    }

    fun getErrorLiveData(): LiveData<Event<Boolean>> {
        return demoModeUseCase.errorResult
    }

    fun getRewardMessageLiveData(): LiveData<Event<String>> {
        return demoModeUseCase.rewardMessageResult
    }

    // these below functions are triggered by lifecycle events

    // if pause from stop engine, resume called but ignored, because not start engine
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Both conditions are needed: if the engine was stopped before the pause, mStartStopEngine
        // is false and neither sound nor timer is restarted, even though onPause paused the sound.
        if (demoModeUseCase.mFmodIsRunning && mStartStopEngine){
            demoModeUseCase.fmodPauseResume(false)
            // The timer is started here, while onPause does not touch it; only the sound is paused
            // there.
            demoModeUseCase.startTimer()
            Logger.logDebug(TAG, "resume fmod && timer from on resume")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(){
        // Unlike onResume, pausing ignores the engine flag and pauses whenever the sound player is
        // running.
        if (demoModeUseCase.mFmodIsRunning){
            demoModeUseCase.fmodPauseResume(true)
            Logger.logDebug(TAG, "on pause fmod")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(){
        Logger.logDebug(TAG, "OnStop")
        // trigger when mStartStop is true, otherwise just ignored
        if (mStartStopEngine){
            // Saving happens only while the engine is flagged as started; with the engine stopped,
            // onStop only logs.
            demoModeUseCase.saveData()
            Logger.logDebug(TAG, "save data from on stop")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        // Disposes the use case without checking engine state; a later call into the view model
        // would still reach this disposed instance unless createUseCase runs again.
        demoModeUseCase.dispose()
    }

    companion object {
        /**
         * Log tag shared by all debug messages in this class.
         */
        private const val TAG = "DemoModeViewModel"
    }
}
