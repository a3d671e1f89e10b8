/*
 * Persists the Bluetooth reminder settings in a private SharedPreferences file: an on/off flag, a
 * repeat option, the day of the last reminder as a dd-MM-yyyy string, and the saved device names
 * as a JSON array string. Each device-list method reads the whole array into a Java list, changes
 * it, and writes it back, keeping names unique. isNotificationEnabled combines the repeat option
 * with the stored day to decide whether a new reminder is due, counting whole calendar days. Every
 * setter commits synchronously through the one editor created in the constructor.
 */
package com.dalsalin.voomvoom.Controller.Reminder.BTBroadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalsalin.voomvoom.Utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedDataBT {
    private SharedPreferences appSharedPrefs;
    /**
     * Shared by all setters; each of them commits, so pending edits never carry over between
     * calls.
     */
    private SharedPreferences.Editor prefsEditor;
    private static final String TAG = "SharedDataBT";
    private static final int DAILY = 1;
    private static final int WEEKLY = 7;


    private static final String APP_SHARED_PREFS = "SharedDataBT";
    private static final String brodcastBt = "BTBrodcastNew";
    private static final String brodcastBtStatusDateTimeNew = "brodcastBtStatusDateTimeNew";
    private static final String brodcastBtStatusTimeNew = "brodcastBtStatusTimeNew";

    private static final String setBTDevices = "StringBTDevices";


    public SharedDataBT(Context pContext){
        appSharedPrefs = pContext.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }

    public boolean getSharedDataBT(){
        return appSharedPrefs.getBoolean(brodcastBt,false);
    }
    /**
     * Writes the flag, repeat option and date in a single commit; time must not be null because
     * putInt unboxes it.
     */
    public void setSharedDataBT(boolean brodcastBtEnable,Integer time,Date date){
        prefsEditor.putBoolean(brodcastBt,brodcastBtEnable);
        prefsEditor.putInt(brodcastBtStatusTimeNew,time);
        String dateString = convertDateToString(date);
        prefsEditor.putString(brodcastBtStatusDateTimeNew,dateString);
        prefsEditor.commit();
    }
    /**
     * Only day precision is stored, so setting the date twice on the same day gives the same
     * value.
     */
    public void setReminderDate(Date date){
        String dateString = convertDateToString(date);
        prefsEditor.putString(brodcastBtStatusDateTimeNew,dateString);
        prefsEditor.commit();
    }
    public String getReminderDate(){
        return appSharedPrefs.getString(brodcastBtStatusDateTimeNew,"");
    }

    public void setReminderTime(int pTime){
        prefsEditor.putInt(brodcastBtStatusTimeNew,pTime);
        prefsEditor.commit();
    }
    public int getReminderTime(){
       // An unset option reads as 0, which makes isNotificationEnabled return true on every
       // matching connection.
       return appSharedPrefs.getInt(brodcastBtStatusTimeNew, 0);
    }

    /**
     * Adds a name if absent and keeps insertion order. A stored value that is not a JSON array is
     * printed and ignored, so the list restarts with just the new name and the bad value is
     * overwritten.
     */
    public void setBTDevices(String btDevice){
        String btDevices = getBTDevices();
        ArrayList<String> arrayListBT = new ArrayList<>();
        if(btDevices != null){
            try {
                JSONArray jsonArray = new JSONArray(btDevices);
                for(int i = 0; i < jsonArray.length(); i++){
                    arrayListBT.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The set only speeds the membership test; the order that gets written comes from the
        // list.
        Set<String> unique = new HashSet<>(arrayListBT);

        if (!unique.contains(btDevice)) {
            arrayListBT.add(btDevice);
        }
        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < arrayListBT.size(); i++){
            jsonArray.put(arrayListBT.get(i));
        }


        if(!arrayListBT.isEmpty()){
            prefsEditor.putString(setBTDevices, jsonArray.toString());
        }else{
            prefsEditor.putString(setBTDevices, null);
        }

        prefsEditor.commit();
    }

    /**
     * Removes a saved name and writes nothing when it is absent. Because setBTDevices keeps names
     * unique, removing the first occurrence clears it fully. Emptying the list stores null, which
     * removes the key, so getBTDevices returns null again.
     */
    public void removeBTDevices(String btDevice){
        String btDevices = getBTDevices();
        ArrayList<String> arrayListBT = new ArrayList<>();
        if(btDevices != null){
            try {
                JSONArray jsonArray = new JSONArray(btDevices);
                for(int i = 0; i < jsonArray.length(); i++){
                    arrayListBT.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Set<String> unique = new HashSet<>(arrayListBT);

        if (unique.contains(btDevice)) {
            arrayListBT.remove(btDevice);

            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < arrayListBT.size(); i++){
                jsonArray.put(arrayListBT.get(i));
            }


            if(!arrayListBT.isEmpty()){
                prefsEditor.putString(setBTDevices, jsonArray.toString());
            }else{
                prefsEditor.putString(setBTDevices, null);
            }

            prefsEditor.commit();
        }




    }

    /**
     * Exact, case-sensitive match against the saved list; an unset, empty or unparseable value
     * gives false.
     */
    public boolean isBTDeviceExist(String btDevice){
        String btDevices = getBTDevices();
        ArrayList<String> arrayListBT = new ArrayList<>();
        if(btDevices != null){
            try {
                JSONArray jsonArray = new JSONArray(btDevices);
                for(int i = 0; i < jsonArray.length(); i++){
                    arrayListBT.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(arrayListBT.isEmpty()){
            return false; //there is nothing in the list
        }else{
            Set<String> unique = new HashSet<>(arrayListBT);
            if (unique.contains(btDevice)) {
                return true; //device exists
            }
        }

        return false; //the specified device is not stored
    }

    public String getBTDevices(){
        return appSharedPrefs.getString(setBTDevices, null);
    }
    /**
     * Clears every key in this file, so the flag reads false, the repeat option 0, the date an
     * empty string and the device list null.
     */
    public void reset(){
        prefsEditor.clear();
        prefsEditor.commit();
    }
    /**
     * Returns whether a reminder is due now. Option 1 needs at least one calendar day since the
     * stored date: stored yesterday gives days 1 and true, while stored today gives 0 and false.
     * Option 2 needs 7, so six days gives false. Any other nonzero option returns false.
     */
    public boolean isNotificationEnabled(){
        int time = getReminderTime();
        if(time == 0){
            return true;
        }

        Date dateNew = new Date(System.currentTimeMillis());
        String date = getReminderDate();
        Date dateOld = convertStringToDate(date);
        long days = getDifferenceDays(dateOld, dateNew);
        if(time == DAILY && days >= 1){
            return true;
        }
        // weekly reminder is stored as option 2
        if(time == 2 && days >= 7){
            return true;
        }
        return false;
    }

    /**
     * Formats with the default locale; on any exception it logs and returns null.
     */
    private String convertDateToString(Date date) {
        String reminderRepeatStr = null;
        final String DATE_FORMAT_STRING = "dd-MM-yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault()); // CONVERTED DATE AS STRING
        try {
            reminderRepeatStr = simpleDateFormat.format(date);
        } catch (Exception e) {
            Logger.logError(TAG, "convertDateToString", e);
        }
        return reminderRepeatStr;
    }

    /**
     * Parses the string to local midnight of that day; on a parse failure it logs and returns
     * null.
     */
    private Date convertStringToDate(String date) {
        final String DATE_FORMAT_STRING = "dd-MM-yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault());
        Date convertStringToDate = null;
        try {
            convertStringToDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            Logger.logError(TAG, "convertStringToDate", e);
        }

        return convertStringToDate;
    }

    /**
     * Both dates are cut to local midnight first. For example, stored 10-03 and now 11-03 at 00:05
     * gives 1 day. The span is rounded to whole days, so a daylight-saving hour does not change the count.
     */
    private static long getDifferenceDays(Date d1, Date d2) {
        long daysdiff;
        // Positive when d2 is later; a stored date after today gives a negative count, which fails
        // both interval checks.
        long diff = getDatePart(d2) - getDatePart(d1);


        daysdiff = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

        Log.d(TAG, " shared-diffDays: "+daysdiff);
        return daysdiff ;
    }

    /**
     * Uses the default time zone, so two instants on the same local day map to the same value.
     */
    private static long getDatePart(Date date){
        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);                           // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
        cal.set(Calendar.MINUTE, 0);                 // set minute in hour
        cal.set(Calendar.SECOND, 0);                 // set second in minute
        cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

        return cal.getTimeInMillis();       // return the date part
    }

}
