/*
 * Runs one GPS-based engine-sound drive, from onCreate up to endDrive. onCreate starts FMOD and
 * location tracking, registers the fix receiver and waits for the car settings. The first settings
 * emission builds TaskRunnable, which starts the accelerometer thread; each computed result comes
 * back through onSoundResultFinish, which drives FMOD and schedules effect resets on a single
 * Timer. mDriveEnded is the shared stop flag: once endDrive sets it, the receiver, the result
 * callback, rebinding and the settings handler stop acting. The volatile fields are written on the
 * main thread and read on the sensor thread. The lower half adds the drive summary and sharing,
 * switching car mid-drive, and the Spotify controls.
 */
package com.dalsalin.voomvoom;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Controller.Drive.Entity.DriveSoundResult;
import com.dalsalin.voomvoom.Controller.Drive.Entity.ResultToGui;
import com.dalsalin.voomvoom.Controller.Drive.Logic.DriveSoundCalculation;
import com.dalsalin.voomvoom.Controller.FMOD.FmodJNI;
import com.dalsalin.voomvoom.Controller.Location.LocationLogic;
import com.dalsalin.voomvoom.Controller.Location.LocationService;
import com.dalsalin.voomvoom.Controller.Location.LocationUtils;
import com.dalsalin.voomvoom.Controller.Location.ReceiverManager;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.Entity.UserDriveSummaryData;
import com.dalsalin.voomvoom.Model.BoardModel;
import com.dalsalin.voomvoom.Model.DriveHistory;
import com.dalsalin.voomvoom.Model.Level;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.UI.Adapters.ListOpenCarsHotSwitchAdapter;
import com.dalsalin.voomvoom.UI.Buy.ShareGoldsDialogFragment;
import com.dalsalin.voomvoom.Utils.LocalHelper;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.Products;
import com.dalsalin.voomvoom.ViewModel.DriveViewModel;
import com.dalsalin.voomvoom.ViewModel.SpotifyViewModel;
import com.dalsalin.voomvoom.ViewModel.SwitchCarViewModel;
import com.dalsalin.voomvoom.ViewModel.VoomVoomViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FieldValue;
import com.spotify.protocol.types.PlayerState;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The GPS drive screen, started by MainActivity with the car under SportCar.KEY. It binds
 * LocationService (fixes come back as LocationService.ACTION_BROADCAST: GPS speed, the fix counter
 * and the distance of LocationLogic), feeds accelerometer samples through TaskRunnable's
 * TaskRunnableSensorListener into the drive computation (DriveSoundResult + DriveSoundCalculation)
 * and plays each result on FMOD: RPM, load, and the shift, backfire and drive-forward effects. The
 * drive ends with the stop button, back, the service notification's turn-off action or an error;
 * its distance is then saved through VoomVoomViewModel the way OBDUseCase.saveDataToDB saves an OBD
 * drive, and the golds earned and a new level are shown.
 */
