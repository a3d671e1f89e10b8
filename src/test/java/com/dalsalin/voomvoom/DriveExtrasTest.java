/*
 * Checks three drive-screen features: the summary dialog after Stop, switching to another car
 * during a drive, and the Spotify control. Each test signs in through the sign-up screen's skip
 * button and opens VoomVoomActivity with a SportCar extra. It then moves the car north by sending
 * GPS locations and waiting each time until the screen's mLocationChangedCounter rises. Results
 * are read from the screen's views, the user's server documents through AdminAccess, the local
 * user row and the engine trace. setUp must finish first, because it registers the accelerometer
 * and the LocationService binder that the screen binds to when it is created.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.destroyAll;
import static com.dalsalin.voomvoom.TestSupport.documents;
import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.traceHas;
import static com.dalsalin.voomvoom.TestSupport.truncateTrace;
import static com.dalsalin.voomvoom.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Controller.Location.LocationService;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Model.CarStore;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The drive screen's summary, switch car and Spotify. The screen is started
 * with the car as MainActivity starts it; GPS fixes go through ShadowLocationManager to its
 * LocationService; the engine is read from the FMOD stand-in's trace (FMOD_STUB_TRACE).
 */
@RunWith(RobolectricTestRunner.class)
public class DriveExtrasTest {

    /**
     * Metres in one degree of latitude, used to turn a distance into a latitude step. For example,
     * a 16.67 m step adds about 0.00014990 degrees.
     */
    private static final double METERS_PER_DEGREE = 111_195.0;
    /**
     * System property read as the Spotify user name; spotify() sets it and tearDown clears it so
     * it does not carry into later tests.
     */
    private static final String SPOTIFY_USER = "voomvoom.spotify.user";

    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String uid;
    /**
     * Current latitude, advanced by driveMeters across the whole test; longitude stays at 34.8, so
     * every step moves the car due north.
     */
    private double lat = 32.0;

    @Before
    public void setUp() throws IOException {
        resetStubs(app);
        truncateTrace();
        // the coin sound of the share-golds dialog
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Signing in first gives uid, which the server paths below are built from.
        signInAnonymously();
        // Location permission and an enabled GPS provider let the screen's location service
        // register for updates on the shadow LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The drive screen shows a motion-sensor message and finishes when no accelerometer is
        // present (see DriveModeTest), so one is added for every test here.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The service is created here and its binder is handed to the application, so the screen's
        // bindService call connects to this instance.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, LocationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), binder);
    }

    @After
    public void tearDown() {
        System.clearProperty(SPOTIFY_USER);
        // Destroys every activity opened through open(), including the sign-up screen.
        destroyAll(opened);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void summary() {
        SportCar car = openSportsCars().get(0);
        ActivityController<VoomVoomActivity> controller = startDrive(car);
        VoomVoomActivity drive = controller.get();
        // About 300 m at 60 km/h; stopping then makes the screen show the summary dialog, which
        // idle(500) lets appear.
        driveMeters(drive, 300);
        drive.findViewById(R.id.stop_btn).performClick();
        idle(500);

        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(summary.isShowing());
        assertEquals(car.getTitle(), text(summary, R.id.summary_car_title));
        // The distance shown must match the server's total written on Stop, formatted in the US
        // locale with two decimals (0.3 becomes "0.30").
        double km = ((Number) AdminAccess.read("users/" + uid).get(User.DISTANCE)).doubleValue();
        assertEquals(app.getString(R.string.text_km, String.format(Locale.US, "%.2f", km)),
                text(summary, R.id.summary_distance));

        // share, and back from the share screen: the share golds
        int golds = new UserLocalDb().getLocalUser().getGolds();
        summary.findViewById(R.id.summary_share_btn).performClick();
        idle(100);
        // The share button starts a chooser for a result; the test answers it by hand below.
        Intent share = shadowOf(drive).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        List<String> shown = new ArrayList<>();
        // Registered before returning from the share screen so the tags of fragments started on
        // return are recorded; false leaves child fragments out.
        drive.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(@NonNull FragmentManager manager, @NonNull Fragment fragment) {
                shown.add(fragment.getTag());
            }
        }, false);
        // The screen is stopped, given the chooser's OK result, then restarted and resumed, as
        // when coming back from another app.
        controller.pause().stop();
        shadowOf(drive).receiveResult(share, Activity.RESULT_OK, null);
        controller.restart().resume();
        idle(100);
        // Returning from sharing adds 20 golds both locally and on the server and starts a
        // fragment tagged "shareGolds".
        assertEquals(golds + 20, new UserLocalDb().getLocalUser().getGolds());
        assertEquals(golds + 20L, ((Number) AdminAccess.read("users/" + uid).get(User.GOLDS)).longValue());
        assertTrue(shown.contains("shareGolds"));

