/*
 * Declares the notification channel operations that NotificationChannelLocalDb implements:
 * listing, building defaults, adding missing defaults, saving one default by id, renaming for a
 * Context's language and lookup by id.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;

import java.util.List;

public interface INotificationChannelDao {

    List<NotificationChannel> getAllNotificationChannels();

    List<NotificationChannel> createNotificationChannels();

    List<NotificationChannel> updateToLatestNotificationChannels();

    void updateNotificationChannel(String notificationId);

    void updateNotificationChannelLanguage(Context context);

    NotificationChannel getNotificationChannelById(String notificationId);

}
