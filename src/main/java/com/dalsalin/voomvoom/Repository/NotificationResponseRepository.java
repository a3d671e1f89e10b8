/*
 * Forwards notification field writes to the notification service and returns its Single unchanged.
 * updateNotificationFields targets an existing notification by its ID and reports a Boolean, while
 * addNotificationFieldsToServer sends only the user and field map and yields the String the
 * service produces.
 */
package com.dalsalin.voomvoom.Repository;

import com.dalsalin.voomvoom.Data.Service.INotificationService;

import io.reactivex.Single;

import java.util.Map;

public class NotificationResponseRepository implements INotificationResponseRepository {
    private INotificationService notificationService;

    public NotificationResponseRepository(INotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public Single<Boolean> updateNotificationFields(String userId, Map<String, Object> notificationFields, String notificationID) {
        return notificationService.updateNotificationFieldsOnServer(userId,notificationFields,notificationID);
    }

    @Override
    public Single<String> addNotificationFieldsToServer(String userId, Map<String, Object> notificationFields) {
        return notificationService.addNotificationFieldsToServer(userId,notificationFields);
    }
}
