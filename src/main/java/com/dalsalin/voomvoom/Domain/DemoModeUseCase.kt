/*
 * Runs a demo driving session in which slider input from the view is turned into speed, effects
 * and engine sound, and the results are pushed to the FMOD audio engine and to LiveData. Data
 * takes one chain: updateAccFromView calls the speed calculation, whose published result feeds the
 * effects calculation, whose result feeds the sound calculation, whose result sets the engine RPM
 * and is posted to the view. initialize must run first, because it creates the audio instance and
 * subscribes to all three streams. Stopping the engine goes through saveData, which uploads the
 * session's time and coins and sends analytics events. Effect sounds are switched off again by
 * tasks on one shared Timer.
 */
package com.dalsalin.voomvoom.Domain

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.FieldValue
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics
import com.dalsalin.voomvoom.Controller.Common.Event
import com.dalsalin.voomvoom.Controller.Common.Resource
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoEffectsData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundInput
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoEffectsCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoSoundCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoSpeedCalculation
import com.dalsalin.voomvoom.Controller.Demo.Logic.IDemoTimer
import com.dalsalin.voomvoom.Controller.FMOD.FmodJNI
import com.dalsalin.voomvoom.Data.Entity.User
import com.dalsalin.voomvoom.Model.DemoHistory
import com.dalsalin.voomvoom.Model.SportCar
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Repository.ICarRepository
import com.dalsalin.voomvoom.Repository.IGoldTransactionRepository
import com.dalsalin.voomvoom.Repository.IUserRepository
import com.dalsalin.voomvoom.Utils.GlobalFunctions
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.SharedDataManager

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.HashMap
import java.util.Random
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

/**
 * Holds the state of one demo session for one car; several delay and RPM limits live in the
 * companion object and are overwritten from the selected car each time an instance is built.
 */
