/*
 * Checks Level.getUserLevelByDistance across its kilometre bands, each of which owns its lower
 * bound. For example, 199.99 gives BASIC and 200 gives PLATINUM, and negatives stay BASIC.
 */
package com.dalsalin.voomvoom.Model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelTest {

    @Test
    public void distanceBandsHaveInclusiveLowerBounds() {
        double[] km = {-5, 0, 199.99, 200, 749.99, 750, 1999.99, 2000, 9999.99, 10000, 1e6};
        int[] level = {Level.BASIC, Level.BASIC, Level.BASIC, Level.PLATINUM, Level.PLATINUM, Level.SILVER,
                Level.SILVER, Level.GOLD, Level.GOLD, Level.PRO, Level.PRO};
        for (int i = 0; i < km.length; i++)
            assertEquals("km " + km[i], level[i], Level.getUserLevelByDistance(km[i]));
    }
}
