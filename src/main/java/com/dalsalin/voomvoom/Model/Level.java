/*
 * Maps a distance to five levels, BASIC, PLATINUM, SILVER, GOLD and PRO, whose upper thresholds
 * are 200, 750, 2000 and 10000, and converts levels to and from their names.
 * getUserLevelByDistance picks the level, getUserRemainingLevel builds a text of the distance left
 * to the next threshold, getUserRemainingLevelPrecentage gives progress through the current band,
 * and checkForNextLevel says whether a distance has passed a level's top. The int codes are
 * ordered by rank, which BoardModel relies on when it compares levels with >=.
 */
package com.dalsalin.voomvoom.Model;

import android.content.Context;

import com.dalsalin.voomvoom.R;

import java.io.Serializable;

public class Level implements Serializable {

    /**
     * The codes are package-private and ranked 0 to 4; their order decides which badges count as
     * reached.
     */
    static final int BASIC = 0;
    static final int PLATINUM = 1;
    static final int SILVER = 2;
    static final int GOLD = 3;
    static final int PRO = 4;

    /**
     * Band edges: BASIC [0, 200), PLATINUM [200, 750), SILVER [750, 2000), GOLD [2000, 10000), and
     * PRO from 10000 up.
     */
    private static final double LOW_BASIC_DISTANCE = 0;
    private static final double HIGH_BASIC_DISTANCE = 200;

    private static final double HIGH_PLATINUM_DISTANCE = 750;
    private static final double HIGH_SILVER_DISTANCE = 2000;
    private static final double HIGH_GOLD_DISTANCE = 10000;

    public enum Status {ACTIVE, INACTIVE}

    /**
     * Unknown names fall into the default branch together with BASIC and return BASIC. A null name
     * throws NullPointerException from the string switch.
     */
    public static int getUserLevelFromString(String mLevel) {

        switch (mLevel) {
            case "BASIC":
            default:
                return BASIC;
            case "PLATINUM":
                return PLATINUM;
            case "GOLD":
                return GOLD;
            case "SILVER":
                return SILVER;
            case "PRO":
                return PRO;
        }
    }


    /**
     * Codes outside 0 to 4 give an empty string.
     */
    public static String getUserLevelToString(int mLevel) {

        switch (mLevel) {
            case BASIC:
                return "BASIC";
            case PLATINUM:
                return "PLATINUM";
            case GOLD:
                return "GOLD";
            case SILVER:
                return "SILVER";
            case PRO:
                return "PRO";
            default:
                return "";
        }
    }

    /**
     * A distance of 350 falls in PLATINUM and leaves 750 - 350 = 400, which is formatted into
     * level_message. From 10000 on, the pro_level text is returned instead. A negative distance
     * matches no branch, keeps BASIC and reports 0 remaining.
     */
    public static String getUserRemainingLevel(Context context, double distance) {

        double remainingDistance = 0;
        int currLevel = 0;

        if (distance >= LOW_BASIC_DISTANCE && distance < HIGH_BASIC_DISTANCE) {
            remainingDistance = HIGH_BASIC_DISTANCE - distance;
            currLevel = BASIC;
        } else if (distance >= HIGH_BASIC_DISTANCE && distance < HIGH_PLATINUM_DISTANCE) {
            currLevel = PLATINUM;
            remainingDistance = HIGH_PLATINUM_DISTANCE - distance;
        } else if (distance >= HIGH_PLATINUM_DISTANCE && distance < HIGH_SILVER_DISTANCE) {
            currLevel = SILVER;
            remainingDistance = HIGH_SILVER_DISTANCE - distance;
        } else if (distance >= HIGH_SILVER_DISTANCE && distance < HIGH_GOLD_DISTANCE) {
            currLevel = GOLD;
            remainingDistance = HIGH_GOLD_DISTANCE - distance;
        } else if (distance >= HIGH_GOLD_DISTANCE) {
            currLevel = PRO;
            remainingDistance = 0;
        }

        String PRO = context.getString(R.string.pro_level);

        if (currLevel == Level.PRO) {
            return PRO;
        } else {
            // The int cast truncates, so 0.9 remaining shows as 0.
            return String.format(context.getString(R.string.level_message), (int) remainingDistance);
        }
    }


