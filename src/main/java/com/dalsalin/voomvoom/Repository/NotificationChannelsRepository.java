/*
 * Wraps a notification-channel DAO so callers can get the stored channels as a plain list or as a
 * one-shot LiveData holding a Resource, or can ask the DAO to refresh them to the latest set.
 * Language updates go straight to the DAO with the caller's Context.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.Data.LocalDb.INotificationChannelDao;

import java.util.List;

public class NotificationChannelsRepository implements INotificationChannelsRepository {

    private INotificationChannelDao notificationChannelDao;

    public NotificationChannelsRepository(INotificationChannelDao notificationChannelDao) {
        this.notificationChannelDao = notificationChannelDao;
    }

    @Override
    public LiveData<Resource<List<NotificationChannel>>> getAllNotificationChannelsAsLiveData() {
        // The LiveData is created here, filled synchronously with the DAO list read at call time,
        // and held by no one else. Observers get that single value and never a later change, so
        // callers must call again to see updates. setValue must run on the main thread.
        MutableLiveData<Resource<List<NotificationChannel>>> liveData = new MutableLiveData<>();

        liveData.setValue(new Resource<>(notificationChannelDao.getAllNotificationChannels()));
        return liveData;
    }

    @Override
    public List<NotificationChannel> getLatestNotificationChannels() {
        // Unlike getAllNotificationChannels, this asks the DAO to bring its channels up to date
        // and returns the list the DAO hands back.
        return notificationChannelDao.updateToLatestNotificationChannels();
    }

    @Override
    public List<NotificationChannel> getAllNotificationChannels() {
        return notificationChannelDao.getAllNotificationChannels();
    }

    @Override
    public void updateNotificationChannelLanguage(Context context) {
        notificationChannelDao.updateNotificationChannelLanguage(context);
    }


}
