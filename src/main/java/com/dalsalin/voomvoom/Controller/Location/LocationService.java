package com.dalsalin.voomvoom.Controller.Location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.dalsalin.voomvoom.Controller.Notification.INotificationComposer;
import com.dalsalin.voomvoom.Controller.Notification.NotificationComposer;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

/**
 * Service tracks location when requested and updates Activity via a bound service.
 * Also, displays a notification to update user when the Activity is not in foreground.
 */
public class LocationService extends Service {

    private static final String TAG = LocationService.class.getSimpleName();
    private static final String PACKAGE_NAME = "com.dalsalin.voomvoom.Controller.Location.LocationService";

    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";

    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";

    private final IBinder mBinder = new LocalBinder();


    /**
     * With a 1 ms interval and a fastest interval of 0, updates arrive as often as the provider
     * delivers them.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1;


    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 0;

    private Class<?> cls;

    /**
     * The identifier for the notification
     * displayed for the foreground service.
     */
    private static final int NOTIFICATION_ID = 513;
    private static final String CHANNEL_ID = "com.smrty.voomvoom_location_channel";

    /**
     * Used to check whether the bound activity has really gone away and not unbound as part of an
     * orientation change. We create a foreground service notification only if the former takes
     * place.
     */
    private boolean mChangingConfiguration = false;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private Handler mServiceHandler;
    private NotificationChannel mNotificationChannel;
    private NotificationManager mNotificationManager;
    private INotificationComposer mNotificationComposer;

    public LocationService() {
    }

    @Override
    public void onCreate() {
        // The listener is the only link back to the caller when the user stops tracking from the
        // notification. It is cleared in onDestroy.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mNotificationComposer = new NotificationComposer(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        // Location callbacks run on this background looper, not on the main thread.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    }

    private serviceEventListener serviceEventListener;

    public interface serviceEventListener {
        void stopProgramFromService();
    }


    public void setServiceEventListener(serviceEventListener serviceEventListener) {
        this.serviceEventListener = serviceEventListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "Service started");
        try {
            // A notification tap lands here with the extra set to true. The listener is told
            // first, then updates stop and the service ends. Any other start only keeps the
            // service in the started state.
            boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                    false);
            if (startedFromNotification) {
                Logger.logDebug(TAG, "stop service called from notification");
                if (serviceEventListener != null) {
                    serviceEventListener.stopProgramFromService();
                }
                removeLocationUpdates();
                stopSelf();
            }


        } catch (Exception e) {
            Logger.logError(TAG, "crash on onStartCommand", e);
        }

        // The system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug(TAG, "in onBind()");
        // While a client is bound, the foreground notification is removed.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.logInfo(TAG, "in onRebind()");
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo(TAG, "Last client unbound from service");

        // Called when the last client unbinds from this service. If this happens due to a
        // configuration change, we do nothing. Otherwise, we make this service a foreground service.
        if (!mChangingConfiguration && LocationUtils.requestingLocationUpdates(this)) {
            Logger.logInfo(TAG, "Starting foreground service");
            startForeground(NOTIFICATION_ID, getNotification());
        }
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onDestroy() {
        // Drops every pending callback on the background handler.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.getLooper().quit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationChannel != null) {
            mNotificationManager.deleteNotificationChannel(CHANNEL_ID);
        }
        this.serviceEventListener = null;
    }

    /**
     * Makes a request for location updates. Note that we merely log the
     * {@link SecurityException}.
     */
    public void requestLocationUpdates() {
        Logger.logInfo(TAG, "Requesting location updates");
        // The flag is set before the request and reset if permission is missing, so it follows
        // whether updates were actually requested.
        LocationUtils.setRequestingLocationUpdates(this, true);
        // Starting the service keeps it alive after all clients unbind. A bound-only service would
        // be destroyed at that point.
        startService(new Intent(getApplicationContext(), LocationService.class));
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, mServiceHandler.getLooper());
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, false);
            Logger.logError(TAG, "Lost location permission. Could not request updates. ", unlikely);
        }
    }

    /**
     * Removes location updates. Note that we merely log the
     * {@link SecurityException}.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            // If removal fails, the flag stays true, because updates are still active.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            LocationUtils.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            LocationUtils.setRequestingLocationUpdates(this, true);
            Logger.logError(TAG, "Lost location permission. Could not remove updates. ", unlikely);
        }
    }

    /**
     * Returns the {@link Notification} used as part of the foreground service.
     */
    private Notification getNotification() {
        Intent intent = new Intent(this, LocationService.class);

        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

        // cls must be set through LocalBinder.setLocationServiceClass before the last client
        // unbinds. It is the activity the notification opens.
        Intent activityIntent = new Intent(this, cls);

        return mNotificationComposer.createNotificationWithServiceAction(
                0,
                CHANNEL_ID,
                getString(R.string.app_name),
                getString(R.string.app_name),
                getString(R.string.running_n),
                activityIntent,
                intent,
                R.drawable.ic_close_bar,
                getString(R.string.turn_off_action_n),
                "com.dalsalin.voomvoom.DRIVING");

    }


    private void onNewLocation(Location location) {
        // Notify anyone listening for broadcasts about the new location.
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        // Local broadcast, so only receivers in this app process see the location.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        serviceIsRunningInForeground(this);


    }


    /*
     * Sets the location request parameters.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Matches this class's name against the running services and reports true only if that entry
     * is in the foreground.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                    Integer.MAX_VALUE)) {
                if (getClass().getName().equals(
                        service.service.getClassName())) {
                    if (service.foreground) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {

        public LocationService getService() {
            return LocationService.this;
        }

        /**
         * Sets the activity class that the foreground notification launches.
         */
        public void setLocationServiceClass(Class<?> cls) {
            getService().cls = cls;
        }
    }
}
