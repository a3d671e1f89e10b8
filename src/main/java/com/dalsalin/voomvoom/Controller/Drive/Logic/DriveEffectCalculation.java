/*
 * Turns acceleration samples into an engine load and three effect flags. The constructor scales
 * the pulling-gear and backfire thresholds by thTransmission, builds two line-segment load curves,
 * then resets effect state. Each tick, calculateEffects sets load and the pulling-gear flag
 * directly. It also advances separate backfire and exhaust state machines: each arms on a strong
 * positive acceleration and fires on a sign change inside a time window. The getters share the
 * object lock with calculateEffects.
 */
package com.dalsalin.voomvoom.Controller.Drive.Logic;

import android.util.Log;

import com.dalsalin.voomvoom.Utils.UserException;

public class DriveEffectCalculation {
    /**
     * Exhaust arming threshold; unlike the pulling-gear and backfire thresholds, it is not scaled
     * by thTransmission.
     */
    private static final double ACC_EXHAUST_TH = 0.8;
    /**
     * Load curve anchors: (0, 0.55) is shared by both lines, (4, 1) caps the positive side and
     * (-3.5, 0.1) caps the negative side.
     */
    private final static float LOAD_P_X = 4; // [M/S^2]
    private final static float LOAD_P_Y = 1; // [%]
    private final static float LOAD_N_X = 0; // [M/S^2]
    private final static float LOAD_N_Y = (float) 0.55; // [%]
    private final static float LOAD_L_X = (float)-3.5; // [M/S^2]
    private final static float LOAD_L_Y = (float) 0.1; // [%]
    private final static double EXHAUST_DELAY = 1500 ; //[ms]
    private final static double BACKFIRE_DELAY = 2000 ; //[ms]
    //variables
    private float load;
    /**
     * Index 0 holds the slope and index 1 the intercept, both filled by calculateLoadLinEq.
     */
    private float loadPos[];
    private float loadNeg[];
    private boolean pullingGearEnabled;
    private boolean backfireEnabled;
    private boolean exhustEnabled;
    /**
     * Not final: updateFxEffectsTh overwrites these in the constructor, and the starting values
     * equal a scale of 1.
     */
    private double TH_PULLING_GEAR_HIGH = 1.6;
    private double TH_PULLING_GEAR_LOW = 1.2;
    private double BACKFIRE_TH  =  2.5 ; // [M/S^2]

    /**
     * State machine fields. initial*Enabled means armed and waiting for a sign change.
     * isTimerFinished* true makes the next armed call restart the window. prevDacc* holds the
     * arming acceleration, and initial*Time sums loopTime.
     */
    private boolean initialBackfireEnabled;
    private boolean initialExhustEnabled;
    private boolean isTimerFinishedBackfire;
    private boolean isTimerFinishedExhaust;
    private double prevDaccBackfire;
    private double prevDaccExhaust;
    private double initialBackfireTime;
    private double initialExhaustTime;

    private static final String TAG = "DriveEffectCalculation";

    public DriveEffectCalculation(float thTransmission ) {
        updateFxEffectsTh(thTransmission);
        calculateLoadLinEq();
        initializeEffects();
    }

    /**
     * Scales linearly; for example, thTransmission 1.5 gives 2.4 high, 1.8 low and 3.75 backfire.
     * It can be called later to retune without resetting state.
     */
    public void updateFxEffectsTh(float thTransmission) {
        TH_PULLING_GEAR_HIGH =  1.6 * thTransmission;
        TH_PULLING_GEAR_LOW = 1.2 *  thTransmission ;
        BACKFIRE_TH = 2.5 *  thTransmission ;
    }

    /**
     * The timer-finished flags start true, so the first arming records a fresh start value at time
     * zero.
     */
    public void initializeEffects() {
        pullingGearEnabled = false;
        backfireEnabled = false;
        initialBackfireEnabled = false;
        isTimerFinishedBackfire = true;
        prevDaccBackfire = 0.0;
        initialBackfireTime = 0.0;
        exhustEnabled = false;
        initialExhustEnabled = false;
        isTimerFinishedExhaust = true;
        prevDaccExhaust = 0;
        initialExhaustTime = 0;
        load = 0;
    }

