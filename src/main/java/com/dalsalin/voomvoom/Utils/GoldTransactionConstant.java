/*
 * Holds string labels whose values name sources of gold transactions; the class contains only
 * static literal constants.
 */
package com.dalsalin.voomvoom.Utils;

public class GoldTransactionConstant {

    public static final String SOURCE_GOLD_PURCHASE_CAR = "purchase_car";
    public static final String SOURCE_GOLD_PURCHASE_PACK = "purchase_pack";
    public static final String SOURCE_GOLD_PURCHASE_SKIN = "purchase_skin";
    public static final String SOURCE_GOLD_DRIVE = "drive";
    public static final String SOURCE_GOLD_SHARE = "share";
    /**
     * This holds "share_top10", while SOURCE_GOLD_TOP10_RECEIVE_REWARD holds "top10_reward".
     * Choose between them by value, not by the TOP10 their names share.
     */
    public static final String SOURCE_GOLD_TOP10 = "share_top10";
    public static final String SOURCE_GOLD_DEMO_MANUAL_GEAR_REWARD = "demo_manual_gear";
    public static final String SOURCE_GOLD_TOP10_RECEIVE_REWARD = "top10_reward";
    public static final String SOURCE_GOLD_SPECIAL_OFFER_RECEIVE_REWATD = "special_offer_reward";
    public static final String SOURCE_GOLD_SHARE_DRIVE = "share_drive";
}
