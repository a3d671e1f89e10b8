/*
 * Stores the user's one-time and daily reminder choices in the private SharedPreferences file
 * RemindMePref. It holds one flag per reminder kind, plus a single set of day, month, year, hour
 * and minute fields shared by both kinds. ReminderServiceOnce reads all five fields to reschedule
 * after boot, while ReminderServiceDaily reads only hour and minute. Each setter commits on its
 * own, so saving a full date and time takes five separate writes.
 */
package com.dalsalin.voomvoom.Controller.Reminder.ReminderService;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalData {

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;


    private static final String APP_SHARED_PREFS = "RemindMePref";
    private static final String reminderOnce = "reminderOnce";
    private static final String reminderDaily = "reminderDaily";
    private static final String day = "day";
    private static final String month = "month";
    private static final String year = "year";
    private static final String hour = "hour";
    private static final String min = "min";


    public LocalData(Context pContext){
        appSharedPrefs = pContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    public boolean getReminderOnce(){
        return appSharedPrefs.getBoolean(reminderOnce,false);
    }

    public void setReminderOnce(boolean remindMeOnce){
        prefsEditor.putBoolean(reminderOnce, remindMeOnce);
        prefsEditor.commit();
    }

    public void setDailyReminder(boolean remindMeDaily){
        prefsEditor.putBoolean(reminderDaily, remindMeDaily);
        prefsEditor.commit();
    }

    public boolean getDailyReminder(){
        return appSharedPrefs.getBoolean(reminderDaily,false);
    }

    public int get_day(){
        // Before any setter runs, day and hour default to 20, while month, year and minute default
        // to 0.
        return appSharedPrefs.getInt(day,20);
    }

    public void set_day(int pDay){
        prefsEditor.putInt(day, pDay);
        prefsEditor.commit();
    }

    public int get_month(){
        return appSharedPrefs.getInt(month,0);
    }

    public void set_month(int pMonth){
        prefsEditor.putInt(month, pMonth);
        prefsEditor.commit();
    }

    public int get_year(){
        return appSharedPrefs.getInt(year,0);
    }

    public void set_year(int pYear){
        prefsEditor.putInt(year, pYear);
        prefsEditor.commit();
    }
    public int get_hour(){
        return appSharedPrefs.getInt(hour,20);
    }

    public void set_hour(int pHour){
        prefsEditor.putInt(hour, pHour);
        prefsEditor.commit();
    }

    public int get_min(){
        return appSharedPrefs.getInt(min,0);
    }

    public void set_min(int pMin){
        prefsEditor.putInt(min, pMin);
        prefsEditor.commit();
    }
    /**
     * Clears both flags and every date field. resetOnce differs: it turns off only the one-time
     * flag and keeps the stored date and time.
     */
    public void reset(){
        prefsEditor.clear();
        prefsEditor.commit();
    }

    public void resetOnce(){
        setReminderOnce(false);
    }

}
