/*
 * Wraps the app's default SharedPreferences behind one shared instance, so every read and write
 * goes through the single Context set by init or updateContext. Each accessor locks the instance,
 * reads or edits preferences, then logs the key and value at debug level, and writes use apply.
 * Int arrays are stored as comma-terminated strings and parsed back by count.
 */
package com.dalsalin.voomvoom.Utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.StringTokenizer;

// Must be initialised with a context on app start
public class SharedDataManager{


    private static final String TAG = "SharedDataManager";
    private Context context;
    /**
     * Created lazily by get and then returned on every later call.
     */
    private static SharedDataManager instance = null;

    private SharedDataManager() {
    }

    public static SharedDataManager get() {
        if (instance == null) {
            instance = new SharedDataManager();
        }
        return instance;
    }

    /**
     * Keeps the first context passed in; once one is set, later init calls do nothing and only
     * updateContext can replace it.
     */
    public void init(Context context){
        if(this.context == null){
            this.context = context;
        }
    }

    public void updateContext(Context context){
        this.context = context;
    }

    public void putString(String key, String data) {
        synchronized (this) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a get right after sees the new value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, data).apply();
            Logger.logDebug(TAG, "Put String :" + key + " Data: " + data);
        }
    }

    public void putLong(String key, long data) {
        synchronized (this) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, data).apply();
            Logger.logDebug(TAG, "Put Long :" + key + " Data: " + data);
        }
    }

    public void putInt(String key, int data) {
        synchronized (this) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, data).apply();
            Logger.logDebug(TAG, "Put Long :" + key + " Data: " + data);
        }
    }

    public void putBoolean(String key, boolean data) {
        synchronized (this) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, data).apply();
            Logger.logDebug(TAG, "Put Boolean :" + key + " Data: " + data);
        }
    }

    public void putIntArray(String key, int[] data) {
        synchronized (this) {
            StringBuilder builder = new StringBuilder();
            // Every number is followed by a comma, e.g. {3, 7} becomes "3,7,"; an empty array
            // stores an empty string.
            for(int number : data) {
                builder.append(number).append(",");
            }

            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, builder.toString()).apply();
            Logger.logDebug(TAG, "Put String Array:" + key + " Data: " + builder.toString());
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        synchronized (this) {
            final boolean data =  PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key,defaultValue);
            Logger.logDebug(TAG, "get Boolean :" + key + " default: " + defaultValue + " result: " + data);
            return data;
        }
    }

    public String getString( String key, String defaultValue) {
        synchronized (this) {
            final String data =  PreferenceManager.getDefaultSharedPreferences(context).getString(key,defaultValue);
            Logger.logDebug(TAG, "get String :" + key + " default: " + defaultValue + " result: " + data);
            return data;
        }
    }

    public long getLong( String key, long defaultValue) {
        synchronized (this) {
            final long data =  PreferenceManager.getDefaultSharedPreferences(context).getLong(key,defaultValue);
            Logger.logDebug(TAG, "get Long :" + key + " default: " + defaultValue + " result: " + data);
            return data;
        }
    }

    public int getInt(String key, int defaultValue) {
        synchronized (this) {
            final int data =  PreferenceManager.getDefaultSharedPreferences(context).getInt(key,defaultValue);
            Logger.logDebug(TAG, "get Int :" + key + " default: " + defaultValue + " result: " + data);
            return data;
        }
    }

    public int[] getIntArray(String key, String defaultValue, int size) {
        synchronized (this) {
            final String data =  PreferenceManager.getDefaultSharedPreferences(context).getString(key,defaultValue);

            // StringTokenizer skips the empty piece after the trailing comma, so "3,7," yields
            // just the tokens 3 and 7.
            StringTokenizer tokenizer = new StringTokenizer(data, ",") ;
            int[] results = new int[size];
            // Reads exactly size tokens: extra tokens are ignored, too few throws
            // NoSuchElementException and a non-integer throws NumberFormatException; defaultValue
            // must itself hold at least size integers, e.g. "0,0," for size 2.
            for (int i = 0; i < size; i++) {
                results[i] = Integer.parseInt(tokenizer.nextToken());
            }

            Logger.logDebug(TAG, "get String :" + key + " default: " + defaultValue + " result: " + data);
            return results ;

        }
    }
}
