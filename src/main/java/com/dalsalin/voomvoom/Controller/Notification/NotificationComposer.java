/*
 * Builds Android notifications from caller-supplied channel, text and intents, and either posts
 * them through NotificationManager or, in one case, returns the built Notification. Each public
 * compose method first turns its Intents into PendingIntents (single activity, activity with its
 * parent back stack, or service) and hands them to a private builder. That builder registers the
 * channel on Android 8+, applies one shared look (icons, color, big-text style, default sound,
 * group key) and posts under requestCode. Because requestCode is both the PendingIntent request
 * code and the notification ID, a second call with the same code replaces the notification already
 * on screen.
 */
package com.dalsalin.voomvoom.Controller.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.dalsalin.voomvoom.R;

public class NotificationComposer implements INotificationComposer {

    private static final String TAG = NotificationComposer.class.getSimpleName();

    /**
     * Used for system services, resources and PendingIntent creation; set once in the constructor
     * and shared by every method.
     */
    private Context context;

    public NotificationComposer(Context context) {
        this.context = context;
    }

    @Override
        public void composeSimpleNotification(int requestCode, String pushChannelID, String pushChannelTitle,
                                              String contentTitle, String contentText, Intent intentAction, String groupKey) {

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code and an
        // equal Intent take this call's extras, so a repeated notification opens with fresh data;
        // FLAG_IMMUTABLE stops others from filling in the Intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                intentAction, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        sendNotification(requestCode, pushChannelID, pushChannelTitle, contentTitle, contentText, contentIntent, groupKey);
    }

    private void sendNotification(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                  String contentText, PendingIntent contentIntent, String groupKey) {
        // getSystemService can return null; in that case the whole method does nothing and no
        // notification is shown.
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifyManager != null) {
            NotificationChannel pushNotificationChannel = null;

            // Channels exist only on Android 8.0 (API 26) and later; older versions skip this and
            // rely on the builder's priority instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                pushNotificationChannel = new NotificationChannel(pushChannelID,
                        pushChannelTitle, importance);
                pushNotificationChannel.setDescription(pushChannelTitle);
                pushNotificationChannel.setShowBadge(true);

