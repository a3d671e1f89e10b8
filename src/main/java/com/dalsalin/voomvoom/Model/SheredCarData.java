/*
 * Persists a few car flags and a drive count in the private SharedPreferences file
 * "SheredCarData", reading them with defaults of false or 0. Each write commits synchronously
 * through one editor created in the constructor. updateNumOfDrives raises the count and then sets
 * becomeLocked, so the trial check reads the new count.
 */
package com.dalsalin.voomvoom.Model;

import android.content.Context;
import android.content.SharedPreferences;

public class SheredCarData {

    private static final String APP_SHARED_PREFS = "SheredCarData";
    private static final String lambCar = "huracanCar";
    private static final String isBecomeLocked = "becomeLocked";
    private static final  String numOfDrives = "numOfDrives";
    /**
     * With 2 free drives, counts 0 and 1 are in the trial; the second update brings the count to 2
     * and ends it.
     */
    private static final int NUM_OF_FREE_DRIVES = 2;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public SheredCarData(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public boolean getLambCar() {
        return appSharedPrefs.getBoolean(lambCar, false);
    }

    public void setLambCar(boolean isLambGone) {
        prefsEditor.putBoolean(lambCar, isLambGone);
        prefsEditor.commit();
    }


    public boolean isBecomeLocked() {
        return appSharedPrefs.getBoolean(isBecomeLocked, false);
    }

    public void setBecomeLocked(boolean becomeLocked) {
        prefsEditor.putBoolean(isBecomeLocked, becomeLocked);
        prefsEditor.commit();
    }

    public void updateNumOfDrives() {
        int num = getNumOfDrives();
        num++;
        prefsEditor.putInt(numOfDrives, num);
        prefsEditor.commit();

        // Passes isFreeTrialEnabled straight through, so becomeLocked is true after the first
        // update (count 1) and false after the second (count 2).
        setBecomeLocked(isFreeTrialEnabled());
    }

    private int getNumOfDrives() {
        return appSharedPrefs.getInt(numOfDrives, 0);
    }

    public boolean isFreeTrialEnabled() {
        int num = getNumOfDrives();
        return num < NUM_OF_FREE_DRIVES;
    }

    /**
     * Clears every key in this file, so the count restarts from 0 and the flags read false.
     */
    public void reset() {
        prefsEditor.clear();
        prefsEditor.commit();
    }
}
