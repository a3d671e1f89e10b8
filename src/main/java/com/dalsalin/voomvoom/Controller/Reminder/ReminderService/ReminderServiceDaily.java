/*
 * Handles the daily reminder broadcast and its reinstatement after reboot. A BOOT_COMPLETED
 * delivery only re-creates the schedule from the hour and minute in LocalData, pointing it back at
 * this same class. Any other delivery posts the daily reminder notification. Posting requires both
 * the daily flag in LocalData and the checked state of the daily reminder channel record. Unlike
 * the one-time receiver, it leaves the flag set, so later days fire again.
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

public class ReminderServiceDaily extends BroadcastReceiver {
    String TAG = "ReminderServiceOnce - Daily";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {

        INotificationScheduler scheduler = new NotificationScheduler(pContext);
        LocalData localData = new LocalData(pContext);

        // The action is compared case-insensitively; a null action skips this branch and falls
        // through to posting.
        if(pIntent.getAction() != null && pIntent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")){
            Log.d(TAG, "onReceive: BOOT_COMPLETED - Daily");
            if(localData.getDailyReminder()){
                scheduler.setScheduleByHour(NotificationsConstants.NOTIFICATION_REMINDER_DAILY_REQUEST_CODE,ReminderServiceDaily.class,localData.get_hour(),localData.get_min());
            }
            // Returning here means a reboot only restores the schedule and never shows the
            // reminder itself.
            return;
        }

        Log.d(TAG, "onReceive: VoomVoom Reminder - Daily");
        NotificationChannel notificationChannel = new NotificationChannelLocalDb(pContext).getNotificationChannelById(pContext.getString(R.string.notification_channel_daily_reminder_id));

        NotificationComposer notificationComposer = new NotificationComposer(pContext);



        /*Build notification UI*/
        if(notificationChannel.isChecked() && localData.getDailyReminder()){
            Intent intent = new Intent(pContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("intent_key_notification_id",200);
            notificationComposer.composeNotificationWithAction(NotificationsConstants.NOTIFICATION_REMINDER_DAILY_REQUEST_CODE,
                    pContext.getString(R.string.notification_channel_daily_reminder_id),
                    pContext.getString(R.string.notification_channel_daily_reminder_name),
                    pContext.getString(R.string.reminder_notification_title),
                    pContext.getString(R.string.reminder_notification_content),
                    intent,
                    intent,
                    R.drawable.ic_home_page,
                    pContext.getString(R.string.reminder_notification_action),
                    "com.dalsalin.voomvoom.DEFAULT");

        }


    }
}