    /**
     * Load uses accWithoutExtraLoad, while the other three effects use accWithoutG. loopTime feeds
     * the backfire and exhaust timers, so it must be in the unit of their delays, which are marked
     * ms.
     */
    public synchronized void calculateEffects( double loopTime, double accWithoutG , double accWithoutExtraLoad )
            throws UserException {

        load = calculateLoadFromAcc(accWithoutExtraLoad);
        pullingGearEnabled = calculatePullingGear(accWithoutG);
        calculateBackFire(accWithoutG , loopTime);
        calculateExhaust(accWithoutG, loopTime);

    }

    public synchronized boolean isPullingGearEnabled() {
        return pullingGearEnabled;
    }

    public synchronized boolean isBackfireEnabled() {
        return backfireEnabled;
    }

    public synchronized boolean isExhustEnabled() {
        return exhustEnabled;
    }

    public synchronized float getLoad() { return load; }

    /**
     * For a positive thTransmission the result is true when accWithoutG reaches
     * TH_PULLING_GEAR_HIGH and false at or below TH_PULLING_GEAR_LOW. Values between low and high
     * fall to defValue, which keeps the previous state for non-negative input, and negative input
     * is always false. Example at thTransmission 1: 1.3 keeps the previous state, 1.6 gives true,
     * 1.2 and -2.0 give false.
     */
    private boolean calculatePullingGear(double accWithoutG) throws UserException {
        boolean pullingGearEnabled = false;

        try {
            double acc = Math.abs(accWithoutG);
            // zero counts as a positive direction
            double dir = (accWithoutG < 0) ? -1.0 : 1.0;
            boolean defValue = (dir > 0) && this.pullingGearEnabled;

            if (acc >= TH_PULLING_GEAR_HIGH && (dir > 0)) {
                pullingGearEnabled = true;
            } else if (acc <= TH_PULLING_GEAR_LOW && (dir > 0)) {
                pullingGearEnabled = false;
            } else {
                pullingGearEnabled = defValue;
            }

        } catch (Exception e) { throw new UserException(TAG, "crash on calculatePullingGear" , e);}

        return pullingGearEnabled;
    }

    /**
     * Example with BACKFIRE_TH 2.5 and loopTime 20: a sample of 3.0 arms at time 0, and 1.0 keeps
     * waiting at time 20. Then -0.5 at time 40 sets backfireEnabled and disarms, and the next call
     * clears the flag again, so it lasts one tick. If the acceleration stays positive, the machine
     * disarms without firing once the timer reaches 2000.
     */
    private void calculateBackFire( double accWithG , double loopTime ) throws UserException {
        try {

            // Gives +1 or -1, or NaN for zero; since NaN > 0.0 is false, a zero sample never arms.
            double accDir = Math.abs(accWithG) / accWithG;

            if (!initialBackfireEnabled) {
                backfireEnabled = false;

                if (Math.abs(accWithG) > BACKFIRE_TH && accDir > 0.0)
                    initialBackfireEnabled = true;
            }

            if (initialBackfireEnabled) {
                if (isTimerFinishedBackfire) {
                    initialBackfireTime = 0;
                    prevDaccBackfire = accWithG;
                }

                if (initialBackfireTime < BACKFIRE_DELAY) {
                    // prevDaccBackfire is the positive arming value, so prevAccDir is 1. A zero
                    // sample makes currAccDir NaN, and NaN != 1.0 is true, so zero fires just like
                    // a negative sample.
                    double prevAccDir = prevDaccBackfire / Math.abs(prevDaccBackfire);
                    double currAccDir = accWithG / Math.abs(accWithG);

                    if (prevAccDir > 0.0 && currAccDir != prevAccDir) {
                        backfireEnabled = true;
                        initialBackfireEnabled = false;
                        isTimerFinishedBackfire = true;
                    } else
                        isTimerFinishedBackfire = false;
                } else {
                    backfireEnabled = false;
                    initialBackfireEnabled = false;
                    isTimerFinishedBackfire = true;
                }
                initialBackfireTime = initialBackfireTime + loopTime;
            }
        } catch (Exception e){ throw new UserException(TAG, " crash on calculateBackFire" , e); }
    }

