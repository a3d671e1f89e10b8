/*
 * Turns a stream of raw OBD samples into averaged RPM, an estimated engine load and an averaged
 * RPM rate of change, and raises backfire and gear-shift events, all through RxJava subjects. run
 * and resetSoundCalculation post messages to a private HandlerThread. As a result, calculate and
 * the reset step run one at a time on that thread and share the queues and flags without locks.
 * For each sample, calculate derives a rate from the previous RPM and the sample's deltaTime,
 * feeds it into moving windows, and maps it to load with two linear equations. It then scans the
 * rate windows for backfire and shift patterns.
 */
package com.dalsalin.voomvoom.Controller.OBD.Logic

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDCommandData
import com.dalsalin.voomvoom.Controller.OBD.Entity.OBDRawCommandData
import com.dalsalin.voomvoom.R
import com.dalsalin.voomvoom.Utils.GlobalFunctions
import com.dalsalin.voomvoom.Utils.Logger
import com.dalsalin.voomvoom.Utils.Parser.OBDItem

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.LinkedList
import java.util.Queue

import kotlin.math.abs

class OBDSoundCalculation(obdSize: Int) : IOBDSoundCalculation {
    /**
     * Receives a string resource id when a sample cannot be processed.
     */
    override val statusPublishSubject: Subject<Int> = PublishSubject.create()
    override val OBDCommandSubject: Subject<OBDCommandData> = PublishSubject.create()
    override val backfirePublishSubject: Subject<Boolean> = PublishSubject.create()
    override val shiftGearPublishSubject: Subject<Float> = PublishSubject.create()

    /**
     * Starts at 0, so the first sample's rate is its whole RPM divided by its deltaTime.
     */
    private var lastRpm: Float = 0F
    /**
     * insertDFToQueue removes only once the size exceeds DF_Q_SIZE, so this window holds up to 11
     * rates.
     */
    private val dfQueue: Queue<Double> = LinkedList()
    private val mLogDataList: Queue<OBDItem> =LinkedList<OBDItem>()
    private val loadQueue: Queue<Double> = LinkedList()
    private val rpmQueue: Queue<Double> = LinkedList()
    /**
     * Holds only nonzero rates, up to 5; each zero rate drops the oldest entry instead of adding
     * one.
     */
    private val dfShiftQueue: Queue<Double> = LinkedList()
    private var firstElement = 0.0
    private var mTime: Long = 0
    private var isGearShiftOn = false
    private var backfireEnabled = false
    private var initialBackfireEnabled = false
    /**
     * While true, the next armed backfire check restarts its time window and captures a new
     * reference rate.
     */
    private var isTimerFinishedBackfire = true
    private var prevDfBackfire = 0.0
    private var initialBackfireTime = 0.0

    /**
     * Cap for the RPM window; it holds up to obdSize + 1 samples.
     */
    private var RPM_Q_SIZE: Int = obdSize
    /**
     * Slope in [0] and intercept in [1] of y = Ax + b, filled by initLoadEq and used by
     * calculateLoadBasedOnRPM.
     */
    private val loadOnLoad = FloatArray(2)
    private val loadOffLoad = FloatArray(2)

    private val obdSoundHandlerThread = HandlerThread("OBD SOUND Calc")

    private var obdSoundHandler: Handler

    companion object {
        private const val TAG = "OBDSoundCalculation"
        private const val RPM_MIN_VALUE = 1000.0
        private const val RPM_MAX_VALUE = 4500.0
        private const val RPM_IDLE = 1000
        private const val LOAD_MIDDLE_VALUE = 0.55
        private const val LOAD_OFF_LOAD_MIN_VALUE = 0.1
        private const val LOAD_ON_LOAD_MAX_VALUE = 1.0
        private const val LOAD_MIDDLE = 0.5
        private const val LOAD_Q_SIZE = 30
        private const val DF_Q_SIZE = 10;
        private const val DF_SHIFT_Q_SIZE = 4
        private const val RECORDS = 30000
        private const val DF_SHIFT_TH_LOW = 1.5F
        private const val DF_SHIFT_TH_HIGH = 2.8F
        private const val BACKFIRE_TH = 1.2
        private const val BACKFIRE_DELAY = 2000.0
        private const val CALCULATE_TARGET = 125
        private const val RESET_TARGET = 254
    }

