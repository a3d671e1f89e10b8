/*
 * Holds a level's rank, its active or inactive status and three image ids, and picks one of them:
 * index 2 (the logo) when colour is asked for, otherwise index 0 when active or index 1 when not.
 */
package com.dalsalin.voomvoom.Model;

public class LevelDrawable {

    private int mLevel;
    private Level.Status mLevelStatus;
    private int[] mImages;

    LevelDrawable(int mLevel, Level.Status mLevelStatus, int[] images) {
        this.mLevel = mLevel;
        this.mLevelStatus = mLevelStatus;
        this.mImages = images;
    }

    void setmLevelStatus(Level.Status mLevelStatus) {
        this.mLevelStatus = mLevelStatus;
    }

    int getmLevel() {
        return mLevel;
    }

    int getImageDrawable(boolean mLevelColor) {
        if (mLevelColor) {
            return mImages[2];
        } else {
            if (Level.Status.ACTIVE == mLevelStatus) {
                return mImages[0];
            } else
                return mImages[1];
        }
    }
}
