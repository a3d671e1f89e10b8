/*
 * Contract for writing notification fields for a user id to the server, with asynchronous results.
 */
package com.dalsalin.voomvoom.Repository;

import io.reactivex.Single;

import java.util.Map;

public interface INotificationResponseRepository {
    Single<String> addNotificationFieldsToServer(String uId, Map<String, Object> notificationObj);

    /**
     * The extra key identifies which notification entry to update; the Boolean reports the
     * outcome.
     */
    Single<Boolean> updateNotificationFields(String uId, Map<String, Object> notificationObj, String adKey);
}