    private fun getHandler(looper: Looper) : Handler {
        // Returning true marks every message as handled; codes other than the two targets do
        // nothing.
        return Handler(looper, Handler.Callback {
            when(it.what) {
                CALCULATE_TARGET -> {
                    calculate(it.obj as OBDRawCommandData)
                }
                RESET_TARGET -> {
                    //reset the val
                    firstElement = 0.0
                    isGearShiftOn = false
                    backfireEnabled = false
                    initialBackfireEnabled = false
                    isTimerFinishedBackfire = true
                    prevDfBackfire = 0.0
                    initialBackfireTime = 0.0
                }
            }
            true
        })
    }

    init {
        initLoadEq()
        // The thread must be started before its looper is read, and the handler must exist before
        // run or reset can post.
        obdSoundHandlerThread.start()
        obdSoundHandler = getHandler(obdSoundHandlerThread.looper)
    }

    override fun resetSoundCalculation() {
        // After stop the thread is no longer alive, and the request is dropped silently.
        if (obdSoundHandlerThread.isAlive) {
            val message = Message()
            message.what = RESET_TARGET
            obdSoundHandler.sendMessage(message)
        }

    }

    override fun run(obdRawCommandData: OBDRawCommandData) {
        if (obdSoundHandlerThread.isAlive) {
            val message = Message()
            message.obj = obdRawCommandData
            message.what = CALCULATE_TARGET
            obdSoundHandler.sendMessage(message)
        }
    }

    private fun calculate(obdRawCommandData: OBDRawCommandData) {
        try {
            mTime += obdRawCommandData.deltaTime.toLong()
            val rpmData = obdRawCommandData.rpm
            val timeData = obdRawCommandData.time

            // Rate from the raw RPM change, e.g. 2000 to 2300 over a deltaTime of 100 gives 3.0.
            val dfData = calculateRpmDF(rpmData.toDouble(), lastRpm.toDouble(), obdRawCommandData.deltaTime.toDouble())
            insertDFToQueue(dfData)
            insertShiftDFToQueue(dfData)
            insertRPMToQueue(rpmData.toDouble())

            // These hold window means, not sizes.
            var dfQSize = getMeanWindow(dfQueue)
            var rpmQSize = getMeanWindow(rpmQueue)

            // Load is chosen by the sign of the averaged rate but computed from the raw RPM of
            // this sample.
            var calcLoadVal = calculateLoadBasedOnRPM(dfQSize, rpmData)

            // At low mean RPM the load is kept at 0.5 or above, e.g. a mean of 900 with a computed
            // 0.1 becomes 0.5.
            if (rpmQSize < RPM_MIN_VALUE && calcLoadVal < LOAD_MIDDLE) {
                calcLoadVal = LOAD_MIDDLE.toFloat()
            }

            insertLOADToQueue(calcLoadVal.toDouble())

            val loadQSize =  getMeanWindow(loadQueue)

            val dfRPMLoad = OBDCommandData(rpmQSize.toFloat(), loadQSize.toFloat(), dfQSize, timeData)

            // Backfire uses the averaged rate, not the raw rate of this sample.
            val isBackfire = calculateBackFire(dfQSize, obdRawCommandData.deltaTime.toDouble())
            if (isBackfire) {
                backfirePublishSubject.onNext(true)
            }
            if (isShiftGearTriggered(dfShiftQueue)) {
                isGearShiftOn = true
                // The event carries the oldest rate left in the shift window.
                val heapHeaderSize = dfShiftQueue.peek()
                heapHeaderSize?.let {
                    shiftGearPublishSubject.onNext(it.toFloat())
                }
            }
            lastRpm = rpmData

            // Clearing after a shift stops the same pattern from firing again on the next sample.
            if (isGearShiftOn) {
                clearDFShiftQ()
            }
            isGearShiftOn = false

            OBDCommandSubject.onNext(dfRPMLoad)

        } catch (e: Exception) {
            Logger.logError(TAG, "crash on run obd sound calc", e)
            statusPublishSubject.onNext(R.string.obd_failed_to_read_data)
            // After onError the PublishSubject ignores later onNext calls, so no further samples
            // reach subscribers.
            OBDCommandSubject.onError(e)
        }
    }

