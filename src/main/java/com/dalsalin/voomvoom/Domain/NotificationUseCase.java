/*
 * Sends updated notification fields for the current user to the server on the io scheduler, then
 * logs the boolean outcome or any error; dispose cancels the pending call.
 */
package com.dalsalin.voomvoom.Domain;

import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Repository.INotificationResponseRepository;
import com.dalsalin.voomvoom.Repository.IUserRepository;
import com.dalsalin.voomvoom.Utils.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class NotificationUseCase {
    private static final String TAG = NotificationUseCase.class.getSimpleName();
    private Disposable disposable;
    private IUserRepository userRepository;
    private INotificationResponseRepository notificationResponseRepository;

    public NotificationUseCase(IUserRepository userRepository,
                               INotificationResponseRepository notificationResponseRepository) {
        this.userRepository = userRepository;
        this.notificationResponseRepository = notificationResponseRepository;
    }

    /**
     * Looks up the user at call time, so getUser must return one. A second call replaces the
     * stored subscription, which leaves only the newest call cancellable by dispose.
     */
    public void updateNotificationFieldsToServer(
            Map<String, Object> updatedMap, String fireBaseId) {
        User user = userRepository.getUser();
        this.disposable = notificationResponseRepository.updateNotificationFields(user.getUId(), updatedMap,
                fireBaseId)
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleUploadResponse, t -> Logger.logError(TAG, "error on getting user from feedback reult", t));
    }

    /**
     * Only a true result is logged; false passes without any log line.
     */
    private void handleUploadResponse(Boolean upload) {
        if (upload)
            Logger.logDebug(TAG, "upload success");
    }

    public void dispose() {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
    }
}
