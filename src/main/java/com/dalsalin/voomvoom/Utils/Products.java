/*
 * Collects the string identifiers for cars, gold packages, discounted package variants,
 * subscriptions, categories and skins, plus gold amounts and sale settings. Identifiers are
 * lowercase words joined by underscores. The sale section mixes key names with int discount
 * options, and a discount value lines up with the percent in a discounted package id.
 */
package com.dalsalin.voomvoom.Utils;

public class Products {

    /**
     * Each car id is a distinct string, so a new car needs a value that no other constant here
     * uses.
     */
    public static final String CAR_MAZDA_RX_7_ID = "mazda_rx_7";
    public static final String CAR_DODGE_VIPER_GTS_ID = "dodge_viper_gts";
    public static final String CAR_DODGE_SRT_HELLCAT_ID = "dodge_srt_hellcat";
    public static final String CAR_DODGE_CHALLENGER_ID = "dodge_challenger_1971";
    public static final String CAR_NISSAN_GTR_R35_ID = "nissan_gtr_r35";
    public static final String CAR_AGERA_KOENIGSEGG_ID = "agera_koenigsegg";
    public static final String CAR_LAMBORGHINI_AVENTADOR_ID = "lamborghini_huracan";
    public static final String CAR_LAMBORGHINI_HURACAN_SPYDER_ID = "lamborghini_huracan_spyder";
    public static final String CAR_PORSCHE_911_ID = "porsche_911";
    public static final String CAR_FERRARI_458_ID = "ferrari_458_db9";
    public static final String CAR_AIRPLAIN_ID = "airplane";
    public static final String CAR_JETMOBILE_ID = "jetmobile";
    public static final String CAR_BMW_M_4_ID = "bmw_m_4";
    public static final String CAR_CHEVROLET_CAMARO_ZL1_ID = "chevrolet_camaro_zl1";
    public static final String CAR_FORD_MUSTANG_GT_ID = "ford_mustang_gt";
    public static final String CAR_ALFA_ROMEO_4C_ID = "alfa_romeo_c4";
    public static final String CAR_TRACTOR_FARM_PUMA_ID = "tractor_farm_puma";
    public static final String CAR_TRACTOR_PUMA_ID = "tractor_puma";
    public static final String CAR_ASTON_MARTIN_DB9_ID = "aston_martin_db9";

    public static final String PROFITABLE_PACKAGE_ID    = "profitable_package";
    public static final String LOW_COST_PACKAGE_ID      = "low_cost_package";

    /**
     * Gold amounts fall as the package narrows, from 20000 for all-in-one to 4000 for muscle cars,
     * with 1000 and 500 for the two smaller packages; ALL_IN_ONE_GOLDS is five times
     * ALL_IN_MUSCLE_CAR_GOLDS.
     */
    public static final int ALL_IN_ONE_GOLDS        = 20000;
    public static final int ALL_IN_SPORTS_CAR_GOLDS = 12000;
    public static final int ALL_IN_MIX_CAR_GOLDS    = 6000;
    public static final int ALL_IN_MUSCLE_CAR_GOLDS = 4000;

    public static final int PROFITABLE_PACKAGE_GOLDS    = 1000;
    public static final int LOW_COST_PACKAGE_GOLDS      = 500;

    public static final String ALL_IN_ONE_PACKAGE_ID        = "all_in_one_package";
    public static final String ALL_IN_SPORTS_CAR_PACKAGE_ID = "all_in_sports_car_package";
    public static final String ALL_IN_MIX_CAR_PACKAGE_ID    = "all_in_mix_car_package";
    public static final String ALL_IN_MUSCLE_CAR_PACKAGE_ID = "all_in_muscle_car_package";

    /**
     * A discounted id appends _30_percent_off, _50_percent_off or _70_percent_off to the base id,
     * e.g. all_in_one_package becomes all_in_one_package_30_percent_off; only the one, sports and
     * mix packages have such variants here.
     */
    public static final String ALL_IN_ONE_30_OFF_PACKAGE_ID        = "all_in_one_package_30_percent_off";
    public static final String ALL_IN_SPORTS_CAR_30_OFF_PACKAGE_ID = "all_in_sports_car_package_30_percent_off";
    public static final String ALL_IN_MIX_CAR_30_OFF_PACKAGE_ID    = "all_in_mix_car_package_30_percent_off";