                // Registering an ID that already exists updates its name and description but keeps
                // the importance the channel already has, so changing IMPORTANCE_HIGH here does
                // not reach users who already have the channel.
                notifyManager.createNotificationChannel(pushNotificationChannel);
            }

            // BigTextStyle lets the expanded notification show the whole contentText instead of
            // one truncated line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentText);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // PRIORITY_MAX matters only below Android 8, where there is no channel importance;
            // setAutoCancel removes the notification once its body is tapped, setWhen stamps the
            // current time and setGroup bundles notifications that share groupKey.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, pushChannelID)
                            .setContentText(contentText)
                            .setContentTitle(contentTitle)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setSmallIcon(R.mipmap.notification_icon)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setStyle(bigTextStyle)
                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                            .setWhen(System.currentTimeMillis())
                            .setGroup(groupKey)
                            .setContentIntent(contentIntent);

            // The condition holds exactly when the channel was created above, i.e. on Android 8+;
            // pushChannelID is the same ID the builder was constructed with.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pushNotificationChannel != null) {
                builder.setChannelId(pushChannelID);
            }

            // requestCode is reused as the notification ID: posting again with the same code
            // replaces the earlier notification rather than adding a second one.
            notifyManager.notify(requestCode, builder.build());
        }
    }

    @Override
    public void composeNotificationWithAction(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                              String contentText, Intent intentAction, Intent intentActionResponse,
                                              int iconAction, String titleAction, String groupKey) {

        // Without FLAG_UPDATE_CURRENT, if a matching PendingIntent (same request code, Intent
        // equal by action, data, component and categories) already exists, Android hands back that
        // one with its earlier extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intentAction,
                PendingIntent.FLAG_IMMUTABLE);

        // This shares requestCode with contentIntent; when both Intents compare equal, as when a
        // caller passes one Intent for both, they resolve to the same PendingIntent and the body
        // and the button do the same thing.
        PendingIntent notificationActionIntent = PendingIntent.getActivity(context, requestCode,
                intentActionResponse, PendingIntent.FLAG_IMMUTABLE);

        sendNotificationWithAction(requestCode, pushChannelID, pushChannelTitle, contentTitle, contentText,
                contentIntent, notificationActionIntent, iconAction, titleAction, groupKey);
    }

    /**
     * Same flow as sendNotification, plus one action button built from iconAction, titleAction and
     * notificationActionIntent, added before the content settings.
     */
    private void sendNotificationWithAction(int requestCode, String pushChannelID, String pushChannelTitle,
                                            String contentTitle, String contentText, PendingIntent contentIntent,
                                            PendingIntent notificationActionIntent, int iconAction,
                                            String titleAction, String groupKey) {

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifyManager != null) {
            NotificationChannel pushNotificationChannel = null;

            // Channel registration works as in sendNotification and happens again on every call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                pushNotificationChannel = new NotificationChannel(pushChannelID,
                        pushChannelTitle, importance);
                pushNotificationChannel.setDescription(pushChannelTitle);
                pushNotificationChannel.setShowBadge(true);

                notifyManager.createNotificationChannel(pushNotificationChannel);
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentText);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, pushChannelID)
                            .addAction(iconAction, titleAction, notificationActionIntent)
                            .setContentText(contentText)
                            .setContentTitle(contentTitle)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setSmallIcon(R.mipmap.notification_icon)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setStyle(bigTextStyle)
                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                            .setWhen(System.currentTimeMillis())
                            .setGroup(groupKey)
                            .setContentIntent(contentIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pushNotificationChannel != null) {
                builder.setChannelId(pushChannelID);
            }

            // As in sendNotification, requestCode doubles as the notification ID.
            notifyManager.notify(requestCode, builder.build());
        }
    }


    @Override
    public void composeNotificationWithBackStackAction(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                                   String contentText, Intent intentAction, Intent notificationActionResponse,
                                                   int iconAction, String titleAction, String groupKey) {

        // addNextIntentWithParentStack puts the parent activities declared for the target in front
        // of it, so pressing Back from the opened screen walks up that chain instead of leaving
        // the app.
        TaskStackBuilder routineBuilderOnClick = TaskStackBuilder.create(context);
        // Adds the Intent together with its parent back stack.
        routineBuilderOnClick.addNextIntentWithParentStack(intentAction);

        // A second builder keeps the action's stack apart from the content-tap stack.
        TaskStackBuilder routineBuilderOnAction =  TaskStackBuilder.create(context);
        routineBuilderOnAction.addNextIntentWithParentStack(notificationActionResponse);

        // getPendingIntent wraps the whole built stack, so launching it starts every activity in
        // the stack at once with the target on top.
        PendingIntent contentIntent =
                routineBuilderOnClick.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE);
        PendingIntent notificationActionIntent =
                routineBuilderOnAction.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE);

        sendNotificationWithAction(requestCode, pushChannelID, pushChannelTitle, contentTitle, contentText,
                contentIntent, notificationActionIntent, iconAction, titleAction, groupKey);
    }

    @Override
    public void composeNotificationWithBackStackTwoAction(int requestCode, String pushChannelID, String pushChannelTitle, String contentTitle,
                                                          String contentText, Intent intentAction, Intent intentAction1,
                                                          int iconAction1, String titleAction1,
                                                          Intent intentAction2, int iconAction2, String titleAction2,
                                                          String groupKey) {

        // Only the second action (intentAction2) gets a parent back stack; the content tap and the
        // first action launch single activities through PendingIntent.getActivity.
        TaskStackBuilder routineBuilderOnClick = TaskStackBuilder.create(context);
        routineBuilderOnClick.addNextIntentWithParentStack(intentAction2);

        PendingIntent backStackClickIntent = routineBuilderOnClick
                .getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE);

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                intentAction, PendingIntent.FLAG_IMMUTABLE);

        // contentIntent and this action share requestCode, so if intentAction and intentAction1
        // compare equal they resolve to one PendingIntent.
        PendingIntent notificationActionIntent = PendingIntent.getActivity(context, requestCode, intentAction1,
                PendingIntent.FLAG_IMMUTABLE);

        sendNotificationWithTwoAction(requestCode, pushChannelID, pushChannelTitle, contentTitle, contentText,
                contentIntent, notificationActionIntent, iconAction1, titleAction1, backStackClickIntent,
                iconAction2, titleAction2, groupKey);
    }

    /**
     * Like sendNotificationWithAction but adds two buttons in order, first
     * notificationActionIntent and then backStackClickIntent; that order is their display order.
     */
    private void sendNotificationWithTwoAction(int requestCode, String pushChannelID, String pushChannelTitle,
                                               String contentTitle, String contentText, PendingIntent contentIntent,
                                               PendingIntent notificationActionIntent, int iconAction1,
                                               String titleAction1, PendingIntent backStackClickIntent,
                                               int iconAction2, String titleAction2, String groupKey) {
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notifyManager != null) {
            NotificationChannel pushNotificationChannel = null;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                pushNotificationChannel = new NotificationChannel(pushChannelID,
                        pushChannelTitle, importance);
                pushNotificationChannel.setDescription(pushChannelTitle);
                pushNotificationChannel.setShowBadge(true);

                notifyManager.createNotificationChannel(pushNotificationChannel);
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(contentText);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, pushChannelID)
                            .addAction(iconAction1, titleAction1, notificationActionIntent)
                            .addAction(iconAction2, titleAction2, backStackClickIntent)
                            .setContentText(contentText)
                            .setContentTitle(contentTitle)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setSmallIcon(R.mipmap.notification_icon)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setStyle(bigTextStyle)
                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                            .setWhen(System.currentTimeMillis())
                            .setGroup(groupKey)
                            .setContentIntent(contentIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pushNotificationChannel != null) {
                builder.setChannelId(pushChannelID);
            }

            notifyManager.notify(requestCode, builder.build());
        }
    }

    //builds (without posting) a notification whose action starts a service
    @Override
    public Notification createNotificationWithServiceAction(int requestCode, String pushChannelID, String pushChannelTitle,
                                            String contentTitle, String contentText, Intent intentAction,
                                            Intent intentServiceAction, int iconAction, String titleAction,
                                            String groupKey) {

        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intentAction,
                PendingIntent.FLAG_IMMUTABLE);

        // PendingIntent.getService starts intentServiceAction as a service when the button is
        // pressed, instead of opening an activity.
        PendingIntent notificationActionIntent =
                PendingIntent.getService(
                        context, requestCode, intentServiceAction,
                        PendingIntent.FLAG_IMMUTABLE);

        // Nothing is posted on this path; the caller decides how and under which ID to show the
        // returned Notification.
        return createNotificationWitchActionForService(pushChannelID, pushChannelTitle, contentTitle,
                contentText, contentIntent, notificationActionIntent, iconAction, titleAction, groupKey);
    }

    /**
     * Takes no requestCode because no notify call is made here.
     */
    private Notification createNotificationWitchActionForService(String pushChannelID, String pushChannelTitle,
                                                                 String contentTitle, String contentText,
                                                                 PendingIntent contentIntent,
                                                                 PendingIntent notificationActionIntent, int iconAction,
                                                                 String titleAction, String groupKey) {

        // The manager is needed only on Android 8+, to register the channel.
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel pushNotificationChannel = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the channel silent on Android 8+, so the default sound set on
            // the builder below is not played there.
            int importance = NotificationManager.IMPORTANCE_LOW;
            pushNotificationChannel = new NotificationChannel(pushChannelID,
                    pushChannelTitle, importance);
            pushNotificationChannel.setDescription(pushChannelTitle);
            pushNotificationChannel.setShowBadge(true);

            notifyManager.createNotificationChannel(pushNotificationChannel);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, pushChannelID)
                .addAction(iconAction, titleAction, notificationActionIntent)
                .setContentText(contentText)
                .setContentTitle(contentTitle)
                .setPriority(NotificationCompat.PRIORITY_MIN) //minimum + no sound
                .setSmallIcon(R.mipmap.notification_icon)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setStyle(bigTextStyle)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setWhen(System.currentTimeMillis())
                .setGroup(groupKey)
                .setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pushNotificationChannel != null) {
            builder.setChannelId(pushChannelID);
        }

       return builder.build();
    }

}
