/*
 * Schedules and cancels AlarmManager broadcasts to a given receiver class, keyed by requestCode.
 * Both setters first call cancelSchedule, which disables the receiver component and cancels any
 * matching alarm, then re-enable the receiver and register a new alarm; that order leaves the
 * receiver enabled with one alarm per requestCode and receiver.
 */
package com.dalsalin.voomvoom.Controller.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

public class NotificationScheduler implements INotificationScheduler {

    private static final String TAG = NotificationScheduler.class.getSimpleName();

    private Context context;

    public NotificationScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void setScheduleByDate(int requestCode, Class<?> receiver, int year, int month,
                                  int day, int hour, int minute) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // month is taken 1-based and Calendar.MONTH is 0-based, so month 3 becomes 2, which is
        // March. MILLISECOND keeps its current value.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // cancel already scheduled reminders
        cancelSchedule(requestCode, receiver);

        ComponentName currReceiver = new ComponentName(context, receiver);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(currReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent scheduleIntent = new Intent(context, receiver);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            // setExact fires once at that wall-clock time and wakes the device; a time already in
            // the past fires right away.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }

    @Override
    public void setScheduleByHour(int requestCode, Class<?> receiver, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        Calendar calendar1 = Calendar.getInstance();
        // If today's hour:minute has passed, start tomorrow: at 21:00 with hour 8, minute 0 the
        // first alarm is the next day at 08:00.
        if (calendar.before(calendar1)) {
            calendar.add(Calendar.DATE, 1);
        }

        // cancel already scheduled reminders
        cancelSchedule(requestCode, receiver);

        ComponentName currReceiver = new ComponentName(context, receiver);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(currReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent scheduleIntent = new Intent(context, receiver);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                requestCode, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        if (alarmManager != null) {
            // Repeats about every 24 hours from that start; being inexact, the system may shift
            // delivery to batch alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    @Override
    public void cancelSchedule(int requestCode, Class<?> receiver) {

        ComponentName currReceiver = new ComponentName(context, receiver);
        PackageManager packageManager = context.getPackageManager();
        // Disabling the receiver stops it from getting broadcasts; DONT_KILL_APP keeps the running
        // app process alive during the change.
        packageManager.setComponentEnabledSetting(currReceiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent cancelIntent = new Intent(context, receiver);

        // A PendingIntent with the same requestCode and receiver Intent matches the one used when
        // scheduling, so it identifies that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes the next getBroadcast with the same key
            // create a fresh one.
            pendingIntent.cancel();
        }
    }
}
