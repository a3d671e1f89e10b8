/*
 * Turns a stream of acceleration samples into three engine-sound effects: a load level, a
 * pulling-gear flag and a one-call backfire pulse. The load level is a pure clamped
 * piecewise-linear function, and its two line equations are solved once in init. The flag and the
 * backfire state live in instance fields and change from one call to the next, so results depend
 * on the order of calls. initializeEffects clears that history, and it runs once during
 * construction.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import android.util.Log
import com.dalsalin.voomvoom.Utils.Logger
import kotlin.math.abs

class DemoEffects : IDemoEffects {

    /**
     * Each flag is also the value its method returns, so it carries over between calls.
     */
    private var isPullingGearEnabled = false
    private var isBackfireEnabled = false

    /**
     * Backfire state: armed flag, whether the timing window is closed, deltaT summed since arming,
     * and the acceleration seen when the window opened.
     */
    private var initialBackfireEnabled: Boolean = false
    private var isTimerFinishedBackfire: Boolean = false
    private var initialBackfireTime = 0.0
    private var prevDacc = 0.0
    /**
     * Slope and intercept of the positive-acceleration and negative-acceleration load lines,
     * filled by calculateLoadLinEq before first use.
     */
    private val loadPos = DoubleArray(2)
    private val loadNeg = DoubleArray(2)

    init {
        Logger.logDebug(TAG, "initialize")
        calculateLoadLinEq()
        initializeEffects()
    }

    override fun initializeEffects() {
        isPullingGearEnabled = false
        isBackfireEnabled = false
        initialBackfireEnabled = false
        // Starts closed so that the first armed call opens a fresh window and records prevDacc.
        isTimerFinishedBackfire = true
        prevDacc = 0.0
        initialBackfireTime = 0.0
    }

    /**
     * Hysteresis: positive acc at or above 1.6 sets the flag, at or below 1.2 clears it, and
     * between the two keeps the last value. For example, 1.7 gives true, then 1.4 still gives
     * true, then 1.1 gives false. Negative acc always clears it.
     */
    @Throws(Exception::class)
    override fun calculatePullingGear(acc: Double): Boolean {

        try {
            // Gives +1 or -1. For acc 0 it is NaN, every comparison below is false, and the flag
            // keeps its previous value.
            val direction = abs(acc) / acc
            val mods = abs(acc)

            if (direction <= 0) {
                isPullingGearEnabled = false
            }

            if (mods >= TH_PULLING_GEAR_HIGH && direction > 0) {
                isPullingGearEnabled = true
            } else if (mods <= TH_PULLING_GEAR_LOW && direction > 0) {
                isPullingGearEnabled = false
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on calculatePullingGear", e)
            throw Exception("crash on calculatePullingGear", e)
        }
        return isPullingGearEnabled
    }

    /**
     * Backfire fires after a strong positive acceleration is followed, within BACKFIRE_DELAY of
     * summed deltaT, by a sample that is not positive. For example, 3.0 arms it and a later -0.5
     * returns true. The true lasts one call, because the next unarmed pass clears it at the top.
     */
    @Throws(Exception::class)
    override fun calculateBackFire(acc: Double, deltaT: Double): Boolean {

        try {
            val direction = abs(acc) / acc
            // Only arms on positive acc above 2.5; while unarmed the result is false.
            if (!initialBackfireEnabled) {
                isBackfireEnabled = false
                if (abs(acc) > BACKFIRE_TH && direction > 0) {
                    initialBackfireEnabled = true
                }
            }

            if (initialBackfireEnabled) {
                // Opening the window resets the timer and stores the arming acceleration as the
                // reference sign.
                if (isTimerFinishedBackfire) {
                    initialBackfireTime = 0.0
                    prevDacc = acc
                }

                if (initialBackfireTime < BACKFIRE_DELAY) {
                    val prevDir = prevDacc / abs(prevDacc)
                    val currentDir = acc / abs(acc)
                    // A zero acc makes currentDir NaN, which is unequal to prevDir, so it counts
                    // as a sign change too.
                    if (prevDir > 0 && currentDir != prevDir) {
                        isBackfireEnabled = true
                        initialBackfireEnabled = false
                        isTimerFinishedBackfire = true
                    } else {
                        isTimerFinishedBackfire = false
                    }
                } else {
                    // The window ran out without a reversal, so everything is disarmed.
                    isBackfireEnabled = false
                    initialBackfireEnabled = false
                    isTimerFinishedBackfire = true
                }
                // Runs on every armed call, including the arming call itself.
                initialBackfireTime += deltaT
            }
        } catch (e: Exception) {
            Logger.logError(TAG, " crash on calculateBackFire", e)
            throw Exception(" crash on calculateBackFire", e)
        }
        return isBackfireEnabled
    }

    /**
     * Positive acc follows 0.1·acc + 0.6, clamped to 1.0 from 4 upward. For example, acc 2 gives
     * 0.8. Other values follow the line through (0, 0.6) and (-3.5, 0.1), clamped to 0.1 at -3.5
     * and below. For example, acc -1.75 gives 0.35.
     */
    @Throws(Exception::class)
    override fun calculateLoadFromAcc(acc: Double): Double {
        try {
            // acc 0 takes the negative branch and yields the shared intercept 0.6.
            return if (acc > 0) {
                if (acc >= LOAD_P_X) {
                    LOAD_P_Y.toDouble()
                } else {
                    loadPos[0] * acc + loadPos[1]
                }
            } else {
                if (acc <= LOAD_L_X) {
                    LOAD_L_Y.toDouble()
                } else {
                    loadNeg[0] * acc + loadNeg[1]
                }
            }
        }catch (e:Exception){
            Logger.logError(TAG,"crash on calculateLoadFromAcc",e)
            throw Exception("crash on calculateLoadFromAcc",e)
        }
    }

    /**
     * Both lines pass through (LOAD_N_X, LOAD_N_Y), so each shares intercept 0.6 and differs only
     * in slope.
     */
    private fun calculateLoadLinEq() {
        loadPos[0] = calculateA(LOAD_N_X, LOAD_N_Y, LOAD_P_X, LOAD_P_Y)
        loadPos[1] = calculateB(LOAD_N_X, LOAD_N_Y, loadPos[0])
        loadNeg[0] = calculateA(LOAD_N_X, LOAD_N_Y, LOAD_L_X, LOAD_L_Y)
        loadNeg[1] = calculateB(LOAD_N_X, LOAD_N_Y, loadNeg[0])
    }

    /**
     * Slope of the line through two points; a zero dx is only logged before dividing.
     */
    private fun calculateA(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val dx = x1 - x2
        if (dx == 0.0) {
            try {
                Log.e(TAG, "Divide by zero")
            } catch (e: Exception) {
                Log.e(TAG, " exception" + e.message)
                return 0.0
            }
        }
        return (y1 - y2) / dx
    }

    private fun calculateB(x1: Double, y1: Double, a: Double): Double {
        return y1 - a * x1
    }

    companion object {
        private val TAG = DemoEffects::class.java.simpleName
        private const val TH_PULLING_GEAR_HIGH = 1.6
        private const val TH_PULLING_GEAR_LOW = 1.2

        private const val BACKFIRE_TH = 2.5
        /**
         * Compared with the running sum of deltaT, so it is in whatever unit callers pass.
         */
        private const val BACKFIRE_DELAY = 2000.0
        private const val LOAD_P_X = 4.0
        private const val LOAD_P_Y = 1.0
        private const val LOAD_N_X = 0.0
        private const val LOAD_N_Y = 0.6
        private const val LOAD_L_X = -3.5
        private const val LOAD_L_Y = 0.1
    }
}
