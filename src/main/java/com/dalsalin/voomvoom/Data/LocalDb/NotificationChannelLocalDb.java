/*
 * Keeps the stored NotificationChannel rows in step with seven built-in channels whose ids and
 * names come from string resources. createNotificationChannels builds them in memory.
 * updateToLatestNotificationChannels saves all of them on an empty table; otherwise it saves,
 * through updateNotificationChannel, only those whose id has no stored row.
 * updateNotificationChannelLanguage rewrites stored names from a Context's resources, and
 * getNotificationChannelById falls back to an unsaved default channel. Ids are compared ignoring
 * case.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelLocalDb implements INotificationChannelDao {
    private static final String TAG = NotificationChannelLocalDb.class.getSimpleName();
    /**
     * Used to read channel resources when building the defaults and the fallback;
     * updateNotificationChannelLanguage uses its own Context argument instead.
     */
    private Context context;

    public NotificationChannelLocalDb(Context context) {
        this.context = context;
    }

    @Override
    public List<NotificationChannel> getAllNotificationChannels() {
        return NotificationChannel.listAll(NotificationChannel.class);
    }

    @Override
    public List<NotificationChannel> createNotificationChannels() {
        // Builds the seven channels without saving them, each with true as its last argument; the
        // names follow the context's language at the time of the call.
        List<NotificationChannel> notificationChannels = new ArrayList<>();

        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_def_id), context.getString(R.string.notification_channel_def_name),true));
        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_account_id), context.getString(R.string.notification_channel_account_name),true));
        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_car_bt_reminder_id), context.getString(R.string.notification_channel_car_bt_reminder_name),true));
        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_daily_reminder_id), context.getString(R.string.notification_channel_daily_reminder_name),true));
        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_one_time_reminder_id), context.getString(R.string.notification_channel_one_time_reminder_name),true));
        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_top_ten_id), context.getString(R.string.notification_channel_top_ten_name),true));
        notificationChannels.add(new NotificationChannel(context.getString(R.string.notification_channel_top_ten_weekly_id), context.getString(R.string.notification_channel_top_ten_weekly_name),true));

        return notificationChannels;
    }

    @Override
    public void updateNotificationChannelLanguage(Context context) {
        // Rewrites each stored channel's name from the given context's resources when its id
        // matches one of the seven known ids; rows with any other id keep their name. Every stored
        // row is saved, even when nothing changed.
        List<NotificationChannel> notificationChannels = getAllNotificationChannels();
        for (NotificationChannel notificationChannel:notificationChannels) {
            // The ids are read from the context on each comparison, so a row matching the last id
            // costs up to seven lookups.
            if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_def_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_def_name));
            } else if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_account_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_account_name));
            } else if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_car_bt_reminder_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_car_bt_reminder_name));
            } else if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_daily_reminder_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_daily_reminder_name));
            } else if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_one_time_reminder_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_one_time_reminder_name));
            } else if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_top_ten_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_top_ten_name));
            } else if (notificationChannel.getNotificationId().equalsIgnoreCase(context.getString(R.string.notification_channel_top_ten_weekly_id))){
                notificationChannel.setNotificationName(context.getString(R.string.notification_channel_top_ten_weekly_name));
            }
            notificationChannel.save();
        }
        Logger.logInfo(TAG,"notificationChannel updated successs");
    }

    @Override
    public void updateNotificationChannel(String notificationId) {
        for (NotificationChannel notificationChannel : createNotificationChannels()) {
            if (notificationChannel.getNotificationId().equalsIgnoreCase(notificationId)) {

                notificationChannel.save();

                Logger.logDebug(TAG, "Notification channel updatete seccufullty: " + notificationId);
            }
        }
    }

    @Override
    public NotificationChannel getNotificationChannelById(String notificationId) {
        try {

            List<NotificationChannel> dbNotificationChList = getAllNotificationChannels();

            for (NotificationChannel notificationChannel : dbNotificationChList) {
                if (notificationChannel.getNotificationId().equalsIgnoreCase(notificationId)) {
                    Logger.logInfo(TAG,""+" found notification ch id "+notificationChannel.getNotificationId());

                    return notificationChannel;
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Unable to get getNotificationChannelById", e);
        }
      return new NotificationChannel(context.getString(R.string.notification_channel_def_id), context.getString(R.string.notification_channel_def_name),true);
    }

    @Override
    public List<NotificationChannel> updateToLatestNotificationChannels() {

        try {
            boolean notificationChannelExist = false;
            List<NotificationChannel> notificationChannelList = getAllNotificationChannels();
            if (notificationChannelList.size() > 0) {

                Logger.logDebug(TAG, "notificationChannelListexists update new chennells");
                List<NotificationChannel> newNotificationChannels = createNotificationChannels();
                for (NotificationChannel newNotificationChannel : newNotificationChannels) {
                    // Reset for each built-in channel; the inner loop scans every stored row
                    // without breaking. Example: a table holding six of the seven ids gets only
                    // the seventh saved.
                    notificationChannelExist = false;
                    for (NotificationChannel oldNotificationChannel : notificationChannelList) {
                        if (newNotificationChannel.getNotificationId().equalsIgnoreCase(oldNotificationChannel.getNotificationId())) {
                            notificationChannelExist = true;
                        }
                    }
                    if (!notificationChannelExist) {

                        Logger.logDebug(TAG, "notification channel not exist add it: " + newNotificationChannel.getNotificationId());
                        // Each call rebuilds all seven channels from resources to save one.
                        updateNotificationChannel(newNotificationChannel.getNotificationId());
                    }
                }
                return NotificationChannel.listAll(NotificationChannel.class);
            } else {
                // Empty table, for example on first run: all seven channels are saved.
                Logger.logDebug(TAG, "no Notifiation Channels createing new ones");
                for (NotificationChannel notificationChannel : createNotificationChannels()) {
                    notificationChannel.save();
                }
                Logger.logDebug(TAG, "Notification Channels updatete seccufullty");
                return NotificationChannel.listAll(NotificationChannel.class);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on getUpdateCarsSettings", ex);
        }
        return new ArrayList<>();
    }

}
