/*
 * Groups string constants whose values are event names, each fixed as a literal, along with a few
 * int amounts and thresholds. The class has no methods and no instance state, so callers read its
 * static fields directly. Every field is a static final String or int set by a literal, so the
 * Java compiler copies the value into each class that uses it. A change to any value therefore
 * only takes effect in callers that are recompiled.
 */
package com.dalsalin.voomvoom.Utils;

/**
 * No constructor is declared, so the default public one exists, but an instance carries nothing
 * because every field is static.
 */
public class Events {

    /**
     * The string values, not the constant names, are what reach the code that receives these
     * fields. Renaming a constant leaves its value unchanged, while editing the string changes it
     * for every user of the constant.
     */
    public static final String PURCHASE_NOT_VALID_EVENT = "purchase_not_valid_event";
    public static final String APP_FIRST_OPEN_EVENT = "first_open_event";
    /**
     * Names and values do not always line up. This one adds a "press_" prefix, TOP_10_VIEW_DRIVERS
     * is "top_10_event", and FETCH_LOGS_CONFIG is "fetch_logs_from_client". To trace a recorded
     * value back to its use, search for the string itself.
     */
    public static final String CAR_PREVIEW_EVENT = "press_car_preview_event";
    public static final String SHARE_EVENT = "share_event";
    public static final String SHARE_MAIN_EVENT = "share_main_event";
    public static final String SHARE_DRIVE_EVENT = "share_drive_event";
    public static final String SHARE_TOP10_EVENT = "share_top10_event";
    public static final String SHARE_SHOP_EVENT = "share_shop_event";
    public static final String SHARE_SKIN_EVENT = "share_skin_event";
    public static final String SHARE_DEMO_EVENT = "share_demo_event";
    public static final String NEXT_LEVEL_EVENT = "next_level_event";
    public static final String SETTINGS_EVENT = "settings_event";
    //----------payment----------------------
    public static final String PURCHASE_CAR_EVENT = "purchase_car_event";
    public static final String PURCHASE_PACK_EVENT = "purchase_pack_event";
    public static final String PURCHASE_SKIN_EVENT = "purchase_skin_event";
    /**
     * An int placed among the payment strings. It is a plain number with no unit stated here, so
     * the code that reads it decides what 500 counts.
     */
    public static final int MAX_SHARE_GOLDS = 500;
    public static final String EARN_MORE_GOLDS_EVENT = "earn_more_golds_event";
    public static final String GOLDBOARD_EVENT = "goldboard_event";
    //-----------OBD----------------------
    public static final String CAR_DRIVING_OBD_EVENT = "car_driving_obd_event";
    public static final String OBD_PRO_CLICK_MAIN_BANNER_EVENT = "obd_pro_click_main_banner_event";
    public static final String OBD_PRO_CLICK_MENU_EVENT = "obd_pro_click_menu_event";
    public static final String OBD_PRO_PRES_BUY_ADAPTER_EVENT = "obd_pro_pres_buy_adapter_event";
    public static final String OBD_PRO_PRES_FINISH_EVENT = "obd_pro_pres_finish_event";
    public static final String OBD_PRO_PRES_START_EVENT = "obd_pro_pres_start_event";
    public static final String OBD_PRO_PRES_WEHERE_SOCKET_EVENT = "obd_pro_pres_where_socket_event";
    public static final String OBD_PRO_PRES_PAIR_SUCCESS_EVENT = "obd_pro_pres_pair_success_event";
    public static final String OBD_PRO_PRES_PAIR_INVALID_ADDRESS_EVENT = "obd_pro_pres_pair_invalid_address_event";
    //--------spotify----------------------------------
    public static final String SPOTIFY_FAILURE_CONNECT_EVENT = "spotify_failure_connect_event";
    public static final String SPOTIFY_CONNECTED_EVENT = "spotify_connected_event";
    public static final String SPOTIFY_FAILURE_LOGIN_EVENT = "spotify_failure_login_event";
    public static final String SPOTIFY_OPEN_EVENT = "spotify_open_event";
    public static final String SPOTIFY_APP_NOT_EXIST_EVENT = "spotify_app_not_exist_event";
    public static final String SPOTIFY_SUCCESS_LOGIN_EVENT = "spotify_success_login_event";
    //---------revv------------------------
    public static final String CLICK_REVV_EVENT = "click_revv_event";
    public static final String CLICK_SPORT_MODE_EVENT = "click_sport_mode_event";
    //--------success rate------------------------------
    public static final String SUCCESS_RATE_EVENT = "success_rate_event";
    /**
     * The value contains no 85. The threshold is held separately in ACCUMULATE_ABOVE_85 below, so
     * the event string and the number can change independently.
     */
    public static final String SUCCESS_RATE_ACCUMULATE_ABOVE_85_EVENT = "success_rate_accumulate_event";