public class VoomVoomActivity extends AppCompatActivity
        implements DriveSoundResult.soundResultEventListener, LocationService.serviceEventListener {

    public static final String TAG = "VoomVoomActivity";

    /**
     * Drives under this distance (km) are not saved, as in OBDUseCase.
     */
    private static final double TH_KM_SMALL = 0.1;
    /**
     * Golds per whole kilometre. The km value is truncated before multiplying, so 2.7 km earns 2 ×
     * 5 = 10 golds.
     */
    private static final int GOLDS_PER_KM = 5;
    /**
     * The same source label goes with both the earn-gold event and the gold transaction.
     */
    private static final String GOLDS_SOURCE = "drive";

    // Read by TaskRunnableSensorListener on the sensor thread.
    public volatile boolean mIsRestart = false;
    /**
     * Last speed taken from a GPS fix by mLocationReceiver.
     */
    public volatile double mGpsSpeed = 0;
    /**
     * Incremented only by mLocationReceiver on the main thread, once per fix received after start
     * and before the end.
     */
    public volatile long mLocationChangedCounter = 0;
    /**
     * Written only by the sport switch listener set in initViews.
     */
    public volatile boolean isSwitchSportEnable = false;
    /**
     * Created in startFmod. It stays null when onCreate stopped early, a case that
     * onSoundResultFinish and switchCar check for.
     */
    public FmodJNI mFmodJNI;

    /**
     * Read from the intent and replaced by switchCar. The engine setup, effects, summary and saves
     * all use whichever car it holds at the time.
     */
    protected SportCar mSelectedCar;
    protected VoomVoomViewModel mVoomVoomViewModel;
    /**
     * Measures the distance in metres and the duration. startTrackingLocation is called at start,
     * and again by switchCar once the distance so far has been saved.
     */
    protected final LocationLogic mLocationLogic = new LocationLogic();
    /**
     * Null until the first car-settings emission; handleCarSettings uses that to build it only
     * once.
     */
    protected TaskRunnable mTaskRunnable;
    /**
     * Latest user delivered to mUserObserver. saveDrive needs it, so a drive that ends before any
     * user has arrived is not saved.
     */
    protected User mUser;
    /**
     * Set at the top of endDrive and never cleared. Every caller of endDrive checks it first, so
     * the teardown and the save run once per drive.
     */
    protected boolean mDriveEnded = false;
    /**
     * Settings rows for all cars, searched by fxEffectTH. Null until a successful settings result
     * arrives.
     */
    protected List<CarSettings> mCarSettings;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    /**
     * One timer for all effect resets. endDrive cancels it and sets it to null under this object's
     * lock, the same lock scheduleTask holds.
     */
    private Timer mEffectsTimer;
    /**
     * Guard shared by backfire and exhaust. It is set when either one starts and cleared by that
     * effect's reset task on the timer thread.
     */
    private boolean mIsEffectActive = false;
    /**
     * Pulling-gear state from the previous result, so the drive-forward effect fires only on a
     * false-to-true change.
     */
    private boolean mPullingGear = false;
    /**
     * Latest computed result; saveDrive builds the drive history from it.
     */
    private ResultToGui mLastResult;

    private LocationService mService;
    /**
     * Takes the return value of bindService, so a bind that failed is never unbound.
     */
    private boolean mBound = false;
    /**
     * Location updates are requested at most once per activity, even when a later onStart binds
     * again and the service reconnects.
     */
    private boolean mUpdatesRequested = false;

    private TextView mSpeedText, mGearText, mRpmText, mDistanceText;
    private Button mStopButton;

    /**
     * Failed or empty results are ignored, so mUser keeps the last good user.
     */
    private final Observer<Resource<User>> mUserObserver = user -> {
        if (user != null && user.isSuccessful() && user.data() != null) {
            mUser = user.data();
        }
    };

    /**
     * GPS fixes from LocationService, on the main thread.
     */
    private final BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra(LocationService.EXTRA_LOCATION);
            // Fixes that arrive after endDrive are dropped, so the distance stops growing once the
            // drive has been saved.
            if (location == null || mDriveEnded) {
                return;
            }
            mGpsSpeed = LocationUtils.getSpeed(location);
            mLocationChangedCounter++;
            mLocationLogic.onLocationUpdate(location);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to the service's local binder only works when the service runs in this
            // process.
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            binder.setLocationServiceClass(VoomVoomActivity.class);
            mService = binder.getService();
            // Registers this activity so the service can call stopProgramFromService.
            mService.setServiceEventListener(VoomVoomActivity.this);
            mBound = true;
            // Not requested again on a reconnect, and not at all once the drive has ended.
            if (!mUpdatesRequested && !mDriveEnded) {
                mUpdatesRequested = true;
                mService.requestLocationUpdates();
            }
            Logger.logInfo(TAG, "location service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mBound = false;
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // English is the fallback language when no language has been persisted.
        super.attachBaseContext(LocalHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voom_voom);
        // Keeps the screen lit while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSelectedCar = (SportCar) getIntent().getSerializableExtra(SportCar.KEY);
        initViews();

        // The view model is created before the early return below, because onDestroy always
        // removes mUserObserver from it.
        mVoomVoomViewModel = new ViewModelProvider(this).get(VoomVoomViewModel.class);
        getLifecycle().addObserver(mVoomVoomViewModel);
        // Kept observed while the screen is in the background too, so that a drive ended from the
        // notification reads the user as the save left it.
        mVoomVoomViewModel.getUserLiveData().observeForever(mUserObserver);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        // Without a car or an accelerometer nothing else is started. Called on the main thread,
        // runOnUiThread runs the error block at once, so mDriveEnded is already set when onStart
        // comes and no bind happens.
        if (mSelectedCar == null || mAccelerometer == null) {
            errorLoadingVoomVoomGoBack(R.string.snake_message_disable_acc);
            return;
        }

        // The engine starts before the settings arrive and plays the car's start RPM until the
        // first drive result.
        startFmod();
        mLocationLogic.startTrackingLocation();
        // LocationLogic reports metres; updateDistanceView turns them into km for display.
        mLocationLogic.getDistanceAsLiveData().observe(this, distance -> {
            if (distance.isSuccessful()) updateDistanceView(distance.data());
        });
        mLocationLogic.geGpsSpeedAsLiveData().observe(this, speed -> {
            if (speed.isSuccessful()) mSpeedText.setText(getString(R.string.drive_speed, Math.round(speed.data())));
        });
        // Registered through ReceiverManager, and unregistered the same way in endDrive.
        ReceiverManager.init(getApplicationContext())
                .registerReceiver(mLocationReceiver, new IntentFilter(LocationService.ACTION_BROADCAST));

        // The drive computation starts with the car's fx threshold from its settings.
        mVoomVoomViewModel.getCarSettingsLiveDat().observe(this, this::handleCarSettings);
        Logger.logInfo(TAG, "drive started with " + mSelectedCar.getProductId());
        // Reads mSelectedCar's category, so it must come after the null check above.
        initDriveExtras();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound while visible: when the screen goes to the background the service shows its
        // notification (with the turn-off action) and keeps tracking.
        if (!mDriveEnded && !mBound) {
            mBound = bindService(new Intent(this, LocationService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        // Unbinds on every stop. onStart binds again unless the drive has ended.
        unbindLocationService();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Leaving through destroy still saves the drive, but without the result dialogs.
        if (!mDriveEnded) {
            endDrive(false);
        }
        // observeForever keeps the observer until it is removed by hand. Without this removal the
        // view model would keep referencing the destroyed activity.
        mVoomVoomViewModel.getUserLiveData().removeObserver(mUserObserver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!mDriveEnded) {
            // Ends without the summary, because the screen closes right after.
            endDrive(false);
        }
        super.onBackPressed();
    }

    private void initViews() {
        TextView carText = findViewById(R.id.car_text);
        mSpeedText = findViewById(R.id.speed_text);
        mGearText = findViewById(R.id.gear_text);
        mRpmText = findViewById(R.id.rpm_text);
        mDistanceText = findViewById(R.id.distance_text);
        mStopButton = findViewById(R.id.stop_btn);
        SwitchCompat sportSwitch = findViewById(R.id.sport_switch);

        if (mSelectedCar != null) {
            carText.setText(mSelectedCar.getTitle());
        }
        mSpeedText.setText(getString(R.string.drive_speed, 0));
        mGearText.setText(getString(R.string.drive_gear, 1));
        updateDistanceView(0.0);
        // Only writes the flag; the sensor thread reads it.
        sportSwitch.setOnCheckedChangeListener((button, checked) -> isSwitchSportEnable = checked);
        mStopButton.setOnClickListener(v -> {
            // After the end the button reads close (endDrive sets its text), and pressing it
            // finishes the screen.
            if (mDriveEnded) {
                finish();
            } else {
                endDrive(true);
            }
        });
    }

    private void updateDistanceView(double meters) {
        // Locale.US keeps a dot as the decimal separator in every app language. For example, 1234
        // m formats as 1.23.
        mDistanceText.setText(getString(R.string.text_km, String.format(Locale.US, "%.2f", meters / 1000)));
    }

    // ################################### Engine ###################################################

    /**
     * As OBDUseCase starts it: instance, thread, volume, load and start RPM.
     */
    private void startFmod() {
        mFmodJNI = new FmodJNI(getApplicationContext(), mSelectedCar);
        mFmodJNI.createFmodInstance();
        mFmodJNI.startFmodThread();
        mFmodJNI.setVolume(mSelectedCar.getEq().getVolume());
        mFmodJNI.setLoad(mSelectedCar.isLoadEnabled(), mSelectedCar.getStartLoad());
        mFmodJNI.setRPM(mSelectedCar.getStartRpm());
        // Created last. Effects scheduled while this field is null are skipped by scheduleTask.
        mEffectsTimer = new Timer("VoomVoom effects");
    }

    private void handleCarSettings(Resource<List<CarSettings>> settings) {
        // Only the first emission starts the computation, even when that emission failed;
        // mCarSettings then stays null and fxEffectTH falls back to normal. Later emissions during
        // the drive are ignored.
        if (mTaskRunnable != null || mDriveEnded) {
            return;
        }
        if (settings != null && settings.isSuccessful()) {
            mCarSettings = settings.data();
        }
        try {
            float fxEffectTH = fxEffectTH(mSelectedCar);
            mTaskRunnable = new TaskRunnable(fxEffectTH);
            mTaskRunnable.driveSoundResult.setDriveSoundCalculation(newDriveSoundCalculation(mSelectedCar), fxEffectTH);
            // run is called directly on the main thread. It only starts the sensor thread and
            // registers the listener, so it returns at once.
            mTaskRunnable.run();
        } catch (Exception e) {
            Logger.logError(TAG, "crash on starting the drive calculation", e);
            // Any failure while building the computation ends the drive and shows the
            // accelerometer message.
            errorLoadingVoomVoomGoBack(R.string.snake_message_disable_acc);
        }
    }

    /**
     * The car's effect threshold from its settings (normal when it has none).
     */
    protected float fxEffectTH(SportCar car) {
        // The first settings row whose product id equals the car's wins; any later rows for the
        // same car are never read.
        if (mCarSettings != null) {
            for (CarSettings carSettings : mCarSettings) {
                if (car.getProductId().equals(carSettings.getProductId())) {
                    return carSettings.getFxControl(true);
                }
            }
        }
        return CarSettings.CAR_SETTINGS_NORMAL;
    }

    protected DriveSoundCalculation newDriveSoundCalculation(SportCar car) throws Exception {
        // Constructor exceptions pass to the caller: handleCarSettings then ends the drive, while
        // switchCar only logs.
        return new DriveSoundCalculation(car.getForceShiftGear(), car.getComfortGearListSettings(),
                car.getSportGearListSettings(), car.getHighRpmPercentComfort(), car.getHighRpmPercentSport(),
                car.getHighSpeedComfort(), car.getHighSpeedSport());
    }

    /**
     * Each drive result (on the sensor thread) goes to the engine: RPM, load when the car has load,
     * and the car's effects, each set back after its effect time.
     */
    @Override
    public void onSoundResultFinish(ResultToGui gui) {
        // Read once into locals, so the whole result, including the reset tasks scheduled below,
        // uses one engine and one car even if the main thread changes the fields meanwhile.
        FmodJNI fmodJNI = mFmodJNI;
        SportCar car = mSelectedCar;
        // Results still in flight after endDrive are dropped here.
        if (fmodJNI == null || mDriveEnded) {
            return;
        }
        mLastResult = gui;
        float rpm = gui.geRPMResult();
        int gear = gui.getGearResult();
        fmodJNI.setRPM(rpm);
        if (car.isLoadEnabled()) {
            fmodJNI.setLoad(car.isLoadEnabled(), gui.getLoad());
        }

        // The shift value comes from the car's threshold table, looked up with the result's
        // acceleration and getVc. It is set back to 0 after the car's effect time.
        if (gui.hasGearShiftEffectResult() && car.hasGearShiftEffect()) {
            fmodJNI.setGearChange(car.getShiftGearEffect().getShiftGearEffectByTh(gui.getAcceleration(), gui.getVc()));
            scheduleEffectReset(() -> fmodJNI.setGearChange(0f), car.getShiftGearEffect().getEffectTime());
        }

        // Backfire and exhaust share one guard, as in OBDUseCase: one plays at a time.
        if (!mIsEffectActive && gui.isBackfireEnabled() && car.hasBackfireEffect()) {
            // Backfire comes first: exhaust plays only when no backfire is chosen for this result.
            playBackfire(fmodJNI, car.getBackfireEffect().getRandomEffect(), car.getBackfireEffect().getEffectTime());
        } else if (!mIsEffectActive && gui.isExhustEnabled() && car.hasFxEffect()) {
            playBackfire(fmodJNI, car.getFxEffect().getRandomEffect(), car.getFxEffect().getEffectTime());
        }

        // The drive-forward effect plays when pulling gear starts.
        boolean pullingGear = gui.isPullingGearEnabled();
        // With no drive-forward effect nothing plays, but the state change is still recorded
        // below.
        if (pullingGear && !mPullingGear && car.getDriveForwardEffect() != null) {
            fmodJNI.setDriveForward(car.getDriveForwardEffect().getRandomEffect());
            scheduleTask(new DriveForwardEffectTask(this), car.getDriveForwardEffect().getEffectTime());
        }
        mPullingGear = pullingGear;

        // Views may only be changed on the main thread. gear and rpm are captured locals, so the
        // posted update shows this result even if a newer one arrives.
        runOnUiThread(() -> {
            mGearText.setText(getString(R.string.drive_gear, gear));
            mRpmText.setText(getString(R.string.drive_rpm, Math.round(rpm)));
        });
    }

    @Override
    public void onError(String tag, String message, Exception exception) {
        // Errors from the computation are only logged; the drive goes on.
        Logger.logError(tag, message, exception);
    }

    private void playBackfire(FmodJNI fmodJNI, float value, long effectTime) {
        // The guard is set before playing, so later results skip backfire and exhaust until the
        // reset task clears it after effectTime.
        mIsEffectActive = true;
        fmodJNI.setBackfire(value);
        scheduleEffectReset(() -> {
            fmodJNI.setBackfire(0f);
            mIsEffectActive = false;
        }, effectTime);
    }

    private void scheduleEffectReset(Runnable reset, long delay) {
        scheduleTask(new TimerTask() {
            @Override
            public void run() {
                reset.run();
            }
        }, delay);
    }

    /**
     * Synchronized with endDrive's cancel block: a task is either scheduled before the timer is
     * cancelled, or finds the field null.
     */
    private synchronized void scheduleTask(TimerTask task, long delay) {
        try {
            if (mEffectsTimer != null) {
                mEffectsTimer.schedule(task, delay);
            }
        } catch (IllegalStateException e) {
            // The timer was cancelled at the end of the drive.
            Logger.logDebug(TAG, "effect not scheduled: the drive has ended");
        }
    }

    // ################################### End of the drive #########################################

    /**
     * The notification's turn-off action (LocationService.onStartCommand, main thread).
     */
    @Override
    public void stopProgramFromService() {
        Logger.logInfo(TAG, "turned off from the notification");
        if (!mDriveEnded) {
            endDrive(true);
        }
    }

    /**
     * Called on the sensor thread when the accelerometer fails, and on the main thread when there
     * is none: ends the drive, shows the message and goes back.
     */
    public void errorLoadingVoomVoomGoBack(@StringRes int message) {
        // The accelerometer error arrives on the sensor thread, so the block is posted to the main
        // thread; on the main thread it runs at once.
        runOnUiThread(() -> {
            // A second error while the screen is already finishing does nothing more.
            if (isFinishing()) {
                return;
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            if (!mDriveEnded) {
                endDrive(false);
            }
            // The screen finishes whether or not this call was the one that ended the drive.
            finish();
        });
    }

    /**
     * Stops the sensor task, the effect timers, the location updates and the engine, then saves the
     * drive. With showResult, the golds earned and a new level are shown (onDriveSaved).
     */
    protected void endDrive(boolean showResult) {
        // Set first, so the receiver, the result callback and the settings handler stop acting
        // while the teardown runs.
        mDriveEnded = true;
        if (mTaskRunnable != null) {
            // Stops new samples. Results already in flight are dropped by the mDriveEnded check in
            // onSoundResultFinish.
            mTaskRunnable.cleanThread();
        }
        synchronized (this) {
            if (mEffectsTimer != null) {
                // Pending effect resets are discarded along with the timer; the engine itself is
                // destroyed a few steps later.
                mEffectsTimer.cancel();
                mEffectsTimer = null;
            }
        }
        if (mService != null) {
            // Updates and the listener are removed before unbinding, so the notification action no
            // longer reaches this activity.
            mService.removeLocationUpdates();
            mService.setServiceEventListener(null);
        }
        unbindLocationService();
        mService = null;
        ReceiverManager.init(getApplicationContext()).unregisterReceiver(mLocationReceiver);
        if (mFmodJNI != null) {
            mFmodJNI.destroyFmodInstance();
        }
        // From now on the stop button finishes the screen (see initViews).
        mStopButton.setText(R.string.drive_close);

        // Metres to km; for example, 2350 m gives 2.35 km.
        double km = mLocationLogic.getDistance() / 1000;
        // Captured before the save, which posts the updated user to mUserObserver. onDriveSaved
        // needs the old distance and level to detect a level-up.
        User before = mUser;
        int golds = saveDrive(mSelectedCar, km);
        Logger.logInfo(TAG, "drive ended: " + km + " km, golds " + golds);
        if (showResult) {
            onDriveSaved(km, golds, before);
        }
    }

    private void unbindLocationService() {
        // Guarded by mBound, so the onStop that follows endDrive does not unbind a second time.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * Saves km driven with car, with OBDUseCase.saveDataToDB's rule: nothing under 0.1 km; 5
     * golds per whole km; Distance, Golds, LastDriveDate and Level on the user; the drive history
     * from the last drive result; the gold transaction with the user read after the save. Returns
     * the golds earned, or -1 when nothing was saved.
     */
    protected int saveDrive(SportCar car, double km) {
        User user = mUser;
        // For example, 0.05 km returns -1 and writes nothing. A missing car or user also skips the
        // save.
        if (car == null || user == null || km < TH_KM_SMALL) {
            return -1;
        }
        try {
            // The cast applies to km before the multiply: 2.7 km gives (int) 2.7 = 2, so 10 golds.
            // A 0.5 km drive saves its distance but earns 0.
            int earnedGolds = (int) km * GOLDS_PER_KM;
            // The level is derived from this new total, the same total onDriveSaved recomputes
            // from the user captured before.
            double totalDistance = user.getDistance() + km;
            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(User.DISTANCE, totalDistance);
            updateMap.put(User.GOLDS, user.getGolds() + earnedGolds);
            // The server fills in the timestamp when the update is written.
            updateMap.put(User.LAST_DRIVE_DATE, FieldValue.serverTimestamp());
            updateMap.put(User.LEVEL, Level.getUserLevelByDistance(totalDistance));

            // When no sample has been processed yet, a fresh ResultToGui supplies the history
            // values.
            ResultToGui gui = mLastResult != null ? mLastResult : new ResultToGui();
            DriveHistory driveHistory = new DriveHistory(car.getProductId(), km, gui.getSuccessRate(),
                    gui.getSuccessRateAccumulate(), gui.getAlpha(), gui.getAlphaWatchDog(),
                    gui.getMainAccAxesStr(), gui.getAxesWd(), gui.getWatchDogAlphaCounter(), gui.getAxesG());
            // The view model posts the saved user to mUserObserver before it returns.
            mVoomVoomViewModel.uploadDriveData(updateMap, driveHistory);
            mVoomVoomViewModel.appEarnVirtualGoldsEvent(GOLDS_SOURCE, earnedGolds);
            // Reads mUser rather than the local copy, so the transaction carries the user as the
            // upload left it.
            mVoomVoomViewModel.uploadTransacationGold(mUser, GOLDS_SOURCE, earnedGolds);
            return earnedGolds;
        } catch (Exception e) {
            Logger.logError(TAG, "crash on saving the drive", e);
            return -1;
        }
    }

    /**
     * Runs on the main thread after the save at the end of a drive (earnedGolds is -1 when nothing
     * was saved; userBefore is the user as it was before the save): shows the golds earned and,
     * when the drive reached the next level, the level-up dialog.
     */
    protected void onDriveSaved(double km, int earnedGolds, User userBefore) {
        showDriveSummary(km, earnedGolds, userBefore);
        // An unsaved short drive still gets a summary above, with golds shown as 0. Only the golds
        // message and the level check need a saved drive and a known user.
        if (earnedGolds < 0 || userBefore == null) {
            return;
        }
        Snackbar.make(findViewById(R.id.voom_voom_root), getString(R.string.drive_golds_message,
                String.format(Locale.US, "%.2f", km), earnedGolds), Snackbar.LENGTH_LONG).show();
        // The user's level from before the save is compared against the new total, the same total
        // saveDrive stored.
        double totalDistance = userBefore.getDistance() + km;
        if (Level.checkForNextLevel(userBefore.getLevel(), totalDistance)) {
            showLevelUpDialog(totalDistance);
        }
    }

    private void showLevelUpDialog(double totalDistance) {
        View view = getLayoutInflater().inflate(R.layout.dialog_level_up, null);
        // The level shown is recomputed from the total distance rather than read back from the
        // user.
        String level = Level.getUserLevelToString(Level.getUserLevelByDistance(totalDistance));
        BoardModel board = new BoardModel();
        board.updateDataSet(level);
        ((ImageView) view.findViewById(R.id.level_image)).setImageResource(board.getImageStatus(level, true));
        ((TextView) view.findViewById(R.id.level_message_text)).setText(Level.getUserRemainingLevel(this, totalDistance));
        ProgressBar progressBar = view.findViewById(R.id.level_progress);

        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setView(view)
                .create();
        // The timer works with the progress bar and the dialog; whatever dismisses the dialog also
        // cancels the timer.
        LevelNotificationTimer timer = new LevelNotificationTimer(progressBar, dialog);
        dialog.setOnDismissListener(d -> timer.cancel());
        dialog.show();
        timer.start();
    }

    // ################################### Summary, switch car, Spotify ############################

    private static final int REQUEST_CODE_SHARE_DRIVE = 7;
    /**
     * The request codes let onActivityResult tell the share chooser's result from the Spotify
     * login's.
     */
    private static final int REQUEST_CODE_SPOTIFY_LOGIN = 1337;
    /**
     * Golds a share earns (ShareUseCase uploads 20 per share), shown by ShareGoldsDialogFragment.
     */
    private static final int SHARE_GOLDS_REWARD = 20;
    private static final String TAG_SHARE_GOLDS_DIALOG = "shareGolds";
    /**
     * Kilometres to miles; for example, 10 km shows as 6.21.
     */
    private static final double MILE_UNITS = 0.621371;

    private DriveViewModel mDriveViewModel;
    private SwitchCarViewModel mSwitchCarViewModel;
    private SpotifyViewModel mSpotifyViewModel;
    private ListOpenCarsHotSwitchAdapter mSwitchCarAdapter;
    /**
     * Metric until the settings arrive; the value is read when the summary is built.
     */
    private boolean mMetricUnits = true;
    /**
     * After a Spotify error or a failed connection, the connect button retries instead of starting
     * a fresh login.
     */
    private boolean mSpotifyFailed = false;
    private TextView mSpotifyStatusText;
    private Button mSpotifyConnectButton, mSpotifyPlayPauseButton;
    private View mSpotifyControls;
    private ImageView mSpotifyCover;
    private AlertDialog mDriveSummaryDialog;

    /**
     * The drive summary and share (DriveViewModel), the open cars to switch to (SwitchCarViewModel)
     * and the Spotify controls (SpotifyViewModel), each observing this screen's lifecycle.
     */
    private void initDriveExtras() {
        mDriveViewModel = new ViewModelProvider(this).get(DriveViewModel.class);
        getLifecycle().addObserver(mDriveViewModel);
        // Events are consumed once, so observing again after a configuration change does not
        // replay a share.
        mDriveViewModel.getMyShareDriveSummary().observe(this, event -> {
            UserDriveSummaryData summary = event.getContentIfNotHandled();
            if (summary != null) startShareDrive(summary);
        });
        mDriveViewModel.getShareGoldsEvent().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) showShareGoldsDialog();
        });
        mVoomVoomViewModel.getSettingsLiveDat().observe(this, settings -> {
            if (settings.isSuccessful()) mMetricUnits = settings.data().isMetricUnits();
        });

        mSwitchCarViewModel = new ViewModelProvider(this).get(SwitchCarViewModel.class);
        getLifecycle().addObserver(mSwitchCarViewModel);
        RecyclerView switchCarList = findViewById(R.id.recycler_view_switch_car);
        switchCarList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mSwitchCarAdapter = new ListOpenCarsHotSwitchAdapter(this, new ArrayList<>(),
                (view, car) -> mSwitchCarViewModel.selectSportsCar((SportCar) car));
        switchCarList.setAdapter(mSwitchCarAdapter);
        mSwitchCarViewModel.getOpenSportsCarLiveData().observe(this, cars -> {
            if (cars.isSuccessful()) mSwitchCarAdapter.refreshDataList(cars.data());
        });
        // A selection switches the car of the running drive.
        mSwitchCarViewModel.getSelectedSportsCarLiveData().observe(this, car -> {
            if (car.isSuccessful()) switchCar(car.data());
        });
        // Loaded once, using the starting car's category; the list is not reloaded after a switch.
        mSwitchCarViewModel.loadOpenSportsCar(Products.CATEGORY_KIDS_CARS.equals(mSelectedCar.getCategory()));

        initSpotify();
    }

    /**
     * Builds the summary of the drive as OBDUseCase does and shows it, with rating the car and
     * sharing the drive.
     */
    private void showDriveSummary(double km, int earnedGolds, User userBefore) {
        // No summary without the drive extras, a known user or some distance.
        if (mDriveViewModel == null || userBefore == null || km <= 0) {
            return;
        }
        // -1 (nothing saved) is shown as 0 golds.
        int newGolds = Math.max(earnedGolds, 0);
        double totalDistance = userBefore.getDistance() + km;
        UserDriveSummaryData summary = new UserDriveSummaryData(mSelectedCar.getProductId(), mSelectedCar.getTitle(),
                km, newGolds, mLocationLogic.getDurationStr(), userBefore.getGolds() + newGolds,
                Level.getUserLevelToString(Level.getUserLevelByDistance(totalDistance)),
                mSelectedCar.getMainImage(), mMetricUnits);

        // Inflated without a parent, because the dialog supplies its own.
        View view = getLayoutInflater().inflate(R.layout.dialog_drive_summary, null);
        ((ImageView) view.findViewById(R.id.summary_car_image)).setImageResource(summary.getCarImage());
        ((TextView) view.findViewById(R.id.summary_car_title)).setText(summary.getCarTitle());
        ((TextView) view.findViewById(R.id.summary_distance)).setText(distanceText(summary));
        ((TextView) view.findViewById(R.id.summary_duration)).setText(getString(R.string.summary_duration, summary.getDuration()));
        ((TextView) view.findViewById(R.id.summary_golds)).setText(getString(R.string.summary_golds, summary.getNewGolds()));
        ((TextView) view.findViewById(R.id.summary_total_golds)).setText(getString(R.string.summary_total_golds, summary.getTotalGolds()));
        ((TextView) view.findViewById(R.id.summary_level)).setText(getString(R.string.summary_level, summary.getLevel()));
        RatingBar ratingBar = view.findViewById(R.id.summary_rating);
        view.findViewById(R.id.summary_share_btn).setOnClickListener(v -> mDriveViewModel.shareMyDrive(summary));

        mDriveSummaryDialog = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setView(view)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // The rating is uploaded only when the user set at least part of a star and
                    // pressed OK.
                    if (ratingBar.getRating() > 0) {
                        mDriveViewModel.uploadCarRating(summary.getCarId(), ratingBar.getRating());
                    }
                })
                .create();
        mDriveSummaryDialog.show();
    }

    private String distanceText(UserDriveSummaryData summary) {
        if (summary.isMetricsUnits()) {
            return getString(R.string.text_km, String.format(Locale.US, "%.2f", summary.getNewDistance()));
        }
        // Miles; for example, 5 km shows as 3.11.
        return getString(R.string.text_mile, String.format(Locale.US, "%.2f", summary.getNewDistance() * MILE_UNITS));
    }

    private void startShareDrive(UserDriveSummaryData summary) {
        // The view model is told the share is text-only and was clicked before the chooser opens;
        // the result comes back through onActivityResult.
        mDriveViewModel.setShareWithImage(false);
        mDriveViewModel.setClickedShare(true);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.summary_share_text, distanceText(summary),
                summary.getCarTitle()) + " " + getString(R.string.nav_voom_voom_url));
        startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.app_name)), REQUEST_CODE_SHARE_DRIVE);
    }

    private void showShareGoldsDialog() {
        // Showing a DialogFragment after the state is saved throws, so the reward dialog is
        // skipped in that case.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        ShareGoldsDialogFragment dialog = ShareGoldsDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(ShareGoldsDialogFragment.SHARE_GOLDS_KEY, SHARE_GOLDS_REWARD);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), TAG_SHARE_GOLDS_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHARE_DRIVE) {
            if (resultCode == RESULT_OK) {
                // false matches the text-only share set up in startShareDrive.
                mDriveViewModel.handleShareSuccess(false);
            } else {
                mDriveViewModel.handleShareFailed(false);
            }
        } else if (requestCode == REQUEST_CODE_SPOTIFY_LOGIN) {
            AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, data);
            // Anything other than a token counts as a failure. An error passes its message; any
            // other type, such as a cancel, passes its name.
            if (response.getType() == AuthorizationResponse.Type.TOKEN) {
                mSpotifyViewModel.authSuccessfull(response.getAccessToken());
            } else {
                mSpotifyViewModel.authFaild(response.getType() == AuthorizationResponse.Type.ERROR
                        ? response.getError() : response.getType().name());
            }
        }
    }

    /**
     * As OBDUseCase.switchCar: the drive so far is saved for the outgoing car, tracking restarts,
     * then the engine and the drive computation take the chosen car.
     */
    private void switchCar(SportCar car) {
        // No switch after the end, or when the engine never started.
        if (mDriveEnded || mFmodJNI == null) {
            return;
        }
        // The outgoing car's distance is saved before mSelectedCar changes, so the save names that
        // car; under 0.1 km nothing is saved.
        saveDrive(mSelectedCar, mLocationLogic.getDistance() / 1000);
        mSelectedCar = car;
        // Comes after the save, which has already read the distance so far.
        mLocationLogic.startTrackingLocation();

        mFmodJNI.switchCarFmod(car);
        mFmodJNI.setVolume(car.getEq().getVolume());
        mFmodJNI.setLoad(car.isLoadEnabled(), car.getStartLoad());
        mFmodJNI.setRPM(car.getStartRpm());
        if (mTaskRunnable != null) {
            try {
                // The computation is swapped inside the running DriveSoundResult; the sensor
                // thread keeps going with the new car's threshold.
                mTaskRunnable.driveSoundResult.setDriveSoundCalculation(newDriveSoundCalculation(car), fxEffectTH(car));
            } catch (Exception e) {
                Logger.logError(TAG, "crash on switching the drive calculation", e);
            }
        }
        ((TextView) findViewById(R.id.car_text)).setText(car.getTitle());
        Logger.logInfo(TAG, "switched car to " + car.getProductId());
    }

    private void initSpotify() {
        mSpotifyViewModel = new ViewModelProvider(this).get(SpotifyViewModel.class);
        getLifecycle().addObserver(mSpotifyViewModel);
        mSpotifyStatusText = findViewById(R.id.spotify_status_text);
        mSpotifyCover = findViewById(R.id.spotify_cover);
        mSpotifyControls = findViewById(R.id.spotify_controls);
        mSpotifyConnectButton = findViewById(R.id.spotify_connect_btn);
        mSpotifyPlayPauseButton = findViewById(R.id.spotify_play_pause_btn);

        mSpotifyConnectButton.setOnClickListener(v -> {
            // After a failure the same button retries instead of opening the login again.
            if (mSpotifyFailed) {
                mSpotifyViewModel.clickTryAgain();
            } else {
                mSpotifyViewModel.loadSpotifyLoginSequence();
            }
        });
        mSpotifyPlayPauseButton.setOnClickListener(v -> mSpotifyViewModel.clickPlay());
        findViewById(R.id.spotify_previous_btn).setOnClickListener(v -> mSpotifyViewModel.clickPrevious());
        findViewById(R.id.spotify_next_btn).setOnClickListener(v -> mSpotifyViewModel.clickNext());
        findViewById(R.id.spotify_playlist_btn).setOnClickListener(v -> mSpotifyViewModel.clickToPlayVoomVoomPlaylist());

        // The view model asks for a login through this event; the token comes back in
        // onActivityResult.
        mSpotifyViewModel.getSpotifyLoginLiveData().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) openSpotifyLogin();
        });
        mSpotifyViewModel.getSpotifyIsConnectedLiveData().observe(this, event -> {
            Boolean connected = event.getContentIfNotHandled();
            if (connected != null) {
                // A failed connection turns the connect button into a retry button.
                mSpotifyFailed = !connected;
                mSpotifyControls.setVisibility(connected ? View.VISIBLE : View.GONE);
                mSpotifyConnectButton.setVisibility(connected ? View.GONE : View.VISIBLE);
            }
        });
        mSpotifyViewModel.getSpotifyLayoutLiveData().observe(this, event -> {
            String status = event.getContentIfNotHandled();
            if (status != null) mSpotifyStatusText.setText(status);
        });
        mSpotifyViewModel.getSpotifyErrorLiveData().observe(this, event -> {
            String message = event.getContentIfNotHandled();
            if (message != null) {
                mSpotifyFailed = true;
                mSpotifyStatusText.setText(message);
                mSpotifyConnectButton.setText(R.string.spotify_try_again);
            }
        });
        mSpotifyViewModel.getSpotifyPlayPauseLiveData().observe(this, playing -> {
            if (playing.isSuccessful()) showSpotifyPlaying(playing.data());
        });
        // Both streams carry a Resource<PlayerState>, so they share one display method.
        mSpotifyViewModel.getSpotifyPlayerStateEventLiveData().observe(this, this::showSpotifyPlayerState);
        mSpotifyViewModel.getSpotifyPlayerStateResourceLiveData().observe(this, this::showSpotifyPlayerState);
        mSpotifyViewModel.getSpotifyCoverImageLiveData().observe(this, cover -> {
            if (cover.isSuccessful()) mSpotifyCover.setImageBitmap(cover.data());
        });
    }

    private void openSpotifyLogin() {
        // Token flow with only the remote-control scope; the client id and redirect URI come from
        // string resources.
        AuthorizationRequest request = new AuthorizationRequest.Builder(getString(R.string.spotify_client_id),
                AuthorizationResponse.Type.TOKEN, getString(R.string.spotify_redirect_uri))
                .setScopes(new String[]{"app-remote-control"})
                .build();
        AuthorizationClient.openLoginActivity(this, REQUEST_CODE_SPOTIFY_LOGIN, request);
    }

    private void showSpotifyPlayerState(Resource<PlayerState> state) {
        if (state == null || !state.isSuccessful()) {
            return;
        }
        PlayerState playerState = state.data();
        // The track name replaces the status text only when a track is known.
        if (playerState.track != null) {
            mSpotifyStatusText.setText(playerState.track.name);
        }
        showSpotifyPlaying(!playerState.isPaused);
    }

    private void showSpotifyPlaying(boolean playing) {
        mSpotifyPlayPauseButton.setText(playing ? R.string.spotify_pause : R.string.spotify_play);
    }

    // ################################### Sensor task ##############################################

    /**
     * Owns the drive computation and the accelerometer listener, whose samples arrive on its own
     * thread.
     */
    public class TaskRunnable implements Runnable {

        /**
         * Created with the threshold and given its computation by handleCarSettings; switchCar
         * replaces the computation in place.
         */
        public final DriveSoundResult driveSoundResult;
        public double aAx, aAy, aAz;
        public Date mT1;
        public long mTime;
        public double gpsCurrSpeed;
        public long gpsCounter;

        private HandlerThread mSensorThread;
        private TaskRunnableSensorListener mSensorListener;

        TaskRunnable(float fxEffectTH) {
            driveSoundResult = new DriveSoundResult(fxEffectTH);
            driveSoundResult.setSoundResultEventListener(VoomVoomActivity.this);
        }

        /**
         * Registers the accelerometer listener on the sensor thread.
         */
        @Override
        public void run() {
            // A new named thread on each run; its looper receives the sensor samples, so the
            // computation and its result callback run off the main thread.
            mSensorThread = new HandlerThread(TAG + " sensor");
            mSensorThread.start();
            // Each run resets the start time and the elapsed counter.
            mT1 = new Date(System.currentTimeMillis());
            mTime = 0;
            mSensorListener = new TaskRunnableSensorListener(VoomVoomActivity.this, this);
            // SENSOR_DELAY_GAME sets the sampling rate; the Handler delivers the callbacks on the
            // sensor thread.
            mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME,
                    new Handler(mSensorThread.getLooper()));
        }

        /**
         * Unregisters before quitting, so no new samples are posted to the looper; quitSafely
         * still handles messages that are already due.
         */
        public void cleanThread() {
            if (mSensorListener != null) {
                mSensorManager.unregisterListener(mSensorListener);
            }
            if (mSensorThread != null) {
                mSensorThread.quitSafely();
            }
        }
    }
}
