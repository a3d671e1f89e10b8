/*
 * Runs one OBD drive session and drives the FMOD sound engine from it. connect() opens a Bluetooth
 * socket on the io scheduler; on success it starts the FMOD thread and location tracking,
 * subscribes to the command reader's and sound calculation's subjects, and then starts the reader.
 * Raw readings go to the sound calculation, whose computed data is scaled and clamped into RPM and
 * load for FMOD and posted to LiveData, while gear-shift and backfire signals start timed effects
 * on one shared daemon Timer. Stopping a drive or switching car converts the tracked distance into
 * km and golds, writes it to local and server repositories, and can post a drive summary. The
 * effect delays live in the companion object, so every instance shares them and the last car
 * loaded sets them.
 */
package com.dalsalin.voomvoom.Domain

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FieldValue
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.FMOD.FmodJNI
import com.dalsalin.voomvoom.Controller.Location.ILocationLogic
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDCommandData
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDCommandReader
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDSocketConnection
import com.dalsalin.voomvoom.Controller.OBD.Logic.IOBDSoundCalculation
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Data.Entity.UserDriveSummaryData
import com.dalsalin.voomvoom.Model.DriveHistory
import com.dalsalin.voomvoom.Model.Level
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Repository.IDriveSummaryRepository
import com.dalsalin.voomvoom.Repository.IGoldTransactionRepository
import com.dalsalin.voomvoom.Repository.IOBDRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Repository.IUserSettingsRepository
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.ViewModel.OBDViewModel

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * All results reach the UI through postValue on the LiveData fields below, because the socket,
 * reader and timer callbacks run off the main thread.
 */
