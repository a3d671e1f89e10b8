/*
 * Runs the speed stage on a dedicated HandlerThread. calculateSpeed wraps each raw sample in
 * DemoSpeedRawData and posts it, and the handler computes acceleration and then speed through
 * IDemoSpeed before publishing DemoSpeedData. restart posts a reset of the stored speed to the
 * same queue, so it runs after samples already queued. Once the thread has ended after stop, the
 * isAlive checks drop new requests.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedData
import com.dalsalin.voomvoom.Controller.Demo.Entity.DemoSpeedRawData
import com.dalsalin.voomvoom.Utils.Logger

import io.reactivex.subjects.PublishSubject

class DemoSpeedCalculation(private val demoSpeed: IDemoSpeed) : IDemoSpeedCalculation {

    companion object {
        private const val TAG = "DemoSpeedCalculation"
        private const val CALCULATE_TARGET = 125
        private const val RESET_TARGET = 254
    }

    override val publishDemoSpeed: PublishSubject<DemoSpeedData> = PublishSubject.create()
    private var demoSpeedHandler: Handler
    /**
     * Started during construction so its looper is ready when the init block builds the handler.
     */
    private val demoSpeedhandlerThread = HandlerThread("Demo Speed Calc").also { it.start() }

    init {
        Logger.logDebug(TAG,"initialize")
        demoSpeedHandler = getHandler(demoSpeedhandlerThread.looper)
    }

    override fun restart() {
        if(demoSpeedhandlerThread.isAlive) {
            val msg = Message()
            msg.what = RESET_TARGET
            demoSpeedHandler.sendMessage(msg)
        }
    }

    private fun getHandler(looper: Looper) = Handler(looper) { msg ->
        when(msg.what) {
            CALCULATE_TARGET -> {
                val data = msg.obj as DemoSpeedRawData
                calculate(data.rawAcc, data.deltaTinMili, data.isSliderPressed, data.isSportEnable)
            }
            RESET_TARGET -> {
                demoSpeed.initializeSpeed()
            }
        }
        true
    }

    override fun calculateSpeed(rawAcc: Double, deltaTinMili: Double, isSliderPressed: Boolean, isSportEnable: Boolean) {
        if(demoSpeedhandlerThread.isAlive) {
            val msg = Message()
            msg.obj = DemoSpeedRawData(rawAcc, deltaTinMili, isSliderPressed, isSportEnable)
            msg.what = CALCULATE_TARGET
            demoSpeedHandler.sendMessage(msg)
        }
    }

    /**
     * Acceleration must be computed before speed, since calculateAcceleration reads the speed from
     * the previous sample. Any exception is logged and sent as onError, which ends the subject's
     * stream.
     */
    private fun calculate(rawAcc: Double, deltaTinMili: Double, isAcceleration: Boolean, isSwitchSportEnable: Boolean) {
        try {
            val acc = demoSpeed.calculateAcceleration(rawAcc, isAcceleration, isSwitchSportEnable)
            val speed = demoSpeed.calculateSpeed(acc, deltaTinMili)
            val data = DemoSpeedData(acc, speed, deltaTinMili)
            publishDemoSpeed.onNext(data)
        } catch (exception: Exception) {
            Logger.logError(TAG,"crash on calculateSpeed", exception)
            publishDemoSpeed.onError(exception)
        }
    }

    override fun stop() {
        if(demoSpeedhandlerThread.isAlive) {
            demoSpeedhandlerThread.quitSafely()
        }
    }
}
