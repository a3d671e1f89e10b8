/*
 * Holds one Bluetooth device name with a checked flag that callers read and toggle, plus int codes
 * for how often a reminder repeats.
 */
package com.dalsalin.voomvoom.Model;

public class BTDevice {

    /**
     * Reminder frequency codes 0, 1 and 2 for callers to compare against.
     */
    public static final int   BTReminderTime_ALWAYS = 0;
    public static final int   BTReminderTime_DAILY = 1;
    public static final int   BTReminderTime_WEEKLY = 2;

    private String btDevice;
    private boolean isChecked;

    public BTDevice(String btDevice, boolean isChecked) {
        this.btDevice = btDevice;
        this.isChecked = isChecked;
    }

    public String getBtDevice() {
        return btDevice;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setBtDevice(String btDevice) {
        this.btDevice = btDevice;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
