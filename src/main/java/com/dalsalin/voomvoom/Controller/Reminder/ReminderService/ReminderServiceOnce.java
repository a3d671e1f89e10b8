/*
 * Handles the one-time reminder broadcast and its restoration after reboot. On BOOT_COMPLETED it
 * re-creates the schedule from the year, month, day, hour and minute stored in LocalData,
 * targeting this same class, and returns. Otherwise it posts the one-time reminder when both the
 * one-time flag and the channel record allow it. It then clears the flag, so the reminder neither
 * shows again nor gets rescheduled on a later boot.
 */
package com.dalsalin.voomvoom.Controller.Reminder.ReminderService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalsalin.voomvoom.Controller.Notification.INotificationScheduler;
import com.dalsalin.voomvoom.Controller.Notification.NotificationComposer;
import com.dalsalin.voomvoom.Controller.Notification.NotificationScheduler;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.Data.LocalDb.NotificationChannelLocalDb;
import com.dalsalin.voomvoom.MainActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;

public class ReminderServiceOnce extends BroadcastReceiver {

    private static final String TAG = ReminderServiceOnce.class.getSimpleName();



    @Override
    public void onReceive(Context pContext, Intent pIntent) {

        INotificationScheduler scheduler = new NotificationScheduler(pContext);
        LocalData localData = new LocalData(pContext);

        if(pIntent.getAction() != null && pContext != null && pIntent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
            Log.d(TAG, "onReceive: BOOT_COMPLETED - Once");
            if(localData.getReminderOnce()){
                // Runs only while the one-time flag is set, and passes the stored date and time
                // exactly as saved.
                scheduler.setScheduleByDate(NotificationsConstants.NOTIFICATION_REMINDER_ONCE_REQUEST_CODE,ReminderServiceOnce.class,localData.get_year(),localData.get_month(),localData.get_day(),localData.get_hour(),localData.get_min());
            }
            return;
        }

        Log.d(TAG, "onReceive: VoomVoom Reminder - Once");
        NotificationChannel notificationChannel = new NotificationChannelLocalDb(pContext).getNotificationChannelById(pContext.getString(R.string.notification_channel_one_time_reminder_id));

        NotificationComposer notificationComposer = new NotificationComposer(pContext);



        /*Build notification UI*/
        if(notificationChannel.isChecked() && localData.getReminderOnce()){
            Intent intent = new Intent(pContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("intent_key_notification_id",100);
            notificationComposer.composeNotificationWithAction(NotificationsConstants.NOTIFICATION_REMINDER_ONCE_REQUEST_CODE,
                    pContext.getString(R.string.notification_channel_one_time_reminder_id),
                    pContext.getString(R.string.notification_channel_one_time_reminder_name),
                    pContext.getString(R.string.reminder_notification_title),
                    pContext.getString(R.string.reminder_notification_content),
                    intent,
                    intent,
                    R.drawable.ic_home_page,
                    pContext.getString(R.string.reminder_notification_action),
                    "com.dalsalin.voomvoom.DEFAULT");
            // Cleared only after posting; the stored date and time fields are kept.
            localData.resetOnce();
        }

    }
}