    /**
     * Same state machine as calculateBackFire, with its own fields, ACC_EXHAUST_TH and the
     * EXHAUST_DELAY window. It has no UserException wrapping, so runtime exceptions reach the
     * caller as they are.
     */
    private void calculateExhaust( double accWithG , double loopTime ){
        double accDir = Math.abs(accWithG) / accWithG;

        if (!initialExhustEnabled) {
            exhustEnabled = false;

            if (Math.abs(accWithG) > ACC_EXHAUST_TH && accDir > 0.0)
                initialExhustEnabled = true;
        }

        if (initialExhustEnabled) {
            if (isTimerFinishedExhaust) {
                initialExhaustTime = 0;
                prevDaccExhaust = accWithG;
            }

            if (initialExhaustTime < EXHAUST_DELAY) {
                double prevAccDir = prevDaccExhaust / Math.abs(prevDaccExhaust);
                double currAccDir = accWithG / Math.abs(accWithG);

                if (prevAccDir > 0.0 && currAccDir != prevAccDir) {
                    exhustEnabled = true;
                    initialExhustEnabled = false;
                    isTimerFinishedExhaust = true;
                } else
                    isTimerFinishedExhaust = false;
            } else {
                exhustEnabled = false;
                initialExhustEnabled = false;
                isTimerFinishedExhaust = true;
            }
            initialExhaustTime = initialExhaustTime + loopTime;
        }
    }

    /**
     * Maps acceleration to a load in [0.1, 1] for any non-NaN input. The positive slope is
     * (1-0.55)/4 = 0.1125, so 2 gives 0.775. The negative slope is 0.45/3.5 ≈ 0.1286, so -1 gives
     * about 0.421. Zero takes the negative branch and gives 0.55. It depends on the curves built
     * in the constructor.
     */
    public float calculateLoadFromAcc(double accFiltered) throws UserException {
        try {
            if (accFiltered > 0) {
                if (accFiltered >= LOAD_P_X)
                    return LOAD_P_Y;
                else {
                    return (float) ((loadPos[0] * accFiltered) + loadPos[1]);
                }
            } else {
                if (accFiltered <= LOAD_L_X) {
                    return  LOAD_L_Y;
                } else {
                    return (float) ((loadNeg[0] * accFiltered) + loadNeg[1]);
                }
            }
        } catch (Exception e) { throw new UserException(TAG, "crash on calculateLoadFromAcc" , e);}
    }

    /**
     * Both lines pass through (LOAD_N_X, LOAD_N_Y), and since LOAD_N_X is 0, each intercept is
     * 0.55.
     */
    private void calculateLoadLinEq() {
        loadPos = new float[2];
        loadNeg = new float[2];

        loadPos[0] = (float) calculateA(LOAD_N_X, LOAD_N_Y, LOAD_P_X , LOAD_P_Y );
        loadPos[1] = (float) calculateB(LOAD_N_X, LOAD_N_Y , loadPos[0]);

        loadNeg[0] = (float) calculateA(LOAD_N_X, LOAD_N_Y , LOAD_L_X , LOAD_L_Y );
        loadNeg[1] = (float) calculateB(LOAD_N_X, LOAD_N_Y , loadNeg[0]);
    }

    /**
     * Double division by zero yields infinity or NaN instead of throwing. The anchor points passed
     * here always differ in x.
     */
    private double calculateA(double x1, double y1, double x2, double y2) {
        double a = 0.0;
        try {
            if (x1 - x2 == 0) {
                Log.e(TAG, "Divide by zero");
            }
            a = (y1 - y2) / (x1 - x2);

        } catch (Exception e) {
            Log.e(TAG, " exception" + e.getMessage());
        }
        return a;
    }

    private double calculateB(double x1, double y1, double a) {
        return (y1 - (a * x1));
    }


}