class DemoModeUseCase(
    private val context: Context,
    private val eventAnalytics: IEventAnalytics,
    private val userRepository: IUserRepository,
    private val carRepository: ICarRepository,
    private val goldTransactionRepository: IGoldTransactionRepository,
    private val selectedCar: SportCar,
    private val fmodJNI: FmodJNI,
    private val demoTimer: IDemoTimer,
    private val demoSpeedCalculation: IDemoSpeedCalculation,
    private val demoEffectsCalculation: IDemoEffectsCalculation,
    private val demoSoundCalculation: IDemoSoundCalculation
) {
    /**
     * Set only by the manual-gear overload of updateAccFromView; it is passed to the sound
     * calculation, and clickSwitchGear grants no coins while it is 6.
     */
    private var gear: Int = 0
    /**
     * Marks that the next calcSpeed must first restart the three calculations; reset() toggles it
     * and calcSpeed clears it.
     */
    private var isRestart: Boolean = false
    private var isManualGear: Boolean = false
    private var isSportEnable: Boolean = false
    private var isSliderPressed: Boolean = false
    /**
     * Collects the subscriptions made in initSubjects so that closeDisposable can end all three at
     * once.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * A single timer thread shared by every effect reset task; cancelling it in closeDisposable
     * drops any task still pending.
     */
    private val effectTimer: Timer = Timer()
    private var rawAcc: Double = 40.0


    private val mutableSpeedDataLiveData: MutableLiveData<Resource<DemoSpeedData>> =
        MutableLiveData()
    val speedDataResult: LiveData<Resource<DemoSpeedData>> = mutableSpeedDataLiveData

    private val mutableSoundDataLiveData: MutableLiveData<Resource<DemoSoundData>> =
        MutableLiveData()
    val soundDataResult: LiveData<Resource<DemoSoundData>> = mutableSoundDataLiveData

    /**
     * Posted only by saveData, and only when the session earned coins.
     */
    private val mutableRewardMessageLiveData: MutableLiveData<Event<String>> = MutableLiveData()
    val rewardMessageResult: LiveData<Event<String>> = mutableRewardMessageLiveData

    /**
     * Holds the running coin count of the session: it rises by COIN_REWARD on each rewarded gear
     * switch and is set back to 0 by saveData.
     */
    private val mutableRewardCoinsLiveData: MutableLiveData<Resource<Int>> = MutableLiveData()
    val userCoinsResult: LiveData<Resource<Int>> = mutableRewardCoinsLiveData

    /**
     * Posts true whenever any calculation stream reports an error.
     */
    private val mutableErrorLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val errorResult: LiveData<Event<Boolean>> = mutableErrorLiveData
    private var isBackfire = false

    /**
     * Copied from each sound result; isRPMShiftEnabled needs it to grant a shift reward.
     */
    private var isRPMUp = false
    /**
     * Recomputed on every read from the last stored RPM, so it follows the latest sound result.
     */
    val isRPMShift: Boolean
        get() = isRPMShiftEnabled(rpm)
    val isLoadShift: Boolean
        get() = isLoadShiftEnabled(rpm)
    /**
     * Keeps the RPM as the sound calculation returned it, before clamping to MIN_RPM and MAX_RPM.
     */
    private var rpm = 0.0
    /**
     * Set true only after the audio thread has started, and false again on dispose;
     * fmodPauseResume checks it before calling the engine.
     */
    var mFmodIsRunning = false
    /**
     * While true, sound results no longer drive the engine RPM, though they are still posted to
     * the view.
     */
    var mIsGasREVVEnabled = false
    private var mIsReturning = false
    private var mIsReturning3Days = false
    private var mIsReturning7Days = false
    private var mIsReturning14Days = false
    private var mIsReturning30Days = false
    /**
     * Coins earned since the last saveData; they are only added to the user's balance when
     * saveData uploads them.
     */
    private var rewardCoins = 0

    /**
     * Returns true only when 3200 < rpm < 3500 and the RPM is rising. For example, rpm 3400 with
     * isRPMUp true gives true; rpm 3500 gives false, and so does rpm 3400 while the RPM is
     * falling.
     */
    private fun isRPMShiftEnabled(rpm: Double): Boolean {
        val isAddGold: Boolean
        if (rpm >= RPM_SHIFT_DISABLED_UP) isAddGold = false
        else if (rpm > RPM_SHIFT_ENABLED) isAddGold = isRPMUp
        else if (rpm <= RPM_SHIFT_DISABLED_DOWN) isAddGold = false
        else isAddGold = isRPMUp

        return isAddGold
    }

    /**
     * The three branches reduce to rpm >= 5300: for example 5400 gives true and 5299 gives false.
     */
    private fun isLoadShiftEnabled(rpm: Double): Boolean {
        val isLoadShift: Boolean
        if (rpm >= LOAD_SHIFT_ENABLED) isLoadShift = true
        else if (rpm < LOAD_SHIFT_DISABLED) isLoadShift = false
        else isLoadShift = true

        return isLoadShift
    }

    fun startTimer() {
        demoTimer.startTimer()
    }

    private fun stopTimer() {
        demoTimer.stopTimer()
    }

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

    /**
     * Any exception is only logged. If the audio instance cannot be created, mFmodIsRunning stays
     * false and no stream is subscribed, so later calculations never reach the view.
     */
    fun initialize() {
        try {
            fmodJNI.createFmodInstance()
            fmodJNI.startFmodThread()
            mFmodIsRunning = true
            // The car's start load and start RPM are sent before the subscriptions exist, so the
            // engine has a starting state before the first sound result arrives.
            fmodJNI.setLoad(selectedCar.isLoadEnabled, selectedCar.startLoad)
            fmodJNI.setRPM(selectedCar.startRpm)

            initSubjects()
        } catch (e: Exception) {
            Logger.logError(TAG, "Crash on initialize ", e)
        }
    }


    /**
     * Each observer adds its Disposable to the shared composite. An error goes to handleError, and
     * by the RxJava contract that stream then ends.
     */
    private fun initSubjects() {
        demoSpeedCalculation.publishDemoSpeed.subscribe(object : Observer<DemoSpeedData> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(value: DemoSpeedData) {
                handleSpeedResponse(value)
            }

            override fun onError(e: Throwable) {
                handleError(e)
            }

            override fun onComplete() {}
        })
        demoEffectsCalculation.publishDemoEffects.subscribe(object : Observer<DemoEffectsData> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(value: DemoEffectsData) {
                handleEffectsResponse(value)
            }

            override fun onError(e: Throwable) {
                handleError(e)
            }

            override fun onComplete() {}
        })
        demoSoundCalculation.publishDemoSound.subscribe(object : Observer<DemoSoundData> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(value: DemoSoundData) {
                handleSoundResponse(value)
            }

            override fun onError(e: Throwable) {
                handleError(e)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Does nothing if initialize failed or dispose has already run.
     */
    fun fmodPauseResume(isResume: Boolean) {
        if (mFmodIsRunning)
            fmodJNI.pauseResume(isResume)
    }

    /**
     * Starting resumes the sound timeline, flags a restart for the next speed calculation and
     * starts the session timer. Stopping pauses the timeline and saves the session.
     */
    fun clickStartStopEngine(isStart: Boolean) {
        if (isStart) {
            fmodJNI.resumeTimeline()
            reset()
            startTimer()
        } else {
            fmodJNI.pauseTimeline()
            saveData()
        }
    }

    /**
     * Product ids are compared case-sensitively here. An airplane plays revv index 0 with about
     * 65% chance and index 2 otherwise; both tractors always play index 0; any other car plays a
     * random revv effect.
     */
    fun clickRevvButton() {
        Logger.logDebug(TAG, "PRESS REVV")
        if (selectedCar.productId == "airplane") {
            val chance = Random().nextFloat()
            Logger.logDebug(TAG, "chance: $chance")
            if (chance < 0.65f)
                playRevvEffectByIndex(0)
            else
                playRevvEffectByIndex(2)
        } else if (selectedCar.productId == "tractor_farm_puma")
            playRevvEffectByIndex(0)
        else if (selectedCar.productId == "tractor_puma")
            playRevvEffectByIndex(0)
        else
            playRevvEffect()
    }

    /**
     * Always plays revv index 1, whatever the car is.
     */
    fun clickRevvEffectByIndex() {
        playRevvEffectByIndex(1)
    }

    fun clickBackfireButton() {
        if (selectedCar.hasBackfireEffect())
            playBackfireEffect()
    }

    /**
     * Grants COIN_REWARD coins only while the RPM is in the shift window and rising, and gear is
     * not 6. For example, three such switches at rpm 3400 raise the count to 6. It uses setValue,
     * so it must be called on the main thread.
     */
    fun clickSwitchGear() {
        if (isRPMShift && gear != 6) {
            rewardCoins += COIN_REWARD
            mutableRewardCoinsLiveData.value = Resource(rewardCoins)
        }
    }

    /**
     * Manual-gear input: stores the gear the user chose and marks the session as manual before
     * calculating speed.
     */
    fun updateAccFromView(rawAcc: Double, gear: Int, isSliderPressed: Boolean, isSportEnable: Boolean) {
        this.rawAcc = rawAcc
        this.gear = gear
        this.isSliderPressed = isSliderPressed
        this.isSportEnable = isSportEnable
        isManualGear = true
        calcSpeed(rawAcc, isSliderPressed, isSportEnable)
    }

    /**
     * Automatic input: keeps the last stored gear, but marks the session as not manual.
     */
    fun updateAccFromView(rawAcc: Double, isSliderPressed: Boolean, isSportEnable: Boolean) {
        this.rawAcc = rawAcc
        this.isSliderPressed = isSliderPressed
        this.isSportEnable = isSportEnable
        isManualGear = false
        calcSpeed(rawAcc, isSliderPressed, isSportEnable)
    }

    /**
     * The restart flag is cleared before the calculations are reset, so one reset() causes exactly
     * one restart.
     */
    private fun calcSpeed(rawAcc: Double, isSliderPressed: Boolean, isSportEnable: Boolean) {
        if (isRestart) {
            isRestart = !isRestart
            resetDemoThread()
        }
        demoSpeedCalculation.calculateSpeed(rawAcc, DELTA_T, isSliderPressed, isSportEnable)
    }

    /**
     * postValue can be called from any thread. The effects calculation then receives the same
     * speed data.
     */
    private fun handleSpeedResponse(speedData: DemoSpeedData) {
        mutableSpeedDataLiveData.postValue(Resource(speedData))
        demoEffectsCalculation.calculateEffects(speedData)
    }

    /**
     * Gear, manual flag and sport flag come from the last updateAccFromView call, while
     * acceleration, speed and pulling gear come from the effects result.
     */
    private fun handleEffectsResponse(effectData: DemoEffectsData) {
        updateEffectsResponse(effectData)
        val demoSoundInput = DemoSoundInput(effectData.acc, effectData.speedData.speed, gear, isManualGear, effectData.pullingGear, isSportEnable)
        demoSoundCalculation.calculateSoundResult(demoSoundInput)
    }

    /**
     * Load is sent only for cars that have load enabled. A backfire flagged by the effects result
     * is played only with about 60% chance.
     */
    private fun updateEffectsResponse(deffectData: DemoEffectsData) {
        val random = Random()
        if (selectedCar.isLoadEnabled) {
            fmodJNI.setLoad(selectedCar.isLoadEnabled, deffectData.load.toFloat())
        }

        if (selectedCar.hasBackfireEffect()) {
            val chance = random.nextFloat()
            if (deffectData.backfire && chance <= 0.6f)
                playBackfireEffect()
        }
    }

    /**
     * The stored RPM stays unclamped, but the engine and the view get the clamped value.
     */
    private fun handleSoundResponse(soundData: DemoSoundData) {
        var rpm = soundData.rpm
        this.rpm = rpm
        isRPMUp = soundData.isRPMUp
        // Clamps to [MIN_RPM, 6000]. For example, with a car start RPM of 800, 500 becomes 800 and
        // 6500 becomes 6000.
        if (rpm < MIN_RPM) rpm = MIN_RPM.toDouble()
        if (rpm >= MAX_RPM) rpm = MAX_RPM.toDouble()
        if (!mIsGasREVVEnabled)
            fmodJNI.setRPM(rpm.toFloat())
        checkForShiftGear(soundData.acc.toFloat(), soundData.hasGearShiftGearEffect)
        // The result object is changed in place, so observers see the clamped RPM.
        soundData.rpm = rpm
        mutableSoundDataLiveData.postValue(Resource(soundData))
    }

    /**
     * Posts the error on whichever thread the stream reported it.
     */
    private fun handleError(e: Throwable) {
        Logger.logError(TAG, "crash on algo", e)
        mutableErrorLiveData.postValue(Event(true))
    }

    /**
     * This toggles rather than sets the flag, so two calls before the next calcSpeed leave it
     * false and no restart happens.
     */
    fun reset() {
        isRestart = !isRestart
    }

    /**
     * Resets sound first, then effects, then speed, which is the reverse of the order in which
     * data flows through them.
     */
    private fun resetDemoThread() {
        demoSoundCalculation.resetSound()
        demoEffectsCalculation.restart()
        demoSpeedCalculation.restart()
    }

    /**
     * Stops the three calculations, ends the subscriptions, cancels pending effect resets and
     * destroys the audio instance; fmodPauseResume is a no-op afterwards.
     */
    private fun closeDisposable() {
        demoSoundCalculation.stop()
        demoEffectsCalculation.stop()
        demoSpeedCalculation.stop()
        compositeDisposable.dispose()
        effectTimer.cancel()
        fmodJNI.destroyFmodInstance()
        mFmodIsRunning = false
    }

    /**
     * Runs only when the sound result asks for a shift effect. The effect is picked by
     * acceleration and its sign.
     */
    private fun checkForShiftGear(acc: Float, hasGearShiftEffect: Boolean) {
        if (hasGearShiftEffect) {
            // Gives +1 for positive and -1 for negative acceleration; for an acceleration of
            // exactly 0 it gives NaN.
            val direction = acc / abs(acc)
            val chance = Random().nextFloat()
            // these cars always play the gear shift effect
            val newChance = if (selectedCar.productId.equals("alfa_romeo_c4", true)) 1.0f else chance
            val newnewChance = if (selectedCar.productId.equals("airplane", true)) 1.0f else newChance
            val newnewnewChance = if (selectedCar.productId.equals("tractor_farm_puma", true)) 1.0f else newnewChance
            val finalChance = if (selectedCar.productId.equals("tractor_puma", true)) 1.0f else newnewnewChance
            // Other cars pass with a random chance of about 50%. Each pass requires the car to
            // have a shift effect as well.
            if (finalChance >= 0.5 && selectedCar.hasGearShiftEffect()) {
                fmodJNI.setGearChange(selectedCar.shiftGearEffect.getShiftGearEffectByTh(acc.toDouble(), direction.toDouble()))
                // Each effect is scheduled on the shared effect timer. The reset to 0 runs on that
                // timer's thread after the car's effect time.
                effectTimer.schedule(object : TimerTask() {
                    override fun run() {
                        fmodJNI.setGearChange(0.0f)
                    }
                }, GEAR_CHANGED_DELAY)
            }
        }
    }

    /**
     * Plays a random revv effect of the car and schedules its reset to 0 after the car's revv
     * effect time.
     */
    private fun playRevvEffect() {
        fmodJNI.setRevv(selectedCar.revvEffect.randomEffect)
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                fmodJNI.setRevv(0.0f)
            }
        }, REVV_DELAY)
    }

    /**
     * Plays the revv effect at the given index and schedules its reset to 0 after the car's revv
     * effect time.
     */
    private fun playRevvEffectByIndex(index: Int) {
        fmodJNI.setRevv(selectedCar.revvEffect.EffectByIndex(index))
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                fmodJNI.setRevv(0.0f)
            }
        }, REVV_DELAY)
    }


    /**
     * A car with an extra FX effect plays either a backfire or an FX sound with equal chance; any
     * other car always plays a backfire.
     */
    private fun playBackfireEffect() {
        isBackfire = false
        if (selectedCar.hasFxEffect()) {
            if (Random().nextFloat() < 0.5f) {
                fmodJNI.setBackfire(selectedCar.backfireEffect.randomEffect)
                isBackfire = true
            } else {
                fmodJNI.setBackfire(selectedCar.fxEffect.randomEffect)
            }
        } else {
            fmodJNI.setBackfire(selectedCar.backfireEffect.randomEffect)
            isBackfire = true
        }
        // The reset delay matches the sound that was chosen: the car's backfire time or its FX
        // time.
        val delay = if (isBackfire) BACKFIRE_DELAY else FIX_DELAY
        effectTimer.schedule(object : TimerTask() {
            override fun run() {
                fmodJNI.setBackfire(0.0f)
                // The timer task reads isBackfire when it runs, not when it was scheduled. For an
                // airplane it follows the backfire with revv index 1, or with index 0 after an FX
                // sound.
                if (selectedCar.productId!!.contentEquals("airplane")) {
                    val index = if (isBackfire) 1 else 0
                    playRevvEffectByIndex(index)
                }
            }
        }, delay)
    }

    /**
     * Ends a session. It uses setValue, so it must be called on the main thread. The demo history,
     * the gold transaction and the analytics events are sent even when no coins were earned.
     */
    fun saveData() {
        // For example, with 6 coins the message is formatted with "6"; with 0 coins no message is
        // posted.
        if (rewardCoins > 0) mutableRewardMessageLiveData.value = Event(context.resources.getString(R.string.demo_reward_message, rewardCoins.toString()))

        SharedDataManager.get().putBoolean(SHOW_TOP_RATED_CARS, true)
        val carId = selectedCar.productId

        // The timer is stopped before totalTime is read, so the time covers the whole session.
        stopTimer()
        val totalTime = demoTimer.totalTime

        uploadDemoTimeToDB(totalTime, carId, rewardCoins)

        val userId = userRepository.userId
        uploadTransacationGold(userId, "demo_manual_gear", rewardCoins)
        demoTimeEvent(demoTimer.totalTime, carId)
        returningDemoEvent(demoTimer.totalTime, carId)

        // Clears the coins once they are uploaded, so the next session starts from 0 and the view
        // shows 0.
        rewardCoins = 0
        mutableRewardCoinsLiveData.value = Resource(rewardCoins)
    }

    /**
     * Records a gold transaction under the given source, then sends it as a map for the user id.
     */
    private fun uploadTransacationGold(userId: String, source: String, earnGolds: Int) {
        val goldTransaction = goldTransactionRepository.addGoldTransaction(source, earnGolds)
        goldTransactionRepository.updateGoldTransaction(userId, goldTransaction.ToMap())
        Logger.logInfo(TAG, "upload golds Trans and update user balance")
    }

    /**
     * Exceptions from building or sending the history are only logged, so saveData carries on with
     * the transaction and events.
     */
    private fun uploadDemoTimeToDB(time: Double, carId: String, coins: Int){
        try {
            val demoHistory = DemoHistory(carId, time, coins)
            updateDemoData(demoHistory)
            Logger.logInfo(TAG, "upload demo time: $time coins: $coins")
        }
        catch (e: Exception) {
            Logger.logError(TAG, "Crash on uploadDemoTimeToDB", e)
        }
    }

    /**
     * Adds the session's coins to the user's balance, and marks demo usage with a server-side
     * timestamp.
     */
    private fun updateDemoData(demoHistory: DemoHistory?) {
        val user = userRepository.user
        val updateMap: MutableMap<String?, Any?> = HashMap()
        updateMap["hasDemoUsage"] = true
        updateMap[User.LAST_DEMO_DATE] = FieldValue.serverTimestamp()
        // For example, a balance of 100 with 6 session coins gives 106.
        val newTotalCoins = user.golds + demoHistory!!.coins
        updateMap[User.GOLDS] = newTotalCoins
        // The local copy only gets the new balance; the server update also carries the usage flag
        // and the timestamp.
        userRepository.updateUserDetailsOnLocal(mapOf(User.GOLDS to newTotalCoins))
        userRepository.updateUserDetailsOnServer(user.uId, updateMap)
        carRepository.updateDemoUsage(user.uId, demoHistory)
        Logger.logInfo(TAG, "finished update demo data")
    }

    /**
     * Runs once, from init, so the returning flags stay fixed for the instance's lifetime. The
     * flags are cumulative: each longer threshold is only checked once the shorter one has passed.
     */
    private fun loadUserCreationDate() {
        try {
            mIsReturning = false
            mIsReturning3Days = false
            mIsReturning7Days = false
            mIsReturning14Days = false
            mIsReturning30Days = false
            val user = userRepository.user
            if (user?.createdAt != null) {
                val created = user.createdAt
                val demoDate = GlobalFunctions.get().dateFromDeviceConvertToIl
                Logger.logDebug(TAG, """created: $created Demo now: $demoDate""".trimIndent())
                val demoDateOnly = GlobalFunctions.get().getDatePart(demoDate)
                val createdDateOnly = GlobalFunctions.get().getDatePart(created)
                val dayDiff = GlobalFunctions.get().getDayDiff(demoDateOnly, createdDateOnly)
                // A user counts as returning only when today's date part is later than the
                // creation date part.
                if (demoDateOnly > createdDateOnly) {
                    Logger.logInfo(TAG, "Returning User")
                    mIsReturning = true
                    // The 3-day step uses >=, but the others use >. For example, dayDiff 7 sets
                    // the 3-day flag but not the 7-day flag; dayDiff 8 sets both.
                    if (dayDiff >= RETURNING_DRIVING_3_DAYS) {
                        Logger.logInfo(TAG, "Returning User-3 Days")
                        mIsReturning3Days = true
                        if (dayDiff > RETURNING_DRIVING_7_DAYS) {
                            Logger.logInfo(TAG, "Returning User-7 Days")
                            mIsReturning7Days = true
                            if (dayDiff > RETURNING_DRIVING_14_DAYS) {
                                Logger.logInfo(TAG, "Returning User-14 Days")
                                mIsReturning14Days = true
                                if (dayDiff > RETURNING_DRIVING_30_DAYS) {
                                    Logger.logInfo(TAG, "Returning User-30 Days")
                                    mIsReturning30Days = true
                                }
                            }
                        }
                    }
                } else {
                    Logger.logInfo(TAG, " last demo not first")
                }
            }
            else
                Logger.logInfo(TAG, " last demo not exist")
        } catch (e: Exception) {
            // On any failure all flags end up false, so no returning events are sent.
            mIsReturning = false
            mIsReturning3Days = false
            mIsReturning7Days = false
            mIsReturning14Days = false
            mIsReturning30Days = false
            Logger.logError(TAG, "crash on loadUserCreationDate/last demo date", e)
        }
    }

    /**
     * Sends a fixed value of 0.2 in the NIS currency field together with the car id and the
     * session time; failures are only logged.
     */
    private fun demoTimeEvent(time: Double, carId: String?) {
        try {
            val params = Bundle()
            params.putString("item_id", carId)
            params.putDouble("demoTime", time)
            params.putDouble("value", DEMO_TIME_EVENT_VALUE)
            params.putString("currency", "NIS")
            Logger.logInfo(TAG, "demoTimeEvent $time")
            eventAnalytics.firebasePushEvent("demo_mode_time_event", params)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on demoTimeEvent", e)
        }
    }

    /**
     * Every returning user gets three events, plus one more for each day threshold reached. The
     * same parameters, with a fixed value of 1.2, are used for all of them.
     */
    private fun returningDemoEvent(time: Double, carId: String?) {
        try {
            if (mIsReturning) {
                val params = Bundle()
                params.putString("item_id", carId)
                params.putDouble("demoTime", time)
                params.putDouble("value", 1.2)
                params.putString("currency", "NIS")
                Logger.logInfo(TAG, "returning demo Time Event $time")
                eventAnalytics.firebasePushEvent("demo_mode_returning", params)
                eventAnalytics.firebasePushEvent("unlock_achievement", params)
                eventAnalytics.firebasePushEvent("fb_mobile_achievement_unlocked", params)
                if (mIsReturning3Days) {
                    eventAnalytics.firebasePushEvent("demo_mode_returning_3_days", params)
                    Logger.logInfo(TAG, "returning event Demo:3 Days $time")
                    if (mIsReturning7Days) {
                        eventAnalytics.firebasePushEvent("demo_mode_returning_7_days", params)
                        Logger.logInfo(TAG, "returning event Demo:7 Days $time")
                        if (mIsReturning14Days) {
                            eventAnalytics.firebasePushEvent("demo_mode_returning_14_days", params)
                            Logger.logInfo(TAG, "returning event Demo:14 Days $time")
                            if (mIsReturning30Days) {
                                eventAnalytics.firebasePushEvent("demo_mode_returning_30_days", params)
                                Logger.logInfo(TAG, "returning event Demo:30 Days $time")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on returningDemoEvent", e)
        }
    }

    /**
     * Must be called when the session ends, to free the audio instance, the timer and the
     * subscriptions.
     */
    fun dispose() {
        closeDisposable()
    }

    /**
     * Runs before initialize. It writes the selected car's values into the shared companion
     * fields, so they hold the values of the most recently built instance.
     */
    init {
        val userId = userRepository.userId
        eventAnalytics.setUserIdentifier(userId)
        loadUserCreationDate()
        MIN_RPM = selectedCar.startRpm.toInt()
        BACKFIRE_DELAY = selectedCar.backfireEffect.effectTime
        GEAR_CHANGED_DELAY = selectedCar.shiftGearEffect.effectTime
        FIX_DELAY = selectedCar.fxEffect.effectTime
        REVV_DELAY = selectedCar.revvEffect.effectTime
    }

    /**
     * Constants and the car-dependent limits shared by all instances.
     */
    companion object {
        const val SHOW_TOP_RATED_CARS: String = "show_top_Rated_Cars"
        private const val TAG = "DemoModeUseCase"
        /**
         * Replaced by the car's start RPM in init; it is the lower clamp in handleSoundResponse.
         */
        private var MIN_RPM = 0
        private const val MAX_RPM = 6000
        private const val RPM_SHIFT_ENABLED = 3300
        private const val RPM_SHIFT_DISABLED_UP = 3500
        private const val RPM_SHIFT_DISABLED_DOWN = 3200
        private const val LOAD_SHIFT_ENABLED = 5500
        private const val LOAD_SHIFT_DISABLED = 5300
        private const val ZERO_VALUE = 0.0f
        /**
         * These delays, in milliseconds as passed to Timer.schedule, are replaced in init by the
         * car's effect times.
         */
        private var BACKFIRE_DELAY: Long = 3000
        private var FIX_DELAY: Long = 3000
        private var REVV_DELAY: Long = 2000
        private var GEAR_CHANGED_DELAY: Long = 1000
        /**
         * Passed unchanged to every speed calculation as the time step.
         */
        const val DELTA_T = 50.0
        /**
         * Coins added for each rewarded gear switch.
         */
        private const val COIN_REWARD = 2

        private const val DEMO_TIME_EVENT_VALUE = 0.2

        // day thresholds for the returning-user events
        private const val RETURNING_DRIVING_3_DAYS = 3L
        private const val RETURNING_DRIVING_7_DAYS = 7L
        private const val RETURNING_DRIVING_14_DAYS = 14L
        private const val RETURNING_DRIVING_30_DAYS = 30L
    }
}
