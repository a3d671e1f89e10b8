/*
 * Tracks a gear index that moves at most one step per calculateGear call, based on speed against
 * per-gear thresholds taken from either the comfort list or the sport list. The derived properties
 * compare mCurrentGear with mPrevGear. Only restartGearChange writes mPrevGear here, so the
 * previous value comes from whoever assigns the public property. getCurrentGearGUI turns the index
 * into the gear's display value.
 */
package com.dalsalin.voomvoom.Controller.Demo.Logic

import com.dalsalin.voomvoom.Model.Gear
import com.dalsalin.voomvoom.Utils.Logger

class DemoGearChange(
    private val mComfortGearList:  List<Gear>,
    private val mSportGearList:  List<Gear>
) : IDemoGearChange {

    override var mCurrentGear: Int = 0
    override var mPrevGear: Int = 0

    /**
     * Taken from the comfort list and used as the index limit for both modes; valid indexes run
     * from 0 to NUMBERS_OF_GEARS - 1.
     */
    private val NUMBERS_OF_GEARS: Int

    init {
        Logger.logDebug(TAG, "initialize")
        restartGearChange()
        NUMBERS_OF_GEARS = mComfortGearList.size
    }

    override val isGearUp: Boolean get() {
        return isGearUp(mCurrentGear, mPrevGear)
    }

    override val hasGearShift: Boolean get() {
        return hasGearShift(mCurrentGear, mPrevGear)
    }

    /**
     * Any shift counts, except from index 1 down to index 0.
     */
    override val hasShiftGearEffect: Boolean get() {
        return hasGearShiftEffect(hasGearShift, mCurrentGear, mPrevGear)
    }

    override fun restartGearChange() {
        mCurrentGear = 0
        mPrevGear = 0
    }

    /**
     * Going up uses the current gear's up threshold, which also depends on isPullingGearEnabled.
     * Going down uses the down threshold of the gear below. For example, at index 2, speed at or
     * above list[2]'s up threshold gives 3, and speed at or below list[1]'s down threshold gives
     * 1.
     */
    @Throws(Exception::class)
    override fun calculateGear(
        speed: Double,
        isPullingGearEnabled: Boolean,
        sport: Boolean
    ): Int {

        try {
            val mGearList: List<Gear>
            if (sport) {
                mGearList = mSportGearList
            } else {
                mGearList = mComfortGearList
            }

            if (mCurrentGear == 0) {
                if (speed >= mGearList[mCurrentGear].getvUpByThGearShift(isPullingGearEnabled)) {
                    mCurrentGear++
                }
            } else if (mCurrentGear == NUMBERS_OF_GEARS - 1) {
                // The top index only checks going down, so the index never passes the list size.
                if (speed <= mGearList[mCurrentGear - 1].getvDown()) {
                    mCurrentGear--
                }
            } else {
                if (speed >= mGearList[mCurrentGear].getvUpByThGearShift(isPullingGearEnabled)) {
                    mCurrentGear++
                } else if (speed <= mGearList[mCurrentGear - 1].getvDown()) {
                    mCurrentGear--
                }
            }
            return mCurrentGear
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on calculateGear", e)
            throw Exception("crash on calculateGear", e)
        }
    }

    override fun getCurrentGearGUI(sport:Boolean):Int {

        val mGearList: List<Gear> =if (sport) {
            mSportGearList
        }else{
            mComfortGearList
        }

        // Reads the display value for the current index from the list of the requested mode.
        return mGearList[mCurrentGear].getGear()
    }


    private fun hasGearShift(cGear: Int, pGear: Int): Boolean {
        return cGear != pGear
    }

    private fun hasGearShiftEffect(hasGearShift: Boolean, cGear: Int, pGear: Int): Boolean {
        return hasGearShift && !(cGear == 0 && pGear == 1)
    }

    private fun isGearUp(cGear: Int, pGear: Int): Boolean {
        return cGear - pGear > 0
    }

    companion object {
        private val TAG = DemoGearChange::class.java.simpleName
    }
}
