/*
 * Provides one lazily created shared instance that keeps an Android Context and uses it for
 * preference, connectivity and telephony lookups. It also offers helpers that need no context, for
 * device naming, OS version text, date arithmetic and fitting a line through two points. init must
 * run before any method that uses the context, because until then context is null and the
 * getSystemService calls on it throw. Apart from calculateA and calculateB, the instance methods
 * are synchronized on the single instance, so calls from different threads run one at a time.
 */
package com.dalsalin.voomvoom.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class GlobalFunctions {

    private static GlobalFunctions instance;
    private static final String TAG = GlobalFunctions.class.getSimpleName();
    private static final String DATE_FORMAT = "dd-M-yyyy hh:mm:ss a";
    private Context context;

    private GlobalFunctions() {

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static GlobalFunctions get() {
        if (instance == null) {
            instance = new GlobalFunctions();
        }
        return instance;
    }

    /**
     * Keeps the first context that is set. Once context is non-null, further calls do nothing, so
     * updateContext is the only way to replace it.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    public void updateContext(Context context) {
        this.context = context;
    }

    /**
     * Reads seven string preferences, each defaulting to "" when missing, and copies each
     * non-empty one into the caller's map under the same key. The map passed in is changed and
     * returned, and an existing key is overwritten only when its preference is non-empty. If
     * anything throws, the error is logged and the map is returned with whatever had been copied
     * so far.
     */
    public synchronized HashMap<String, Object> getDataFromAppFlayer(HashMap<String, Object> hashMap) {
        try {
            String aData = PreferenceManager.getDefaultSharedPreferences(context).getString("af_status", "");
            String costData = PreferenceManager.getDefaultSharedPreferences(context).getString("cost_cents_USD", "");
            String addIdData = PreferenceManager.getDefaultSharedPreferences(context).getString("ad_id", "");
            String addsetData = PreferenceManager.getDefaultSharedPreferences(context).getString("adset", "");
            String medSourceData = PreferenceManager.getDefaultSharedPreferences(context).getString("media_source", "");
            String compagnData = PreferenceManager.getDefaultSharedPreferences(context).getString("campaign", "");
            String chanData = PreferenceManager.getDefaultSharedPreferences(context).getString("af_channel", "");

            if (!aData.isEmpty()) {
                hashMap.put("af_status", aData);
            }
            if (!costData.isEmpty()) {
                hashMap.put("cost_cents_USD", costData);
            }
            if (!addIdData.isEmpty()) {
                hashMap.put("ad_id", addIdData);
            }
            if (!addsetData.isEmpty()) {
                hashMap.put("adset", addsetData);
            }
            if (!medSourceData.isEmpty()) {
                hashMap.put("media_source", medSourceData);
            }
            if (!compagnData.isEmpty()) {
                hashMap.put("campaign", compagnData);
            }
            if (!chanData.isEmpty()) {
                hashMap.put("af_channel", chanData);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on getDataFromAppF", ex);
        }
        return hashMap;
    }


    /**
     * Example: manufacturer "samsung" and model "SM G960F" give "Samsung_SM G960F", and
     * removeSpace then turns this into "Samsung_SM_G960F_". If an exception escapes, the initial
     * "" is returned.
     */
    public synchronized String getDeviceName() {
        String deviceName = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            deviceName = capitalize(manufacturer) + "_" + model;
            deviceName = removeSpace(deviceName);
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on getDeviceName", ex);
        }
        return deviceName;
    }

    /**
     * Splits on single spaces and appends "_" after every piece, including the last one. Two
     * spaces in a row produce an empty piece and so "__", while trailing spaces are dropped by
     * split.
     */
    private synchronized String removeSpace(String deviceName) {
        StringBuilder replacedString = null;
        try {
            replacedString = new StringBuilder();
            String[] strArray = deviceName.split(" ");
            for (String str : strArray) {
                replacedString.append(str);
                replacedString.append("_");
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on removeSpace", ex);
        }
        if (replacedString != null) {
            return replacedString.toString();
        }
        return " ";
    }

    /**
     * Uppercases the first letter at the start and the first letter after each whitespace.
     * Non-letters do not reset the flag, so "3com" becomes "3Com". A null or empty input is
     * returned unchanged.
     */
    private synchronized String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();

    }

    /**
     * Starts from the release string and, for each public field of VERSION_CODES whose int value
     * equals SDK_INT, appends ",NAME,sdk=N". For example, release "10" on SDK 29 gives
     * "10,Q,sdk=29". If a field cannot be read as an int, the exception ends the loop and the text
     * built so far is returned.
     */
    public synchronized String getAndroidVersion() {
        StringBuilder strBuild = null;
        try {
            strBuild = new StringBuilder();
            strBuild.append(android.os.Build.VERSION.RELEASE);

            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                String fieldName = field.getName();
                // The object argument is ignored when reading a static field, so any object works
                // here.
                int fieldValue = field.getInt(new Object());

                if (fieldValue == Build.VERSION.SDK_INT) {
                    strBuild.append(",");
                    strBuild.append(fieldName);
                    strBuild.append(",");
                    strBuild.append("sdk=").append(fieldValue);
                }
            }

            Logger.logDebug(TAG, "OS: " + strBuild.toString());
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on getAndroidVersion", ex);
        }
        if (strBuild != null) {
            return strBuild.toString();
        }
        return "";
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network, and true only when
     * the active network reports that it is connected.
     */
    public synchronized boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }

    }

    /**
     * Builds a Locale from the network country code so that getCountry returns it in uppercase,
     * for example "il" becomes "IL". getDeviceCountry below returns the raw code instead. Both
     * return "" when no TelephonyManager is available.
     */
    public synchronized String getDeviceLocation() {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String ort = "";
        if (tm != null && tm.getNetworkCountryIso() != null) {
            String countryCodeValue = tm.getNetworkCountryIso();
            Locale loc = new Locale("", countryCodeValue);
            ort = loc.getCountry();
        }

        return ort;

    }

    public synchronized String getDeviceCountry() {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String ort = "";
        if (tm != null && tm.getNetworkCountryIso() != null) {
            ort = tm.getNetworkCountryIso();
        }

        return ort;

    }

    /**
     * Clears the time of day in the device's default time zone, so 15:42 on a given day maps to
     * 00:00:00.000 of that same day, returned as epoch milliseconds.
     */
    public synchronized long getDatePart(Date date) {

        Calendar cal = Calendar.getInstance();       // get calendar instance
        cal.setTime(date);
        // reset hour, minutes, seconds and millis
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);


        return cal.getTimeInMillis();

    }

    /**
     * Returns whole days, truncated, and 0 unless time1 is later than time2. For example, a gap of
     * 36 hours gives 1.
     */
    public synchronized long getDayDiff(long time1, long time2) {
        long daysDiff = 0;
        if (time1 > time2) {
            daysDiff = TimeUnit.MILLISECONDS.toDays(time1 - time2 );
        }
        return daysDiff;
    }

    /**
     * Formats the current instant as Jerusalem wall-clock time and parses that text back in the
     * device's default zone. The result is a Date whose local fields read as Jerusalem time, with
     * milliseconds dropped. For example, on a UTC device at 10:00 while Jerusalem is at +02:00,
     * the result reads 12:00. It returns null if formatting or parsing fails.
     */
    public synchronized Date getDateFromDeviceConvertToIl() {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            // The calendar's UTC zone does not change getTime, which is simply the current
            // instant.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
            Date currentDate = calendar.getTime();


            SimpleDateFormat sdfIL = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            sdfIL.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));

            date = sdf.parse(sdfIL.format(currentDate));
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on getDateFromDeviceConvertToIl", ex);
        }
        return date;
    }

    /**
     * The "Z" pattern formats the offset in the formatter's default zone, not UTC, as text such as
     * "+0200". Dividing by 100 gives 2.0, and "-0500" gives -5.0.
     */
    public synchronized double getCurrentTimeZoneOffset() {

        double localOffset = 0;
        Calendar calendarUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
        Date currentDateUTC = calendarUTC.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
        String offset = sdf.format(currentDateUTC);
        localOffset = Double.valueOf(offset) / 100;
        Log.d(TAG, " local " + localOffset);

        return localOffset;
    }



    // calculate the linear function slope between 2 points
    public double calculateA(double tickCounter1, double distance1, double tickCounter2, double distance2) {
        // Treats ticks as x and distance as y. For the points (10, 100) and (20, 150), a = (100 -
        // 150) / (10 - 20) = 5. When both tick values are equal, a warning is logged and 0 is
        // returned.
        double a = 0;
        try {
            if ((tickCounter1 - tickCounter2) != 0) { // avoid divide by zero
                a = (distance1 - distance2) / (tickCounter1 - tickCounter2);
            } else {
                Logger.logWarn(TAG, "Divide by zero");
            }
        } catch (Exception e) {
            Logger.logError(TAG, " exception calculateA", e);

        }

        return a;
    }

    // calculate the linear function constant between 2 points
    public double calculateB(double a, double distance, double ticks) {
        // Uses the slope from calculateA and one of the same points. Continuing that example, b =
        // 100 - 5 * 10 = 50, so distance = 5 * ticks + 50.
        double b = distance - (a * ticks);
        return b;
    }



}