    /**
     * Holds 85 as a plain int with no scale stated here, so whether it is compared with a
     * percentage or some other measure is decided by the caller.
     */
    public static final int ACCUMULATE_ABOVE_85 = 85;
    //----------bt handle-------------------------
    public static final String AUX_ENABLED_EVENT = "aux_enabled_event";
    public static final String AUX_DISABLED_EVENT = "aux_disabled_event";
    //---------other--------------------
    public static final String DRIVING_RECOGNITION_EVENT = "driving_recognition_activity_event";
    public static final String ORDER_AUX_CABLE_EVENT = "order_aux_cable_event";
    public static final String START_DRIVING_CLICK_EVENT = "start_driving_click_event";
    public static final String CAR_DRIVING_EVENT = "car_driving_event";
    public static final String CAR_DRIVING_VIOLATION_EVENT = "car_driving_violation_event";
    public static final String CLICK_HOT_SWITCH_EVENT = "click_hot_switch_event";
    public static final String AXES_ONE_EVENT = "axes_one_event";
    public static final String AXES_TWO_EVENT = "axes_two_event";
    /**
     * Although it sits among the event names, this constant's name ends in CONFIG and its value
     * has no _event suffix. Like every other field here, it is only a string literal.
     */
    public static final String FETCH_LOGS_CONFIG = "fetch_logs_from_client";
    public static final String LOG_DATA_EVENT = "log_data_event";
    public static final String NOTIFICATION_RECEIVE_EVENT = "notification_receive_event";
    public static final String NOTIFICATION_RECEIVE_NEW_USER_EVENT = "notification_receive_new_user_event";
    public static final String NOTIFICATION_RECEIVE_DRIVING_USER_EVENT = "notification_receive_driving_user_event";
    /**
     * Several values in this group and later ones drop the _event suffix, for example this one,
     * demo_mode_returning, car_driving_kids_mode and click_on_locked_car. Code must use the
     * constants as written rather than building names from a pattern.
     */
    public static final String NOTIFICATION_RECEIVE_SALE_24_H_STARTED = "notification_receive_sale_24h_started";
    public static final String NOTIFICATION_RECEIVE_NEVER_USED_USER_EVENT = "notification_receive_never_used_user_event";
    public static final String NOTIFICATION_RECEIVE_OLD_NEVER_USED_USER_EVENT = "notification_receive_old_never_used_user_event";
    public static final String NOTIFICATION_RECEIVE_ABANDONED_USER_EVENT = "notification_receive_abandoned_user_event";
    public static final String NOTIFICATION_RECEIVE_OLD_ABANDONED_USER_EVENT = "notification_receive_old_abandoned_user_event";
    public static final String NOTIFICATION_RECEIVE_PAID_ABANDONED_USER_EVENT = "notification_receive_paid_abandoned_user_event";
    public static final String DEMO_MODE_RETURNING_EVENT = "demo_mode_returning";
    public static final String DRIVING_KIDS_MODE = "car_driving_kids_mode";
    public static final String DRIVING_CARS_MODE = "car_driving_cars_mode";
    public static final String NOTIFICATION_RECEIVE_CHALLENGE_USER_EVENT = "notification_receive_challlange_user_event";
    //-----------send mail-------------------------------
    public static final String FEEDBACK_MAIL_EVENT = "feedback_mail_event";
    public static final String FEEDBACK_5_STARS_EVENT = "feedback_5_stars_event";
    //---------firestore------------------
    public static final String OBD_SOCKET_FAILURE_EVENT = "obd_socket_failure_event";
    public static final String OBD_CONNECT_FAILURE_EVENT = "obd_socket_connect_event";
    public static final String APP_TIPS_EVENT = "app_tips_event";
    public static final String SET_DAILY_REMINDER_EVENT = "set_daily_reminder_event";
    public static final String SET_ONCE_REMINDER_EVENT = "set_once_reminder_event";
    public static final String SET_BT_REMINDER_DISABLE_EVENT = "set_bt_reminder_disable_event";
    public static final String SET_BT_REMINDER_ENABLE_EVENT = "set_bt_reminder_enable_event";
    public static final String SET_BT_REMINDER_RECEIVED_EVENT = "set_bt_reminder_received_event";
    public static final String CLICK_ON_LOCKED_CAR_EVENT = "click_on_locked_car";
    public static final String CLICK_ON_LOCKED_SKIN_EVENT = "click_on_locked_skin";
    public static final String CLICK_MENU_SHOP = "click_menu_shop";
    public static final String SETTINGS_DRIVER_EVENT = "settings_driver_event";
    public static final String CLICK_MAIN_START_DEMO = "click_main_start_demo";
    public static final String CLICK_MAIN_EARN_GOLDS = "click_main_earn_golds";
    public static final String SPECIAL_OFFER_RCV_EVENT = "special_offer_rcv_event";
    public static final String SPECIAL_OFFER_CLAIM_EVENT = "special_offer_claim_event";
    public static final String CLICK_TUTORIAL_VIDEO = "click_tutorial_video";
    //----------subscription-------------------------
    public static final String PURCHASE_PACK_CANCELED_EVENT = "purchase_pack_canceled_event";
    public static final String PURCHASE_SUBSCRIPTION_EVENT = "purchase_subscription_event";
    public static final String PURCHASE_SUBSCRIPTION_CANCELED_EVENT  = "purchase_subscription_canceled_event";
    public static final String PURCHASE_SUBSCRIPTION_EXPIRED_EVENT = "purchase_subscription_expired_event";

