package com.dalsalin.voomvoom.Controller.Notification;

/**
 * Schedules alarms that broadcast to a receiver class (NotificationScheduler). An alarm is keyed
 * by requestCode plus receiver.
 */
public interface INotificationScheduler {

    /**
     * One alarm at the given date and time; month is 1-based.
     */
    void setScheduleByDate(int requestCode, Class<?> receiver, int year, int month,
                           int day, int hour, int minute);

    /**
     * A daily alarm at the given time.
     */
    void setScheduleByHour(int requestCode, Class<?> receiver, int hour, int minute);

    void cancelSchedule(int requestCode, Class<?> receiver);
}