        // rate the car
        ((RatingBar) summary.findViewById(R.id.summary_rating)).setRating(4f);
        // The positive button sends the rating; the server write is awaited because it completes
        // asynchronously.
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String rating = "users/" + uid + "/carRating/" + car.getProductId();
        assertTrue(waitFor(() -> AdminAccess.read(rating) != null));
        assertEquals(4.0, ((Number) AdminAccess.read(rating).get("rating")).doubleValue(), 1e-9);
    }

    @Test
    public void switchCar() {
        // All sports cars, locked ones included, built the same way as openSportsCars.
        List<SportCar> sports = sportsCars();
        SportCar first = openSportsCars().get(0);
        // The first car that is neither free nor paid; the test assumes the catalogue holds one.
        SportCar second = null;
        for (SportCar car : sports) {
            if (!car.isFree() && !car.isHasPaid()) {
                second = car;
                break;
            }
        }
        // Marking its local row as paid makes it open, so exactly two open cars are expected,
        // which requires exactly one to be open at the start.
        Car owned = Car.find(Car.class, "product_id = ?", second.getProductId()).get(0);
        owned.setHasPaid(true);
        owned.save();
        assertEquals(2, openSportsCars().size());

        VoomVoomActivity drive = startDrive(first).get();
        RecyclerView list = drive.findViewById(R.id.recycler_view_switch_car);
        assertEquals(2, list.getAdapter().getItemCount());
        driveMeters(drive, 300);

        int position = -1;
        // Only children currently laid out are searched; position ends as the last child whose
        // title equals the second car's name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (second.getCarName().contentEquals(text(list.getChildAt(i), R.id.car_title))) position = i;
        }
        list.getChildAt(position).performClick();
        idle(100);

        // The engine must be told to switch to the second car's sound, and the screen's selected
        // car must change with it.
        assertTrue(traceHas("switchCar " + second.getFmodCartitle()));
        assertEquals(second.getProductId(), drive.mSelectedCar.getProductId());
        // Switching saves the distance driven so far as one history entry for the first car: the
        // roughly 300 m gives 0.3 km within 0.05.
        List<Map<String, Object>> history = documents(uid, "drivingStatus/drives/history/");
        assertEquals(1, history.size());
        assertEquals(first.getProductId(), history.get(0).get("car"));
        assertEquals(0.3, ((Number) history.get(0).get("km")).doubleValue(), 0.05);
    }

    @Test
    public void spotify() {
        VoomVoomActivity drive = startDrive(openSportsCars().get(0)).get();
        TextView status = drive.findViewById(R.id.spotify_status_text);

        // no Spotify user: the login answers cancelled, the control says so, the drive goes on
        login(drive);
        // Without a Spotify user, the control shows the failure text and hides the player, and the
        // drive keeps taking locations without the screen finishing.
        assertEquals(app.getString(R.string.spotify_login_failed), status.getText().toString());
        assertEquals(View.GONE, drive.findViewById(R.id.spotify_controls).getVisibility());
        driveMeters(drive, 50);
        assertFalse(drive.isFinishing());

        // with one: the token on the user, then the player
        System.setProperty(SPOTIFY_USER, "driver");
        login(drive);
        // A successful login stores a token on the local user and shows the player controls.
        assertNotNull(new UserLocalDb().getLocalUser().getSpotifyToken());
        assertEquals(View.VISIBLE, drive.findViewById(R.id.spotify_controls).getVisibility());
        TextView playPause = drive.findViewById(R.id.spotify_play_pause_btn);
        // The playlist button starts play, so the play/pause button offers pause and the status
        // shows the first track.
        drive.findViewById(R.id.spotify_playlist_btn).performClick();
        idle(100);
        assertEquals(app.getString(R.string.spotify_pause), playPause.getText().toString());
        assertEquals("Track 1", status.getText().toString());
        playPause.performClick();
        idle(100);
        assertEquals(app.getString(R.string.spotify_play), playPause.getText().toString());
        // Next moves the status on to the second track.
        drive.findViewById(R.id.spotify_next_btn).performClick();
        idle(100);
        assertEquals("Track 2", status.getText().toString());
    }

    // ---------------------------------------------------------------- set-up

    private void signInAnonymously() {
        // The first-start flag is set to false before the sign-up screen opens, as for a returning
        // person.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false).commit();
        ActivityController<SignUpActivity> signUp = open(SignUpActivity.class, new Intent(app, SignUpActivity.class));
        signUp.get().findViewById(R.id.skip_btn).performClick();
        // Sign-in counts as finished once the sign-up screen has started its next activity; the
        // uid then comes from the signed-in Firebase user.
        assertTrue("sign-in did not finish", waitFor(() -> shadowOf(signUp.get()).peekNextStartedActivity() != null));
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private List<SportCar> sportsCars() {
        CarLocalDb cars = new CarLocalDb(app);
        // The open-or-locked state comes from the local car rows, so saving a row as paid changes
        // what later calls return.
        return new CarStore(new CarSettingsRepository(cars, new CarSettingsLocalDb())).getDriveSportCarData(cars.getAllCars());
    }

    private List<SportCar> openSportsCars() {
        List<SportCar> open = new ArrayList<>();
        for (SportCar car : sportsCars()) {
            // A car is open when it is free or has been paid for.
            if (car.isFree() || car.isHasPaid()) open.add(car);
        }
        return open;
    }

    /** The drive screen as MainActivity starts it. */
    private ActivityController<VoomVoomActivity> startDrive(SportCar car) {
        ActivityController<VoomVoomActivity> drive = open(VoomVoomActivity.class,
                new Intent(app, VoomVoomActivity.class).putExtra(SportCar.KEY, car));
        // The screen is ready once the engine trace shows it created state for this car's sound
        // title.
        assertTrue(waitFor(() -> traceHas("setStateCreate " + car.getFmodCartitle())));
        return drive;
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the window visible; keeping the controller
        // lets tearDown destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle(100);
        return controller;
    }

    /** The Spotify control's connect / try-again button and the login screen's answer. */
    private void login(VoomVoomActivity drive) {
        drive.findViewById(R.id.spotify_connect_btn).performClick();
        idle(100);
        // The connect button starts a login screen for a result; that screen is built from the
        // same intent and run, and its result code and data are passed back to the drive screen.
        Intent intent = shadowOf(drive).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(loginClass(intent), intent).setup().get();
        shadowOf(drive).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle(100);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loginClass(Intent intent) {
        try {
            // The login screen's class is loaded by the name in the intent; if no such class
            // exists, the test fails with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- device input

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** GPS fixes a (simulated) second apart at 60 km/h until meters are covered. */
    private void driveMeters(VoomVoomActivity drive, double meters) {
        // 60 km/h is 16.67 m/s, so each one-second step covers 16.67 m; a first location is sent
        // in place before the loop, so 18 steps of movement give 19 locations.
        double step = 60 / 3.6;
        fix(drive);
        // Covered is checked before each step, so the total reaches 300 m or one step past it if
        // rounding leaves it just under.
        for (double covered = 0; covered < meters; covered += step) {
            lat += step / METERS_PER_DEGREE;
            fix(drive);
        }
    }

    private void fix(VoomVoomActivity drive) {
        // Each location is sent after one second of idling, matching the 60 km/h speed it reports.
        idle(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(34.8);
        location.setSpeed((float) (60 / 3.6));
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The counter is read before sending, so the wait ends only when the screen has taken this
        // location.
        long before = drive.mLocationChangedCounter;
        shadowOf(locationManager()).simulateLocation(location);
        assertTrue("fix not received", waitFor(() -> drive.mLocationChangedCounter > before));
    }

    // ---------------------------------------------------------------- reading

    private static String text(AlertDialog dialog, int id) {
        // AlertDialog is not a View, so it needs its own overload to look up a TextView by id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
