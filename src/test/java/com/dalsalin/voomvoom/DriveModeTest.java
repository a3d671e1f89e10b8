package com.dalsalin.voomvoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drive mode (issue 8): the drive screen VoomVoomActivity from the tips screen's start button to
 * the engine and the save at the end. GPS fixes go through ShadowLocationManager to the screen's
 * LocationService (bound for real), accelerometer samples through ShadowSensorManager; what reaches
 * the engine is read from the FMOD stand-in's trace (FMOD_STUB_TRACE).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveModeTest {

    private static final String BIND_REAL_SERVICES = "robolectric.bindRealServices";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final Path trace = Paths.get(System.getenv("FMOD_STUB_TRACE"));
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private FirebaseFirestore db;
    private String uid;

    @Before
    public void setUp() throws IOException {
        FirebaseFirestore.resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseRemoteConfig.resetForTests();
        FirebaseAnalytics.clearLoggedEvents();
        SharedDataManager.get().updateContext(app);
        GlobalFunctions.get().updateContext(app);
        System.setProperty(BIND_REAL_SERVICES, "true");
        Files.write(trace, new byte[0]);
        db = FirebaseFirestore.getInstance();
        signInAnonymously();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyPastThatState) {
                controller.destroy();
            }
        }
        System.clearProperty(BIND_REAL_SERVICES);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void drive() {
        addAccelerometer();
        VoomVoomActivity drive = startDriveFromHome();
        assertTrue(waitFor(() -> traceHas("setStateCreate " + drive.mSelectedCar.getFmodCartitle())));
    }

    @Test
    public void withoutAnAccelerometerTheScreenShowsTheMotionSensorMessageAndReturnsHome() {
        VoomVoomActivity drive = startDriveFromHome();
        assertEquals(app.getString(R.string.snake_message_disable_acc), ShadowToast.getTextOfLatestToast());
        assertTrue(drive.isFinishing());
        assertFalse(traceHas("setStateCreate"));
    }

    // ---------------------------------------------------------------- set-up

    /** Skip on the sign-up screen, as a returning person without an account. */
    private void signInAnonymously() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false).commit();
        ActivityController<SignUpActivity> signUp = open(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        signUp.get().findViewById(R.id.skip_btn).performClick();
        assertTrue("sign-in did not finish", waitFor(() -> shadowOf(signUp.get()).peekNextStartedActivity() != null));
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Home, an open car, its drive button, the tips screen's start: the drive screen that MainActivity starts. */
    private VoomVoomActivity startDriveFromHome() {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class)).get();
        DiscreteScrollView carousel = main.findViewById(R.id.recycler_view_sports_cars);
        assertTrue(waitFor(() -> carousel.getAdapter() != null
                && ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount() > 0));
        chooseOpenCar(main, carousel);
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

    // ---------------------------------------------------------------- engine trace

    private List<String> traceLines(String prefix) {
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(trace, StandardCharsets.UTF_8)) {
                if (line.startsWith(prefix)) lines.add(line);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return lines;
    }

    private boolean traceHas(String line) {
        return traceLines(line).contains(line);
    }

    // ---------------------------------------------------------------- waiting

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds, 15 s (real time) at most. */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (System.nanoTime() < end) {
            idle(20);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }
}