    //----------top 10--------------
    public static final String TOP_10_DAILY_VIEW_RANK = "top_10_daily_view_rank_event";
    public static final String TOP_10_NOT_DAILY_RECEIVED = "top_10_notification_daily_received_event";
    public static final String TOP_10_NOT_WEEKLY_RECEIVED = "top_10_weekly_notification_received";
    public static final String TOP_10_RECEIVED_WEEKLY_REWARD = "top_10_received_weekly_reward_event";
    public static final String TOP_10_RECEIVED_DAILY_REWARD = "top_10_received_daily_reward_event";

    public static final String TOP_10_VIEW_DRIVERS = "top_10_event";
    //------------create report--------------------
    public static final String DEMO_MODE_TIME_EVENT = "demo_mode_time_event";
    /**
     * The demo and car-driving returning values spell their day counts of 3, 7, 14 and 30 inside
     * the strings. Unlike the distance thresholds below, no int constants exist for these day
     * counts.
     */
    public static final String DEMO_MODE_3_DAYS_RETURNING_EVENT = "demo_mode_returning_3_days";
    public static final String DEMO_MODE_7_DAYS_RETURNING_EVENT = "demo_mode_returning_7_days";
    public static final String DEMO_MODE_14_DAYS_RETURNING_EVENT = "demo_mode_returning_14_days";
    public static final String DEMO_MODE_30_DAYS_RETURNING_EVENT = "demo_mode_returning_30_days";
    public static final String CAR_DRIVING_RETURNING_3_DAYS = "car_driving_returning_3_days";
    public static final String CAR_DRIVING_RETURNING_7_DAYS = "car_driving_returning_7_days";
    public static final String CAR_DRIVING_RETURNING_14_DAYS = "car_driving_returning_14_days";
    public static final String CAR_DRIVING_RETURNING_30_DAYS = "car_driving_returning_30_days";
    public static final String FIRST_1_KM_DISTANCE_EVENT = "first_pass_1_km_distance";
    /**
     * Each DISTANCE_* int is paired by name with the FIRST_*_DISTANCE_EVENT string beside it. The
     * pairs are declared out of numeric order (1, 100, 500, 5, 10, 50, 30), so scan by name, not
     * by position, when adding or changing a threshold.
     */
    public static final int DISTANCE_1_KM = 1;
    public static final int DISTANCE_100_KM = 100;
    public static final String FIRST_100_KM_DISTANCE_EVENT = "first_pass_100_km_distance";
    public static final int DISTANCE_500_KM = 500;
    public static final String FIRST_500_KM_DISTANCE_EVENT = "first_pass_500_km_distance";
    /**
     * This int has nothing to do with the distance pairs around it. It is a plain amount whose
     * unit is not stated here.
     */
    public static final int SHARE_COIN_VALUE = 20;
    public static final String FIRST_5_KM_DISTANCE_EVENT = "first_pass_5_km_distance";
    public static final int DISTANCE_5_KM = 5;
    public static final String FIRST_10_KM_DISTANCE_EVENT = "first_pass_10_km_distance";
    public static final int DISTANCE_10_KM = 10;
    public static final String FIRST_50_KM_DISTANCE_EVENT = "first_pass_50_km_distance";
    public static final int DISTANCE_50_KM = 50;
    public static final String FIRST_30_KM_DISTANCE_EVENT = "first_pass_30_km_distance";
    public static final int DISTANCE_30_KM = 30;
    public static final String RETURNING_CAR_DRIVING_EVENT = "returning_car_driving_event";
    /**
     * This is the only value with an uppercase letter. Java String comparison is case-sensitive,
     * so "car_driving_with_spotify_event" would not match it.
     */
    public static final String CAR_DRIVING_WITH_SPOTIFY_EVENT = "car_driving_with_Spotify_event";
}
