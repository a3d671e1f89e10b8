/*
 * Carries one drive's record (car id, distance, date, success rates and axis strings) and turns it
 * into maps for a Firestore write. OBDToMap writes the short form with the status code and OBD
 * device, while ToMap writes the rate, alpha, axis and counter fields. Both stamp the date with
 * FieldValue.serverTimestamp(), so the server sets the time rather than driveDate. The
 * constructors chain from short to long, each adding fields on top of the previous one.
 */
package com.dalsalin.voomvoom.Model;

import com.google.firebase.firestore.FieldValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * compareTo takes a Date rather than another DriveHistory, so callers compare a record against a
 * date.
 */
public class DriveHistory implements Comparable<Date> {
    /**
     * These are map keys. The private ones are written only by ToMap and the public ones by
     * OBDToMap; CAR, DATE and KM are written by both.
     */
    private static final String ALPHA = "alpha";
    private static final String ALPHA_WD = "alphaWd";
    private static final String AXES = "axes";
    private static final String AXES_G = "axesG";
    private static final String AXES_WD = "axesWd";
    public static final String CAR = "car";
    public static final String DATE = "date";
    public static final String KM = "km";
    public static final String OBD_DEVICE = "OBDDevice";
    public static final String STATUS_CODE = "statusCode";
    private static final String SUCCESS_RATE = "successRate";
    private static final String SUCCESS_RATE_ACCUMULATE = "successRateAccumulate";
    private static final String WD_COUNTER = "wdCounter";

    private String productId;
    private double km;
    /**
     * driveDate is never put in either map; the stored date comes from the server timestamp
     * instead.
     */
    private Date driveDate;
    private double successRate;
    private double successRateAccumulate;
    /**
     * alpha, alphaWd, axes, axesWd and wdCounter have no accessors; they leave the object only
     * through ToMap and the toString forms.
     */
    private double alpha;
    private double alphaWd;
    private String axes;
    private String axesWd;
    private String axesG;
    private long wdCounter;
    /**
     * statusCode and obdDevice are set only by the four-argument constructor or the setters, and
     * are written only by OBDToMap.
     */
    private String statusCode;
    private String obdDevice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Date getDriveDate() {
        return driveDate;
    }

    public void setDriveDate(Date driveDate) {
        this.driveDate = driveDate;
    }

    public double getKm() {
        return km;
    }

    public void setKm(double km) {
        this.km = km;
    }

