/*
 * Fixed numeric values, a currency code and string key names, held as public constants with no
 * logic; callers read them directly.
 */
package com.dalsalin.voomvoom.Utils;

public class Params {

    public static final double PARAM_DEMO_VALUE = 0.2 ;

    public static final double PARAM_CAR_DRIVING_VALUE = 0.4 ;
    public static final double PARAM_CAR_DRIVING_PERCENT = 0.03 ;
    public static final double PARAM_CAR_DRIVING_VALUE_FIRST_1KM = 0.6 ;

    public static final double PARAM_RETURNING_CAR_DRIVING_VALUE = 1.0 ;
    public static final double PARAM_RETURNING_CAR_DRIVING_PERCENT = 0.02 ;

    public static final String PARAM_CURRENCY = "NIS" ;

    public static final double PARAM_RETURNING_DEMO_VALUE = 1.2 ;

    public static final int GOLDS_PER_KM = 5;


    public static final double SUCCESS_LOW_VALUE = 85 ;

    /**
     * From here down the constants are string names rather than numbers, so changing the text
     * changes a key, not an amount.
     */
    public static final String PARAM_SUCCESS_RATE = "successRate";
    public static final String PARAM_DISTANCE = "distance";
    public static final String PARAM_SUCCESS_RATE_ACCUMULATE = "successAccumulate";
    public static final String PARAM_AUX_ENABLED = "auxEnabled";
    public static final String PARAM_ONE_AXES = "oneAxes";
    public static final String PARAM_DEMO_MODE_TIME = "demoTime";




}
