package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

/**
 * The user's on/off switch for one notification channel, persisted through SugarRecord. Id and
 * name come from the notification_channel_* string resources.
 */
public class NotificationChannel extends SugarRecord {

    private String notificationId;
    private String notificationName;
    private boolean checked;

    /**
     * Sugar ORM needs a no-argument constructor to build records it loads.
     */
    public NotificationChannel() {
    }

    public NotificationChannel(String notificationId, String notificationName, boolean checked) {
        this.notificationId = notificationId;
        this.notificationName = notificationName;
        this.checked = checked;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public void setNotificationName(String notificationName) {
        this.notificationName = notificationName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