class OBDUseCase(
    private val context: Context,
    private val eventAnalytics: IEventAnalytics,
    private val userRepository: IUserRepository,
    private val obdRepository: IOBDRepository,
    private val userSettingsRepository: IUserSettingsRepository,
    private val driveSummaryRepository: IDriveSummaryRepository,
    private val goldTransactionRepository: IGoldTransactionRepository,
    private var selectedCar: SportCar,
    private val fmodJNI: FmodJNI,
    private val obdSocketConnection: IOBDSocketConnection,
    private val iobdCommandReader: IOBDCommandReader,
    private val iobdSoundCalculation: IOBDSoundCalculation,
    private val iLocationLogic: ILocationLogic) {
    /**
     * Holds the pending socket subscription so dispose() can cancel a connect that has not
     * finished.
     */
    private var disposableObdSocket: Disposable? = null
    /**
     * Set true only in onSocketConnected and false on every failure path and in closeObdSocket;
     * connect() reads it to decide whether to start a new connection.
     */
    private var isConnected = false
    /**
     * Every observer in initializeDrive adds its Disposable here. After dispose() an RxJava
     * CompositeDisposable disposes anything added later at once, so a second initializeDrive on
     * this instance would receive nothing.
     */
    private var compositeDisposable = CompositeDisposable()
    private val eventShowDriveSumMutableLiveData: MutableLiveData<Event<UserDriveSummaryData>> =
        MutableLiveData()
    /**
     * The last raw reading, zeroed until the first one arrives; saveDataToDB appends its text to
     * the DriveHistory entry.
     */
    private var obdRawCommandData: OBDRawCommandData = OBDRawCommandData(0.0f, 0, 0.0, 0.0)

    //settings
    private var factor = 0f
    /**
     * Taken from the car's startRpm and cut to an Int, so 1450.9 becomes 1450; it is the lower
     * clamp in onHandleCommandDataToUI.
     */
    private var MIN_RPM = 1500

    /**
     * One flag shared by revv-by-index, backfire and exhaust, so at most one of these effects
     * plays at a time; the timer thread clears it without the lock, which is why it is volatile.
     */
    @Volatile
    private var isEffectActive = false
    /**
     * Set by clickTracktor so the next playRevvEffectByIndex call clears a running effect's guard
     * instead of being dropped.
     */
    @Volatile
    private var isCameFromButton = false
    /**
     * Created as a daemon Timer, so it does not keep the process alive. All effect resets run in
     * order on its single thread, so a slow task delays every later reset.
     */
    private val effectTimer = Timer(true)

    /**
     * When true, onHandleCommandDataToUI stops sending RPM to FMOD but still clamps the value and
     * posts it to the UI.
     */
    var mIsGasREVVEnabled = false
    private val uiStatusMessage = MutableLiveData<Event<String>>()
    private val initFmodMessage = MutableLiveData<Event<Boolean>>()
    private val onFailureMessage = MutableLiveData<Event<OBDViewModel.OBDStatusCode>>()
    private val oBDCommandDataLiveData = MutableLiveData<Resource<OBDCommandData>>()
    private val mutableUserLiveData = MutableLiveData<Resource<User>>()


    /**
     * Copies the car's start RPM and effect durations. The delays are companion fields, so
     * creating an instance also changes the values every other instance uses.
     */
    init {
        val userId = userRepository.userId
        eventAnalytics.setUserIdentifier(userId)
        MIN_RPM = selectedCar.startRpm.toInt()
        BACKFIRE_DELAY = selectedCar.backfireEffect.effectTime
        FIX_DELAY = selectedCar.fxEffect.effectTime
        GEAR_CHANGED_DELAY = selectedCar.shiftGearEffect.effectTime
        REVV_DELAY = selectedCar.revvEffect.effectTime
    }

    fun createFmodInstance() {
        // Until this runs, or clickSwitchMode does, factor is 0, so every reading multiplies to 0
        // and is raised to MIN_RPM.
        factor = STANDARD_FACTOR
        fmodJNI.createFmodInstance()
    }

    fun pauseFmod() {
        fmodJNI.pauseTimeline()
    }

    fun destroyFmodInstance() {
        fmodJNI.destroyFmodInstance()

    }


    /**
     * Stopping pauses the sound, then saves with the summary shown, then resets the reader and
     * calculation; the save reads its distance from iLocationLogic, which this reset does not
     * touch.
     */
    fun clickStartStop(isStartStop: Boolean) {
        if (isStartStop) {
            startTrackingLocation()
            fmodJNI.resumeTimeline()
        } else {
            fmodJNI.pauseTimeline()
            saveDataToDB(selectedCar, OBDViewModel.OBDStatusCode.OBD_SUCCESS, true)
            resetOBDFunctions()
        }

    }

    fun clickFxButton() {
        // Runs through playBackfireEffect's guard, so a press is ignored while any guarded effect
        // is still playing.
        if (selectedCar.hasBackfireEffect()) {
            playBackfireEffect()
        }

    }

    fun clickTracktor() {
        // Index 1 is played with the guard cleared, so it restarts even over an effect that is
        // still active.
        isCameFromButton = true
        playRevvEffectByIndex(1)
    }

    fun clickRevv() {
        // Both tractor ids play index 0 and airplane picks an index at random; every other car
        // uses playRevvEffect, which skips the isEffectActive guard entirely.
        when (selectedCar.productId) {
            "tractor_puma", "tractor_farm_puma" -> playRevvEffectByIndex(0)

            "airplane" -> {
                // nextFloat is uniform in [0, 1), so index 0 plays about 65% of the time and index
                // 2 the other 35%.
                if (Random().nextFloat() < 0.65f)
                    playRevvEffectByIndex(0)
                else playRevvEffectByIndex(2)
            }

            else -> playRevvEffect()
        }

    }

    fun clickSwitchMode(mode: Boolean) {
        // Sport mode scales readings by 1.2: 5000 rpm becomes 6000, while 7000 becomes 8400 and is
        // then clamped to MAX_RPM 8000.
        factor = if (mode) {
            SPORT_FACTOR
        } else STANDARD_FACTOR
    }

    //if shift gear is on, play the shift gear effect and reset it after the delay
    private fun checkForShiftGear(acc: Float, hasGearShiftEffect: Boolean) {
        if (hasGearShiftEffect) {
            // Reduces acc to its sign, so acc = -3.2 gives velocity -1.0 and acc = 2.5 gives 1.0;
            // the effect lookup gets both the value and its direction.
            val velocity: Double = 1.0 * acc / abs(acc)
            if (selectedCar.hasGearShiftEffect()) {
                fmodJNI.setGearChange(
                    selectedCar.shiftGearEffect.getShiftGearEffectByTh(
                        acc.toDouble(),
                        velocity
                    )
                )
                Log.d(TAG, "shift gear hit")
                // Each shift schedules its own task on effectTimer, which resets the gear change
                // to 0 after GEAR_CHANGED_DELAY.
                effectTimer.schedule(object : TimerTask() {
                    override fun run() {
                        fmodJNI.setGearChange(0.0f)
                    }
                }, GEAR_CHANGED_DELAY)
            }
        }

    }


    /**
     * Neither synchronized nor guarded. Each call schedules its own reset, so after rapid presses
     * the first pending reset sets revv back to 0 while a later effect is still meant to play.
     */
    private fun playRevvEffect() {
        fmodJNI.setRevv(selectedCar.revvEffect.randomEffect)
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                fmodJNI.setRevv(0f)
            }
        }, REVV_DELAY)
    }


    /**
     * Synchronized on the instance; the backfire and exhaust timer tasks also call it from the
     * timer thread, so it serialises with the UI-side calls.
     */
    @Synchronized
    private fun playRevvEffectByIndex(index: Int) {
        // A button press clears the guard, so the effect restarts even over one that is still
        // playing. isCameFromButton is reset here once it has been used, and also in the airplane
        // follow-up paths of the backfire and exhaust timers.
        if (isCameFromButton) {
            isEffectActive = false
            isCameFromButton = false
        }
        // Without a button press, a call that arrives while any guarded effect is playing is
        // dropped, not queued.
        if (isEffectActive) return

        isEffectActive = true
        fmodJNI.setRevv(selectedCar.revvEffect.EffectByIndex(index))
        // The reset clears the guard and silences revv after REVV_DELAY milliseconds, making room
        // for the next guarded effect.
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                isEffectActive = false
                fmodJNI.setRevv(0f)
            }
        }, REVV_DELAY)
    }

    /**
     * Guarded by the same isEffectActive flag as revv-by-index and exhaust, so a backfire is
     * dropped while either of those is playing.
     */
    @Synchronized
    private fun playBackfireEffect() {
        if (isEffectActive) return
        else isEffectActive = true
        fmodJNI.setBackfire(selectedCar.backfireEffect.randomEffect)
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                fmodJNI.setBackfire(0f)
                isEffectActive = false

                // Airplanes chain a revv (index 1) after the backfire; the guard was cleared on
                // the line above, so this call is not dropped.
                if (selectedCar.productId!!.contentEquals("airplane")) {
                    playRevvEffectByIndex(1)
                    // Runs after the chained call, so a flag set by a press during the backfire is
                    // consumed here rather than by the next button revv.
                    isCameFromButton = false
                }
            }
        }, BACKFIRE_DELAY)
    }

    @Synchronized
    private fun playExhaustEffect() {
        if (isEffectActive) return
        else isEffectActive = true
        // The exhaust effect takes its value from fxEffect but writes it through setBackfire, so
        // it uses the same FMOD parameter and lasts FIX_DELAY.
        fmodJNI.setBackfire(selectedCar.fxEffect.randomEffect)
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                fmodJNI.setBackfire(0f)
                isEffectActive = false

                // The airplane follow-up here uses revv index 0, unlike the backfire path, which
                // uses index 1.
                if (selectedCar.productId!!.contentEquals("airplane")) {
                    playRevvEffectByIndex(0)
                    isCameFromButton = false
                }
            }
        }, FIX_DELAY)
    }


    private fun playRandomEffects() {
        // An even split between backfire and exhaust; both share the guard, so the choice is
        // dropped if either is already playing.
        if (Random().nextFloat() < 0.5f) {
            playBackfireEffect()
        } else {
            playExhaustEffect()
        }
    }


    fun switchCar(car: SportCar) {
        // The finished drive is saved under the old car, without a summary, before selectedCar is
        // replaced; doing it after the swap would credit the distance to the new car.
        saveDataToDB(selectedCar, OBDViewModel.OBDStatusCode.OBD_SUCCESS, false)
        resetOBDFunctions()

        selectedCar = car
        startTrackingLocation()
        // Reloads the clamp and the shared effect delays for the new car before FMOD gets its
        // sound, volume, load and starting RPM.
        MIN_RPM = selectedCar.startRpm.toInt()
        //get delays
        BACKFIRE_DELAY = selectedCar.backfireEffect.effectTime
        FIX_DELAY = selectedCar.fxEffect.effectTime
        GEAR_CHANGED_DELAY = selectedCar.shiftGearEffect.effectTime
        REVV_DELAY = selectedCar.revvEffect.effectTime

        fmodJNI.switchCarFmod(selectedCar)
        fmodJNI.setVolume(selectedCar.eq.volume)
        fmodJNI.setLoad(selectedCar.isLoadEnabled, selectedCar.startLoad)
        fmodJNI.setRPM(selectedCar.startRpm)

        Logger.logInfo(TAG, "initialize Switch Drive")
    }

    //EQ Settings
    fun handleMidVolChange(midVol: Float) {
        fmodJNI.setMidVol(midVol)
    }

    fun handleBassVolChange(bassVol: Float) {
        fmodJNI.setBassVol(bassVol)
    }

    fun handleHighVolChange(highVol: Float) {
        fmodJNI.setHighVol(highVol)
    }

    fun handleVolChange(vol: Float) {
        fmodJNI.setVolume(vol)
    }
    //EQ Settings end

    //bt functions/connect
    fun isBluetoothEnabled(): Boolean {
        // Reads the device's default adapter each time it is called; nothing is cached.
        return BluetoothAdapter.getDefaultAdapter().isEnabled
    }

    //connect to BT
    fun connect(): Boolean {
        // Only starts a connection when not already connected, and returns the flag as it stands
        // when called; the socket result arrives later and is reported through uiStatusMessage,
        // initFmodMessage or onFailureMessage.
        if (!isConnected) {
            Logger.logInfo(TAG, "trying to connect to BT Socket..")
            uiStatusMessage.postValue(Event(context.getString(R.string.obd_socket_connecting)))
            connectToOBDBtDevice(obdRepository.obdDevice.deviceAddress)
        }
        return isConnected
    }

    //need to do on Background
    private fun connectToOBDBtDevice(address: String) {
        // subscribeOn(io) moves the blocking socket open off the caller's thread, so both
        // callbacks run on an io thread.
        disposableObdSocket = obdSocketConnection.getBluetoothSocket(address)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { socket: BluetoothSocket ->
                    onSocketConnected(
                        socket
                    )
                }
            ) { e: Throwable? ->
                onSocketFailed(
                    e!!
                )
            }
    }

    /**
     * Order matters: the UI is told FMOD is ready, the FMOD thread and car settings start,
     * isConnected is set, and only then does initializeDrive start the reader on this socket.
     */
    private fun onSocketConnected(socket: BluetoothSocket?) {
        Logger.logInfo(TAG, "BT Socket connected..")
        uiStatusMessage.postValue(Event(context.getString(R.string.obd_socket_connected)))
        initFmodMessage.postValue(Event(true))
        onInitializeFmodReady()
        isConnected = true
        Logger.logInfo(TAG, "init OBD Adapter")
        initializeDrive(socket)
    }

    /**
     * Reports the failure to the UI twice, as a text status and as OBD_SOCKET_FAILED, logs an
     * analytics event, and then closes the socket.
     */
    private fun onSocketFailed(e: Throwable) {
        Logger.logError(TAG, "crash on created socket ", e)
        uiStatusMessage.postValue(Event(context.getString(R.string.obd_socket_unable_to_connect)))
        onFailureMessage.postValue(Event(OBDViewModel.OBDStatusCode.OBD_SOCKET_FAILED))
        isConnected = false
        appFailureEvent("obd_socket_failure_event")
        closeObdSocket()
    }

    //after socket connected and fmod service created
    private fun onInitializeFmodReady() {
        // Location tracking starts here too, so distance for this drive accumulates from the
        // moment the socket connects.
        startTrackingLocation()
        fmodJNI.startFmodThread()
        fmodJNI.setLoad(selectedCar.isLoadEnabled, selectedCar.startLoad)
        fmodJNI.setRPM(selectedCar.startRpm)
        fmodJNI.setVolume(selectedCar.eq.volume)
    }


    //helper function for OBD init
    private fun initializeDrive(socket: BluetoothSocket?) {
        //reader status messages
        iobdCommandReader.statusPublishSubject
            .subscribe(object : Observer<Int> {
                // Every onSubscribe below adds its Disposable to compositeDisposable, so dispose()
                // tears down all six streams together.
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // The reader emits string resource ids, which are resolved to text here before
                // posting.
                override fun onNext(`val`: Int) {
                    uiStatusMessage.postValue(Event(context.getString(`val`)))
                }

                // Errors on the status streams are ignored; only the raw-data and computed-data
                // streams lead to onOBDReaderFailure.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

        //raw data from the reader
        iobdCommandReader.obdRawCommandDataPublishSubject
            .subscribe(object : Observer<OBDRawCommandData> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // Each raw reading is stored and passed straight into the sound calculation on the
                // thread that emitted it.
                override fun onNext(raw: OBDRawCommandData) {
                    handleRawCommandData(raw)
                }

                // A reader error closes the reader and the socket through onOBDReaderFailure.
                override fun onError(e: Throwable) {
                    onOBDReaderFailure(e)
                }

                override fun onComplete() {}
            })

        //uiStatusMessage
        iobdSoundCalculation.statusPublishSubject
            ?.subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(`val`: Int) {
                    uiStatusMessage.postValue(Event(context.getString(`val`)))
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {}
            })

        //oBDCommandData
        iobdSoundCalculation.OBDCommandSubject
            ?.subscribe(object : Observer<OBDCommandData> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // Each computed reading is scaled and clamped before it reaches FMOD and the UI.
                override fun onNext(obdCommandData: OBDCommandData) {
                    onHandleCommandDataToUI(obdCommandData)
                }

                override fun onError(e: Throwable) {
                    onOBDReaderFailure(e)
                }

                override fun onComplete() {}
            })

        //shift gear
        iobdSoundCalculation.shiftGearPublishSubject
            ?.subscribe(object : Observer<Float> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // The emitted value is used as acc in checkForShiftGear, which only acts when the
                // car has a gear-shift effect.
                override fun onNext(f: Float) {
                    onPlayGearShiftEffect(f)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

        //backfire
        iobdSoundCalculation.backfirePublishSubject
            ?.subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                // Any emission, true or false, can start a random effect when the car supports
                // backfire.
                override fun onNext(f: Boolean) {
                    onPlayBackfireEffect(f)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

        // Started last, after every observer is attached, so readings from its start reach the
        // handlers above.
        iobdCommandReader.startOBDReader(socket!!)
    }
    //bt stuff end

    //reset reader and calculation functions
    fun resetOBDFunctions() {
        // Resets state but keeps the socket and subscriptions, unlike closeObdReader, which cleans
        // the reader and stops the calculation.
        iobdCommandReader.resetOBDReader()
        iobdSoundCalculation.resetSoundCalculation()
    }

    //keep the last raw data and pass it to the sound calculation
    private fun handleRawCommandData(obdRawCommandData: OBDRawCommandData?) {
        // Kept so saveDataToDB can record the last raw values with the drive.
        this.obdRawCommandData = obdRawCommandData!!
        iobdSoundCalculation.run(obdRawCommandData)
    }

    /**
     * With MIN_RPM 1500 and factor 1.2, a reading of 1000 becomes 1200 and is raised to 1500; 4000
     * becomes 4800 and passes unchanged; 7000 becomes 8400 and is capped at 8000. FMOD gets the
     * clamped value unless mIsGasREVVEnabled is set.
     */
    private fun onHandleCommandDataToUI(obdCommandData: OBDCommandData) {
        //keep rpm between MIN_RPM and MAX_RPM
        var rpm = obdCommandData.rpm * factor
        if (rpm < MIN_RPM) {
            if (!mIsGasREVVEnabled) fmodJNI.setRPM(MIN_RPM.toFloat())
            rpm = MIN_RPM.toFloat()
        } else if (rpm > MAX_RPM) {
            if (!mIsGasREVVEnabled) fmodJNI.setRPM(MAX_RPM)
            rpm = MAX_RPM
        } else if (!mIsGasREVVEnabled) fmodJNI.setRPM(rpm)

        // Load is sent only for cars with load enabled; other cars keep the startLoad set when the
        // car was loaded.
        if (selectedCar.isLoadEnabled) {
            fmodJNI.setLoad(selectedCar.isLoadEnabled, obdCommandData.load)
        }
        // The incoming object is changed in place so the UI shows the same clamped RPM that FMOD
        // received.
        obdCommandData.rpm = rpm
        oBDCommandDataLiveData.postValue(Resource(obdCommandData))
    }

    private fun onPlayBackfireEffect(backfireRes: Boolean) {
        if (selectedCar.hasBackfireEffect()) {
            playRandomEffects()
        }
    }

    private fun onPlayGearShiftEffect(shiftGearRes: Float) {
        checkForShiftGear(shiftGearRes, selectedCar.hasGearShiftEffect())

    }

    /**
     * Order of the teardown: report OBD_COMMAND_FAILED, mark disconnected, clean the reader and
     * stop the calculation, close the socket, then log analytics.
     */
    private fun onOBDReaderFailure(e: Throwable) {
        Logger.logError(TAG, "crash on OBD  ", e)
        onFailureMessage.postValue(Event(OBDViewModel.OBDStatusCode.OBD_COMMAND_FAILED))
        isConnected = false
        closeObdReader()
        closeObdSocket()
        appFailureEvent("obd_socket_connect_event")
    }

    fun closeObdSocket() {
        // Clears the flag before closing, so the next connect() opens a new connection.
        isConnected = false
        obdSocketConnection.closeBluetoothSocket()
    }

    fun closeObdReader() {
        iobdCommandReader.cleanOBDReader()
        iobdSoundCalculation.stop()
    }

    /**
     * location functions
     */
    fun onLocationUpdated(location: Location) {
        // Passes each fix to the location logic, whose distance and duration saveDataToDB later
        // reads.
        iLocationLogic.onLocationUpdate(location)

    }

    private fun startTrackingLocation() {
        iLocationLogic.startTrackingLocation()
    }

    /** save and upload data*/
    fun saveDataToDB(
        mSelectedCar: SportCar,
        statusCode: OBDViewModel.OBDStatusCode,
        showDriveSumm: Boolean
    ) {
        // Does nothing unless some distance was tracked and a user is loaded.
        val user = userRepository.user
        val newDistance = iLocationLogic.distance
        if (newDistance > 0 && user != null) {
            try {
                // Distance arrives in metres; 2350 m gives 2.35 km, and toInt cuts that to 2, so
                // 10 golds are earned.
                val currentDriveKm = getDistanceInKm(newDistance)
                val newEarnedGolds = currentDriveKm.toInt() * 5

                val oldDistance = user.distance
                val oldEarnedGolds = user.golds

                val totalDistance = oldDistance + currentDriveKm
                val totalGolds = oldEarnedGolds + newEarnedGolds
                val totalObdDistance = user.obdDistance + currentDriveKm
                Logger.logDebug(
                    TAG,
                    "old: $oldDistance new: $currentDriveKm total: $totalDistance totalObdDistance: $totalObdDistance"
                )
                // Below 0.1 km nothing is written and no golds are uploaded, but a requested
                // summary still appears: 80 m gives 0.08 km and 0 golds.
                if (currentDriveKm >= TH_KM_SMALL) {
                    val updateMap: MutableMap<String, Any> = HashMap()
                    updateMap[User.DISTANCE] = totalDistance
                    updateMap[User.OBDDISTANCE] = totalObdDistance
                    updateMap[User.GOLDS] = totalGolds
                    // A Firestore server timestamp placeholder, which the server replaces with its
                    // own time when it writes the value.
                    updateMap[User.LAST_DRIVE_DATE] = FieldValue.serverTimestamp()
                    updateMap[User.LEVEL] =
                        Level.getUserLevelByDistance(totalDistance)
                    updateOBDData(
                        updateMap, DriveHistory(
                            mSelectedCar.productId, currentDriveKm, statusCode.toString(),
                            obdRepository.obdDevice.toString() + " " + obdRawCommandData
                        )
                    )
                    drivingEvent(mSelectedCar.productId, currentDriveKm)
                    // Both analytics events fire only after the local and server updates have been
                    // issued, and the gold upload runs after them with the user read again from
                    // the repository.
                    appEarnVirtualGoldsEvent("drive", newEarnedGolds)

                    //if the distance is updated gold money is updated too
                    uploadTransacationGold(userRepository.user, "drive", newEarnedGolds)
                }

                // The summary shows totalGolds as computed at the start of this call from the
                // user's old balance plus this drive.
                if (showDriveSumm) {
                    val userDriveSummaryData = UserDriveSummaryData(
                        mSelectedCar.productId, mSelectedCar.title,
                        currentDriveKm, newEarnedGolds,
                        iLocationLogic.durationStr,
                        totalGolds,
                        userRepository.user.levelToStr,
                        mSelectedCar.mainImage,
                        userSettingsRepository.userSettings.isMetricUnits
                    )
                    eventShowDriveSumMutableLiveData.postValue(Event(userDriveSummaryData))
                }
                Logger.logInfo(TAG, "SAVE DATA status code: $statusCode")

            } catch (e: Exception) {
                // Any exception is logged and swallowed, so updates issued before the failure stay
                // in place and no summary is posted.
                Logger.logError(TAG, "Crash on saving  OBDuser Data", e)
            }
        }
    }

    private fun drivingEvent(mSelectedCarId: String?, newDistance: Double) {
        try {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCarId)
            bundle.putDouble("distance", newDistance)
            // A revenue value derived from distance: a 10 km drive reports 0.03 × 10 + 0.40 =
            // 0.70.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, 0.03 * newDistance + 0.40)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "NIS")
            Logger.logInfo(TAG, "all currentDrive $newDistance")
            eventAnalytics.firebasePushEvent("car_driving_obd_event", bundle)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on drivingEvent", e)
        }
    }

    private fun updateOBDData(userOBdData: Map<String, Any>, driveHistory: DriveHistory) {
        // The user is read once at the start to supply uId for all three server writes below.
        val user = userRepository.user
        //1.update to local
        userRepository.updateUserDetailsOnLocal(userOBdData)

        //2.update to server
        userRepository.updateUserDetailsOnServer(user.uId, userOBdData)

        //3. update drive summary
        driveSummaryRepository.insertDriveToDriveSummary(driveHistory.productId, driveHistory.km)

        //4.update drive history
        obdRepository.updateOBdDriveHistoryToServer(user.uId, driveHistory)

        //5.update drive summary
        obdRepository.updateOBdDriveSummaryToServer(
            user.uId,
            driveHistory.productId, driveSummaryRepository.driveSummary
        )

        //live data user update
        mutableUserLiveData.postValue(Resource(userRepository.user))
        Logger.logInfo(TAG, "finished update OBD data")
    }

    private fun uploadTransacationGold(user: User, source: String, earnGolds: Int) {
        // The transaction is created and uploaded first, then the balance fields are read from the
        // User passed in and uploaded to the server.
        val goldTransaction = goldTransactionRepository.addGoldTransaction(source, earnGolds)
        goldTransactionRepository.updateGoldTransaction(user.uId, goldTransaction.ToMap())

        //uploadBalanceToServer
        val goldEarnedMap = HashMap<String, Any>()
        goldEarnedMap[User.GOLDS] = user.golds
        goldEarnedMap[User.SHARE_GOLD] = user.shareGolds
        // Refreshes the last-active time along with the balance, using the same server timestamp
        // as LAST_DRIVE_DATE.
        goldEarnedMap[User.LAST_ACTIVE_DATE] = FieldValue.serverTimestamp()
        userRepository.updateUserDetailsOnServer(user.uId, goldEarnedMap)
        Logger.logInfo(TAG, "upload golds Trans and update user balance")
        //live data user update
        mutableUserLiveData.postValue(Resource(userRepository.user))
    }

    //analytics part
    private fun appEarnVirtualGoldsEvent(source: String, earnGolds: Int) {
        // Sends the gold amount under the source name, always "drive" here; any exception is only
        // logged.
        try {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, source)
            bundle.putInt(FirebaseAnalytics.Param.VALUE, earnGolds)
            eventAnalytics.firebasePushEvent("earn_virtual_currency", bundle)
            Logger.logDebug(
                TAG, "earn virtual golds  event"
            )
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on appEarnGoldsEvent", e)
        }
    }

    private fun appFailureEvent(eventName: String) {
        try {
            val bundle = Bundle()
            // Device address and name are added only when a device is stored; otherwise the event
            // is sent with an empty bundle.
            if (obdRepository.obdDevice != null) {
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_ID,
                    obdRepository.obdDevice.deviceAddress
                )
                bundle.putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    obdRepository.obdDevice.deviceName
                )
            }
            eventAnalytics.firebasePushEvent(eventName, bundle)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on appFailureEvent", e)
        }
    }


    //get live data part
    fun getUserResult(): LiveData<Resource<User>> = mutableUserLiveData
    fun getUiStatusResult(): LiveData<Event<String>> = uiStatusMessage
    fun getInitFmodMessageResult(): LiveData<Event<Boolean>> = initFmodMessage
    fun getFailureMessageResult(): LiveData<Event<OBDViewModel.OBDStatusCode>> = onFailureMessage
    /**
     * Distance and GPS speed come straight from the location logic, not from the OBD readings.
     */
    fun getDistanceResult(): LiveData<Resource<Double>> {
        return iLocationLogic.distanceAsLiveData
    }

    fun getGpsSpeedResult(): LiveData<Resource<Float>> {
        return iLocationLogic.geGpsSpeedAsLiveData()
    }

    fun getOBDCommandDataResult(): LiveData<Resource<OBDCommandData>> = oBDCommandDataLiveData

    fun getShowDriveSumMessageResult(): LiveData<Event<UserDriveSummaryData>> =
        eventShowDriveSumMutableLiveData

    /**
     * Cancels a pending connect and every reader and calculation subscription; it does not close
     * the socket or FMOD.
     */
    fun dispose() {
        if (disposableObdSocket != null && !disposableObdSocket!!.isDisposed)
            disposableObdSocket!!.dispose()
        compositeDisposable.dispose()
    }

    private fun getDistanceInKm(distanceInMeters: Double): Double {
        // Converts metres to kilometres, for example 1500.0 to 1.5.
        return distanceInMeters / 1000
    }

    companion object {
        /**
         * The upper RPM clamp; the lower one is MIN_RPM, taken from the selected car.
         */
        private const val MAX_RPM = 8000.0f
        private const val SPORT_FACTOR = 1.2f
        private const val STANDARD_FACTOR = 1.0f

        /**
         * The minimum drive length in km, that is 100 m, before a drive is saved and earns golds.
         */
        private const val TH_KM_SMALL = 0.1
        private const val TAG = "OBDUseCase"
        private const val ZERO_VALUE = 0.0f

        /**
         * Delays are in milliseconds, as Timer.schedule expects. These defaults are replaced from
         * the car in init and switchCar, and the fields are shared by every instance.
         */
        private var BACKFIRE_DELAY = 3000L
        private var FIX_DELAY = 3000L
        private var GEAR_CHANGED_DELAY = 1000L
        private var REVV_DELAY = 2000L

    }

}
