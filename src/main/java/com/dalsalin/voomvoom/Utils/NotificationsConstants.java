/*
 * Gathers the string keys and int codes used for notification handling: field names, class values,
 * group names, status words, intent extra keys and request codes. Everything is a compile-time
 * constant, so callers match on the exact text or number, and changing a value changes what is
 * recognised rather than just a label.
 */
package com.dalsalin.voomvoom.Utils;

public class NotificationsConstants {

    public static final String NOTIFICATION_CLASS_SALE_RESPONSE = "sale user";
    public static final String NOTIFICATION_CLASS_TOP_TEN_DAILY_RESPONSE = "top ten daily";

    public static final  String DEFAULT_NOTIFICATION_GROUP= "com.dalsalin.voomvoom.DEFAULT";
    public static final  String DRIVING_NOTIFICATION_GROUP= "com.dalsalin.voomvoom.DRIVING";

    public static final String NOTIFICATION_CLASS = "class";
    public static final String NOTIFICATION_CONTENT = "message";
    public static final String NOTIFICATION_DISCOUNT = "discount";

    /**
     * These top-ten keys are short field names, while the same position and golds values appear
     * again below under longer INTENT_EXTRA_DATA_TOP_TEN_* keys, so each has two distinct
     * spellings.
     */
    public static final String NOTIFICATION_TOP_10_WEEKLY_FLAG    = "isTopTenWeekly";
    public static final String NOTIFICATION_TOP_10_WEEKLY_DATA    = "hasTopTenWeeklyData";
    public static final String NOTIFICATION_TOP_10_FLAG    = "isTopTen";
    public static final String NOTIFICATION_TOP_10_USER_POSITION    = "pos";
    public static final String NOTIFICATION_TOP_10_USER_GOLDS    = "golds";
    public static final String NOTIFICATION_TOP_10_USER_ID    = "uid";

    // db logs
    public static final String NOTIFICATION_SENT    = "sent";
    /**
     * The four status words here and the sent entry above are distinct lowercase strings, so a
     * stored status matches exactly one constant.
     */
    public static final String NOTIFICATION_RCV     = "received";
    public static final String NOTIFICATION_OPEN    = "opened";
    public static final String NOTIFICATION_ENGAGE  = "engaged";

    public static final String NOTIFICATION_DB_DOC_REF_ID     = "notificationUid";

    // intents keys
    public final static String INTENT_EXTRA_KEY_NOTIFICATION_ID = "intent_key_notification_id";

    // intents data
    public final static String INTENT_EXTRA_DATA_DB_DOC_REF_UID = "intent_extra_data_db_doc_ref_uid";
    public final static String INTENT_EXTRA_DATA_TOP_TEN_WEEKLY_FLAG = "intent_extra_data_top_ten_weekly_flag";
    public final static String INTENT_EXTRA_DATA_TOP_TEN_DAILY_FLAG = "intent_extra_data_top_ten_daily_flag";
    public final static String INTENT_EXTRA_DATA_TOP_TEN_POS = "intent_extra_data_top_ten_pos";
    public final static String INTENT_EXTRA_DATA_TOP_TEN_GOLDS = "intent_extra_data_top_ten_golds";

    // requests codes
    public static final int NOTIFICATION_DEFAULT_REQUEST_CODE                   = 123;
    /**
     * All seven request codes are distinct numbers; a new code should reuse none of them, or two
     * callers would share one code.
     */
    public static final int NOTIFICATION_BT_REMINDER_REQUEST_CODE               = 224;
    public static final int NOTIFICATION_REMINDER_ONCE_REQUEST_CODE             = 100;
    public static final int NOTIFICATION_REMINDER_DAILY_REQUEST_CODE            = 200;
    public static final int NOTIFICATION_TOP_TEN_WEEKLY_REQUEST_CODE            = 112;
    public static final int NOTIFICATION_TOP_TEN_DAILY_REQUEST_CODE             = 214;
    public static final int NOTIFICATION_ACCOUNT_REQUEST_CODE                   = 421;
}
