/*
 * Runs the sound stage on its own HandlerThread, where calculateSoundResult and resetSound post
 * messages that the handler runs one at a time in arrival order. Each calculation first settles
 * the gear through IDemoGearChange, either manually or from speed. It then reads that object's
 * shift flags, passes them to IDemoSound, derives the final RPM and publishes a DemoSoundData.
 * rpmPrev carries the previous RPM from one message to the next, so each result can report whether
 * RPM rose.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSoundInput
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.subjects.PublishSubject

class DemoSoundCalculation(private val demoGearChange: IDemoGearChange,
                           private val demoSound: IDemoSound) : IDemoSoundCalculation {

    companion object {
        private const val TAG = "DemoSoundCalculation"
        private const val CALCULATE_TARGET = 125
        private const val RESET_TARGET = 254
    }

    override val publishDemoSound: PublishSubject<DemoSoundData> = PublishSubject.create()
    private var demoSoundHandler: Handler
    /**
     * Started here so its looper exists when the init block, which runs after this initializer,
     * builds the handler.
     */
    private val demoSoundHandlerThread = HandlerThread("Demo SOUND Calc").also { it.start() }
    var rpmPrev = 0.0
    var isRPMUp = false

    init {
        Logger.logDebug(TAG, "initialize")
        demoSoundHandler = getHandler(demoSoundHandlerThread.looper)
    }

    override fun resetSound() {
        if(demoSoundHandlerThread.isAlive) {
            val msg = Message()
            msg.what = RESET_TARGET
            demoSoundHandler.sendMessage(msg)
        }
    }

    override fun stop() {
        if(demoSoundHandlerThread.isAlive) {
            demoSoundHandlerThread.quitSafely()
        }
    }

    /**
     * Dispatches by msg.what. A reset restarts gear and sound state on this thread, so it takes
     * effect only after calculations already queued. Other codes are ignored but still reported as
     * handled.
     */
    private fun getHandler(looper: Looper) = Handler(looper) { msg ->
        when(msg.what) {
            CALCULATE_TARGET -> {
                val data = msg.obj as DemoSoundInput
                calculate(data)
            }
            RESET_TARGET -> {
                demoGearChange.restartGearChange()
                demoSound.restartSound()
            }
        }
        true
    }

    override fun calculateSoundResult(demoSoundInput: DemoSoundInput) {
        if(demoSoundHandlerThread.isAlive) {
            val msg = Message()
            msg.obj = demoSoundInput
            msg.what = CALCULATE_TARGET
            demoSoundHandler.sendMessage(msg)
        }
    }

    private fun calculate(data: DemoSoundInput) {
        try {
            /** Find gear by speed **/
            val gear: Int
            // Manual mode stores data.gear minus one as the current gear, so gear 3 becomes 2;
            // automatic mode lets calculateGear pick the gear from speed.
            if (data.manualGear) {
                gear = data.gear - 1
                demoGearChange.mCurrentGear = gear
            } else {
                gear = demoGearChange.calculateGear(
                    data.speed, data.pullingGear, data.sportEnable
                )
            }

            // These reads depend on the gear set just above, so they must follow it.
            val finalGear = demoGearChange.getCurrentGearGUI(data.sportEnable)
            val hasGearShift = demoGearChange.hasGearShift
            val hasShiftGearEffect = demoGearChange.hasShiftGearEffect

            if (hasGearShift) {
                isRPMUp = demoGearChange.isGearUp
                demoSound.enableForceShiftGear(demoGearChange.isGearUp, hasShiftGearEffect)
                demoGearChange.mPrevGear = gear // reset prev gear on change gear event
            }

            // syncGear when something use gear - bf or gear change for the next tick
            val mRpmGear = demoSound.getRpmGearIfEnabled(demoGearChange.isGearUp)
            val mRpmCalculation = demoSound.calculateRPM(
                data.acc, data.speed, gear, data.sportEnable
            )

            val mRpm = demoSound.calculateFinalRPM(mRpmGear, mRpmCalculation)

            // Only the sign matters: rpmPrev 2000 and mRpm 2010 give 10 / 50 = 0.2, so true; an
            // unchanged RPM gives false.
            isRPMUp = ((mRpm - rpmPrev) / 50) > 0.0
            rpmPrev = mRpm

            val soundData = DemoSoundData(finalGear, hasGearShift, hasShiftGearEffect, isRPMUp, mRpm, data.acc)
            publishDemoSound.onNext(soundData)
        } catch (exception: Exception) {
            Logger.logError(TAG, "crash on DemoSoundCalculation", exception)
            // onError terminates the PublishSubject, so later results are not delivered.
            publishDemoSound.onError(exception)
        }
    }

}
