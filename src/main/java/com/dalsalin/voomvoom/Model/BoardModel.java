/*
 * Keeps one LevelDrawable per level name, each starting inactive, and marks them active or
 * inactive from the user's level so that getImageStatus can pick a coloured, grey or logo image.
 * getImageStatus reflects the user's level only after updateDataSet has run; until then every
 * entry gives the grey image unless the logo is asked for. The map keys are the same strings that
 * Level.getUserLevelFromString accepts.
 */
package com.dalsalin.voomvoom.Model;

import com.dalsalin.voomvoom.R;

import java.util.HashMap;

import static com.dalsalin.voomvoom.Model.Level.Status.ACTIVE;
import static com.dalsalin.voomvoom.Model.Level.Status.INACTIVE;

public class BoardModel {

    private HashMap<String, LevelDrawable> mDataSet = new HashMap<>();

    public BoardModel() {
        LoadData();
    }

    private void LoadData() {

        // Each image array is ordered active image, grey image, logo, which is the index order
        // LevelDrawable.getImageDrawable reads.
        LevelDrawable basic = new LevelDrawable(Level.BASIC, INACTIVE, new int[]{R.drawable.basic, R.drawable.basic_grey, R.drawable.logo_basic});
        LevelDrawable platinum = new LevelDrawable(Level.PLATINUM, INACTIVE, new int[]{R.drawable.platinum, R.drawable.platinum_grey, R.drawable.logo_platinum});
        LevelDrawable silver = new LevelDrawable(Level.SILVER, INACTIVE, new int[]{R.drawable.silver, R.drawable.silver_grey, R.drawable.logo_silver});
        LevelDrawable gold = new LevelDrawable(Level.GOLD, INACTIVE, new int[]{R.drawable.gold, R.drawable.gold_grey, R.drawable.logo_gold});
        LevelDrawable pro = new LevelDrawable(Level.PRO, INACTIVE, new int[]{R.drawable.pro, R.drawable.pro_grey, R.drawable.logo_pro});
        
        mDataSet.put("BASIC", basic);
        mDataSet.put("PLATINUM", platinum);
        mDataSet.put("SILVER", silver);
        mDataSet.put("GOLD", gold);
        mDataSet.put("PRO", pro);
    }


    public void updateDataSet(String level) {

        int updateStatusLevel = Level.getUserLevelFromString(level);
        
        // For BASIC only the BASIC entry is switched on, and the other entries keep whatever
        // status they had before.
        if (updateStatusLevel == Level.BASIC) {
            LevelDrawable levelDrawable = mDataSet.get(level);
            levelDrawable.setmLevelStatus(ACTIVE);
            mDataSet.put(level, levelDrawable);
        }
        else if (updateStatusLevel == Level.PRO) {
            for (String key : mDataSet.keySet()) {
                LevelDrawable levelDrawable = mDataSet.get(key);
                levelDrawable.setmLevelStatus(ACTIVE);
                mDataSet.put(key, levelDrawable);
            }
        } else {
            // Middle levels compare by numeric rank. With SILVER (2), BASIC 0, PLATINUM 1 and
            // SILVER 2 become active, while GOLD 3 and PRO 4 become inactive.
            for (String key : mDataSet.keySet()) {
                LevelDrawable levelDrawable = mDataSet.get(key);

                if (updateStatusLevel >= levelDrawable.getmLevel()) {
                    levelDrawable.setmLevelStatus(ACTIVE);
                } else
                    levelDrawable.setmLevelStatus(INACTIVE);
                mDataSet.put(key, levelDrawable);
            }
        }
    }


    /**
     * When userLevelColor is true the logo is returned whatever the status; otherwise the active
     * or grey image is chosen from the last updateDataSet.
     */
    public int getImageStatus(String userLevel, boolean userLevelColor) {
        return mDataSet.get(userLevel).getImageDrawable(userLevelColor);
    }
}
