/*
 * Computes an engine RPM for sound from speed, gear and acceleration. A base RPM comes from the
 * gear's linear speed equation. An extra amount is then added, scaled by acceleration, or
 * subtracted when braking. A forced-shift ramp can replace that value for a few cycles after a
 * gear change. calculateRPM stores mRpmCalc, which enableForceShiftGear and getRpmGearIfEnabled
 * use as the ramp's start and target, so it must run first in each cycle.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import android.util.Log
import com.dalsalin.voomvoom.Model.Gear
import com.dalsalin.voomvoom.Model.ModelEffect.ForceShiftGear
import com.dalsalin.voomvoom.Utils.Logger

class DemoSound(
    private val forceShiftGear: ForceShiftGear,
    private val mComfortGearList: List<Gear>,
    private val mSportGearList: List<Gear>,
    private val MAX_RPM_PERCENT_COMFORT: Float,
    private val MAX_RPM_PERCENT_SPORT: Float,
    private val MAX_SPEED_COMFORT: Float,
    private val MAX_SPEED_SPORT: Float
) : IDemoSound {

    /**
     * True while a shift ramp is running; calculateFinalRPM then uses the ramp value.
     */
    private var isForceGearEnabled = false
    private var mRpmGearExtra = 0.0 //value to adapt in each cycle

    /**
     * Slope and intercept of the speed-to-rpm-percent line for each mode, filled in init.
     */
    private var rpmPreComfort: DoubleArray = DoubleArray(2)
    private var rpmPreSport: DoubleArray = DoubleArray(2)

    private var mRealRPM = 0.0
    private var mRpmCalc = 0.0
    private var mRpmGear = 0.0


    init {
        Logger.logDebug(TAG, "initialize")
        calculateRpmPrecLinEq()
        restartSound()
    }

    override fun restartSound() {
        isForceGearEnabled = false
        mRpmGearExtra = 0.0
        mRealRPM = 0.0
        mRpmCalc = 0.0
    }

    /**
     * For example, with a real RPM of 3000, an rpm percent of 0.5 and acc 2, the extra is 2/4·1500
     * = 750, giving 3750. With acc -2 the brake share is 900 and the extra is -450, giving 2550.
     */
    @Throws(Exception::class)
    override fun calculateRPM(
        acc: Double,
        speed: Double,
        gear: Int,
        sport: Boolean
    ): Double {

        try {
            val mGearList = if (sport) {
                mSportGearList
            } else {
                mComfortGearList
            }

            // `gear` indexes the list of the selected mode, and each Gear supplies its own slope
            // and offset.
            mRealRPM = mGearList[gear].getA() * speed + mGearList[gear].getB()

            val rpmPercentACC = calculateRpmPercentDynamicBySpeed(speed, sport) * mRealRPM
            val rpmPercentBreaks = MAX_BREAKS_PERCENT * mRealRPM
            val rpmExtra = calculateExtraRPM(rpmPercentACC, rpmPercentBreaks, acc)

            mRpmCalc = mRealRPM + rpmExtra
            return mRpmCalc
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on calculateRPM", e)
            throw Exception("crash on calculateRPM", e)
        }
    }


    /**
     * Chooses between its arguments, not the fields with the same names.
     */
    override fun calculateFinalRPM(mRpmGear: Double, mRpmCalc: Double): Double {
        return if (!isForceGearEnabled) mRpmCalc else mRpmGear
    }


    /**
     * Below speed 1 the percent is 0.35 and above the mode's max speed it is the mode's max
     * percent. Between the two it lies on the line through (1, 0.35). For example, with a max of
     * (101, 0.85) the slope is 0.005, and speed 51 gives 0.6.
     */
    private fun calculateRpmPercentDynamicBySpeed(speedSound: Double, sport: Boolean): Double {
        var rpmPercent: Double
        if (!sport) {
            if (speedSound > MAX_SPEED_COMFORT) {
                rpmPercent = MAX_RPM_PERCENT_COMFORT.toDouble()
            } else if (speedSound < MIN_SPEED) {
                rpmPercent = MIN_RPM_PERCENT
            } else {
                rpmPercent = rpmPreComfort[0] * speedSound + rpmPreComfort[1]
            }
        } else {
            if (speedSound > MAX_SPEED_SPORT) {
                rpmPercent = MAX_RPM_PERCENT_SPORT.toDouble()
            } else if (speedSound < MIN_SPEED) {
                rpmPercent = MIN_RPM_PERCENT
            } else {
                rpmPercent = rpmPreSport[0] * speedSound + rpmPreSport[1]
            }
        }
        return rpmPercent
    }


    /**
     * Starts a ramp offset from the latest mRpmCalc. A call with isGearUp false and no shift
     * effect clears any ramp already running.
     */
    @Throws(Exception::class)
    override fun enableForceShiftGear(isGearUp: Boolean, hasGearShiftEffect: Boolean): Boolean {
        try {
            if (isGearUp) {
                mRpmGear = mRpmCalc + forceShiftGear.getGearUp()
                mRpmGearExtra = forceShiftGear.getStepUp().toDouble()
                isForceGearEnabled = true
            } else {
                if (!hasGearShiftEffect) {
                    isForceGearEnabled = false
                } else {
                    mRpmGear = mRpmCalc + forceShiftGear.getGearDown()
                    mRpmGearExtra = forceShiftGear.getStepDown().toDouble()
                    isForceGearEnabled = true
                }
            }
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on enableForceShiftGear", e)
            throw Exception("crash on enableForceShiftGear", e)
        }
        return isForceGearEnabled
    }

    /**
     * Each call adds one step. An up ramp ends once mRpmGear reaches or passes mRpmCalc, and a
     * down ramp once it is at or below it. For example, an offset of -500 with step 100 takes five
     * calls. mRpmCalc can change between calls, so the target moves.
     */
    override fun getRpmGearIfEnabled(isGearUp: Boolean): Double {
        if (isForceGearEnabled) {
            mRpmGear += mRpmGearExtra

            if (isGearUp) {
                if (mRpmGear >= mRpmCalc)
                    isForceGearEnabled = false
            } else {
                if (mRpmGear <= mRpmCalc)
                    isForceGearEnabled = false
            }
        }
        return mRpmGear
    }

    /**
     * Each line passes through (MIN_SPEED, MIN_RPM_PERCENT) and the mode's (max speed, max
     * percent).
     */
    private fun calculateRpmPrecLinEq() { //speed - rpm percent
        rpmPreComfort[0] = calculateA(
            MAX_SPEED_COMFORT.toDouble(),
            MAX_RPM_PERCENT_COMFORT.toDouble(),
            MIN_SPEED,
            MIN_RPM_PERCENT
        )
        rpmPreComfort[1] =
            calculateB(
                MAX_SPEED_COMFORT.toDouble(),
                MAX_RPM_PERCENT_COMFORT.toDouble(),
                rpmPreComfort[0]
            )

        rpmPreSport[0] = calculateA(
            MAX_SPEED_SPORT.toDouble(),
            MAX_RPM_PERCENT_SPORT.toDouble(),
            MIN_SPEED,
            MIN_RPM_PERCENT
        )
        rpmPreSport[1] = calculateB(
            MAX_SPEED_SPORT.toDouble(),
            MAX_RPM_PERCENT_SPORT.toDouble(),
            rpmPreSport[0]
        )
    }

    @Throws(Exception::class)
    private fun calculateA(x1: Double, y1: Double, x2: Double, y2: Double): Double {
        val dx = x1 - x2
        if (dx == 0.0) {
            try {
                Log.e(TAG, "Divide by zero")
            } catch (e: Exception) {
                Logger.logError(TAG, " crash on calculateA", e)
                throw Exception(" crash on calculateA", e)
            }
        }
        return (y1 - y2) / dx
    }

    @Throws(Exception::class)
    private fun calculateB(x1: Double, y1: Double, a: Double): Double {
        return y1 - a * x1
    }

    /**
     * Positive acc of 4 or more adds the whole acceleration share, below 0.1 adds nothing, and in
     * between adds acc/4 of it. Negative acc mirrors this with the brake share, giving a negative
     * extra.
     */
    private fun calculateExtraRPM(
        rpmPercentACC: Double,
        rpmPercentBreaks: Double,
        extraAcc: Double
    ): Double {

        var rpmExtra = 0.0

        if (extraAcc >= 0.0) {
            if (extraAcc >= HIGH_THRESHOLD_EXTRA_ACC) {
                rpmExtra = rpmPercentACC
            } else if (extraAcc < LOW_THRESHOLD_EXTRA_ACC) {
                rpmExtra = 0.0
            } else {
                rpmExtra = extraAcc / HIGH_THRESHOLD_EXTRA_ACC * rpmPercentACC
            }
        } else {
            if (extraAcc <= -HIGH_THRESHOLD_EXTRA_ACC) {
                rpmExtra = -1 * rpmPercentBreaks
            } else if (extraAcc >= -LOW_THRESHOLD_EXTRA_ACC) {
                rpmExtra = 0.0
            } else {
                rpmExtra = extraAcc / HIGH_THRESHOLD_EXTRA_ACC * rpmPercentBreaks
            }
        }
        return rpmExtra
    }

    companion object {
        private val TAG = DemoSound::class.java.simpleName

        private const val MIN_SPEED = 1.0    //for linear eq of rpmpercent in speed
        private const val MIN_RPM_PERCENT = 0.35 // for speed lower than MIN_SPEED
        private const val MAX_BREAKS_PERCENT = 0.3 // share of rpm used when braking

        /**
         * Acceleration limits, used both ways round for braking.
         */
        private const val HIGH_THRESHOLD_EXTRA_ACC = 4.0
        private const val LOW_THRESHOLD_EXTRA_ACC = 0.1
    }
}