    override fun stop() {
        if (obdSoundHandlerThread.isAlive) {
            // quitSafely still handles messages that are already due, then ends the looper.
            obdSoundHandlerThread.quitSafely()
        }
    }

    // y = Ax + b
    private fun initLoadEq() {
        // Points passed: on-load runs from (1000, 0.55) to (4500, 1.0), off-load from (1000, 0.1)
        // to (4500, 0.55). If A and b fit these points, 2750 rpm gives 0.775 on-load and 0.325
        // off-load.
        loadOnLoad[0] = GlobalFunctions.get().calculateA(RPM_MIN_VALUE, LOAD_MIDDLE_VALUE, RPM_MAX_VALUE, LOAD_ON_LOAD_MAX_VALUE).toFloat()
        loadOnLoad[1] = GlobalFunctions.get().calculateB(RPM_MIN_VALUE,LOAD_MIDDLE_VALUE, loadOnLoad[0].toDouble()).toFloat()
        loadOffLoad[0] = GlobalFunctions.get().calculateA(RPM_MIN_VALUE, LOAD_OFF_LOAD_MIN_VALUE, RPM_MAX_VALUE, LOAD_MIDDLE_VALUE).toFloat()
        loadOffLoad[1] = GlobalFunctions.get().calculateB(RPM_MIN_VALUE,LOAD_OFF_LOAD_MIN_VALUE, loadOffLoad[0].toDouble()).toFloat()
    }

    private fun calculateBackFire(df: Double,deltaT: Double) : Boolean {
        // For df = 0 this is NaN, which is not > 0, so a zero rate never arms the detector.
        val sign = abs(df)/df

        // Arms on an averaged rate above 1.2. The first armed call records that rate as the
        // reference and restarts the clock.
        if(!initialBackfireEnabled) {
            backfireEnabled = false
            if (abs(df) > BACKFIRE_TH && sign > 0) {
                initialBackfireEnabled = true
            }
        }

        if(initialBackfireEnabled) {
            if(isTimerFinishedBackfire) {
                initialBackfireTime = 0.0
                prevDfBackfire = df
            }
            // Within BACKFIRE_DELAY of accumulated deltaT, a rate whose sign differs from the
            // positive reference reports a backfire. A zero rate counts too, since NaN is unequal
            // to 1. True is returned for that one call only, because the next call clears
            // backfireEnabled while disarmed.
            if(initialBackfireTime < BACKFIRE_DELAY){
                val signPrev = prevDfBackfire/ abs(prevDfBackfire)
                val sign = df / abs(df)
                if(signPrev > 0 && sign != signPrev) {
                    backfireEnabled = true
                    initialBackfireEnabled = false
                    isTimerFinishedBackfire = true
                } else {
                    isTimerFinishedBackfire = false
                }
            } else{
                backfireEnabled = false
                initialBackfireEnabled = false
                isTimerFinishedBackfire = true
            }

            initialBackfireTime += deltaT
        }

        return backfireEnabled
    }

    private fun calculateLoadBasedOnRPM(recentDF: Double, engineRPMData: Float): Float {
        var f: Float
        // Accelerating at 5000 rpm returns 1.0; decelerating at 800 rpm returns 0.1. Values
        // between the bounds use the matching line.
        if(recentDF >= 0.0){ //accelerating
            if(engineRPMData >= RPM_MAX_VALUE) { // max value
                return LOAD_ON_LOAD_MAX_VALUE.toFloat()
            } else if (engineRPMData <= RPM_MIN_VALUE) {
                return LOAD_MIDDLE_VALUE.toFloat()
            }
            f = loadOnLoad[0] * engineRPMData + loadOnLoad[1]
        } else { //decelerating
            if(engineRPMData >= RPM_MAX_VALUE) { // max value
                return LOAD_MIDDLE_VALUE.toFloat()
            } else if (engineRPMData <= RPM_MIN_VALUE) {
                return LOAD_OFF_LOAD_MIN_VALUE.toFloat()
            }
            f = loadOffLoad[0] * engineRPMData + loadOffLoad[1]
        }
        return f
    }

