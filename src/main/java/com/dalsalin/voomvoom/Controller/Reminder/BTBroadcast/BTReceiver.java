/*
 * Reacts to Bluetooth link broadcasts. When a device connects, it posts a car reminder
 * notification if three things hold: the user enabled the feature, that device's name is saved,
 * and the chosen repeat interval has passed since the last reminder. The enabled flag, device
 * list, interval and last date all come from SharedDataBT. After a match the receiver writes
 * today's date back there, which restarts the interval. Whether the notification is actually shown
 * also depends on the stored channel record for the car Bluetooth reminder.
 */
package com.dalsalin.voomvoom.Controller.Reminder.BTBroadcast;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsalin.voomvoom.Controller.Notification.NotificationComposer;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.Data.LocalDb.NotificationChannelLocalDb;
import com.dalsalin.voomvoom.MainActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.RemindMeActivity;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;

import java.util.Date;

/**
 * Handles the ACL connect and disconnect actions, but only the connect case has any effect.
 */
public class BTReceiver extends BroadcastReceiver {
    String TAG = this.getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        FirebaseAnalytics.getInstance(context);
        if (null != intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED:
                        BluetoothDevice mDeviceConnected = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // getName needs BLUETOOTH_CONNECT on newer Android versions, so without
                        // that permission the broadcast is dropped with no notification, no toast
                        // and no date update.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Log.d(TAG, "Connected to " + mDeviceConnected.getName());
                        SharedDataBT mShared = new SharedDataBT(context);

                        // The three checks short-circuit in order: the feature flag, then an exact
                        // match of the device name against the saved list, then the interval test.
                        // For example, with the daily option and the last reminder stored
                        // yesterday, a saved device connecting today passes; connecting again
                        // later today fails the interval test.
                        if (mShared.getSharedDataBT() && mShared.isBTDeviceExist(mDeviceConnected.getName()) && mShared.isNotificationEnabled()) {
                            NotificationChannel notificationChannel = new NotificationChannelLocalDb(context).getNotificationChannelById(context.getString(R.string.notification_channel_car_bt_reminder_id));

                            NotificationComposer notificationComposer = new NotificationComposer(context);
                            Intent intent1 = new Intent(context, MainActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra("intent_key_notification_id", NotificationsConstants.NOTIFICATION_BT_REMINDER_REQUEST_CODE);

                            // intent1 serves as both the content intent and the first action,
                            // while intent2 backs the second action that opens RemindMeActivity;
                            // both carry the BT request code under the same extra key.
                            Intent intent2 = new Intent(context, RemindMeActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent2.putExtra("intent_key_notification_id", NotificationsConstants.NOTIFICATION_BT_REMINDER_REQUEST_CODE);
                            if (notificationChannel.isChecked()) {
                                notificationComposer.composeNotificationWithBackStackTwoAction(NotificationsConstants.NOTIFICATION_BT_REMINDER_REQUEST_CODE, context.getString(R.string.notification_channel_car_bt_reminder_id), context.getString(R.string.notification_channel_car_bt_reminder_name), context.getString(R.string.bt_notification_title), context.getString(R.string.bt_notification_content), intent1, intent1, R.drawable.ic_home_page, context.getString(R.string.reminder_notification_action), intent2, R.drawable.ic_menu_settings, context.getString(R.string.reminder_notification_action_menage), "com.dalsalin.voomvoom.DEFAULT");
                            }
                            // The date is saved even when the channel is unchecked and nothing is
                            // posted, so the interval restarts either way.
                            Toast.makeText(context, "Connected to " + mDeviceConnected.getName(), Toast.LENGTH_SHORT).show();
                            mShared.setReminderDate(new Date(System.currentTimeMillis()));
                        }
                        break;

                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        BluetoothDevice mDeviceDisconnected = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        break;
                }
            }
        }
    }
}
