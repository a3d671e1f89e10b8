/*
 * Holds the latest drive results for the GUI to read: gravity components, speeds, main and
 * secondary acceleration axes, alpha and watchdog values, effect flags, and sound and gear state.
 * The values arrive in three groups through package-private update methods, one each for speed and
 * acceleration, effects, and sound. So only classes in this package can write them, while any
 * caller can read them through the getters. Each update overwrites its own group and leaves the
 * other two as they were, so one read can mix results from different update moments. init sets
 * start values before any result arrives.
 */
package com.dalsalin.voomvoom.Controller.Drive.Entity;

public class ResultToGui {

    /**
     * Gravity components on the three axes, plus Vc. Only updateResultFromSpeedAndAcc fills them,
     * and init zeroes them.
     */
    private double Gx;
    private double Gy;
    private double Gz;
    private double Vc;

    /**
     * Alpha watchdog group: switch flag, counter, per-axis watchdog values, the replacement alpha
     * and its standard deviation. All of these are written in the same call as the speed and
     * acceleration results.
     */
    private boolean isAlphaSwitched ;
    private long watchDogAlphaCounter;
    private double alphaQAxWatchDogValue;
    private double alphaQAyWatchDogValue;
    private double alphaQAzWatchDogValue;
    private double alphaToReplace;
    private double alphaSTD;
    private double AxmHigh;
    private double AymHigh;
    private double AzmHigh;
    /**
     * init sets this and the other axis strings to a single space, so a GUI that reads before the
     * first update gets a non-null string.
     */
    private String axesG;
    private String axesWd;
    private String mainAccAxesStr;
    private double mainAcc;
    private double mainAccSign;
    private String secAccAxesStr;
    private double secAcc;
    private double secAccSign;
    private double gpsCurrSpeed;
    private boolean isCalibrate;
    private double extraLoad;
    private boolean isExtraAccEnabled;
    private double succesRate ;
    private double successRateAccumulate ;
    private boolean isFixedEnabled;
    private boolean hasSecAxes;
    /**
     * gpsCounter and watchDogAlphaCounter are stored exactly as passed in; nothing in this class
     * increments them.
     */
    private long gpsCounter;
    private boolean isGupdateForGui;

    /**
     * These values come from the same speed and acceleration update as the fields above.
     */
    private double alpha;
    private double acceleration;
    private double posDirection;
    private double sigma;
    private double alphaWatchDog;


    // effects
    private boolean pullingGearEnabled;
    /**
     * Effect flags and engine load, written only by updateResultFromEffects.
     */
    private boolean backfireEnabled;
    private boolean exhustEnabled;
    private float load;

    // sound
    private float rpmResult;
    /**
     * init sets this to 1, not 0, so gear 1 is shown before any sound update arrives.
     */
    private int currentGearGUI;
    private boolean hasGearShift;
    private boolean hasShiftGearEffect;

    public double getAlphaWatchDog() {
        return alphaWatchDog;
    }

    /**
     * Copies every speed, acceleration and alpha value in one call. The parameters are positional
     * and most are double, so two swapped arguments still compile and silently land in the wrong
     * fields. The parameter order also differs from the field order, so match by name when adding
     * one. Every value is stored as given, with no range check.
     */
    void updateResultFromSpeedAndAcc(boolean isCalibrate, double gx, double gy, double gz,
                                     double vc, double gpsCurrSpeed, long gpsCounter ,
                                     double axmHigh, double aymHigh, double azmHigh,
                                     String mainAccAxesStr, double mainAcc, double mainAccSign,
                                     String secAccAxesStr, double secAcc, double secAccSign,
                                     double posDirection, double alpha, double acceleration,
                                     boolean isExtraAccEnabled, double extraLoad, boolean hasSecAxes,
                                     boolean isGupdateForGui, boolean isFixedEnabled,double sigma,
                                     double succesRate , double successRateAccumulate, double alphaSTD,
                                     double alphaWatchDog,  double alphaToReplace, long watchDogAlphaCounter,
                                     double alphaQAxWatchDogValue, double alphaQAyWatchDogValue, double alphaQAzWatchDogValue,
                                      boolean isAlphaSwitched, String axesWd, String axesG ) {

        this.isCalibrate = isCalibrate;
        this.Gx = gx;
        this.Gy = gy;
        this.Gz = gz;
        this.Vc =  vc;
        this.gpsCurrSpeed = gpsCurrSpeed;
        this.gpsCounter = gpsCounter;
        this.AxmHigh = axmHigh;
        this.AymHigh = aymHigh;
        this.AzmHigh = azmHigh;
        this.mainAccAxesStr = mainAccAxesStr;
        this.mainAcc = mainAcc;
        this.mainAccSign = mainAccSign;
        this.secAccAxesStr = secAccAxesStr;
        this.secAcc = secAcc;
        this.secAccSign = secAccSign;
        this.alpha = alpha;
        this.alphaWatchDog = alphaWatchDog;
        this.acceleration = acceleration;
        this.posDirection = posDirection;
        this.isExtraAccEnabled = isExtraAccEnabled ;
        this.extraLoad = extraLoad ;
        this.hasSecAxes = hasSecAxes;
        this.isGupdateForGui = isGupdateForGui;
        this.isFixedEnabled = isFixedEnabled;
        this.sigma = sigma;
        this.succesRate = succesRate;
        this.successRateAccumulate = successRateAccumulate;
        this.alphaToReplace = alphaToReplace;
        this.alphaSTD = alphaSTD;
        this.watchDogAlphaCounter = watchDogAlphaCounter;
        this.alphaQAxWatchDogValue = alphaQAxWatchDogValue;
        this.alphaQAyWatchDogValue = alphaQAyWatchDogValue;
        this.alphaQAzWatchDogValue = alphaQAzWatchDogValue;
        this.isAlphaSwitched = isAlphaSwitched;
        this.axesWd = axesWd;
        this.axesG = axesG;
    }