    /**
     * PRO and unknown codes never report a next level. For example, SILVER with 2000 returns true.
     */
    public static boolean checkForNextLevel(int mLevel, double mkeyBoard) {


        boolean isNextLevel = false;

        switch (mLevel) {


            case BASIC:
                if (mkeyBoard >= HIGH_BASIC_DISTANCE)
                    isNextLevel = true;
                break;
            case PLATINUM:
                if (mkeyBoard >= HIGH_PLATINUM_DISTANCE)
                    isNextLevel = true;
                break;
            case GOLD:
                if (mkeyBoard >= HIGH_GOLD_DISTANCE)
                    isNextLevel = true;
                break;
            case SILVER:
                if (mkeyBoard >= HIGH_SILVER_DISTANCE)
                    isNextLevel = true;
                break;
        }

        return isNextLevel;
    }

    /**
     * Negative distances match no range and fall through to BASIC.
     */
    public static int getUserLevelByDistance(double mKeyBoard) {

        if (mKeyBoard >= LOW_BASIC_DISTANCE && mKeyBoard < HIGH_BASIC_DISTANCE) {
            return BASIC;
        } else if (mKeyBoard >= HIGH_BASIC_DISTANCE && mKeyBoard < HIGH_PLATINUM_DISTANCE) {
            return PLATINUM;
        } else if (mKeyBoard >= HIGH_PLATINUM_DISTANCE && mKeyBoard < HIGH_SILVER_DISTANCE) {
            return SILVER;
        } else if (mKeyBoard >= HIGH_SILVER_DISTANCE && mKeyBoard < HIGH_GOLD_DISTANCE) {
            return GOLD;
        } else if (mKeyBoard >= HIGH_GOLD_DISTANCE) {
            return PRO;
        }
        return BASIC;
    }


    /**
     * Gives progress through the current band. 350 is in PLATINUM: (350 - 200) / (750 - 200) ≈
     * 0.273, which is scaled by 100 and truncated to 27. A negative distance keeps the starting
     * 100, which the scaling turns into 10000.
     */
    public static int getUserRemainingLevelPrecentage(double distance) {

        double percentage = 100;
        int currLevel = 0;

        if (distance >= LOW_BASIC_DISTANCE && distance < HIGH_BASIC_DISTANCE) {
            percentage = distance / HIGH_BASIC_DISTANCE;
            currLevel = BASIC;
        } else if (distance >= HIGH_BASIC_DISTANCE && distance < HIGH_PLATINUM_DISTANCE) {
            currLevel = PLATINUM;
            percentage = (distance - HIGH_BASIC_DISTANCE) / (HIGH_PLATINUM_DISTANCE - HIGH_BASIC_DISTANCE);
        } else if (distance >= HIGH_PLATINUM_DISTANCE && distance < HIGH_SILVER_DISTANCE) {
            currLevel = SILVER;
            percentage = (distance - HIGH_PLATINUM_DISTANCE) / (HIGH_SILVER_DISTANCE - HIGH_PLATINUM_DISTANCE);
        } else if (distance >= HIGH_SILVER_DISTANCE && distance < HIGH_GOLD_DISTANCE) {
            currLevel = GOLD;
            percentage = (distance - HIGH_SILVER_DISTANCE) / (HIGH_GOLD_DISTANCE - HIGH_SILVER_DISTANCE);
        } else if (distance >= HIGH_GOLD_DISTANCE) {
            currLevel = PRO;
            percentage = 100;
        }

        // Converts the fraction to percent before the int cast drops the decimals.
        percentage = (double) (percentage * 100);

        if (currLevel == Level.PRO) {
            return 100;
        } else {
            return (int) percentage;
        }
    }


}
