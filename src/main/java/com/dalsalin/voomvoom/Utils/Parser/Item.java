/*
 * Holds one sample row: raw sensor values, speeds, gear, acceleration axes and alpha-watchdog
 * values, with no setters. It can also hold the device, OS and car identity. The two constructors
 * fill disjoint sets of fields. An Item built from the identity strings prints zeros, false and
 * null in toString. One built with the long constructor returns "Car: null Os: null Device: null"
 * from getPhoneSettings. toString gives one line of labelled values for logging or writing to a
 * file.
 */
package com.dalsalin.voomvoom.Utils.Parser;

public class Item {

    private long mTime;
    private long mGpsCounter;

    private double mAx;
    private double mAy;
    private double mAz;
    private double mGx;
    private double mGy;
    private double mGz;
    private double mVcalc;
    private double mVgps;


    /**
     * Set from the mainAxm, mainAym and mainAzm constructor arguments and printed under the
     * AxmHigh, AymHigh and AzmHigh labels.
     */
    private double AxmHigh;
    private double AymHigh;
    private double AzmHigh;

    private double mainAcc;
    private double mainAccSign;
    private String mainAccAxesStr;

    private double secAcc;
    private double secAccSign;
    private String secAccAxesStr;

    private double alpha;
    private double alphaToReplace;
    private double alphaWatchdog;
    private long watchDogAlphaCounter;
    private double alphaQAxWatchDogValue;
    private double alphaQAyWatchDogValue;
    private double alphaQAzWatchDogValue;
    private String axesWd;
    private boolean isAlphaSwitched;

    private String deviceName;
    private String os;
    private String carId;

    private double acceleration;
    /**
     * extraLoad and load have no access modifier, so other classes in the Parser package can read
     * and change them directly.
     */
    double extraLoad;

    private double alphaSTD;
    private double successRate;
    private double successRateACC;
    /**
     * load is a float and mTotalRPM is a float, so toString prints them with float precision, not
     * as doubles.
     */
    float load;
    private double posDirection;
    private int mGear;
    private float mTotalRPM;
    private boolean hasSecAxes;
    private boolean mIsExtraAccEnabled;
    private boolean isFixedEnabled;
    private boolean mIsGupdate;


    public Item(String deviceName, String os, String carId) {
        this.deviceName = deviceName;
        this.os = os;
        this.carId = carId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOs() {
        return os;
    }

    public String getCarId() {
        return carId;
    }

    /**
     * Each field that was never set, which is the case for Items built with the long constructor,
     * is printed as the text "null".
     */
    public String getPhoneSettings() {
        return "Car: " + getCarId() + " Os: " + getOs() + " Device: " + getDeviceName();
    }

    /**
     * Takes 41 positional arguments whose order differs from the field declaration order, for
     * example Gear comes after gz. Many neighbours share the type double, so swapping two
     * arguments still compiles and silently stores values in the wrong fields. The identity fields
     * are not among the parameters and stay null.
     */
    public Item(long time, double ax, double ay, double az, double gx, double gy, double gz,
                int Gear, double vCalc, double vGps, long gpsCounter,
                double mainAxm, double mainAym, double mainAzm, String mainAccAxesStr, double mainAcc, double mainAccSign,
                String secAccAxesStr, double secAcc, double secAccSign,
                double posDirection, double alpha, double acceleration, boolean isExtraAccEnabled, double extraLoad, float load,
                boolean hasSecAxes, boolean isGUpdate, boolean isFixedEnabled, double successRate, double successRateACC,
                float totalRPM, double alphaSTD, double alphaWatchdog, double alphaToReplace, long watchDogAlphaCounter,
                double alphaQAxWatchDogValue, double alphaQAyWatchDogValue, double alphaQAzWatchDogValue, boolean isAlphaSwitched, String axesWd) {
        mTime = time;
        mAx = ax;
        mAy = ay;
        mAz = az;
        mGx = gx;
        mGy = gy;
        mGz = gz;
        mVgps = vGps;
        mVcalc = vCalc;
        mGpsCounter = gpsCounter;
        mGear = Gear;

        mTotalRPM = totalRPM;
        this.posDirection = posDirection;
        this.extraLoad = extraLoad;
        this.load = load;
        mIsExtraAccEnabled = isExtraAccEnabled;
        this.hasSecAxes = hasSecAxes;
        this.isFixedEnabled = isFixedEnabled;
        mIsGupdate = isGUpdate;
        this.alphaSTD = alphaSTD;
        this.successRate = successRate;
        this.successRateACC = successRateACC;
        AxmHigh = mainAxm;
        AymHigh = mainAym;
        AzmHigh = mainAzm;

        this.mainAccAxesStr = mainAccAxesStr;
        this.mainAcc = mainAcc;
        this.mainAccSign = mainAccSign;

        this.secAccAxesStr = secAccAxesStr;
        this.secAcc = secAcc;
        this.secAccSign = secAccSign;
        this.alphaToReplace = alphaToReplace;
        this.alphaWatchdog = alphaWatchdog;
        this.alpha = alpha;

        this.acceleration = acceleration;
        this.watchDogAlphaCounter = watchDogAlphaCounter;
        this.alphaQAxWatchDogValue = alphaQAxWatchDogValue;
        this.alphaQAyWatchDogValue = alphaQAyWatchDogValue;
        this.alphaQAzWatchDogValue = alphaQAzWatchDogValue;
        this.isAlphaSwitched = isAlphaSwitched;
        this.axesWd = axesWd;

    }

    @Override
    public String toString() {
        // Labels and values are separated by single spaces. The secAccAxesStr and axesWd labels
        // have no colon, and the string fields may contain spaces, so the line is not a uniform
        // sequence of "Label: value" pairs. The identity fields are left out of this string.
        return "Time: " + mTime + " Ax: " + mAx + " Ay: " + mAy + " Az: " + mAz
                + " Gx: " + mGx + " Gy: " + mGy + " Gz: " + mGz + " Gear: " + mGear
                + " Vcalc: " + mVcalc + " Vgps: " + mVgps + " GpsCounter: " + mGpsCounter

                + " AxmHigh: " + AxmHigh + " AymHigh: " + AymHigh + " AzmHigh: " + AzmHigh

                + " mainAccAxesStr: " + mainAccAxesStr + " mainAcc: " + mainAcc + " mainAccSign: " + mainAccSign
                + " secAccAxesStr " + secAccAxesStr + " secAcc: " + secAcc + " secAccSign: " + secAccSign

                + " posDirection: " + posDirection + " alpha: " + alpha + " acceleration: " + acceleration
                + " extraLoad: " + extraLoad + " Load: " + load + " isExtraAccEnabled: " + mIsExtraAccEnabled
                + " hasSecAxes: " + hasSecAxes + " isGUpdate: " + mIsGupdate + " isFixed: " + isFixedEnabled
                + " Success: " + successRate + " SuccessAccumulate: " + successRateACC + " TotalRPM: " + mTotalRPM
                + " alphaSTD: " + alphaSTD + " alphaWatchdog: " + alphaWatchdog + " alphaToReplace: " + alphaToReplace
                + " dogCounter: " + watchDogAlphaCounter + " axesWd " + axesWd
                + " QAxWatchDogValue: " + alphaQAxWatchDogValue + " QAyWatchDogValue: " + alphaQAyWatchDogValue
                + " QAzWatchDogValue: " + alphaQAzWatchDogValue + " isAlphaSwitched: " + isAlphaSwitched
                ;
    }
}
