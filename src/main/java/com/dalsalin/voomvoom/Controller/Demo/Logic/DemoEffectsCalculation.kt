/*
 * Runs IDemoEffects on one background HandlerThread and publishes the results through an RxJava
 * PublishSubject. calculateEffects and restart only post messages, so the effects' state is read
 * and changed on that single thread, in the order the messages were posted. Each calculation
 * message produces one DemoEffectsData, or an error that ends the stream. stop ends the thread,
 * after which posting stops.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoEffectsData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData
import com.dalsalin.voomvoom.Utils.Logger
import io.reactivex.subjects.PublishSubject

class DemoEffectsCalculation(private val demoEffects: IDemoEffects) : IDemoEffectsCalculation {

    /**
     * onNext and onError are called from the handler thread, so subscribers receive results there
     * unless they switch schedulers.
     */
    override val publishDemoEffects = PublishSubject.create<DemoEffectsData>()

    private val demoEffectsHandlerThread: HandlerThread =
        HandlerThread("Demo Speed Calc")
    private var demoEffectsHandler: Handler


    init {
        Logger.logDebug(TAG, "initialize")
        demoEffectsHandlerThread.start()
        // The looper is only available after start(), which is why start comes first.
        demoEffectsHandler = getHandler(demoEffectsHandlerThread.looper)
    }

    override fun restart() {
        // Once the thread has quit, resets and calculations are silently dropped.
        if (demoEffectsHandlerThread.isAlive) {
            val msg = Message()
            msg.what = RESET_TARGET
            demoEffectsHandler.sendMessage(msg)
        }
    }


    override fun stop() {
        if (demoEffectsHandlerThread.isAlive) {
            // Messages already due are still handled before the looper exits; later ones are
            // discarded.
            demoEffectsHandlerThread.quitSafely()
        }
    }

    private fun getHandler(looper: Looper): Handler {

        // Returning true marks every message as handled, including codes with no branch.
        return Handler(looper) { message ->
            when (message.what) {
                CALCULATE_TARGET -> {
                    val demoSpeedDataCalc: DemoSpeedData = message.obj as DemoSpeedData
                    calculate(demoSpeedDataCalc)
                }
                RESET_TARGET -> {
                    demoEffects.initializeEffects()
                }
            }
            true
        }
    }

    override fun calculateEffects(speedData: DemoSpeedData) {
        if (demoEffectsHandlerThread.isAlive) {
            val msg = Message()
            // The message carries its own instance built from acc, speed and deltaT rather than
            // the caller's object.
            msg.obj =
                DemoSpeedData(
                    speedData.acc,
                    speedData.speed,
                    speedData.deltaT
                )
            msg.what = CALCULATE_TARGET
            demoEffectsHandler.sendMessage(msg)
        }
    }

    /**
     * Load, pulling gear and backfire each read only acc (backfire also deltaT) and their own
     * state, so the order of the three calls does not affect their results.
     */
    private fun calculate(demoSpeedData: DemoSpeedData) {

        try {
            val loadEffect = demoEffects.calculateLoadFromAcc(
                demoSpeedData.acc
            )

            val pullingGearEffect =
                demoEffects.calculatePullingGear(
                    demoSpeedData.acc
                )
            val backFireEffect = demoEffects.calculateBackFire(
                demoSpeedData.acc,
                demoSpeedData.deltaT
            )

            val demoDataEffect = DemoEffectsData(
                demoSpeedData,
                demoSpeedData.acc,
                loadEffect,
                backFireEffect,
                pullingGearEffect
            )
            publishDemoEffects.onNext(demoDataEffect)
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on calculateEffects", e)
            // After onError the subject is terminated, and later results are not delivered to
            // subscribers.
            publishDemoEffects.onError(e)
        }
    }

    companion object {
        private val TAG = DemoEffectsCalculation::class.java.simpleName
        private const val CALCULATE_TARGET = 125
        private const val RESET_TARGET = 254
    }
}
