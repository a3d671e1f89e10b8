/*
 * Contract for adding and updating a user's notification fields on the server, returning a String
 * and a Boolean result respectively.
 */
package com.dalsalin.voomvoom.Data.Service;

import io.reactivex.Single;

import java.util.Map;

public interface INotificationService {
    Single<String> addNotificationFieldsToServer(String uid, Map<String, Object> notificationFields);

    Single<Boolean> updateNotificationFieldsOnServer(String uid, Map<String, Object> notificationFields,String notificationString);
}