    public static final String ALL_IN_ONE_50_OFF_PACKAGE_ID        = "all_in_one_package_50_percent_off";
    public static final String ALL_IN_SPORTS_CAR_50_OFF_PACKAGE_ID = "all_in_sports_car_package_50_percent_off";
    public static final String ALL_IN_MIX_CAR_50_OFF_PACKAGE_ID    = "all_in_mix_car_package_50_percent_off";

    public static final String ALL_IN_ONE_70_OFF_PACKAGE_ID        = "all_in_one_package_70_percent_off";
    public static final String ALL_IN_SPORTS_CAR_70_OFF_PACKAGE_ID = "all_in_sports_car_package_70_percent_off";
    public static final String ALL_IN_MIX_CAR_70_OFF_PACKAGE_ID    = "all_in_mix_car_package_70_percent_off";

    public static final String LIFTIME_OBD_ALL_CARS         = "lifetime_all_cars_subscription";

    /**
     * Subscription and category ids are separate strings for the same four groups (all, sports,
     * kids, muscle); the subscription list also has two obd periods that have no matching
     * category.
     */
    public static final String SUBSCRIPTION_ALL_CARS        = "all_cars_subscription";
    public static final String SUBSCRIPTION_SPORTS_CARS     = "sports_cars_subscription";
    public static final String SUBSCRIPTION_KIDS_CARS       = "kids_cars_subscription";
    public static final String SUBSCRIPTION_MUSCLE_CARS     = "muscle_cars_subscription_2";
    public static final String SUBSCRIPTION_OBD_MONTHLY     = "obd_subscription_monthly";
    public static final String SUBSCRIPTION_OBD_YEARLY      = "obd_subscription_yearly";
    public static final String CATEGORY_ALL_CARS            = "all_cars_category";
    public static final String CATEGORY_SPORTS_CARS         = "sports_cars_category";
    public static final String CATEGORY_KIDS_CARS           = "kids_cars_category";
    public static final String CATEGORY_MUSCLE_CARS         = "muscle_cars_category";

    public static final String SKIN_FLAMES_ID         = "skin_flames";
    public static final String SKIN_WOOD_DARK_ID      = "skin_wood_dark";
    public static final String SKIN_LEATHER_DARK_ID   = "skin_leather_dark";
    public static final String SKIN_METAL_ID          = "skin_metal";

    /**
     * These are key names for sale state, not values; SALE_REFRESH_REQUEST_TIME_DEFAULT below is
     * the int 0 paired by name with SALE_REFRESH_REQUEST_TIME_KEY.
     */
    public static final String SALE_KEY                         = "sale_key";
    public static final String SALE_DOC_ID                      = "sale_doc_id";
    public static final String SALE_ENABLED                     = "sale_enabled";
    public static final String SALE_POP_UP                      = "sale_pop_up";
    public static final String SALE_END_MILI                    = "sale_end_mili";
    public static final String SALE_LEFT_MILI                   = "sale_left_mili";
    public static final String SALE_REFRESH_REQUEST_TIME_KEY    = "sale_refresh_request_time_key";

    public static final int SALE_REFRESH_REQUEST_TIME_DEFAULT = 0;


    // Sale options
    public static final int NO_DISCOUNT = -1;
    /**
     * Discount options are percentages that match the _N_percent_off id suffixes, e.g. 50 pairs
     * with all_in_one_package_50_percent_off; NO_DISCOUNT is -1 and SALE_DEFAULT is 0, so a test
     * for one never matches the other.
     */
    public static final int SALE_DISCOUNT_30 = 30;
    public static final int SALE_DISCOUNT_70 = 70;
    public static final int SALE_DISCOUNT_50 = 50;
    public static final int SALE_DEFAULT = 0;

}
