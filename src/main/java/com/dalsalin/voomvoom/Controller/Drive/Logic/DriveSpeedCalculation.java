/*
 * Estimates speed in km/h and an acceleration along the direction of travel from raw three-axis
 * acceleration samples, anchoring the speed to GPS speed. Each call to calculateSpeedAndAcc first
 * feeds calibration: 300 raw samples for gravity, then 100 gravity-removed samples for the
 * per-axis high windows. After that, each call runs a fixed sequence: acceleration extraction, the
 * axis-reset check, the fixed-speed timer, the gravity refresh, the speed update, success-rate
 * bookkeeping and the rolling-window update. Acceleration comes from one or two dominant axes
 * combined through an angle alpha, while a watchdog estimates that angle separately. Speed
 * integrates acceleration between GPS readings and is re-anchored when the GPS speed changes. All
 * of this state lives in shared fields that restartSpeed resets.
 */
package com.dalsalin.voomvoom.Controller.Drive.Logic;

import com.dalsalin.voomvoom.Controller.Drive.Entity.AccItem;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DriveSpeedCalculation
{
    private static final String TAG                             = "DriveSpeedCalculation";
    /**
     * Axis letters stored in AccItem and compared in every axis switch; a single space stands for
     * "no axis" and matches none of them.
     */
    private static final String X_AXES_STR                      = "X";
    private static final String Y_AXES_STR                      = "Y";
    private static final String Z_AXES_STR                      = "Z";
    /**
     * Keys of accMap and of the maps built for the watchdog.
     */
    private static final String MAIN_AXES_STR                   = "Main";
    private static final String SEC_AXES_STR                    = "Sec";

    /**
     * An axis counts as dominant when the absolute mean of its high window exceeds this; it is
     * also the lower bound for the main value when collecting alpha samples.
     */
    private static final double ACC_THRESHOLD_AXES_HIGH                  = 0.8;
    /**
     * Minimum absolute value for an axis to qualify as secondary, in checkFoeSecAxes,
     * getSecAxesIfExist and calculateAlphaFromQ.
     */
    private static final double ACC_THRESHOLD_AXES_SEC                   = 0.3;

    // Weight of the GPS speed when blending it with the previous calculated speed
    private static final double ALPHA                                    = 0.8;


    /**
     * Limit on the calculateSTD value of a full alpha queue; above it the queue is discarded and
     * the axes are chosen again.
     */
    private static final int ALPHA_STD_MISTAKE                           = 5;
    /**
     * Maximum angle difference, in degrees, for the watchdog angle to count as agreeing, both with
     * alpha in checkForAlphaSwitch and with the pending candidate in calculateAcceleration.
     */
    private static final int ALPHA_MISTAKE_WATCHDOG                      = 5;
    private static final int ALPHA_TO_REPLACE_MISTAKE                    = 5;


    /**
     * Raw samples gathered into the gravity queues before calibration moves to its second stage;
     * the rolling saveGravity queues keep this length afterwards.
     */
    private static final int CALIBRATION_SAMPLES                         = 300;

    /**
     * Number of agreeing watchdog candidates in a row that raises isAlphaSwitched.
     */
    private static final int ALPHA_COUNTER_WATCHDOG                      = 10;



    /**
     * Returned by calculateAlphaWatchDog when no new watchdog angle is available;
     * checkForAlphaSwitch ignores it and the candidate counter keeps its value.
     */
    private static final double ALPHA_INVALID                            = -1;




    /**
     * When the GPS counter equals this, gpsPrevCounter drops back to zero so a restarted counter
     * is seen as new readings.
     */
    private static final int  GPS_ZERO                                   = 0;
    /**
     * Samples an axis choice is kept before checkForInitAxesFromSuccessRate may discard it for a
     * poor success rate.
     */
    private static final long CYCLE_AXES_POINTS                          = 3000;


    //For clear a queue
    private static final int WINDOW_Q_ALPHA                              = 150;
    // Threshold above which an axis is considered to carry gravity
    private static final double G_ACC_TH                                 = 7;
    /**
     * Capacity of each per-axis high window, and the number of gravity-removed samples collected
     * in the second calibration stage.
     */
    private static final int NUMBER_Of_Q_HIGH_100                        = 100;

    private static final int NUMBER_Of_Q_HIGH_150                        = 150;

    //Success rate
    private static final float SUCCESS_RATE_FAILED_TH                         = 70;

    //This is the threshold used in gUpdate as long as GPS delta is not high
    private static final double DELTA_MISTAKE_G_UPDATE                   = 0.5;

    private static final int DELTA_GPS                                   = 2;

    /**
     * Rate of change of a raw value, per second, at or above which a sample on a chosen axis is
     * kept out of its high window. Example: a change of 20 over a 100 ms step is 200 per second,
     * so that sample is skipped.
     */
    private static final float DX_WINDOW_AXES                           = 150.0f;

    private static final double FIXED_SPEED_BY_GPS_TH                   = 0.5;
    // GPS speed below which a fixed speed is taken directly from GPS
    private static final double GPS_READY_TO_UPDATE_SPEED               = 3;

    /**
     * Calculated speed above which the fixed-speed band timer runs.
     */
    private static final double FIXED_TH_SPEED                          = 40; //in kmh
    /**
     * Half-width of the band around the reference GPS speed, as a fraction; with a reference of 50
     * the band is 45 to 55.
     */
    private static final double FIXED_PRECENT                           = 0.1; //10%
    /**
     * Band time in the same unit as the sample dt, which calculateSpeed divides by 1000 to get
     * seconds.
     */
    private static final double FIXED_DELAY                             = 25 * 1000; //PrevGPS=GPS for 25 sec
    /**
     * A GPS speed this far or farther from the calculated speed is accepted only after repeated
     * readings.
     */
    private static final double MISSED_GPS                              = 15;

    /**
     * Steady GPS readings needed for a gravity refresh (the snapshot is taken at one less), and
     * the number of far readings rejected before one is accepted anyway.
     */
    private static final int GPS_UPDATE_COUNTER       = 2;
    /**
     * Gravity-removed values whose magnitude exceeds this are kept out of the high windows.
     */
    private static final double HIGH_THRESHOLD_EXTRA_ACC      = 4;
    /**
     * A sample counts as missed when the calculated speed and the GPS speed differ by more than
     * this.
     */
    private static final int TH_SPEED_MISSED                  = 5;


    /**
     * Holds the main and secondary axis items under MAIN_AXES_STR and SEC_AXES_STR once axes are
     * chosen; it is empty before that.
     */
    private HashMap<String, AccItem> accMap;
    /**
     * Raw values of the previous sample, used by the per-second change test in updateQIteration.
     */
    private double mPrevRawAx;
    private double mPrevRawAy;
    private double mPrevRawAz;
    /**
     * Count of gravity refreshes; GupdateCounterPrev trails it so the GUI flag is raised for one
     * sample per refresh.
     */
    private long GUpdateCounter;
    private long GupdateCounterPrev;

    /**
     * Mean of the recent accelerations, from calculateLoadFromQ.
     */
    private double extraLoad;
    /**
     * Current raw sample minus the gravity mean on each axis.
     */
    private double Ax;
    private double Ay;
    private double Az;

    // acc
    private double acceleration;
    // X* mean window

    private double AxmHigh;

    //Y* mean window
    private double AymHigh;

    //Z* mean window
    private double AzmHigh;


    // mean of windows
    private double meanX;
    private double meanY;

    private double meanZ;


    /**
     * Means of the rolling raw windows, compared against the snapshot means in checkForGupdate.
     */
    private double meanXTemp;
    private double meanYTemp;

    private double meanZTemp;

    // Queue for X* high values
    private Queue<Double> axHigh100QWindow;
    // Queue for Y* high values
    private Queue<Double> ayHigh100QWindow;
    // Queue for Z* high values
    private Queue<Double> azHigh100QWindow;

    // Queue for extra load values
    private Queue<Double> aLoad150QWindow;

    /**
     * Gravity estimate per axis; its mean is subtracted from every raw sample. It is filled during
     * calibration and replaced as a whole on a gravity refresh.
     */
    private Queue<Double> gravityXQ;
    private Queue<Double> gravityYQ;
    private Queue<Double> gravityZQ;
    /**
     * Rolling windows of the latest raw samples; their length stays at the calibration count
     * because updateQIteration removes one entry for each one it adds.
     */
    private Queue<Double> saveGravity300SamplesQX;
    private Queue<Double> saveGravity300SamplesQY;
    private Queue<Double> saveGravity300SamplesQZ;

    /**
     * Snapshot of the rolling windows taken on a steady GPS reading, copied into the gravity
     * queues if the next steady reading agrees with it.
     */
    private Queue<Double> saveGravity300SamplesQXTemp;
    private Queue<Double> saveGravity300SamplesQYTemp;
    private Queue<Double> saveGravity300SamplesQZTemp;

    /**
     * Watchdog queues of high-window means; they fill together up to WINDOW_Q_ALPHA entries and
     * are emptied when they reach it.
     */
    private Queue<Double> alphaQAxWatchDog;
    private Queue<Double> alphaQAyWatchDog;
    private Queue<Double> alphaQAzWatchDog;

    /**
     * Means of the watchdog queues from the latest call, kept for the getters.
     */
    private double alphaQAxWatchDogValue;
    private double alphaQAyWatchDogValue;
    private double alphaQAzWatchDogValue;


    /**
     * Per-sample angles in degrees between the main and secondary values; alpha is their mean. The
     * queue stops growing at WINDOW_Q_ALPHA entries.
     */
    private Queue<Double> alphaQ;
    //alpha calculated by the watch dog
    private double alphaWatchDog;
    //std of alphaQ
    private double alphaSTD;
    /**
     * Sign reference for the watchdog queues: the values of the first entry added since they were
     * last emptied.
     */
    private double wdAx;
    private double wdAy;
    private double wdAz;

    //Number of samples added to the high windows during calibration
    private int counterQ100HighWindow;
    /**
     * Raw samples collected in the first calibration stage.
     */
    private int calibrationSamples;


    /**
     * Axis with the largest raw value at the moment the axes were chosen.
     */
    private String axesG;

    /**
     * Whether a secondary axis was found; without one, alpha stays at 90 and the acceleration is
     * the main value alone.
     */
    private boolean hasSecAxes;
    // Flag of calibration status
    private boolean isCalibrate;
    // Flag indicating that the gravity vector was updated
    private boolean isGUpdated;
    private boolean isExtraAccEnabled;
    /**
     * Letters of the chosen main and secondary axes; a single space when none.
     */
    private String mainAccAxesStr;
    private String secAccAxesStr;
    /**
     * Projection angle in degrees: 90 with only a main axis, otherwise the mean of alphaQ.
     */
    private double alpha;

    /**
     * Set to -1 on the first axis choice when the main value or the combined value is negative;
     * every acceleration is multiplied by it.
     */
    private double posDirection;
    // Flags indicating that the mean high window of an axes is over the acc threshold
    private boolean isPassThX;
    private boolean isPassThY;
    private boolean isPassThZ;
    /**
     * Whether the dominant axes passed the threshold on this sample; calculateSpeed reads it and
     * always leaves it false.
     */
    private boolean isPaasThDAxes;
    /**
     * Set once axes are chosen and none of them carries gravity; clearing it forces a new choice
     * on a later sample.
     */
    private boolean isFirstTimePassTh;
    /**
     * Reference GPS speed for the fixed-speed band.
     */
    private double firstGPSFixed;
    /**
     * Time accumulated while the GPS speed stays inside the band.
     */
    private double initialFixedTime;
    /**
     * Raised for a single sample when the band has held through the whole delay.
     */
    private boolean isFixedEnabled;
    /**
     * Set by checkForGupdate on steady readings; it sends calculateSpeed down the GPS path, which
     * clears it.
     */
    private boolean isFixedSpeed;
    /**
     * True when the band timer is idle and may raise isFixedEnabled.
     */
    private boolean isTimerFinishedFixed;

    // Flag to indicate that gups was change used in  gui
    private boolean isGupdateForGui;

    /**
     * Set after each GPS re-anchor so that the next integration step restarts Vd instead of adding
     * to it.
     */
    private boolean isGpsChanged;
    /**
     * Last GPS counter handled by checkForGupdate; a larger counter marks a new reading.
     */
    private long gpsPrevCounter;
    private long gpsCounter;
    /**
     * True only on a sample that carried a new GPS reading; reset at the start of every processed
     * sample.
     */
    private boolean isGpsCounterChanged;
    private double gpsCurrSpeed;
    /**
     * Last GPS speed accepted as an anchor.
     */
    private double VprevGps;
    // Current speed calculations
    private double Vc;
    // Previous speed calculations
    private double Vprev;
    /**
     * Missed samples since the last gravity refresh; the accumulating counterpart keeps counting
     * until restartSpeed.
     */
    private long missedPoints;

    //Num of missed point so far
    private long missedPointsAccumulate;

    //One face of success rate, GPS points
    private long allPoints;

    // Second face of success rate, GPS points
    private long allPointsAccumulate;

    //One face of success rate, failed percentage
    private double successRateFailed;

    // Second face of success rate, failed percentage
    private double successRateFailedAccumulate;

    //Points counted since the axes were initialized
    private long cycle_points;
    /**
     * Speed at the last anchor; integration adds Vd to it.
     */
    private double Vo;

    //sum of the missed and different between current speed to GPS=> to extract average
    private double sigma;
    /**
     * Count of consecutive steady GPS readings.
     */
    private int zeroGravity;

    /**
     * Consecutive new readings rejected for being too far from Vc.
     */
    private int gpsMissedCounter;

    /**
     * Speed change integrated since the last anchor.
     */
    private double Vd;

    /**
     * Watchdog angle waiting for confirmation.
     */
    private double alphaToBeReplace;

    /**
     * How many watchdog angles in a row agreed with the candidate while differing from alpha.
     */
    private long watchDogAlphaCounter;

    private boolean isAlphaSwitched;


    /**
     * Axis letters the watchdog last found: main, followed by secondary if any.
     */
    private String watchDogAxes;


    /**
     * Main and secondary values, with their signs, copied from accMap in calculateAcceleration.
     */
    private double mainAcc;

    private double secAcc;

    private double mainAccSign;

    private double secAccSign;

//  Constructor
    public DriveSpeedCalculation() {
        initializeSpeed();
    }

    /**
     * Creates every queue once, then restartSpeed clears and zeroes them; later calls to
     * restartSpeed reuse the same queue instances.
     */
    private void initializeSpeed() {
        this.alphaQAxWatchDog = new LinkedList<>();
        this.alphaQAyWatchDog = new LinkedList<>();
        this.alphaQAzWatchDog = new LinkedList<>();
        this.alphaQ = new LinkedList<>();
        this.accMap = new HashMap<>();
        this.axHigh100QWindow = new LinkedList<>();
        this.ayHigh100QWindow = new LinkedList<>();
        this.azHigh100QWindow = new LinkedList<>();
        this.aLoad150QWindow = new LinkedList<>();
        this.gravityXQ = new LinkedList<>();
        this.gravityYQ = new LinkedList<>();
        this.gravityZQ = new LinkedList<>();
        this.saveGravity300SamplesQX = new LinkedList<>();
        this.saveGravity300SamplesQY = new LinkedList<>();
        this.saveGravity300SamplesQZ = new LinkedList<>();
        this.saveGravity300SamplesQXTemp = new LinkedList<>();
        this.saveGravity300SamplesQYTemp = new LinkedList<>();
        this.saveGravity300SamplesQZTemp = new LinkedList<>();
        restartSpeed();
    }

    //restart calculation speed
    public void restartSpeed() {

        // Setting isCalibrate true and calibrationSamples to zero makes the next samples go
        // through calibration again. accMap and posDirection are rebuilt when axes are next
        // chosen.
        alphaQAxWatchDog.clear();
        alphaQAyWatchDog.clear();
        alphaQAzWatchDog.clear();
        alphaQ.clear();
        axHigh100QWindow.clear();
        ayHigh100QWindow.clear();
        azHigh100QWindow.clear();
        aLoad150QWindow.clear();
        gravityXQ.clear();
        gravityYQ.clear();
        gravityZQ.clear();
        saveGravity300SamplesQX.clear();
        saveGravity300SamplesQY.clear();
        saveGravity300SamplesQZ.clear();
        saveGravity300SamplesQXTemp.clear();
        saveGravity300SamplesQYTemp.clear();
        saveGravity300SamplesQZTemp.clear();


        // A single space marks "no axis"; every switch on axis letters falls through to its
        // default result for it.
        axesG = " ";
        mainAccAxesStr = " ";
        secAccAxesStr = " ";

        watchDogAxes = " ";


        //watch dog variables
        mainAccSign = 1.0;
        secAccSign = 1.0;
        mainAcc = 0.0;
        secAcc = 0.0;
        watchDogAlphaCounter = 0;
        acceleration = 0.0;
        alpha = 0.0;
        alphaWatchDog  = 0.0;
        alphaSTD = 0.0;

        extraLoad = 0.0;

        GUpdateCounter = 0;
        GupdateCounterPrev = 0;

        meanXTemp = 0.0;
        meanYTemp = 0.0;
        meanZTemp = 0.0;

        mPrevRawAx = 0.0;
        mPrevRawAy = 0.0;
        mPrevRawAz = 0.0;
        sigma = 0;

        meanX = 0.0;
        meanY = 0.0;
        meanZ = 0.0;

        Vd = 0.0;
        Vo = 0.0;
        Vc = 0.0;
        Vprev = 0.0;
        VprevGps = 0.0;
        gpsCurrSpeed = 0.0;

        counterQ100HighWindow = 0;
        calibrationSamples = 0;

        gpsPrevCounter =  0;
        gpsCounter =  0;
        gpsMissedCounter =  0;
        zeroGravity = 0;

        successRateFailed = 0.0;
        successRateFailedAccumulate = 0.0;
        allPoints = 0;
        allPointsAccumulate = 0;
        cycle_points = 0;
        missedPoints = 0;
        missedPointsAccumulate = 0;


        // Starting true lets the first sample above FIXED_TH_SPEED start the band timer.
        isTimerFinishedFixed = true;
        isGpsChanged = false;
        isPassThX = false;
        isPassThY = false;
        isPassThZ = false;
        isFirstTimePassTh = false;
        isPaasThDAxes = false;
        isCalibrate = true;
        isFixedSpeed = false;
        isGpsCounterChanged=false;

        isExtraAccEnabled = true;

        isGUpdated  = false;
        hasSecAxes  = true;
        isAlphaSwitched = false;


    }

    //<editor-fold desc="Helper methods">

    public HashMap<String, AccItem> initializeAccMap(boolean isFirst, double AxMHigh, double AyMHigh, double AzMHigh) {
        // Builds a new map from the three high-window means and updates mainAccAxesStr,
        // hasSecAxes, alpha and possibly posDirection. The main axis is the strictly largest
        // magnitude above ACC_THRESHOLD_AXES_HIGH. The secondary entry starts as the main axis
        // with value 0 and is replaced only when checkFoeSecAxes finds a second axis. The local
        // mainAcc and mainAccSign hide the fields of the same names.
        HashMap<String, AccItem> map = new HashMap<>();
        try {
            hasSecAxes  = false;
            if (isFirst) {
                posDirection = 1.0;
            }

//        Acc main
            mainAccAxesStr = getMaxAccWithAxes(AxMHigh, AyMHigh, AzMHigh);
            double mainAcc        = getAccFromAxesWithSign(mainAccAxesStr, AxMHigh, AyMHigh,
                                                    AzMHigh);
            double mainAccSign    = getSignAccFromAxes(mainAccAxesStr, AxMHigh, AyMHigh, AzMHigh);

            map.put(MAIN_AXES_STR, new AccItem(mainAccAxesStr, mainAcc, mainAccSign));

//        Acc second
            map.put(SEC_AXES_STR, new AccItem(mainAccAxesStr, 0.0,
                                              mainAccSign));

            // Single-axis angle: sin(90°) is 1 and cos(90°) is about 6e-17, so
            // calculateNewAcceleration returns the main value.
            alpha = 90;

            // The direction is set only on a first choice; with isFirst false, posDirection keeps
            // its value.
            if (mainAccSign < 0.0 && isFirst) {
                posDirection = -1.0;
            }

            hasSecAxes  = checkFoeSecAxes(AxMHigh, AyMHigh, AzMHigh);
            if (hasSecAxes) {
                secAccAxesStr = getSecAxesIfExist(AxMHigh, AyMHigh, AzMHigh);
                double secAcc        = getAccFromAxesWithSign(secAccAxesStr, AxMHigh, AyMHigh, AzMHigh);
                double secAccSign    = getSignAccFromAxes(secAccAxesStr, AxMHigh, AyMHigh, AzMHigh);
                map.put(SEC_AXES_STR, new AccItem(secAccAxesStr, secAcc, secAccSign));

                // With alpha = atan(main/sec), main·sin + sec·cos equals the length of the pair
                // with the sign of sec. Example: main 2 and sec -1 give alpha -63.43 and newAcc
                // -2.236, so posDirection becomes -1.
                alpha      =  calculateAlpha(mainAcc, secAcc);

                double newAcc = calculateNewAcceleration(alpha, mainAcc, secAcc);
                if (newAcc < 0.0 && isFirst) {
                    posDirection = -1.0;
                }

            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on initializeAccMap", e);
        }
        return map;
    }

    private HashMap<String, AccItem> initializeAccMapWatchDog(double Ax1, double Ay1, double Az1) {
        // Same axis search as initializeAccMap, but on the watchdog means; it leaves hasSecAxes,
        // alpha and posDirection alone and sets only watchDogAxes.
        HashMap<String, AccItem> map = new HashMap<>();
        try {
//        Acc main
            String mainAccAxesStr = getMaxAccWithAxes(Ax1, Ay1, Az1);
            double mainAcc = getAccFromAxesWithSign(mainAccAxesStr, Ax1, Ay1, Az1);
            double mainAccSign = getSignAccFromAxes(mainAccAxesStr, Ax1, Ay1, Az1);
            map.put(MAIN_AXES_STR, new AccItem(mainAccAxesStr, mainAcc, mainAccSign));
//        Acc second
            map.put(SEC_AXES_STR, new AccItem(mainAccAxesStr, 0.0, mainAccSign));
            watchDogAxes = mainAccAxesStr;
            boolean hasSecAxes = checkFoeSecAxes(Ax1, Ay1, Az1);
            if (hasSecAxes) {
                String secAccAxesStr = getSecAxesIfExist(Ax1, Ay1, Az1);
                double secAcc = getAccFromAxesWithSign(secAccAxesStr, Ax1, Ay1, Az1);
                double secAccSign = getSignAccFromAxes(secAccAxesStr, Ax1, Ay1, Az1);
                map.put(SEC_AXES_STR, new AccItem(secAccAxesStr, secAcc, secAccSign));
                watchDogAxes =  mainAccAxesStr+secAccAxesStr;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on initializeAccMap", e);
        }
        return map;
    }

    // Calculate new acceleration from calibrated acceleration and angle through
    // equations: acc_main * sin(theta)+ acc_second * cos(theta)
    public double calculateNewAcceleration(double alpha, double AxG, double AyG)
    {
        // Example: alpha 45 with main 1 and sec 1 gives 0.707 + 0.707 = 1.414.
        double newAcceleration = 0.0;
        try
        {
            alpha = Math.toRadians(alpha);
            newAcceleration = (AxG * Math.sin(alpha)) + (AyG * Math.cos(alpha));
        }
        catch (Exception e)
        {
            Logger.logError(TAG,"crash on calculateNewAcceleration", e);
        }
        return newAcceleration;
    }

    private double calculateAlphaFromQ(Queue<Double> alphaQ, double Ax,
                                       double Ay)
    {

        // Adds a new angle only when both values are large enough, then returns the mean of the
        // whole queue. An empty queue gives 0, and calculateNewAcceleration at 0° returns the
        // secondary value alone.
        double alpha = 0.0;
        try
        {
                if(Math.abs(Ax)>ACC_THRESHOLD_AXES_HIGH
                        && Math.abs(Ay)>ACC_THRESHOLD_AXES_SEC) {
                    alphaQ.add(calculateAlpha(Ax, Ay));
                }
            alpha = getMeanWindow(alphaQ);
        }
        catch (Exception e)
        {
            Logger.logError(TAG,"crash on calculateAlphaFromQ", e);
        }
        return alpha;
    }

    public double calculateAlpha(double Ax, double Ay)
    {
        // The result lies between -90 and 90 degrees. Double division does not throw: a secondary
        // value of 0 gives ±90 through atan(±Infinity), and 0/0 gives NaN.
        double alpha = 0.0;
        try
        {
            // calculate the angle between G vector
            // and chordwise/spanwise
            alpha = Math.toDegrees(Math.atan(Ax / Ay));
        }
        catch (Exception e)
        {
            Logger.logError(TAG,"crash on calculateAlphaFromQ", e);
        }
        return alpha;
    }


    /**
     * Exact size match; queues capped at WINDOW_Q_ALPHA entries reach this size and stay there.
     */
    private boolean isQFull(Queue<Double> queue, int counter) {
        return queue.size() == counter   ;
    }

    // Collect gravity samples and the first high window samples until calibration is done
    private boolean calbirationStatus(double mPrevRawAx, double mPrevRawAy,
                                      double mPrevRawAz) throws Exception {
        // Works in three stages. The first 300 calls fill the gravity and rolling queues with raw
        // values. The next 100 calls store raw minus the gravity mean in the high windows. The
        // call after that clears isCalibrate and returns false, so that same sample is processed
        // as well. Only restartSpeed sets the flag true again.
        try {

            if (isCalibrate){
                if (calibrationSamples < CALIBRATION_SAMPLES) {
                    gravityXQ.add(mPrevRawAx);
                    gravityYQ.add(mPrevRawAy);
                    gravityZQ.add(mPrevRawAz);

                    saveGravity300SamplesQX.add(mPrevRawAx);
                    saveGravity300SamplesQY.add(mPrevRawAy);
                    saveGravity300SamplesQZ.add(mPrevRawAz);

                    isCalibrate = true;
                    ++calibrationSamples;
                } else if (counterQ100HighWindow < NUMBER_Of_Q_HIGH_100) {
                    meanX = getMeanWindow(gravityXQ);
                    meanY = getMeanWindow(gravityYQ);
                    meanZ = getMeanWindow(gravityZQ);

                    // Same gravity subtraction as calculateAcceleration, so the windows start with
                    // gravity-free values.
                    double AxmHigh = mPrevRawAx - meanX;
                    double AymHigh = mPrevRawAy - meanY;
                    double AzmHigh = mPrevRawAz - meanZ;

                    axHigh100QWindow.add(AxmHigh);
                    ayHigh100QWindow.add(AymHigh);
                    azHigh100QWindow.add(AzmHigh);
                    ++counterQ100HighWindow;
                    // Stored so that the first rate test in updateQIteration compares against the
                    // last calibration sample.
                    this.mPrevRawAx = mPrevRawAx;
                    this.mPrevRawAy = mPrevRawAy;
                    this.mPrevRawAz = mPrevRawAz;
                    isCalibrate = true;
                } else {
                    isCalibrate = false;
                }
            }
        } catch (Exception e) {
            // Wrapped and rethrown rather than only logged; this is what calculateSpeedAndAcc's
            // throws clause carries.
            throw new Exception("crash on calbirationStatus", e);
        }

        return isCalibrate;
    }

    private void calculateAcceleration(double mPrevRawAx, double mPrevRawAy,
                                       double mPrevRawAz) {
        // Removes gravity, updates the high-window means and per-axis threshold flags, and, once
        // axes are chosen, derives the acceleration, its windowed mean, the watchdog angle and the
        // dominant-axis flag. Until isFirstTimePassTh returns true, only the means, Ax..Az and the
        // flags change.
        try {

            meanX = getMeanWindow(gravityXQ);
            meanY = getMeanWindow(gravityYQ);
            meanZ = getMeanWindow(gravityZQ);

            meanXTemp = getMeanWindow(saveGravity300SamplesQX);
            meanYTemp = getMeanWindow(saveGravity300SamplesQY);
            meanZTemp = getMeanWindow(saveGravity300SamplesQZ);

            Ax = mPrevRawAx - meanX;
            Ay = mPrevRawAy - meanY;
            Az = mPrevRawAz - meanZ;

            AxmHigh = getMeanWindow(axHigh100QWindow);
            AymHigh = getMeanWindow(ayHigh100QWindow);
            AzmHigh = getMeanWindow(azHigh100QWindow);

            isPassThX   = isAccHighPassTh(AxmHigh);
            isPassThY   = isAccHighPassTh(AymHigh);
            isPassThZ   = isAccHighPassTh(AzmHigh);


            // Chooses axes on the first sample where any mean passes, and returns whether a usable
            // choice is held.
            if (isFirstTimePassTh(isPassThX, isPassThY, isPassThZ, mPrevRawAx,
                                  mPrevRawAy, mPrevRawAz, AxmHigh, AymHigh, AzmHigh)) {
                // Refreshes the chosen axes' values from this sample's high means; the axis
                // letters are kept.
                updateAccToMap(AxmHigh, AymHigh, AzmHigh);

                AccItem mainAcc     = accMap.get(MAIN_AXES_STR);
                AccItem secAcc      = accMap.get(SEC_AXES_STR);
                this.mainAcc        = mainAcc.getAcc();
                this.secAcc         = secAcc.getAcc();
                this.mainAccSign    = mainAcc.getSign();
                this.secAccSign     = secAcc.getSign();

                // Alpha keeps being averaged until the queue holds WINDOW_Q_ALPHA angles. Once the
                // queue is full and its spread too wide, it is emptied and the axes are chosen
                // again on a later sample, while this sample still uses the current alpha.
                if (hasSecAxes && !isQFull(alphaQ, WINDOW_Q_ALPHA)) {
                    alpha = calculateAlphaFromQ(alphaQ, this.mainAcc, this.secAcc);
                    alphaSTD = calculateSTD(alphaQ);
                } else if (isQFull(alphaQ, WINDOW_Q_ALPHA)
                && alphaSTD > ALPHA_STD_MISTAKE) {
                    alphaQ.clear();
                    isFirstTimePassTh = false;
                }

                //calculate current generated acceleration
                acceleration = calculateNewAcceleration(alpha, this.mainAcc,
                                                        this.secAcc)* posDirection;
                extraLoad = calculateLoadFromQ(acceleration);

                //add acc for watch dog
                addAccToAlphaWatchDogQs(AxmHigh, AymHigh, AzmHigh);

                //calculate alpha watch dog
                alphaWatchDog = calculateAlphaWatchDog(alphaQAxWatchDog, alphaQAyWatchDog, alphaQAzWatchDog,mPrevRawAx,mPrevRawAy,mPrevRawAz);


                //check if the axes changed
                if (checkForAlphaSwitch(alpha, alphaWatchDog)) {
                    // The first disagreeing angle becomes the candidate. Later ones within
                    // ALPHA_MISTAKE_WATCHDOG of it raise the count; others replace it and restart
                    // the count at 1. A valid agreeing angle resets the count, and an invalid one
                    // leaves it unchanged. Example with alpha 10: angles 30, 32 and 29 give counts
                    // 1, 2 and 3, then 40 restarts at 1.
                    if (watchDogAlphaCounter == 0) {
                        this.alphaToBeReplace = alphaWatchDog;
                        ++watchDogAlphaCounter;
                    } else if (Math.abs(alphaToBeReplace- alphaWatchDog)<ALPHA_MISTAKE_WATCHDOG){
                        ++watchDogAlphaCounter;
                    } else {
                        this.alphaToBeReplace = alphaWatchDog;
                        watchDogAlphaCounter = 1;
                    }
                } else if (alphaWatchDog!=ALPHA_INVALID) {
                    watchDogAlphaCounter =   0;
                }


                // At ALPHA_COUNTER_WATCHDOG agreeing candidates, isAlphaSwitched is raised for
                // this sample and the count starts over.
                isAlphaSwitched = checkForCounterWatchDog(watchDogAlphaCounter);
                if(isAlphaSwitched) {
                    watchDogAlphaCounter = 0;
                }

                // True only when the main axis, and the secondary axis if present, passed the
                // threshold on this sample.
                isPaasThDAxes = dominantAxesPassTh(accMap,hasSecAxes,isPassThX,isPassThY,isPassThZ);

            }

        } catch (Exception e) {
            Logger.logError(TAG,"ERrror calculateAcceleration", e);
        }
    }

    private boolean initWatchDogParamters () {
        // Empties the watchdog queues and sign references so the next qualifying sample starts a
        // new round; it always returns true, which calculateAlphaWatchDog uses as its
        // round-complete flag.
        this.alphaQAxWatchDog.clear();
        this.alphaQAyWatchDog.clear();
        this.alphaQAzWatchDog.clear();
        this.wdAx = 0.0;
        this.wdAy = 0.0;
        this.wdAz = 0.0;
        return true;
    }

    private double calculateAlphaWatchDog(Queue<Double> alphaQAxWatchDog, Queue<Double> alphaQAyWatchDog,
                                          Queue<Double> alphaQAzWatchDog,
                                          double mPrevRawAx, double mPrevRawAy, double mPrevRawAz) {

        // Means are taken on every call for the getters. An angle is produced only on the call
        // where the queues hold WINDOW_Q_ALPHA entries: their means are kept, the queues are
        // emptied, and the angle comes from those means through the same axis search as
        // initializeAccMap. Any other call, or a chosen axis whose current raw value exceeds
        // G_ACC_TH, returns ALPHA_INVALID.
        this.alphaQAxWatchDogValue = getMeanWindow(alphaQAxWatchDog);
        this.alphaQAyWatchDogValue = getMeanWindow(alphaQAyWatchDog);
        this.alphaQAzWatchDogValue = getMeanWindow(alphaQAzWatchDog);

        double Ax1 = 0.0;
        double Ay1 = 0.0;
        double Az1 = 0.0;
        boolean firstWD = false;



        // The three queues are filled and emptied together, so they reach the limit on the same
        // call.
        if ( alphaQAxWatchDog.size() == WINDOW_Q_ALPHA ||
        alphaQAyWatchDog.size() == WINDOW_Q_ALPHA ||
        alphaQAzWatchDog.size() == WINDOW_Q_ALPHA) {

            Ax1     = alphaQAxWatchDogValue;
            Ay1     = alphaQAyWatchDogValue;
            Az1     = alphaQAzWatchDogValue;

            firstWD = initWatchDogParamters();


        }

        if (firstWD) {
            HashMap<String, AccItem> mapWD   = initializeAccMapWatchDog(Ax1, Ay1, Az1);
            AccItem mainAcc             = mapWD.get(MAIN_AXES_STR);
            AccItem secAcc              = mapWD.get(SEC_AXES_STR);
            double AxWD                   = mainAcc.getAcc();
            double AyWD                   = secAcc.getAcc();


           // Rejects the round when a chosen watchdog axis is carrying gravity in the current raw
           // sample.
           if (GAxesIsInclude(mapWD,mPrevRawAx,mPrevRawAy,mPrevRawAz)) {
              return ALPHA_INVALID;
           }

            if (checkFoeSecAxes(Ax1, Ay1, Az1)) {
                return calculateAlpha(AxWD, AyWD);
            }

            // Single-axis case, matching the default angle in initializeAccMap.
            return 90;
        }

         return ALPHA_INVALID;
    }

    private void addAccToAlphaWatchDogQs(double Ax1, double Ay1, double Az1) {
        // Only samples where some high mean reaches 1.2 in magnitude are kept. The first two
        // entries of each queue keep their own sign; from the third on, the magnitude takes the
        // sign of the first entry, and a first entry of 0 counts as negative. Example: a first Ax
        // of 1.5 makes a later -1.3 go in as 1.3.
        if (Math.abs(Ax1) >= 1.2 || Math.abs(Ay1) >= 1.2 || Math.abs(Az1) >= 1.2) {

            if (alphaQAxWatchDog.size()<WINDOW_Q_ALPHA) {
                if (alphaQAxWatchDog.size()>1) {
                    double signAcc = this.wdAx > 0.0 ? 1.0 : -1.0;
                    alphaQAxWatchDog.add(Math.abs(Ax1) * signAcc);
                } else
                {
                    alphaQAxWatchDog.add(Ax1);
                }
            }

            if (alphaQAyWatchDog.size()<WINDOW_Q_ALPHA) {
                if (alphaQAyWatchDog.size()>1) {
                    double signAcc = this.wdAy > 0.0 ? 1.0 : -1.0;
                    alphaQAyWatchDog.add(Math.abs(Ay1) * signAcc);
                } else{
                    alphaQAyWatchDog.add(Ay1);
                }
            }
            if (alphaQAzWatchDog.size()<WINDOW_Q_ALPHA) {
                if (alphaQAzWatchDog.size()>1) {
                    double signAcc = this.wdAz > 0.0 ? 1.0 : -1.0;
                    alphaQAzWatchDog.add(Math.abs(Az1) * signAcc);
                }
                else {
                    alphaQAzWatchDog.add(Az1);
                }
            }
//            save the first point of the watch dog queues
            if ( alphaQAxWatchDog.size() == 1 ||
                    alphaQAyWatchDog.size() == 1 ||
                    alphaQAzWatchDog.size() == 1) {

                this.wdAx = Ax1;
                this.wdAy = Ay1;
                this.wdAz = Az1;
            }


        }
    }

    private double calculateSTD(Queue<Double> alphaQ)
    {
        // Returns the mean squared deviation from the mean, which is the value compared with
        // ALPHA_STD_MISTAKE; angles 10 and 20 give 25. An empty queue gives 0.0/0, which is NaN.
        double std = 0;
        try
        {
            double alphaMean = getMeanWindow(alphaQ);
            int alphaQSize = alphaQ.size();
            LinkedList<Double> copyQ = new LinkedList<>(alphaQ);
            for (Double value:copyQ) {
                std += Math.pow(value - alphaMean, 2);
            }
            std =  std / alphaQSize;
        }
        catch (Exception e)
        {
            Logger.logError(TAG,"crash on calculateSTD", e);
        }
        return std;
    }

    private double calculateLoadFromQ(double extraLoad)
    {
        // Drops the oldest value only when more than WINDOW_Q_ALPHA are held, so the window
        // settles at 151 values after each add; the result is their mean.
        double extraLoadMean = 0;
        try
        {
            int aLoad150QWindowSize = aLoad150QWindow.size();
            if (aLoad150QWindowSize > WINDOW_Q_ALPHA) {
                aLoad150QWindow.remove();
            }

            aLoad150QWindow.add(extraLoad);

            extraLoadMean = getMeanWindow(aLoad150QWindow);

        }
        catch (Exception e)
        {
            Logger.logError(TAG,"crash on calculateLoadFromQ", e);
        }
        return  extraLoadMean;
    }

    private void updateAccToMap(double AxMHigh, double AyMHigh, double AzMHigh) {
            // The secondary entry is refreshed only when hasSecAxes; otherwise it keeps the value
            // 0 set by initializeAccMap.
            AccItem mainAcc = accMap.get(MAIN_AXES_STR);
            mainAcc = updateAccOnItem(mainAcc,AxMHigh,AyMHigh, AzMHigh);
            accMap.put(MAIN_AXES_STR,mainAcc);
            if (hasSecAxes) {
                    AccItem secAcc = accMap.get(SEC_AXES_STR);
                    secAcc = updateAccOnItem(secAcc,AxMHigh,AyMHigh, AzMHigh);
                    accMap.put(SEC_AXES_STR,secAcc);
                }
          }

    private AccItem updateAccOnItem(AccItem mainAcc, double AxMHigh, double AyMHigh, double AzMHigh) {
      // Sets the value of the item's own axis and returns the same item; any other axis string
      // leaves the value unchanged.
      String axes = mainAcc.getAxes();
        switch (axes) {
            case X_AXES_STR:
                mainAcc.setAcc(AxMHigh);
                break;
            case Y_AXES_STR:
                mainAcc.setAcc(AyMHigh);
                break;
            case Z_AXES_STR:
                mainAcc.setAcc(AzMHigh);
                break;
        }
        return mainAcc;
    }


    private boolean checkForAlphaSwitch(double alpha, double alphaWatchDog) {
        // True only for a valid watchdog angle more than ALPHA_MISTAKE_WATCHDOG degrees from
        // alpha; with alpha 30, a watchdog angle of 36 counts as a switch and 34 does not.
        if (alphaWatchDog== ALPHA_INVALID) {
            return false;
        } else  if (Math.abs(alpha-alphaWatchDog) > ALPHA_MISTAKE_WATCHDOG) {
            return true;
        }
         return false;
    }

    private boolean isFirstTimePassTh(boolean isPassThX, boolean isPassThY,
                                      boolean isPassThZ, double mPrevRawAx, double mPrevRawAy, double mPrevRawAz,
                                      double AxMHigh, double AyMHigh, double AzMHigh) {
        // Runs the axis choice only when none is held and some axis passed. If the chosen main or
        // secondary axis has a raw value above G_ACC_TH, the choice is rejected and retried on the
        // next sample; cycle_points restarts either way.
        if (!isFirstTimePassTh && (isPassThX || isPassThY || isPassThZ)) {
            accMap = initializeAccMap(true, AxMHigh, AyMHigh, AzMHigh);
            cycle_points = 0;
            axesG = getMaxAccWithAxes(mPrevRawAx,
                    mPrevRawAy, mPrevRawAz);
            boolean isGInclude = GAxesIsInclude(accMap,mPrevRawAx,mPrevRawAy,mPrevRawAz);
            isPaasThDAxes = !isGInclude;
            isFirstTimePassTh = !isGInclude;

        }

        return isFirstTimePassTh;
    }

    private boolean GAxesIsInclude( HashMap<String,AccItem> map,
                                    double mPrevRawA1, double mPrevRawA2, double mPrevRawA3) {

        // Uses the raw sample rather than the high means, so an axis whose raw magnitude exceeds
        // G_ACC_TH disqualifies the map.
        AccItem mainAcc = map.get(MAIN_AXES_STR);
        AccItem secAcc = map.get(SEC_AXES_STR);

        return isAxesCloseToG(mainAcc,mPrevRawA1,mPrevRawA2, mPrevRawA3)
                || isAxesCloseToG(secAcc,mPrevRawA1,mPrevRawA2, mPrevRawA3);

    }
    private boolean isAxesCloseToG(AccItem main,double AxMHigh1,
                                   double AyMHigh1, double AzMHigh1) {
        // The single space and any other letter return false.
        String mainAxes = main.getAxes();

        switch (mainAxes) {
            case X_AXES_STR:
                if (Math.abs(AxMHigh1) > G_ACC_TH) {
                    return  true;
                }
                break;
            case Y_AXES_STR:
                if (Math.abs(AyMHigh1)> G_ACC_TH) {
                    return  true;
                }
                break;
            case Z_AXES_STR:
                if ( Math.abs(AzMHigh1)> G_ACC_TH) {
                    return  true;
                }
                break;
        }
        return  false;

    }

    private boolean isAccHighPassTh(double gyroElement) {

        // Strictly greater: a mean of exactly 0.8 does not pass.
        if ( Math.abs(gyroElement) > ACC_THRESHOLD_AXES_HIGH) {
            return true;
        }
        return false;

    }

    //</editor-fold>

    // <editor-fold desc="API to calculate speed and acceleration">


    public void calculateSpeedAndAcc(double mPrevRawAx, double mPrevRawAy,
                                     double mPrevRawAz, double gpsSudeDt, double gpsSpeedText,
                                     long speedAccCounter) throws Exception {

      // Samples go only to calibration until it finishes. After that the order matters:
      // calculateAcceleration sets the axis values and isPaasThDAxes; checkForGupdate runs before
      // calculateSpeed because it sets isFixedSpeed and isGpsCounterChanged and compares against
      // the VprevGps from the previous sample; updateQIteration runs last so this sample's tests
      // used the previous windows and raw values. gpsSudeDt is the step in milliseconds.
      if (!(calbirationStatus(mPrevRawAx,mPrevRawAy,mPrevRawAz))) {
          // Cleared on every processed sample; checkForGupdate raises it again only when
          // speedAccCounter has grown.
          this.isGpsCounterChanged = false;
          this.gpsCurrSpeed = gpsSpeedText;
          this.gpsCounter = speedAccCounter;

          calculateAcceleration(mPrevRawAx,mPrevRawAy,mPrevRawAz);
          checkForInitAxesFromSuccessRate();
          calculateFixed(gpsSudeDt, gpsCurrSpeed);
          checkForGupdate();
          calculateSpeed(gpsSudeDt);
          updateSuccessRateCalculation(Vc, gpsSpeedText);
          updateQIteration(mPrevRawAx, mPrevRawAy, mPrevRawAz, gpsSudeDt);

      }

    }

    private void calculateSpeed(double gpsSudeDt)
    {
        // Takes one of two paths. While the GPS speed equals the last anchor and no steady-reading
        // flag is set, acceleration is integrated on samples whose dominant axes passed. Otherwise
        // the GPS speed is weighed as a new anchor, and Vc is reset to it or blended with the last
        // integrated speed.
        if (this.gpsCurrSpeed == VprevGps && !isFixedSpeed) {
            if (isPaasThDAxes) {
                // speed change in km/h from acceleration in m/s^2 over dt in ms
                double VvCovert = acceleration * (gpsSudeDt / 1000.0) * 18.0 / 5.0;

                // Example: 1 m/s² over 100 ms adds 1 × 0.1 × 3.6 = 0.36 km/h. The first step after
                // an anchor replaces Vd and later steps add to it.
                if (isGpsChanged) {
                    Vd = VvCovert;
                    isGpsChanged = false;
                } else {
                    Vd += VvCovert;
                }
                Vc = Vo + Vd;
                Vprev = Vc;
                isPaasThDAxes = false;
            }
        } else {
            // Take the GPS speed unless it jumps too far from the current speed
            if (Math.abs(gpsCurrSpeed -Vc)< MISSED_GPS)  {
                gpsMissedCounter=0;
                VprevGps = gpsCurrSpeed;
            } else if (isGpsCounterChanged){
                // Rejections are counted only on samples with a new reading: two far readings in a
                // row are rejected and the third is accepted. Example: Vc 50 and GPS 70 on three
                // readings give counts 1 and 2, then VprevGps becomes 70.
                if (gpsMissedCounter<GPS_UPDATE_COUNTER) {
                    ++gpsMissedCounter;
                } else {
                    gpsMissedCounter=0;
                    VprevGps = gpsCurrSpeed;
                }
            }

            if (isPaasThDAxes) {
                // On a steady reading below GPS_READY_TO_UPDATE_SPEED the GPS value is taken as it
                // is; otherwise GPS 50 and Vprev 45 blend to 0.8·50 + 0.2·45 = 49.
                if (isFixedSpeed && VprevGps < GPS_READY_TO_UPDATE_SPEED) {
                    Vc = VprevGps;
                } else {
                    Vc = VprevGps * ALPHA + Vprev * (1 - ALPHA);
                }

                Vo = Vc;
            } else {
                // Without a passing axis on this sample, Vc snaps to the anchor.
                Vo = VprevGps;
                Vc = Vo;
            }

            isPaasThDAxes = false;
            isGpsChanged = true;
            isFixedSpeed = false;
        }
        // Cleared after use; calculateAcceleration sets them again from the next sample.
        isPassThX = false;
        isPassThY = false;
        isPassThZ = false;
    }

    private void checkForGupdate() {
        // The body runs once per new reading. Two consecutive steady readings, within
        // DELTA_MISTAKE_G_UPDATE of the last anchor, are needed: the first snapshots the rolling
        // raw windows, and the second compares the snapshot mean with the current rolling mean on
        // the main axis. If they agree, the snapshot becomes gravity and the short-term success
        // rate restarts; if not, a new snapshot is taken and the count goes back to 1 so the next
        // steady reading tries again.
        if(gpsCounter>gpsPrevCounter) {
            isGUpdated = false;
            if (Math.abs(gpsCurrSpeed-VprevGps) <= DELTA_MISTAKE_G_UPDATE) {
//                GPS speed is steady
                if (++zeroGravity == GPS_UPDATE_COUNTER - 1) {
                    updateGravityVector(saveGravity300SamplesQXTemp, saveGravity300SamplesQX);
                    updateGravityVector(saveGravity300SamplesQYTemp, saveGravity300SamplesQY);
                    updateGravityVector(saveGravity300SamplesQZTemp, saveGravity300SamplesQZ);
                    isFixedSpeed = true;
                } else if (zeroGravity == GPS_UPDATE_COUNTER) {

                    double meanTempX = getMeanWindow(saveGravity300SamplesQXTemp);
                    double meanTempY = getMeanWindow(saveGravity300SamplesQYTemp);
                    double meanTempZ = getMeanWindow(saveGravity300SamplesQZTemp);
                    // Only the main axis is compared; with no main axis chosen (a single space),
                    // the check fails and a new snapshot is taken.
                    if (checkForGUpdate(mainAccAxesStr, meanXTemp, meanYTemp, meanZTemp, meanTempX, meanTempY, meanTempZ)) {
                        updateGravityVector(gravityXQ, saveGravity300SamplesQXTemp);
                        updateGravityVector(gravityYQ, saveGravity300SamplesQYTemp);
                        updateGravityVector(gravityZQ, saveGravity300SamplesQZTemp);
                        isGUpdated = true;

                        //for G counter in GUI
                        ++GUpdateCounter;

                        //restart success rate
                        sigma = 0.0;
                        missedPoints = 0;
                        allPoints = 0;
                        cycle_points = 0;

                    } else {
                        updateGravityVector(saveGravity300SamplesQXTemp, saveGravity300SamplesQX);
                        updateGravityVector(saveGravity300SamplesQYTemp, saveGravity300SamplesQY);
                        updateGravityVector(saveGravity300SamplesQZTemp, saveGravity300SamplesQZ);
                        zeroGravity = 1;
                    }

                    if (gpsCurrSpeed==0.0) {
                        isExtraAccEnabled = true;
                    }

                    isFixedSpeed = true;
                }
            } else {
                isFixedSpeed= false;
                zeroGravity = 0;
                isGUpdated = false;
            }
            isGpsCounterChanged = true;
            this.gpsPrevCounter = gpsCounter;
        }

        // A counter back at zero also resets the reference, so a restarted counter is seen as new
        // readings again.
        if (gpsCounter == GPS_ZERO) {
            gpsPrevCounter = 0;
        }

        // isGUpdated is cleared on each new reading, so the GUI flag is up only on the sample of
        // the refresh.
        if (isGUpdated && GUpdateCounter > GupdateCounterPrev) {
            isGupdateForGui = true;
            GupdateCounterPrev = GUpdateCounter;
        } else {
            isGupdateForGui = false;
        }

    }

    private void updateQIteration(double mPrevRawAx, double mPrevRawAy,
                                  double mPrevRawAz, double gpsSudeDt) {

        // Slides each rolling raw window by one: the oldest is removed and the newest added, so
        // the length stays the same.
        if (!saveGravity300SamplesQX.isEmpty()) {
            saveGravity300SamplesQX.remove();
        }

        saveGravity300SamplesQX.add(mPrevRawAx);

        if (!saveGravity300SamplesQY.isEmpty()) {
            saveGravity300SamplesQY.remove();
        }

        saveGravity300SamplesQY.add(mPrevRawAy);

        if (!saveGravity300SamplesQZ.isEmpty()) {
            saveGravity300SamplesQZ.remove();
        }

        saveGravity300SamplesQZ.add(mPrevRawAz);


        // A gravity-free value enters its high window unless its magnitude exceeds
        // HIGH_THRESHOLD_EXTRA_ACC, or its axis is one of the chosen ones and its raw value
        // changed by DX_WINDOW_AXES per second or more since the previous sample. The dt > 0 test
        // comes before the division, so a zero step skips the rate test.
        boolean isOverThresholdMeanX = Math.abs(Ax) <= HIGH_THRESHOLD_EXTRA_ACC && !(isFirstTimePassTh
                && (mainAccAxesStr.equalsIgnoreCase(X_AXES_STR) || secAccAxesStr.equalsIgnoreCase(X_AXES_STR))
                && gpsSudeDt > 0.0
                && Math.abs(mPrevRawAx - this.mPrevRawAx) / (gpsSudeDt / 1000.0) >= DX_WINDOW_AXES);

        if (isOverThresholdMeanX) {
            // Capped at NUMBER_Of_Q_HIGH_100 values: once the window is full, the oldest is
            // dropped before adding.
            if (axHigh100QWindow.size() >= NUMBER_Of_Q_HIGH_100) {
                axHigh100QWindow.remove();
            }
            axHigh100QWindow.add(Ax);
        }

        boolean isOverThresholdMeanY = Math.abs(Ay) <= HIGH_THRESHOLD_EXTRA_ACC && !(isFirstTimePassTh
                && (mainAccAxesStr.equalsIgnoreCase(Y_AXES_STR) || secAccAxesStr.equalsIgnoreCase(Y_AXES_STR))
                && gpsSudeDt > 0.0
                && Math.abs(mPrevRawAy - this.mPrevRawAy) / (gpsSudeDt / 1000.0) >= DX_WINDOW_AXES);

        if (isOverThresholdMeanY) {
            if (ayHigh100QWindow.size() >= NUMBER_Of_Q_HIGH_100) {
                ayHigh100QWindow.remove();
            }
            ayHigh100QWindow.add(Ay);
        }

        boolean isOverThresholdMeanZ = Math.abs(Az) <= HIGH_THRESHOLD_EXTRA_ACC && !(isFirstTimePassTh
                && (mainAccAxesStr.equalsIgnoreCase(Z_AXES_STR) || secAccAxesStr.equalsIgnoreCase(Z_AXES_STR))
                && gpsSudeDt > 0.0
                && Math.abs(mPrevRawAz - this.mPrevRawAz) / (gpsSudeDt / 1000.0) >= DX_WINDOW_AXES);
        if (isOverThresholdMeanZ) {
            if (azHigh100QWindow.size() >= NUMBER_Of_Q_HIGH_100) {
                azHigh100QWindow.remove();
            }
            azHigh100QWindow.add(Az);
        }

        // Saved last, after the rate tests above have used the previous values.
        this.mPrevRawAx = mPrevRawAx;
        this.mPrevRawAy = mPrevRawAy;
        this.mPrevRawAz = mPrevRawAz;

    }

    //</editor-fold>

    //<editor-fold desc="Getters for speed">

    public String getAxesG()
    {
        return axesG;
    }

    public String getWatchDogAxes() {
        return watchDogAxes;
    }

    public double getAlphaToBeReplace() {
        return alphaToBeReplace;
    }

    public long getWatchDogAlphaCounter() {
        return watchDogAlphaCounter;
    }

    public double getAlphaQAxWatchDogValue() {
        return alphaQAxWatchDogValue;
    }

    public double getAlphaQAyWatchDogValue() {
        return alphaQAyWatchDogValue;
    }

    public double getAlphaQAzWatchDogValue() {
        return alphaQAzWatchDogValue;
    }

    public boolean isAlphaSwitched() {
        return isAlphaSwitched;
    }

    public double getAlphaWatchDog() {
        return alphaWatchDog;
    }

    public double getAlphaSTD() {
        return alphaSTD;
    }

    public double getAxmHigh()
    {
        return AxmHigh;
    }

    public double getAymHigh()
    {
        return AymHigh;
    }

    public double getAzmHigh()
    {
        return AzmHigh;
    }

    public double getMainAcc() {
        return mainAcc;
    }

    public double getSecAcc() {
        return secAcc;
    }

    public String getMainAccAxesStr() {
        return mainAccAxesStr;
    }

    public String getSecAccAxesStr() {
        return secAccAxesStr;
    }

    public double getMainAccSign() {
        return mainAccSign;
    }

    public double getSecAccSign() {
        return secAccSign;
    }

    public double getPosDirection() {
        return posDirection;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public double getExtraLoad() {
        return extraLoad;
    }

    public double getAlpha()
    {
        return alpha;
    }

    public double getGpsCurrSpeed()
    {
        return gpsCurrSpeed;
    }

    public double getGx()
    {
        // Mean of the gravity queue on X, the value subtracted from raw X samples; Y and Z follow
        // the same rule.
        return meanX;
    }

    public double getGy()
    {
        return meanY;
    }

    public double getGz()
    {
        return meanZ;
    }

    public double getVc()
    {
        return Vc;
    }

    public boolean isCalibrate()
    {
        return isCalibrate;
    }

    public boolean isExtraAccEnabled()
    {
        return isExtraAccEnabled;
    }

    public double getSigma()
    {
        return sigma;
    }

    public double getSuccessRate()
    {
        // Percentage of samples since the last gravity refresh whose speed stayed within
        // TH_SPEED_MISSED of GPS; it is 100 before any sample.
        return (100-this.successRateFailed);
    }

    public double getSuccessRateAccumulate()
    {
        // Same measure over every sample since restartSpeed.
        return (100-this.successRateFailedAccumulate);
    }

    public boolean isFixedEnabled()
    {
        return isFixedEnabled;
    }

    public boolean hasMainAxes()
    {
        // Returns hasSecAxes, that is, whether a secondary axis was found.
        return hasSecAxes;
    }

    public long getGpsCounter()
    {
        return gpsCounter;
    }

    public boolean isGupdateForGui()
    {
        return isGupdateForGui;
    }

    //</editor-fold>



    // Get axes with maximum g acc
    public String getMaxAccWithAxes(double AxMHigh, double AyMHigh, double AzMHigh) {
        // Needs a strict maximum above the threshold; ties, or all magnitudes at or below
        // ACC_THRESHOLD_AXES_HIGH, return a single space. Example: (0.2, -1.5, 0.9) gives Y.
        String mainAccAxesStr = " ";
        try {
            double AxHighAbs = Math.abs(AxMHigh);
            double AyHighAbs = Math.abs(AyMHigh);
            double AzHighAbs = Math.abs(AzMHigh);

            if ( AxHighAbs > AyHighAbs &&
                    AxHighAbs > AzHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                mainAccAxesStr = X_AXES_STR;
            } else if (AyHighAbs > AxHighAbs &&
                    AyHighAbs > AzHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                mainAccAxesStr = Y_AXES_STR;
            } else if (AzHighAbs > AxHighAbs &&
                    AzHighAbs > AyHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                mainAccAxesStr = Z_AXES_STR;
            }

        } catch (Exception e) {
            Logger.logError(TAG, " crash on getMaxAccWithAxes", e);
        }

        return mainAccAxesStr;
    }

    // check if other dominant axes exist
    public boolean checkFoeSecAxes(double AxMHigh, double AyMHigh, double AzMHigh) {
        // Applies the same main-axis test, then one of the two remaining magnitudes must be
        // strictly larger than the other and above ACC_THRESHOLD_AXES_SEC. Example: (1.2, 0.5,
        // 0.1) has a secondary axis, while (1.2, 0.5, 0.5) does not.
        boolean hasSecAxes = false;
        try {

            double AxHighAbs = Math.abs(AxMHigh);
            double AyHighAbs = Math.abs(AyMHigh);
            double AzHighAbs = Math.abs(AzMHigh);

//            consider that second axes is at least over pass threshold
            if ( AxHighAbs > AyHighAbs &&
                    AxHighAbs > AzHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                if(AyHighAbs > AzHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    hasSecAxes = true;
                } else if(AzHighAbs > AyHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    hasSecAxes = true;
                }
            } else if ( AyHighAbs > AxHighAbs &&
                    AyHighAbs > AzHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_HIGH) {

                if(AxHighAbs > AzHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    hasSecAxes = true;
                } else if(AzHighAbs > AxHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    hasSecAxes = true;
                }
            } else if ( AzHighAbs > AxHighAbs &&
                    AzHighAbs > AyHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                if(AxHighAbs > AyHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    hasSecAxes = true;
                } else if(AyHighAbs > AxHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    hasSecAxes = true;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on checkFoeSecAxes", e);
        }

        return hasSecAxes;
    }

    //Return second axes if it is O.K
    private String getSecAxesIfExist(double AxMHigh, double AyMHigh, double AzMHigh) {
        // Mirrors checkFoeSecAxes and returns the letter that method would accept, or a single
        // space; both callers use it only after checkFoeSecAxes returned true.
        String secAxesStr = " ";
        try {
            double AxHighAbs = Math.abs(AxMHigh);
            double AyHighAbs = Math.abs(AyMHigh);
            double AzHighAbs = Math.abs(AzMHigh);

//            consider that second axes is at least over pass threshold
            if ( AxHighAbs > AyHighAbs &&
                    AxHighAbs > AzHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                if(AyHighAbs > AzHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    secAxesStr = Y_AXES_STR;
                } else if(AzHighAbs > AyHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    secAxesStr = Z_AXES_STR;
                }
            } else if ( AyHighAbs > AxHighAbs &&
                    AyHighAbs > AzHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                if(AxHighAbs > AzHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    secAxesStr = X_AXES_STR;
                } else if(AzHighAbs > AxHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    secAxesStr = Z_AXES_STR;
                }
            } else if ( AzHighAbs > AxHighAbs &&
                    AzHighAbs > AyHighAbs && AzHighAbs > ACC_THRESHOLD_AXES_HIGH) {
                if(AxHighAbs > AyHighAbs && AxHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    secAxesStr = X_AXES_STR;
                } else if(AyHighAbs > AxHighAbs && AyHighAbs > ACC_THRESHOLD_AXES_SEC) {
                    secAxesStr = Y_AXES_STR;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on checkFoeSecAxes", e);
        }

        return secAxesStr;
    }

    private double getAccFromAxesWithSign(String mainAxes, double AxMHigh, double AyMHigh,
                                          double AzMHigh) {
        // Returns the signed value of the named axis, or 0.0 for any other string.
        double acc = 0.0;
        switch (mainAxes) {

            case X_AXES_STR:
                acc = AxMHigh;

                break;

            case Y_AXES_STR:
                acc = AyMHigh;

                break;

            case Z_AXES_STR:
                acc = AzMHigh;

                break;

        }
        return acc;
    }

    private double getSignAccFromAxes
            (String mainAxes, double AxMHigh, double AyMHigh,
             double AzMHigh) {
        // A value of zero and an unknown axis both give +1.
        double sign = 1.0;
        switch (mainAxes) {

            case X_AXES_STR:
                if (AxMHigh < 0.0) {
                    sign = -1.0;
                }

                break;

            case Y_AXES_STR:
                if (AyMHigh < 0.0) {
                    sign = -1.0;
                }
                break;

            case Z_AXES_STR:
                if (AzMHigh < 0.0) {
                    sign = -1.0;
                }
                break;
        }
        return sign;
    }


    private boolean dominantAxesPassTh(HashMap<String,AccItem>accMap, boolean hasSecAxes, boolean thX, boolean thY, boolean thZ) {
        // Without a secondary axis, only the main axis must pass.
        AccItem mainAxes = accMap.get(MAIN_AXES_STR);
        if (!hasSecAxes) {
            return checkForPassTh(mainAxes.getAxes(), thX, thY, thZ);
        }

        AccItem secAxes = accMap.get(SEC_AXES_STR);

        return checkForPassTh(mainAxes.getAxes(), thX, thY, thZ)
                && checkForPassTh(secAxes.getAxes(), thX, thY, thZ);
    }

    private boolean checkForPassTh(String axes, boolean thX, boolean thY, boolean thZ) {
        switch (axes) {
            case X_AXES_STR:
                if (thX) {
                    return true;
                }
                break;
            case Y_AXES_STR:
                if (thY) {
                    return true;
                }
                break;
            case Z_AXES_STR:
                if (thZ) {
                    return true;
                }
                break;
        }

        return false;
    }

    private double getMeanWindow(Queue<Double> qAxesWindow) {
        // Sums a copy of the queue and returns 0.0 for an empty one, which is what callers get
        // before anything is queued.
        double meanWindow = 0.0;
        try {
            Queue<Double> qWindow = new LinkedList<>(qAxesWindow);
            int qSize = qWindow.size();
            if (qSize > 0) {
                double sumAxes = 0.0;
                for (double mean : qWindow) {
                    sumAxes += mean;
                }
                meanWindow = sumAxes / qSize;
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on getMeanWindow", e);
        }
        return meanWindow;
    }

    private boolean checkForCounterWatchDog(long watchDogAlphaCounter) {
        // Exact match; the caller resets the count when it matches and raises it by at most one
        // per sample, so it never goes past this value.
        return watchDogAlphaCounter == ALPHA_COUNTER_WATCHDOG;
    }


    private boolean checkForGUpdate(String mainAxesStr, double meanXTemp,
                                    double meanYTemp, double meanZTemp,
                                    double meanX, double meanY, double meanZ) {

        // Tests whether the first set of means lies within ±DELTA_MISTAKE_G_UPDATE of the second
        // on the named axis; for example, 9.6 and 9.9 on X agree. The parameters hide the fields
        // of the same names, and at the call site meanX..meanZ receive the snapshot means.
        switch (mainAxesStr) {

            case X_AXES_STR:

                if (meanXTemp >= meanX - DELTA_MISTAKE_G_UPDATE && meanXTemp <= meanX +
                        DELTA_MISTAKE_G_UPDATE) {
                    return true;
                }

                break;

            case Y_AXES_STR:
                if (meanYTemp >= meanY - DELTA_MISTAKE_G_UPDATE && meanYTemp <= meanY +
                        DELTA_MISTAKE_G_UPDATE) {
                    return true;
                }
                break;

            case Z_AXES_STR:
                if (meanZTemp >= meanZ - DELTA_MISTAKE_G_UPDATE && meanZTemp <= meanZ +
                        DELTA_MISTAKE_G_UPDATE) {
                    return true;
                }
                break;
        }
        return false;
    }


    private void updateGravityVector(Queue<Double> gravity, Queue<Double> saveGravity) {
        // Replaces the target's contents with the source's values; the source queue is left as it
        // is.
        gravity.clear();
        gravity.addAll(saveGravity);
    }

    private void checkForInitAxesFromSuccessRate() {
        // Because of the short-circuit, cycle_points advances only while axes are chosen; a
        // gravity refresh also resets it. After more than 3000 such samples, a success rate below
        // 70 with sigma above 2.5 drops the choice; otherwise the test repeats on each later
        // sample.
        if (isFirstTimePassTh && (++cycle_points > CYCLE_AXES_POINTS)
                && getSuccessRate()< SUCCESS_RATE_FAILED_TH && sigma>2.5) {
            sigma = 0.0;
            cycle_points = 0;
            isFirstTimePassTh = false;
        }
    }

    private void updateSuccessRateCalculation(double Vc, double gpsCurrSpeed) {
        // Example: 10 samples with 3 off by more than 5 give successRateFailed 30, so the success
        // rate is 70.
        ++allPoints;
        ++allPointsAccumulate;

        double deltaVAndGps = Vc - gpsCurrSpeed;
        if (Math.abs(deltaVAndGps) > TH_SPEED_MISSED) {
            ++missedPoints;
            ++missedPointsAccumulate;
        }
        if (allPoints != 0) {
            successRateFailed = 100 * ((double) missedPoints / allPoints);
        }

        if (allPointsAccumulate != 0) {
            successRateFailedAccumulate = 100 * ((double) missedPointsAccumulate / allPointsAccumulate);
        }

        if (allPoints != 0) {
            // sigma is kept as the running mean of |Vc - GPS| over allPoints, so
            // sigma_n = sigma_(n-1) + (|Vc - GPS| - sigma_(n-1)) / n. Constant deltas of 6 give 6,
            // then 6, then 6.
            sigma += (Math.abs(deltaVAndGps) - sigma) / allPoints;
        }


    }

    private void calculateFixed(double gpsSudeDt, double gpsCurrSpeed) {
        // Runs a band timer. When the timer is idle and Vc is above FIXED_TH_SPEED, a GPS speed
        // within ±10% of the reference raises isFixedEnabled and starts the timer; otherwise the
        // reference moves to the current speed. While the timer runs, time adds up as long as GPS
        // stays in the band, and leaving the band restarts it with a new reference. At or below
        // the threshold, only the reference and the accumulated time are reset.
        if (Vc> FIXED_TH_SPEED && isTimerFinishedFixed) {
//            need to stay constant for 25 sec
            if (checkForGPSDelta(this.firstGPSFixed, gpsCurrSpeed)) {
               isFixedEnabled = true;
               initialFixedTime = 0.0;
               isTimerFinishedFixed= false;
               this.firstGPSFixed = gpsCurrSpeed;
            } else {
                this.firstGPSFixed = gpsCurrSpeed;
                isFixedEnabled = false;
                initialFixedTime = 0.0;
            }
        } else if (Vc>FIXED_TH_SPEED) {
//            if still in 10% then continue
            if (checkForGPSDelta(this.firstGPSFixed, gpsCurrSpeed)) {
                // Example: with a dt of 100, the total reaches 25000 after 250 in-band samples;
                // the next sample ends the timer, and the one after can raise isFixedEnabled
                // again.
                if (initialFixedTime>=FIXED_DELAY) {
                     isTimerFinishedFixed = true;
                } else {
                    initialFixedTime+=gpsSudeDt;
                }
            } else {
                this.firstGPSFixed = gpsCurrSpeed;
                isFixedEnabled = false;
                initialFixedTime = 0.0;
            }
            // Held false on every sample while the timer runs, so isFixedEnabled lasts a single
            // sample.
            isFixedEnabled = false;
        } else {
            this.firstGPSFixed = gpsCurrSpeed;
            isFixedEnabled = false;
            initialFixedTime = 0.0;
        }

    }

    private double updateAxesAndDirectionUP(Queue<Double> alphaQAxWatchDog, double Ax, double Ay,
                                            double Az) {
        HashMap<String, AccItem> mapWD = initializeAccMapWatchDog(Ax,Ay,Az);

        AccItem mainAcc = mapWD.get(MAIN_AXES_STR);
        AccItem secAcc = mapWD.get(SEC_AXES_STR);
        double mainAccWD = mainAcc.getAcc();
        double secAccWD = secAcc.getAcc();


        return  calculateAlphaFromQ(alphaQAxWatchDog, mainAccWD, secAccWD);
    }

    private double updateAxesAndDirectionDown(Queue<Double> alphaQAxWatchDog, double Ax, double Ay,
                                            double Az) {

        HashMap<String, AccItem> mapWD = initializeAccMapWatchDog(Ax,Ay,Az);

        AccItem mainAcc = mapWD.get(MAIN_AXES_STR);
        AccItem secAcc = mapWD.get(SEC_AXES_STR);
        double mainAccWD = mainAcc.getAcc();
        double secAccWD = secAcc.getAcc();


        return  calculateAlphaFromQ(alphaQAxWatchDog, mainAccWD, secAccWD);
    }

    private boolean checkForGPSDelta(double lastChangeGPS, double gpsCurrentSpeed) {
        // The band includes both ends; with a reference of 0, only a GPS speed of exactly 0 is
        // inside.
        double deltaGPS = FIXED_PRECENT*lastChangeGPS;
        return gpsCurrentSpeed >= (lastChangeGPS-deltaGPS) && gpsCurrentSpeed<=(lastChangeGPS+deltaGPS);
    }

}
