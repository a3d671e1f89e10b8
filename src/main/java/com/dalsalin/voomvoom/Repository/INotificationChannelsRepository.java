/*
 * Contract for notification channels: synchronous and LiveData reads of the channel list, plus an
 * update that takes a Context for language changes.
 */
package com.dalsalin.voomvoom.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;

import java.util.List;

public interface INotificationChannelsRepository {
    //----- READ operation -----//
    List<NotificationChannel> getLatestNotificationChannels();

    List<NotificationChannel> getAllNotificationChannels();

    LiveData<Resource<List<NotificationChannel>>> getAllNotificationChannelsAsLiveData();

    //-----UPDATE operation -----//
    void updateNotificationChannelLanguage(Context context);

}
