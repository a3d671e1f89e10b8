/*
 * Holds constants only: int codes that separate local banners from server banners and give their
 * kind, the two keys used to fetch a banner's status and message, and the day and creation switch
 * values.
 */
package com.dalsalin.voomvoom.Model;

public class Banner {

    public static final int BANNER_STATUS_LOCAL_DEMO_MODE = 0;
    public static final int BANNER_STATUS_LOCAL_TIPS = 1;
    public static final int BANNER_STATUS_SERVER_SHOP= 2;
    public static final int BANNER_STATUS_SERVER_TIPS = 3;
    public static final int BANNER_STATUS_SERVER_DEMO_MODE = 4;

    public static final String BANNER_STRING_FETCH_STATUS = "banner_status";
    public static final String BANNER_STRING_FETCH_MESSAGE = "banner_message";

    public static final int BANNER_SWITCH_DAYS_LOCAL = 3;
    public static final int BANNER_SWITCH_CREATED = 1;
}
