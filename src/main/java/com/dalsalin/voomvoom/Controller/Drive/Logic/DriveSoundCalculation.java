package com.dalsalin.voomvoom.Controller.Drive.Logic;

import android.util.Log;

import com.dalsalin.voomvoom.Model.Gear;
import com.dalsalin.voomvoom.Model.ModelEffect.ForceShiftGear;
import com.dalsalin.voomvoom.Utils.UserException;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DriveSoundCalculation {

    private static final String TAG = DriveSoundCalculation.class.getSimpleName();
    private int NUMBERS_OF_GEARS;
    private float MAX_RPM_PERCENT_SPORT = 0f;
    private float MAX_RPM_PERCENT_COMFORT = 0f;
    private float MAX_SPEED_SPORT = 0f;
    private float MAX_SPEED_COMFORT = 0f;
    private final static float MIN_SPEED = 1.0f;
    private static final float MIN_RPM_PERCENT = 35f / 100; //35%
    private static final double MAX_BREAKS_PERCENT = 0.3; //30%
    private static final int HIGH_WINDOW_RPM_PERCENT_SIZE_B = 60;
    private static final int LOW_WINDOW_RPM_PERCENT_SIZE_B = 31;
    private static final double HIGH_THRESHOLD_EXTRA_ACC = 4.0;//acc from which the full extra rpm is used
    private static final double LOW_THRESHOLD_EXTRA_ACC = 0.10;//acc below which no extra rpm is used
    private static final double LOW_SPEED_RPM_PERCENT_B = 21.0;
    private static final double HIGH_SPEED_RPM_PERCENT_B = 40.0;
    private static final double LOW_SPEED_RPM_PERCENT_A = 1.0;
    private static final double HIGH_SPEED_RPM_PERCENT_A = 20.0;
    private static final int HIGH_WINDOW_RPM_PERCENT_SIZE_A = 30;
    private static final int LOW_WINDOW_RPM_PERCENT_SIZE_A = 10;

    private float mRealRPM, mRpmFinal, mRpmGearExtra, mRpmGearFinal, mRpmFinalAfterWindow;
    private int mCurrentGear, mPrevGear, mCurrentGearGUI;
    private boolean hasGearShift, hasShiftGearEffect, isForceGear, isForceGearUp;
    private List<Gear> mComfortGearList;
    private List<Gear> mSportGearList;
    private Queue<Float> finalRpmWindow;
    private float[] rpmPreSport;
    private float[] rpmPreComfort;
    private int[] rpmPreWindowALinEq;
    private int[] rpmPreWindowBLinEq;
    private ForceShiftGear forceShiftGear;
    private static int FINAL_COUNTER_WINDOW = 100;


    public DriveSoundCalculation(ForceShiftGear forceShiftGear, List<Gear> mComfortGearList, List<Gear> mSportGearList, float rpmPercentComfortTh, float rpmPercentSportTh, float maxSpeedComfort, float maxSpeedSport) throws UserException {
        this.forceShiftGear = forceShiftGear;
        this.mComfortGearList = mComfortGearList;
        this.mSportGearList = mSportGearList;
        MAX_RPM_PERCENT_COMFORT = rpmPercentComfortTh;
        MAX_RPM_PERCENT_SPORT = rpmPercentSportTh;
        MAX_SPEED_COMFORT = maxSpeedComfort;
        MAX_SPEED_SPORT = maxSpeedSport;
        // The top gear index is this count minus one.
        NUMBERS_OF_GEARS = mComfortGearList.size();
        this.finalRpmWindow = new LinkedList<>();
        // The speed limits and rpm percents must be set before the lines are built from them. The
        // queue must exist before restartSound clears it.
        calculateRpmPrecLinEq();
        calculateRpmWindowPrecLinEq();
        restartSound();
    }

    /**
     * Initialize the soundEffect
     */
    public void restartSound() {
        this.hasGearShift = false;
        this.hasShiftGearEffect = false;
        this.isForceGear = false;
        this.isForceGearUp = false;
        this.mRpmGearExtra = 0f;
        this.mCurrentGear = 0;
        // The shown gear starts at 1 while the gear index starts at 0. getCurrentGearGUI maps the
        // index through the gear list.
        this.mCurrentGearGUI = 1;
        this.mRealRPM = 0f;
        this.mPrevGear = 0;
        this.mRpmFinal = 0f;
        this.mRpmFinalAfterWindow = 0f;
        this.mRpmGearFinal = 0f;
        // Clearing the queue means the next mean averages only new samples.
        this.finalRpmWindow.clear();
    }

    /***
     * calculateSoundResult calculates all vehicle sound results: rpm & gear number
     *
     * @param acc                  - the current acceleration result
     * @param speed                - speed in km/h
     * @param isInitiateStopEffect - passed to the gear shift-up threshold
     * @param isSport              - defines states Sport/Confort
     * @param hasAcc               - if true, the acceleration adds extra rpm
     */
    public synchronized void calculateSoundResult(double acc, double speed, boolean isInitiateStopEffect, boolean isSport, boolean hasAcc) throws UserException {
        this.mCurrentGear = calculateGear(speed, isInitiateStopEffect, isSport);
        this.mCurrentGearGUI = getCurrentGearGUI(isSport);
        // This must run after calculateGear and before calculateRPM. Any forced shift effect then
        // starts from the previous call's windowed rpm, and disableForceShiftGear compares against
        // the previous call's mRpmFinal.
        hasShiftGear();
        disableForceShiftGear();
        calculateRPM(acc, speed, isSport, hasAcc);
    }

    /***
     * geRPMResult returns vehicle sound rpm results
     *
     * @return - returns vehicle sound rpm in float
     */
    public synchronized float geRPMResult() {
        // While a forced shift is running, the ramped rpm replaces the smoothed rpm.
        if (isForceGear)
            return this.mRpmGearFinal;
        else {
            return this.mRpmFinalAfterWindow;
        }
    }

    /***
     * getGearResult returns vehicle sound gear number
     *
     * @return - returns vehicle sound gear number  in number
     */
    public synchronized int getGearResult() {
        return this.mCurrentGearGUI;
    }

    /***
     * hasGearShiftResult tells whether the gear changed
     *
     * @return - returns true if has gear shift
     */
    public synchronized boolean hasGearShiftResult() {
        return this.hasGearShift;
    }

    /***
     * hasGearShiftEffectResult tells whether the gear shift effect should play
     *
     * @return - returns true if has gear shift effect
     */
    public synchronized boolean hasGearShiftEffectResult() {
        return this.hasShiftGearEffect;
    }

    /**
     * calculates shift gear up/down based on mCurrentGear and mPrevGear
     * when mCurrentGear!=mPrevGear we set hasGearShift=true
     */
    private void hasShiftGear() throws UserException {

        // Both flags are reset on every call, so they are true only for the single call in which
        // the gear changed.
        this.hasShiftGearEffect = false;
        //wait for gear shift from mCurrentGear and mPrevGear change
        this.hasGearShift = false;
        if (this.mCurrentGear != this.mPrevGear) {
            this.hasShiftGearEffect = true;
            if (this.mCurrentGear == 0 && this.mPrevGear == 1) {
                //no gear effect when dropping from gear 1 back to 0
                this.hasShiftGearEffect = false;
            }
            // This runs before mPrevGear is overwritten, because the up/down decision needs the
            // old gear.
            enableForceShiftGear(mCurrentGear, mPrevGear);
            mPrevGear = mCurrentGear;
            this.hasGearShift = true;
        }
    }

    private void calculateRPM(double acc, double speed, boolean isSport, boolean hasExtra) {

        List<Gear> gears = (isSport) ? this.mSportGearList : this.mComfortGearList;
        //first formula to find rpm approximate based on speed
        this.mRealRPM = (float) ((gears.get(mCurrentGear).getA() * speed) + gears.get(mCurrentGear).getB());

        //we get rpmPercentLimit by speed
        float rpmPercentByDynamicSpeed = (float) (calculateRpmPercentDynamicBySpeed(speed, isSport) * this.mRealRPM);
        float rpmMinLimit = (float) (this.mRealRPM * MAX_BREAKS_PERCENT); //i.e minLimitRpm is: (30 per 100)
        float compareRpm = calculateExtraRPM(rpmPercentByDynamicSpeed, rpmMinLimit, acc);

        //if I want rpm with extra by percentage
        if (hasExtra) {
            //use acc to add extra to rpm as dynamic
            mRpmFinal = this.mRealRPM + compareRpm;
        } else {
            //otherwise continue it will be rpm regular without extra
            mRpmFinal = this.mRealRPM;
        }

        //use rpm window to close gaps between rpm list
        if (finalRpmWindow.size() < FINAL_COUNTER_WINDOW) {
            finalRpmWindow.add(mRpmFinal);
        } else {
            if (!finalRpmWindow.isEmpty()) {
                finalRpmWindow.remove();
            }
            finalRpmWindow.add(mRpmFinal);
        }

        // The window grows with speed, from 10 values at speed 1 or less to 60 at speed 40 or
        // more. Higher speed therefore smooths the rpm over more samples.
        int windowSize = getWindowSizeDynamically(speed);
        mRpmFinalAfterWindow = (float) getMeanWindowByLimit(finalRpmWindow, windowSize);
    }

    /***
     * rpm percent for the given speed, linear between the min and max speed of the mode
     * @param speed - speed for vehicle
     * @param isSport - Sport/Comfort mode
     * @return rpm percent
     */
    private float calculateRpmPercentDynamicBySpeed(double speed, boolean isSport) {
        //comfort mode calculation - linear equation
        if (!isSport) {
            if (speed > MAX_SPEED_COMFORT) return MAX_RPM_PERCENT_COMFORT;
            if (speed < MIN_SPEED) return MIN_RPM_PERCENT;
            // This is the line from (1, 0.35) to (max speed, max percent). With max speed 51 and
            // max percent 0.85, the slope is 0.01 and the intercept is 0.34, so speed 26 gives
            // 0.60 of the real rpm.
            return (float) ((rpmPreComfort[0] * speed) + (rpmPreComfort[1]));
        } else {
            if (speed > MAX_SPEED_SPORT) {
                return MAX_RPM_PERCENT_SPORT;
            }
            if (speed < MIN_SPEED) return MIN_RPM_PERCENT;

            return (float) ((rpmPreSport[0] * speed) + (rpmPreSport[1]));
        }
    }

    /**
     * calculate gear to decide which formula we will use
     **/
    private int calculateGear(double speed, boolean isInitiateStopEffect, boolean isSport) throws UserException {
        try {
            // The gear index is shared by both lists. The count comes from the comfort list, so
            // the sport list needs at least as many gears. A list read out of range is rethrown as
            // UserException.
            List<Gear> gears = (isSport) ? this.mSportGearList : this.mComfortGearList;
            // The gear moves at most one step per call. Gear 0 can only go up, and the last gear
            // can only go down. The down threshold is taken from the gear below the current one,
            // which gives a gap between shifting up and shifting back down.
            if (this.mCurrentGear == 0) {
                if (speed >= gears.get(this.mCurrentGear).getvUpByThGearShift(isInitiateStopEffect)) {
                    this.mCurrentGear++;
                }
            } else if (this.mCurrentGear == NUMBERS_OF_GEARS - 1) {
                if (speed <= gears.get((this.mCurrentGear - 1)).getvDown()) {
                    this.mCurrentGear--;
                }
            } else if (speed >= gears.get(this.mCurrentGear).getvUpByThGearShift(isInitiateStopEffect)) {
                this.mCurrentGear++;
            } else if (speed <= gears.get((this.mCurrentGear - 1)).getvDown()) {
                this.mCurrentGear--;
            }
            return this.mCurrentGear;
        }
        catch (Exception e){
            throw new UserException(TAG,"crash on calculateGear",e);
        }
    }

    /***
     * this using to convert mCurrentGear to the gear number shown to the user
     * @param isSport - Sport/Comfort mode
     * @return gear number
     */
    private int getCurrentGearGUI(boolean isSport) {
        if (isSport) {
            return mSportGearList.get(mCurrentGear).getGear();
        } else {
            return mComfortGearList.get(mCurrentGear).getGear();
        }
    }

    /**
     * Getting window size dynamically by speed between low/high thresholds
     * @param speed - speed for vehicle
     *
     * @return size of window
     */
    //TODO: if we don't have enough info we should use float instead of int for best calculation
    private int getWindowSizeDynamically(double speed) {
        // The window thresholds reuse the speed constants of the window lines, which are 20 and
        // 40.
        final int SPEED_LOW_THRESHOLD = (int) HIGH_SPEED_RPM_PERCENT_A; //20
        final int SPEED_HIGH_THRESHOLD = (int) HIGH_SPEED_RPM_PERCENT_B; //40
        if (speed >= SPEED_LOW_THRESHOLD) {
            //speed is 20 or more
            if (speed >= SPEED_HIGH_THRESHOLD) {
                //speed is 40 or more
                return HIGH_WINDOW_RPM_PERCENT_SIZE_B;
            } else {
                //return window for speed 20-40
                return (int) (rpmPreWindowBLinEq[0] * speed + rpmPreWindowBLinEq[1]);
            }
        } else {
            //speed is below 20
            if (speed <= LOW_SPEED_RPM_PERCENT_A) {
                //speed is 1 or less
                return LOW_WINDOW_RPM_PERCENT_SIZE_A;
            } else {
                //return window for speed 1-20
                return (int) (rpmPreWindowALinEq[0] * speed + rpmPreWindowALinEq[1]);
            }
        }
    }

    /**
     * @param list - the rpm values collected so far
     * @param nextPos - how many of the latest values to average
     * @return returns mean value for calulating average of a list
     */
    private static double getMeanWindowByLimit(Queue<Float> list, int nextPos) {
        Queue<Float> copyList;
        Object[] ar;
        double sum = 0;
        double mean = 0;
        copyList = new LinkedList<>(list);
        ar = copyList.toArray();
        // This is the index of the newest value. The loop walks back over the latest nextPos
        // values. When fewer values are stored than the window asks for, all of them are averaged
        // instead.
        int size = ar.length - 1;
        try {
            //we take the positions from last we have
            if (nextPos < ar.length) {
                //limit is lower so we want to run from the end-limit
                for (int i = nextPos; i > 0; --i) {
                    if (ar[size] != null) {
                        sum += (Float) ar[size];
                    }
                    size--;
                }
                mean = sum / nextPos;
            } else {
                //if limit is higher we will run on the all point from the beginning
                for (Float anInt : copyList) {
                    sum += anInt;
                }
                // An empty queue would give 0/0 (NaN) here. calculateRPM always adds a value
                // before calling, so the queue is never empty on that path.
                mean = sum / copyList.size();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMeanWindowByLimit " + e.getMessage());
        }

        return mean;
    }

    /**calculate Dynamically before run:
     * line through (max speed, max rpm percent) and (MIN_SPEED, MIN_RPM_PERCENT)
     **/
    private void calculateRpmPrecLinEq() throws UserException {
        rpmPreComfort = new float[2];
        rpmPreComfort[0] = (float) calculateA(MAX_SPEED_COMFORT, MAX_RPM_PERCENT_COMFORT, MIN_SPEED, MIN_RPM_PERCENT);
        rpmPreComfort[1] = (float) calculateB(MAX_SPEED_COMFORT, MAX_RPM_PERCENT_COMFORT, rpmPreComfort[0]);
        rpmPreSport = new float[2];
        rpmPreSport[0] = (float) calculateA(MAX_SPEED_SPORT, MAX_RPM_PERCENT_SPORT, MIN_SPEED, MIN_RPM_PERCENT);
        rpmPreSport[1] = (float) calculateB(MAX_SPEED_SPORT, MAX_RPM_PERCENT_SPORT, rpmPreSport[0]);
    }

    private void calculateRpmWindowPrecLinEq() throws UserException {
        rpmPreWindowALinEq = new int[2];
        // Both window lines are cut to int, so the slopes lose their fractions. Line A runs
        // through (1, 10) and (20, 30): slope 20/19 becomes 1, intercept 10 - 1 = 9. Line B runs
        // through (21, 31) and (40, 60): slope 29/19 becomes 1, intercept 31 - 21 = 10. So speed
        // 39 gives a window of 49, then speed 40 jumps to 60.
        rpmPreWindowALinEq[0] = (int) calculateA(LOW_SPEED_RPM_PERCENT_A, LOW_WINDOW_RPM_PERCENT_SIZE_A, HIGH_SPEED_RPM_PERCENT_A, HIGH_WINDOW_RPM_PERCENT_SIZE_A);
        rpmPreWindowALinEq[1] = (int) calculateB(LOW_SPEED_RPM_PERCENT_A, LOW_WINDOW_RPM_PERCENT_SIZE_A, rpmPreWindowALinEq[0]);
        rpmPreWindowBLinEq = new int[2];
        rpmPreWindowBLinEq[0] = (int) calculateA(LOW_SPEED_RPM_PERCENT_B, LOW_WINDOW_RPM_PERCENT_SIZE_B, HIGH_SPEED_RPM_PERCENT_B, HIGH_WINDOW_RPM_PERCENT_SIZE_B);
        rpmPreWindowBLinEq[1] = (int) calculateB(LOW_SPEED_RPM_PERCENT_B, LOW_WINDOW_RPM_PERCENT_SIZE_B, rpmPreWindowBLinEq[0]);
    }

    /***
     * slope of the line through (X1,Y1) and (X2,Y2)
     * @param x1 - x of first point
     * @param y1 - y of first point
     * @param x2 - x of second point
     * @param y2 - y of second point
     * @return slope
     */
    private double calculateA(double x1, double y1, double x2, double y2) throws UserException {
        double difToX = x1 - x2;
        double difToY = y1 - y2;

        try {
            if (difToX == 0) {
                Log.e(TAG, "Divide by zero");
            }
        }catch (Exception e){
            throw new UserException(TAG," crash on calculate A",e);
        }

        return difToY / difToX;

    }

    private void enableForceShiftGear(int currentGear, int prevGear) throws UserException {
        try {
            if (isForceGear) {
                Log.e(TAG, "not getting to next gear");
            }
            // This is cleared first so that a down-shift is never judged by the up-shift end test
            // in disableForceShiftGear.
            this.isForceGearUp = false;
            if (isGearUp(currentGear, prevGear)) {
                //get/set step
                this.mRpmGearFinal = mRpmFinalAfterWindow + this.forceShiftGear.getGearUp();
                this.mRpmGearExtra = this.forceShiftGear.getStepUp();
                isForceGearUp = true;
                isForceGear = true;
            } else {
                //edge condition - going from 1 to 0 gets no forced gear effect
                if (currentGear == 0 && prevGear == 1) {
                    this.isForceGear = false;
                } else {
                    //get/set step
                    this.mRpmGearFinal = mRpmFinalAfterWindow + this.forceShiftGear.getGearDown();
                    this.mRpmGearExtra = this.forceShiftGear.getStepDown();
                    this.isForceGear = true;
                }
            }
        }
        catch (Exception e){
            throw new UserException(TAG,"crash on enableForceShiftGear",e);
        }
    }

    private boolean isGearUp(int currentGear, int prevGear) {
        return currentGear - prevGear > 0;
    }

    private void disableForceShiftGear() throws UserException {
        try {
            if (isForceGear) {
                // The forced rpm moves by one step per call, starting in the same call that
                // enabled it. An up-shift ramp ends once it reaches mRpmFinal from below; a
                // down-shift ramp ends once it reaches it from above.
                mRpmGearFinal += mRpmGearExtra;
                if (isForceGearUp) {
                    if (mRpmGearFinal >= mRpmFinal) {
                        isForceGear = false;
                    }
                } else { //down
                    if (mRpmGearFinal <= mRpmFinal) {
                        isForceGear = false;
                    }
                }
            }
        }
        catch (Exception e){
            throw new UserException(TAG,"crash on enableForceShiftGear",e);
        }
    }

    private double calculateB(double x, double y, double a) throws UserException {
        return y - (x * a);
    }

    /**
     * @param rpm - extra rpm used at full positive acceleration
     * @param mMinRpmBreaks - extra rpm removed at full negative acceleration
     * @param probability - the current acceleration
     * @return extra rpm scaled by acc / 4, limited to the thresholds
     */
    private float calculateExtraRPM(float rpm, float mMinRpmBreaks, double probability) {
        if (probability >= 0) {
            if (probability >= HIGH_THRESHOLD_EXTRA_ACC) return rpm;
            if (probability < LOW_THRESHOLD_EXTRA_ACC) return 0;
            // Between the thresholds the extra grows linearly as acc / 4, matching the full value
            // at acc 4. For example, acc 2 adds half of rpm, and acc 0.1 jumps from 0 to 2.5% of
            // rpm.
            return (float) (probability / 4) * rpm;
        } else if (probability <= -HIGH_THRESHOLD_EXTRA_ACC) {
            return -mMinRpmBreaks;
        } else {
            if (probability >= -LOW_THRESHOLD_EXTRA_ACC) return 0;
            // Braking removes part of mMinRpmBreaks, which is 30% of the real rpm. For example,
            // acc -2 removes half of it, which is 15% of the real rpm.
            return (float) (probability / 4) * mMinRpmBreaks;
        }
    }

}
