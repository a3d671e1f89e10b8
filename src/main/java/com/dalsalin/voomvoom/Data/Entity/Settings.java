/*
 * Holds user preferences (metric units, the play-with-other-apps flag, language and OBD window
 * size) plus a REGULAR/ADMIN state, as a SugarRecord that is also Serializable. The no-arg
 * constructor leaves obdWindowSize at 0 and state at null, and the getters turn these into the
 * default window size of 3 and a non-admin answer.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.io.Serializable;

public class Settings extends SugarRecord implements Serializable {
    public static final int DEFAULT_OBD_WINDOW_SIZE = 3;
    private STATE state;
    private boolean isDev;
    private boolean metricUnits;
    private boolean playWithOtherApps;
    private String localLanguage;
    private int obdWindowSize;

    public enum STATE {REGULAR, ADMIN}


    public Settings() {

    }

    public Settings(STATE state, boolean isDev, boolean metricUnits, boolean playWithOtherApps, String localLanguage) {
        this.state = state;
        this.isDev = isDev;
        this.metricUnits = metricUnits;
        this.playWithOtherApps = playWithOtherApps;
        this.localLanguage = localLanguage;
        obdWindowSize = DEFAULT_OBD_WINDOW_SIZE;
    }

    /**
     * Treats 0 as unset: it writes DEFAULT_OBD_WINDOW_SIZE back into the field and returns 3, so
     * callers never see a value set through setObdWindowSize(0); negative values pass through
     * unchanged.
     */
    public int getObdWindowSize() {
        if (obdWindowSize == 0) {
            obdWindowSize = DEFAULT_OBD_WINDOW_SIZE;
        }

        return obdWindowSize;
    }

    public void setObdWindowSize(int obdWindowSize) {
        this.obdWindowSize = obdWindowSize;
    }

    public boolean isMetricUnits() {
        return metricUnits;
    }

    public void setMetricUnits(boolean metricUnits) {
        this.metricUnits = metricUnits;
    }

    public boolean isPlayWithOtherApps() {
        return playWithOtherApps;
    }

    public void setPlayWithOtherApps(boolean playWithOtherApps) {
        this.playWithOtherApps = playWithOtherApps;
    }

    public boolean isDev() {
        return isDev;
    }

    /**
     * A null state, as the no-arg constructor leaves it, counts as not admin.
     */
    public boolean isAdmin() {
        return this.state == STATE.ADMIN;
    }

    public void setDev(boolean dev) {
        isDev = dev;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }
}
