/*
 * Process-wide registry around LocalBroadcastManager that remembers which receivers it registered,
 * so unregistering an unknown receiver is skipped. init returns one shared instance built from the
 * first context passed; contexts from later calls are ignored.
 */
package com.dalsalin.voomvoom.Controller.Location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReceiverManager {

    private static final String TAG = ReceiverManager.class.getSimpleName();

    private Context context;

    private static ReceiverManager ref;
    /**
     * Static and shared by all callers; the same receiver registered twice appears twice, and one
     * unregister removes only the first entry.
     */
    private static List<BroadcastReceiver> receivers = new ArrayList<>();

    private ReceiverManager(Context context){
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized ReceiverManager init(Context context){
        if(ref == null){
            ref = new ReceiverManager(context);
        }
        return ref;
    }

    public void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter){
        receivers.add(broadcastReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
        Logger.logDebug(TAG, "registered receiver: " + broadcastReceiver + "  with filter: "+ intentFilter);
    }

    public boolean isReceiverRegistered(BroadcastReceiver receiver) {
        boolean hasReceiver = receivers.contains(receiver);
        Logger.logDebug(TAG, "is receiver " + receiver +" registered? " + hasReceiver);
        return hasReceiver;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Receivers not in the list are ignored, so LocalBroadcastManager never sees them.
        if (isReceiverRegistered(receiver)){
            receivers.remove(receiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            Logger.logDebug(TAG,"unregistered receiver: " + receiver);
        }
    }
}