    private fun calculateRpmDF(currRPM: Double, lastRPM: Double, time: Double): Double {
        // A zero interval returns the current mean rate, so the rate window keeps a finite value.
        if(time == 0.0) { // in the strange case that the time was 0
            Logger.logWarn(TAG, "time is 0: getting the last one ")
            // Dividing by zero returns an Infinity, so change to old DF
            return getMeanWindow(dfQueue)
        }
        return (currRPM - lastRPM) / time
    }

    private fun insertDFToQueue(df: Double)
    {
        // check push
        if(dfQueue.size > DF_Q_SIZE){
            dfQueue.remove();
        }
        dfQueue.add(df);
    }

    private fun insertShiftDFToQueue(df: Double)
    {
        Logger.logDebug(TAG, "df : $df")
        // A run of zero rates empties the window, so a shift needs four fresh nonzero rates first.
        if( df != 0.0) {
            if(dfShiftQueue.size > DF_SHIFT_Q_SIZE){
                dfShiftQueue.remove();
            }
            dfShiftQueue.add(df);
            Logger.logDebug(TAG, "add to q: $df")
        } else { // dont add
            if( dfShiftQueue.size > 0) {
                dfShiftQueue.remove();
            }
        }
    }

    /**
    * Detecting shift according to the peaks and valleys in the df wave
    */
    private fun isShiftGearTriggered(q: Queue<Double>): Boolean {
        // Works on a copy. It needs at least four rates and a nonzero oldest one, then looks for
        // any rate of opposite sign whose gap from the oldest lies strictly between 1.5 and 2.8.
        // Example: oldest 1.0 and later -0.8 give a gap of 1.8, a shift; a later -2.0 gives 3.0,
        // no shift.
        val qBuf = LinkedList<Double>(q)
        if(qBuf.size < DF_SHIFT_Q_SIZE) {
            return false;
        } else {
            firstElement = qBuf.peek()!!
            if(firstElement == 0.0) {
                return false;
            }
        }

        val iter = qBuf.iterator()
        while(iter.hasNext()) {
            val number = iter.next()
            if(number != 0.0){
                if(number/firstElement < 0) {
                    val diff = number - firstElement
                    if( abs(diff) > DF_SHIFT_TH_LOW && abs(diff) < DF_SHIFT_TH_HIGH) {
                        return true;
                    }
                }
            }
        }
        return false
    }

    private fun clearDFShiftQ() {
        // firstElement is reset only when there was something to clear.
        if(!dfShiftQueue.isEmpty()) {
            dfShiftQueue.clear()
            firstElement = 0.0;
        }
    }

    private fun insertRPMToQueue(rpm: Double)
    {
        // Same cap rule as the other windows: at most RPM_Q_SIZE + 1 entries.
        if(rpmQueue.size > RPM_Q_SIZE){
            rpmQueue.remove();
        }
        rpmQueue.add(rpm)
    }

    private fun insertLOADToQueue(load: Double)
    {
        if(loadQueue.size > LOAD_Q_SIZE){
            loadQueue.remove();
        }
        loadQueue.add(load)
    }


    /**
     * Averages a copy of the queue and returns 0.0 when it is empty. Early calls therefore average
     * fewer samples than the window can hold.
     */
    private fun getMeanWindow(q: Queue<Double>): Double {
        try {
            var qBuf: Queue<Double> = LinkedList<Double>(q)
            if(qBuf.size > 0) {
                var sum = 0.0;
                for(d: Double in qBuf) {
                    sum += d
                }
                return sum/qBuf.size
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on getMeanWindow", e)
        }

        return 0.0
    }
}
