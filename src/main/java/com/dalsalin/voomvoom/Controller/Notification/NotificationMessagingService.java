/*
 * Turns each incoming push data message into background work: onMessageReceived logs the payload,
 * copies the listed keys into a WorkManager Data object and enqueues a one-time request for
 * NotificationWorker, which does the rest outside this callback.
 */
package com.dalsalin.voomvoom.Controller.Notification;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;

import java.util.Map;

/**
 * Receives push data messages and hands their payload to NotificationWorker as one-time work.
 */
public class NotificationMessagingService extends FirebaseMessagingService {

    private static final String TAG = NotificationMessagingService.class.getSimpleName();

    // the payload keys NotificationWorker reads
    private static final String[] PAYLOAD_KEYS = {
            NotificationsConstants.NOTIFICATION_DB_DOC_REF_ID,
            NotificationsConstants.NOTIFICATION_CONTENT,
            NotificationsConstants.NOTIFICATION_CLASS,
            NotificationsConstants.NOTIFICATION_DISCOUNT,
            NotificationsConstants.NOTIFICATION_TOP_10_WEEKLY_FLAG,
            NotificationsConstants.NOTIFICATION_TOP_10_WEEKLY_DATA,
            NotificationsConstants.NOTIFICATION_TOP_10_FLAG,
            NotificationsConstants.NOTIFICATION_TOP_10_USER_ID,
            NotificationsConstants.NOTIFICATION_TOP_10_USER_POSITION,
            NotificationsConstants.NOTIFICATION_TOP_10_USER_GOLDS
    };

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Logger.logDebug(TAG, "push received: " + data);

        Data.Builder inputData = new Data.Builder();
        // Only keys in PAYLOAD_KEYS pass; any other key in the payload is dropped here.
        for (String key : PAYLOAD_KEYS) {
            // A key missing from the payload is left out of the Data rather than stored, so the
            // worker finds it absent.
            if (data.get(key) != null) {
                inputData.putString(key, data.get(key));
            }
        }

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                .setInputData(inputData.build())
                .build();
        // Each push enqueues its own request with no unique name, so two identical pushes give two
        // runs of the worker.
        WorkManager.getInstance(getApplicationContext()).enqueue(request);
    }
}