    public double getSuccessRate() {
        return successRate;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public double getSuccessRateAccumulate() {
        return successRateAccumulate;
    }

    public void setSuccessRateAccumulate(double successRateAccumulate) {
        this.successRateAccumulate = successRateAccumulate;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getObdDevice() {
        return obdDevice;
    }

    public void setObdDevice(String obdDevice) {
        this.obdDevice = obdDevice;
    }

    /**
     * Includes every field except statusCode and obdDevice.
     */
    @Override
    public String toString() {
        return "DriveHistory{" +
                "productId='" + productId + '\'' +
                ", driveDate=" + driveDate +
                ", km=" + km +
                ", successRate=" + successRate +
                ", successRateAccumulate=" + successRateAccumulate +
                ", alpha=" + alpha +
                ", alphaWd=" + alphaWd +
                ", axes='" + axes + '\'' +
                ", axesWd='" + axesWd + '\'' +
                ", axesG='" + axesG + '\'' +
                ", wdCounter=" + wdCounter +
                '}';
    }

    /**
     * The shorter forms follow the constructor levels: V1 gives the three base fields, V2 adds the
     * two rates, and V3 gives everything except axesG.
     */
    public String toStringV1() {
        return "DriveHistory{" +
                "productId='" + productId + '\'' +
                ", driveDate=" + driveDate +
                ", km=" + km;
    }

    public String toStringV2() {
        return "DriveHistory{" +
                "productId='" + productId + '\'' +
                ", driveDate=" + driveDate +
                ", km=" + km +
                ", successRate=" + successRate +
                ", successRateAccumulate=" + successRateAccumulate ;
    }

    public String toStringV3() {
        return "DriveHistory{" +
                "productId='" + productId + '\'' +
                ", driveDate=" + driveDate +
                ", km=" + km +
                ", successRate=" + successRate +
                ", successRateAccumulate=" + successRateAccumulate +
                ", alpha=" + alpha +
                ", alphaWd=" + alphaWd +
                ", axes='" + axes + '\'' +
                ", axesWd='" + axesWd + '\'' +
                ", wdCounter=" + wdCounter +
                '}';
    }

    /**
     * Leaves every field at its default: null strings and date, zero numbers.
     */
    public DriveHistory() {
    }

    /**
     * Short form for OBD records, paired with OBDToMap; driveDate stays null.
     */
    public DriveHistory(String productId, double km, String statusCode, String obdDevice) {
        this.productId = productId;
        this.km = km;
        this.statusCode = statusCode;
        this.obdDevice = obdDevice;
    }

    public DriveHistory(String productId, Date driveDate, double km) {
        this.productId = productId;
        this.driveDate = driveDate;
        this.km = km;
    }

    /**
     * Each longer constructor delegates to the one before it and then sets its extra fields, so a
     * change to the base assignments reaches all of them.
     */
    public DriveHistory(String productId, Date driveDate, double km, double successRate, double successRateAccumulate) {
        this(productId, driveDate, km);
        this.successRate = successRate;
        this.successRateAccumulate = successRateAccumulate;
    }

    public DriveHistory(String productId, Date driveDate, double km, double successRate, double successRateAccumulate,
                        double alpha, double alphaWd, String axes, String axesWd, long wdCounter) {
        this(productId, driveDate, km, successRate, successRateAccumulate);
        this.alpha = alpha;
        this.alphaWd = alphaWd;
        this.axes = axes;
        this.axesWd = axesWd;
        this.wdCounter = wdCounter;
    }

    public DriveHistory(String productId, Date driveDate, double km, double successRate, double successRateAccumulate,
                        double alpha, double alphaWd, String axes, String axesWd, long wdCounter, String axesG) {
        this(productId, driveDate, km, successRate, successRateAccumulate, alpha, alphaWd, axes, axesWd, wdCounter);
        this.axesG = axesG;
    }

    /**
     * Sets the same fields as the eleven-argument constructor but without a date, leaving
     * driveDate null, and does not chain.
     */
    public DriveHistory(String productId, double km, double successRate, double successRateAccumulate,
                        double alpha, double alphaWd, String axes, String axesWd, long wdCounter, String axesG) {
        this.productId = productId;
        this.successRate = successRate;
        this.successRateAccumulate = successRateAccumulate;
        this.km = km;
        this.alpha = alpha;
        this.alphaWd = alphaWd;
        this.axes = axes;
        this.axesWd = axesWd;
        this.wdCounter = wdCounter;
        this.axesG = axesG;
    }


    /**
     * Null status code or device values are put into the HashMap as they are.
     */
    public Map<String , Object> OBDToMap()
    {
        Map<String, Object> driveHistory = new HashMap<>();
        driveHistory.put(DATE, FieldValue.serverTimestamp());
        driveHistory.put(CAR, this.productId);
        driveHistory.put(KM, this.km);
        driveHistory.put(STATUS_CODE, this.statusCode);
        driveHistory.put(OBD_DEVICE, this.obdDevice);

        return driveHistory;
    }

    /**
     * Fields that were never set go in as 0 or null. For example, a record built with the
     * three-argument constructor sends successRate 0.0 and axes null.
     */
    public Map<String, Object> ToMap() {
        Map<String, Object> driveHistory = new HashMap<>();
        driveHistory.put(DATE, FieldValue.serverTimestamp());
        driveHistory.put(CAR, this.productId);
        driveHistory.put(KM, this.km);
        driveHistory.put(SUCCESS_RATE, this.successRate);
        driveHistory.put(SUCCESS_RATE_ACCUMULATE, this.successRateAccumulate);
        driveHistory.put(AXES, this.axes);
        driveHistory.put(ALPHA, this.alpha);
        driveHistory.put(ALPHA_WD, this.alphaWd);
        driveHistory.put(AXES_WD, this.axesWd);
        driveHistory.put(WD_COUNTER, this.wdCounter);
        driveHistory.put(AXES_G, this.axesG);
        return driveHistory;
    }

    public String getAxesG() {
        return axesG;
    }

    public void setAxesG(String axesG) {
        this.axesG = axesG;
    }

    /**
     * Returns 0 when either date is null, so a record without a date counts as equal to any date.
     * Otherwise it uses the usual Date ordering, negative when driveDate is earlier than o.
     */
    @Override
    public int compareTo(Date o) {

        if (this.driveDate != null && o != null)
            return this.driveDate.compareTo(o);
        return 0;

    }
}