    /**
     * Stores the effect results together; load is kept exactly as given, with no clamping.
     */
    void updateResultFromEffects( float load, boolean pullingGearEnabled,
                                  boolean backfireEnabled, boolean exhustEnabled  ) {
        this.load = load;
        this.pullingGearEnabled = pullingGearEnabled;
        this.backfireEnabled = backfireEnabled;
        this.exhustEnabled = exhustEnabled ;
    }

    /**
     * Stores the sound and gear results. They are read back through geRPMResult, getGearResult,
     * hasGearShiftResult and hasGearShiftEffectResult.
     */
    void updateResultFromSound( float rpmResult, int currentGearGUI,
                                   boolean hasGearShift, boolean hasShiftGearEffect  ) {
        this.rpmResult = rpmResult;
        this.currentGearGUI = currentGearGUI;
        this.hasGearShift = hasGearShift;
        this.hasShiftGearEffect = hasShiftGearEffect ;
    }

    /**
     * Each number this method sets goes to zero, except currentGearGUI, which goes to 1. Strings
     * become a single space. Every flag becomes false except isCalibrate, which starts true.
     */
    public void init() {

        Gx = 0.0;
        Gy = 0.0;
        Gz = 0.0;
        Vc = 0.0;
        isAlphaSwitched = false;
        watchDogAlphaCounter = 0;
        alphaQAxWatchDogValue = 0.0;
        alphaQAyWatchDogValue = 0.0;
        alphaQAzWatchDogValue = 0.0;
        alphaToReplace = 0.0;
        alphaSTD = 0.0;
        AxmHigh = 0.0;
        AymHigh = 0.0;
        AzmHigh = 0.0;
        axesG = " ";
        axesWd = " ";
        mainAccAxesStr = " ";
        mainAcc = 0.0;
        mainAccSign = 0.0;
        secAccAxesStr = " ";
        secAcc = 0.0 ;
        secAccSign = 0.0;
        gpsCurrSpeed = 0.0;
        isCalibrate = true;
        extraLoad = 0.0;
        isExtraAccEnabled = false;
        succesRate = 0.0;
        successRateAccumulate = 0.0;
        isFixedEnabled = false;
        hasSecAxes = false;
        gpsCounter = 0;
        isGupdateForGui = false;
        alpha= 0.0;
        acceleration = 0.0;
        pullingGearEnabled = false;
        backfireEnabled = false;
        exhustEnabled = false;
        load = 0.0f;
        rpmResult = 0.0f;
        currentGearGUI = 1;
        hasGearShift = false;
        hasShiftGearEffect = false;
    }

    public String getAxesG() {
        return axesG;
    }

    public String getAxesWd() {
        return axesWd;
    }

    public double getAlphaToReplace() {
        return alphaToReplace;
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

    public double getAxmHigh() {
        return AxmHigh;
    }

    public double getAymHigh() {
        return AymHigh;
    }

    public double getAzmHigh() {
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

    public double getGx() {
        return Gx;
    }

    public double getGy() {
        return Gy;
    }

    public double getGz() {
        return Gz;
    }

    public double getExtraLoad() {
        return extraLoad;
    }

    public double getSigma() { return sigma; }

    public double getGpsCurrSpeed() {
        return gpsCurrSpeed;
    }

    public double getVc() { return Vc; }

    public boolean isCalibrate() {
        return isCalibrate;
    }

    public boolean isExtraAccEnabled() {
        return isExtraAccEnabled;
    }

    /**
     * Returns the field succesRate, the last rate passed to updateResultFromSpeedAndAcc.
     */
    public double getSuccessRate() {
        return succesRate; }

    public double getSuccessRateAccumulate() {
        // Returned as the caller supplied it; nothing in this class accumulates it.
        return successRateAccumulate;
    }

    public boolean isFixedEnabled() {
        return isFixedEnabled; }

    public double getAlphaSTD() {
        return alphaSTD;
    }

    public boolean hasSecAxes() {return hasSecAxes; }

    public long getGpsCounter() {
        return gpsCounter;
    }

    public boolean isGupdateForGui() {
        return isGupdateForGui;
    }

    public double getAlpha() {
        return alpha;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public boolean isPullingGearEnabled() {
        return pullingGearEnabled;
    }

    public boolean isBackfireEnabled() {
        return backfireEnabled;
    }

    public boolean isExhustEnabled() {
        return exhustEnabled;
    }

    public float getLoad() {
        return load;
    }

    /**
     * Returns rpmResult as stored by the last updateResultFromSound.
     */
    public float geRPMResult() {
        return rpmResult;
    }

    public int getGearResult() {
        return currentGearGUI;
    }

    public boolean hasGearShiftResult() {
        return hasGearShift;
    }

    public boolean hasGearShiftEffectResult() {
        return hasShiftGearEffect;
    }
}
