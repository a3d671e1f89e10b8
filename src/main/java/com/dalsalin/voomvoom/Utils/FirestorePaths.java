/*
 * Holds path strings that name storage locations as slash-separated segments; the class has only
 * static constants, each a fixed literal.
 */
package com.dalsalin.voomvoom.Utils;

public class FirestorePaths {

    public static final String CAR_PURCHASE_PATH = "purchasedCars";

    public static final String SUBSCRPTIONS_PURCHASE_PATH = "purchasedSubscription";

    public static final String SKIN_PURCHASE_PATH = "purchasedSkins";

    /**
     * Some paths start with "/" and others do not. The values are used exactly as written, so code
     * that joins them with other segments must allow for a leading slash where one is present.
     */
    public static final String PURCHASE_DATA_GOLDS_PATH = "/purchaseStatus/goldsPurchase";

    public static final String PURCHASE_DATA_STORE_PATH = "/purchaseStatus/storePurchase";

    public static final String GOLDS_TRANSACTION = "goldsTransaction";

    public static final String DEMO_HISTORY_PATH = "demoStatus/playing/history";

    public static final String DRIVE_HISTORY_PATH = "drivingStatus/drives/history";

    public static final String DRIVE_SUMMARY_PATH = "/drivingStatus/driving";

    /**
     * Repeats the segments of DRIVE_SUMMARY_PATH and adds "cars", but without that constant's
     * leading slash.
     */
    public static final String DRIVE_SUMMARY_PER_CAR_PATH = "drivingStatus/driving/cars";

    public static final String APPLIED_SKIN_PATH = "/skins/background";

    public static final String SOUNDS_URL_PATH = "/soundsUrl/url";

    //---------notifications
    public static final String NOTIFICATION_MESSAGES_COLL  = "notificationMessages";

    public static final String USERS_COLLECTION = "users";

    public static final String USER_NOTIFICATION_COLL  = "notifications";


}
