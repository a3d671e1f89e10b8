/*
 * Drives VoomVoomActivity the way a user reaches it: from the home carousel, through an open car's
 * drive button, to the tips screen's start button. After a run of still accelerometer samples,
 * driveFixes sends GPS locations one simulated second apart and puts accelerometer samples between
 * them. After each location it records the gear the screen shows. The tests check the gear and rpm
 * values that reach the engine trace, and the server, local-user and snackbar results when Stop is
 * pressed. They also cover a drive too short to save, a missing accelerometer, the level-up
 * dialog, and ending a drive from the service notification. The accelerometer and the
 * LocationService binder are added per test and must be in place before the drive screen opens.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.destroyAll;
import static com.dalsalin.voomvoom.TestSupport.documents;
import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.traceHas;
import static com.dalsalin.voomvoom.TestSupport.traceValues;
import static com.dalsalin.voomvoom.TestSupport.truncateTrace;
import static com.dalsalin.voomvoom.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Controller.Location.LocationService;
import com.dalsalin.voomvoom.Controller.Location.LocationUtils;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Model.Gear;
import com.dalsalin.voomvoom.Model.Level;
import com.dalsalin.voomvoom.Model.SportCar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Drive mode: the drive screen VoomVoomActivity from the tips screen's start button to
 * the engine and the save at the end. GPS fixes go through ShadowLocationManager to the screen's
 * LocationService (bound for real), accelerometer samples through ShadowSensorManager; what reaches
 * the engine is read from the FMOD stand-in's trace (FMOD_STUB_TRACE).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Standard gravity; a sample with only z equal to G describes a device lying flat and not
     * accelerating.
     */
    private static final float G = 9.81f;
    /**
     * Metres in one degree of latitude, used to turn the metres driven per second into a latitude
     * step.
     */
    private static final double METERS_PER_DEGREE = 111_195.0;

    private FirebaseFirestore db;
    private String uid;
    /**
     * Current latitude, moved north by driveFixes; longitude is fixed.
     */
    private double lat = 32.0;

    @Before
    public void setUp() throws IOException {
        resetStubs(app);
        truncateTrace();
        db = FirebaseFirestore.getInstance();
        signInAnonymously();
        // No accelerometer or location service is set up here; each test adds them, and the
        // missing-motion-sensor test depends on leaving them out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        destroyAll(opened);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void driveFromTheTipsScreenPlaysTheCarAndSavesTheDriveOnStop() {
        // Both the sensor and the service binder are added before the drive screen is created.
        addAccelerometer();
        provideLocationService();
        VoomVoomActivity drive = startDriveFromHome();
        SportCar car = drive.mSelectedCar;
        assertTrue(traceHas("setStateCreate " + car.getFmodCartitle()));

        still(450);
        // Speeds 5, 10 … 100 km/h cover about 292 m in 20 locations, then 33 more at 100 km/h
        // reach about 1208 m, for 53 locations in all.
        List<Integer> gears = driveFixes(drive, 1200, 100);
        // The gear starts at 1, ends at 4 or above and never goes down between locations.
        assertEquals(Integer.valueOf(1), gears.get(0));
        assertTrue("gears " + gears, gears.get(gears.size() - 1) >= 4);
        for (int i = 1; i < gears.size(); i++) assertTrue("gears " + gears, gears.get(i) >= gears.get(i - 1));
        List<Float> rpms = traceValues("setRpmValue");
        double top = 0;
        for (Gear gear : car.getSportGearListSettings()) top = Math.max(top, gear.getRPMHigh());
        // The rpm ceiling is the highest gear RPMHigh raised by the larger of the comfort and
        // sport high-rpm percentages. For example, 7000 with 0.1 gives 7700; the floor allows one
        // rpm below the start rpm.
        top *= 1 + Math.max(car.getHighRpmPercentComfort(), car.getHighRpmPercentSport());
        for (float rpm : rpms) assertTrue("rpm " + rpm, rpm >= car.getStartRpm() - 1 && rpm <= top);
        assertTrue(Collections.max(rpms) > car.getStartRpm() + 500);
        // The gear shifts play the car's shift effect, each set back to 0 after its effect time.
        List<Float> shifts = traceValues("setGearChangedValue");
        int played = 0;
        while (played < shifts.size() - 1 && shifts.get(played) == 0f) played++;
        assertTrue("shift effects " + shifts, shifts.get(played) > 0 && shifts.subList(played, shifts.size()).contains(0f));

        drive.findViewById(R.id.stop_btn).performClick();
        idle(500);
        Map<String, Object> user = AdminAccess.read("users/" + uid);
        double km = ((Number) user.get(User.DISTANCE)).doubleValue();
        // 1.2 km within 0.1 gives 5 golds and leaves the level at 0.
        assertEquals(1.2, km, 0.1);
        assertEquals(5L, ((Number) user.get(User.GOLDS)).longValue());
        assertEquals(0L, ((Number) user.get(User.LEVEL)).longValue());
        List<Map<String, Object>> history = documents(uid, "drivingStatus/drives/history/");
        assertEquals(1, history.size());
        assertEquals(car.getProductId(), history.get(0).get("car"));
        // The history entry and the car's totalKm carry exactly the same km as the user's
        // distance.
        assertEquals(km, ((Number) history.get(0).get("km")).doubleValue(), 1e-9);
        assertEquals(km, ((Number) AdminAccess.read("users/" + uid + "/drivingStatus/driving/cars/"
                + car.getProductId()).get("totalKm")).doubleValue(), 1e-9);
        List<Map<String, Object>> transactions = documents(uid, "goldsTransaction/");
        assertEquals(1, transactions.size());
        assertEquals(5L, ((Number) transactions.get(0).get("golds")).longValue());
        User local = new UserLocalDb().getLocalUser();
        assertEquals(km, local.getDistance(), 1e-9);
        assertEquals(5, local.getGolds());
        // The snackbar shows the km with two decimals in the US format together with the 5 golds.
        assertTrue(snackbarShows(drive, app.getString(R.string.drive_golds_message,
                String.format(Locale.US, "%.2f", km), 5)));
        // Stopping the drive also destroys the engine state.
        assertTrue(traceHas("setStateDestroy"));
    }

    @Test
    public void aDriveUnderATenthOfAKilometreSavesNothing() {
        addAccelerometer();
        provideLocationService();
        VoomVoomActivity drive = startDriveFromHome();
        still(450);
        // Speeds 5, 10, 15, 20 and then 20 km/h cover about 64 m in 13 locations, below a tenth of
        // a kilometre.
        driveFixes(drive, 60, 20);
        // A positive distance shows the locations were counted, so nothing being saved comes from
        // the short distance alone.
        assertTrue(drive.mLocationLogic.getDistance() > 0);

        drive.findViewById(R.id.stop_btn).performClick();
        idle(500);
        Map<String, Object> user = AdminAccess.read("users/" + uid);
        assertEquals(0.0, ((Number) user.get(User.DISTANCE)).doubleValue(), 0);
        assertEquals(0L, ((Number) user.get(User.GOLDS)).longValue());
        // No drivingStatus document and no golds transaction is written.
        assertTrue(documents(uid, "drivingStatus/").isEmpty());
        assertTrue(documents(uid, "goldsTransaction/").isEmpty());
        assertTrue(traceHas("setStateDestroy"));
    }

    @Test
    public void withoutAnAccelerometerTheScreenShowsTheMotionSensorMessageAndReturnsHome() {
        // No accelerometer is added, so the screen shows the motion-sensor toast, finishes, and
        // never creates engine state.
        VoomVoomActivity drive = startDriveFromHome();
        assertEquals(app.getString(R.string.snake_message_disable_acc), ShadowToast.getTextOfLatestToast());
        assertTrue(drive.isFinishing());
        assertFalse(traceHas("setStateCreate"));
    }

    @Test
    public void aDriveToTheNextLevelShowsTheLevelUpDialogWhichClosesByItself() {
        Map<String, Object> almost = new HashMap<>();
        // The start distance of 199.5 is written both locally and on the server so that both agree
        // before the drive; a 1 km drive then reaches the platinum level.
        almost.put(User.DISTANCE, 199.5);
        new UserLocalDb().updateUserDetails(almost);
        AdminAccess.update("users/" + uid, almost);
        addAccelerometer();
        provideLocationService();
        VoomVoomActivity drive = startDriveFromHome();
        still(450);
        driveFixes(drive, 1000, 60);

        drive.findViewById(R.id.stop_btn).performClick();
        // The level dialog is checked straight after the click, without idling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ImageView image = dialog.findViewById(R.id.level_image);
        assertEquals(R.drawable.logo_platinum, shadowOf(image.getDrawable()).getCreatedFromResId());
        double total = new UserLocalDb().getLocalUser().getDistance();
        // The message must equal the remaining-level text for the new local total distance.
        assertEquals(Level.getUserRemainingLevel(app, total),
                ((TextView) dialog.findViewById(R.id.level_message_text)).getText().toString());
        // After nine seconds of idling the dialog has closed itself and its progress bar reads 100
        // within 5.
        idle(9000);
        assertFalse(dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.level_progress)).getProgress(), 5);
    }

    @Test
    public void theNotificationsTurnOffActionEndsAndSavesADriveInTheBackground() {
        addAccelerometer();
        ServiceController<LocationService> service = provideLocationService();
        // startDriveFromHome returns only the activity, so that screen is destroyed and a new one
        // is built from its intent. The test keeps this controller to pause and stop it later.
        ActivityController<VoomVoomActivity> controller = Robolectric.buildActivity(VoomVoomActivity.class,
                startDriveFromHome().getIntent());
        opened.get(opened.size() - 1).pause().stop().destroy();
        opened.remove(opened.size() - 1);
        VoomVoomActivity drive = controller.setup().get();
        opened.add(controller);
        idle(100);
        still(450);
        driveFixes(drive, 300, 50);

        // In the background the screen unbinds; the last unbind makes the service show its notification.
        controller.pause().stop();
        // With the screen stopped, unbinding the service makes it show a foreground notification.
        service.unbind();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification's first action holds the turn-off intent, which is delivered to the
        // service as a start command (flags 0, start id 1).
        Intent turnOff = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        service.withIntent(turnOff).startCommand(0, 1);
        idle(500);

        // The background stop saves about 0.3 km, destroys the engine state, clears the
        // updates-requested flag and leaves no location listener registered.
        assertEquals(1, documents(uid, "drivingStatus/drives/history/").size());
        assertEquals(0.3, ((Number) AdminAccess.read("users/" + uid).get(User.DISTANCE)).doubleValue(), 0.05);
        assertTrue(traceHas("setStateDestroy"));
        assertFalse(LocationUtils.requestingLocationUpdates(app));
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    // ---------------------------------------------------------------- set-up

    /** Skip on the sign-up screen, as a returning person without an account. */
    private void signInAnonymously() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false).commit();
        ActivityController<SignUpActivity> signUp = open(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        signUp.get().findViewById(R.id.skip_btn).performClick();
        // Sign-in counts as finished once the sign-up screen starts its next activity.
        assertTrue("sign-in did not finish", waitFor(() -> shadowOf(signUp.get()).peekNextStartedActivity() != null));
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Home, an open car, its drive button, the tips screen's start: the drive screen that MainActivity starts. */
    private VoomVoomActivity startDriveFromHome() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class)).get();
        DiscreteScrollView carousel = main.findViewById(R.id.recycler_view_sports_cars);
        // The carousel is ready when its infinite adapter has at least one real item; the
        // adapter's own item count does not give the real car count.
        assertTrue(waitFor(() -> carousel.getAdapter() != null
                && ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount() > 0));
        chooseOpenCar(main, carousel);
        // The bottom layout opens the tips screen, whose start button starts the drive screen;
        // Robolectric only records that start, so the test opens the screen from the recorded
        // intent.
        main.findViewById(R.id.bottom_layout).performClick();
        idle(500);
        main.findViewById(R.id.start_drive_btn).performClick();
        idle(200);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("no activity started", started);
        assertEquals(VoomVoomActivity.class.getName(), started.getComponent().getClassName());
        return open(VoomVoomActivity.class, started).get();
    }

    private void chooseOpenCar(MainActivity activity, DiscreteScrollView carousel) {
        int count = ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount();
        // Local cars are tried in order and each carousel position is scrolled to, stopping at the
        // first open car whose title is shown. If none is found, the test fails.
        for (Car car : new CarLocalDb(app).getAllCars()) {
            if (!car.isFree() && !car.isHasPaid()) continue;
            for (int i = 0; i < count; i++) {
                carousel.scrollToPosition(i);
                idle(500);
                if (car.getTitle().contentEquals(((TextView) activity.findViewById(R.id.car_name)).getText())) return;
            }
        }
        fail("no open car in the carousel");
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle(100);
        return controller;
    }

    // ---------------------------------------------------------------- device input

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void addAccelerometer() {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Hands a LocationService built here to the screen's bindService; it outlives unbinding, as the
     * started service does on a device.
     */
    private ServiceController<LocationService> provideLocationService() {
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, LocationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), binder);
        // The controller is returned so a test can unbind the service and send it start commands.
        return service;
    }

    private void still(int samples) {
        // Each still sample has x and y at 0 and z at G.
        for (int i = 0; i < samples; i++) sample(0f, 0f, G);
    }

    /**
     * GPS fixes a (simulated) second apart, the speed rising by 5 km/h a fix up to topKmh, until
     * meters are covered, with accelerometer samples between them (pulling while the speed rises).
     * Returns the gears the screen showed.
     */
    private List<Integer> driveFixes(VoomVoomActivity drive, double meters, double topKmh) {
        List<Integer> gears = new ArrayList<>();
        double kmh = 0;
        double covered = 0;
        while (covered < meters) {
            // Rising is worked out before the speed increases, so every location whose speed went
            // up is followed by pulling samples (y at 1.5). For example, going from 95 to 100 km/h
            // still pulls, while the next location at 100 does not.
            boolean rising = kmh < topKmh;
            kmh = Math.min(topKmh, kmh + 5);
            // The metres covered in one second at the new speed are added to the distance and,
            // converted to degrees, to the latitude.
            covered += kmh / 3.6;
            lat += kmh / 3.6 / METERS_PER_DEGREE;
            fix(drive, kmh);
            for (int i = 0; i < 10; i++) sample(0f, rising ? 1.5f : 0f, G);
            // Non-digit characters are removed from the gear label before parsing, so a label such
            // as "G3" gives 3.
            gears.add(Integer.parseInt(((TextView) drive.findViewById(R.id.gear_text)).getText().toString().replaceAll("\\D", "")));
        }
        return gears;
    }

    private void fix(VoomVoomActivity drive, double kmh) {
        idle(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(34.8);
        // Location speed is in m/s, so km/h is divided by 3.6.
        location.setSpeed((float) (kmh / 3.6));
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The counter is read before sending, so the wait ends only when the screen has taken this
        // location.
        long before = drive.mLocationChangedCounter;
        shadowOf(locationManager()).simulateLocation(location);
        assertTrue("fix not received", waitFor(() -> drive.mLocationChangedCounter > before));
    }

    private void sample(float x, float y, float z) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The event goes to the registered accelerometer, timestamped on the same elapsed-realtime
        // clock as the locations.
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z})
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build();
        shadowOf(manager).sendSensorEventToListeners(event);
        try {
            // Each sample is followed by a real one-millisecond pause; an interrupt fails the
            // test.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- server and screen

    private static boolean snackbarShows(Activity activity, String message) {
        // The screen's whole view tree is searched from the window's decor view.
        return findText(activity.getWindow().getDecorView(), message);
    }

    private static boolean findText(View view, String message) {
        // A view matches only if it has the Material snackbar text id and its text equals the
        // message; groups are then searched depth first, and the search stops at the first match.
        if (view.getId() == com.google.android.material.R.id.snackbar_text
                && message.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), message)) return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- engine trace
}
