/*
 * Contract for building the app's notifications from a channel id and title, a content title and
 * text, a tap intent and a group key, with the variants differing in the action buttons they add.
 * The four compose methods return nothing, while createNotificationWithServiceAction hands the
 * built Notification back so the caller decides what to do with it.
 */
package com.dalsalin.voomvoom.Controller.Notification;

import android.app.Notification;
import android.content.Intent;

/**
 * Builds and posts the app's notifications (NotificationComposer). The requestCode is both the
 * PendingIntent request code and the notification id.
 */
public interface INotificationComposer {

    /**
     * The plainest variant: only the tap intent, with no action button.
     */
    void composeSimpleNotification(int requestCode, String pushChannelID, String pushChannelTitle,
                                   String contentTitle, String contentText, Intent intentAction, String groupKey);

    /**
     * Adds one action button, described by intentActionResponse, iconAction and titleAction,
     * beside the tap intent.
     */
    void composeNotificationWithAction(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                       String contentText, Intent intentAction, Intent intentActionResponse,
                                       int iconAction, String titleAction, String groupKey);

    /**
     * Takes exactly the same parameter types in the same order as composeNotificationWithAction,
     * so only the method chosen tells the two apart.
     */
    void composeNotificationWithBackStackAction(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                                String contentText, Intent intentAction, Intent notificationActionResponse,
                                                int iconAction, String titleAction, String groupKey);

    /**
     * Two buttons, each given as its own intent, icon and title triple, on top of the tap intent.
     */
    void composeNotificationWithBackStackTwoAction(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                                   String contentText, Intent intentAction, Intent intentAction1,
                                                   int iconAction1, String titleAction1,
                                                   Intent intentAction2, int iconAction2, String titleAction2,
                                                   String groupKey);

    /**
     * Builds the notification without posting it.
     */
    Notification createNotificationWithServiceAction(int requestCode, String pushChannelID, String pushChannelTitle,
                                                     String contentTitle, String contentText, Intent intentAction,
                                                     Intent intentServiceAction, int iconAction, String titleAction,
                                                     String groupKey);
}
