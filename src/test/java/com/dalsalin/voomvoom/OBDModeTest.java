package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.documents;
import static com.dalsalin.voomvoom.TestSupport.idleSeconds;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.touch;
import static com.dalsalin.voomvoom.TestSupport.traceHas;
import static com.dalsalin.voomvoom.TestSupport.traceTail;
import static com.dalsalin.voomvoom.TestSupport.traceValues;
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
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import br.ufrn.imd.obd.standin.Elm327Simulator;

import com.dalsalin.voomvoom.Controller.Location.LocationService;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.OBDLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Model.CarStore;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Repository.OBDRepository;
import com.dalsalin.voomvoom.UI.Home.HomeOBDFragment;
import com.dalsalin.voomvoom.UI.Home.HomeOBDSubFragment;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;
import com.dalsalin.voomvoom.ViewModel.OBDTestSlideViewModel;
import com.dalsalin.voomvoom.ViewModel.SettingsViewModel;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * OBD mode. Each drive begins behind the subscription check, where HomeOBDFragment
 * fires startOBDctivity for an open car, with the adapter paired; the ELM327 stand-in answers on
 * Robolectric's Bluetooth socket (ObdAdapterHost), LocationService is bound for real and GPS
 * fixes come through ShadowLocationManager. The engine's values are read from the FMOD trace.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDModeTest {

    /**
     * Set to true in setUp so bindService reaches the real LocationService; tearDown clears it.
     */
    private static final String BIND_REAL = "robolectric.bindRealServices";

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Controllers in the order they were opened, so tearDown can close them in reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final ObdAdapterHost host = new ObdAdapterHost("OBDII", "AA:BB:CC:11:22:33");
    private String uid;
    /**
     * The MainActivity opened last by openMain. openOBD and the settings tests act on it.
     */
    private MainActivity main;
    /**
     * Grows by 1000 with each fix, so fix times keep rising even when the clock does not.
     */
    private long fixTime;

    @Before
    public void setUp() throws Exception {
        // Set before any activity starts, so the first binding already goes to the real service.
        System.setProperty(BIND_REAL, "true");
        resetStubs(app);
        // Emptied so trace checks only see this test's engine calls.
        truncateTrace();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn();
        BluetoothAdapter.getDefaultAdapter().disable(); // Robolectric keeps it from the last test
        // the adapter bonded and chosen, as the slides' pairing leaves it
        host.bond();
        // Storing the bonded adapter as the chosen device lets the drive screen connect to it
        // without going through the pairing slides.
        new OBDRepository(new OBDLocalDb()).setOBDDevice(host.getName(), host.getAddress());
    }

    @After
    public void tearDown() throws IOException {
        host.stop();
        // Reversed so the newest screen, such as the drive screen opened over MainActivity, closes
        // first.
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyPastThatState) {
                // already destroyed
            }
        }
        System.clearProperty(BIND_REAL);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void obdDriveFollowsTheAdapterAndSavesTheDrive() throws Exception {
        SportCar car = openCar(false);
        OBDActivity obd = startOBDDrive(car);
        Elm327Simulator adapter = host.adapter();
        // Once the screen is up, the engine state is created for the car's sound title.
        assertTrue(waitFor(() -> traceHas("setStateCreate " + car.getFmodCartitle()), 5));

        adapter.setRpm(1500);
        // lastRpmNear accepts the last traced RPM if it is within 30 of the target. traceTail
        // becomes the failure message.
        assertTrue(traceTail(), waitFor(() -> lastRpmNear(1500), 10));
        obd.findViewById(R.id.start_stop).performClick();
        // The timeline starts on the start/stop click.
        assertTrue(traceHas("startTimeline"));
        adapter.setRpm(4000);
        assertTrue(traceTail(), waitFor(() -> lastRpmNear(4000), 10));
        List<Float> rpms = traceValues("setRpmValue");
        // A value strictly between 1600 and 3900 shows that intermediate steps were traced on the
        // way from 1500 to 4000.
        assertTrue(rpms.stream().anyMatch(rpm -> rpm > 1600 && rpm < 3900)); // it follows, not jumps

        driveKm(2.1);
        obd.findViewById(R.id.start_stop).performClick(); // stop
        AlertDialog summary = summaryDialog();
        String shown = texts(summary.getWindow().getDecorView());
        assertTrue(shown, shown.contains(car.getTitle()));
        // The distance is shown with two decimals, so 2.1 km appears as 2.10.
        assertTrue(shown, shown.contains("2.10"));

        // The history write is asynchronous and is polled for up to 5 seconds.
        assertTrue(waitFor(() -> histories().size() == 1, 5));
        Map<String, Object> user = AdminAccess.read("users/" + uid);
        assertEquals(2.1, ((Number) user.get("OBDDistance")).doubleValue(), 0.02);
        // A 2.1 km drive is expected to earn 10 golds, both on the server and in the local user.
        assertEquals(10, ((Number) user.get("Golds")).intValue());
        assertEquals(10, new UserLocalDb().getLocalUser().getGolds());
        assertEquals(car.getProductId(), histories().get(0).get("car"));
        assertEquals("OBD_SUCCESS", histories().get(0).get("statusCode"));

        // Closing the summary destroys the engine state and finishes the screen.
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleSeconds(1);
        assertTrue(waitFor(() -> traceHas("setStateDestroy"), 5));
        assertTrue(obd.isFinishing());
    }

    @Test
    public void aShortDriveSavesNoDriveAndNoGolds() throws Exception {
        SportCar car = openCar(false);
        OBDActivity obd = startOBDDrive(car);
        obd.findViewById(R.id.start_stop).performClick();
        // At 0.05 km the drive is short enough that no history is saved and no golds are given.
        driveKm(0.05);
        obd.findViewById(R.id.start_stop).performClick();
        summaryDialog();
        idleSeconds(1);
        assertEquals(0, histories().size());
        assertEquals(0, new UserLocalDb().getLocalUser().getGolds());
        assertEquals(0, ((Number) AdminAccess.read("users/" + uid).get("Golds")).intValue());
    }

    @Test
    public void aFailedConnectionShowsItsStatusAndIsCounted() throws Exception {
        ObdAdapterHost.enableBluetooth();
        // noAnswer keeps the adapter silent, so the connection attempt fails.
        host.noAnswer();
        // Bluetooth is already on, so the screen is opened with openOBD and no enable request is
        // answered.
        OBDActivity obd = openOBD(openCar(false));
        TextView status = obd.findViewById(R.id.status_text);
        assertTrue(waitFor(() -> status.getText().toString().equals("Unable to connect to the OBD-II adapter"), 10));
        // One failed attempt leaves the counter under OBD_FAILED_TO_CONNECT at 1.
        assertEquals(1, SharedDataManager.get().getLong("OBD_FAILED_TO_CONNECT", 0));
    }

    @Test
    public void anAdapterWithoutACarFailsTheAdapterTest() throws Exception {
        ObdAdapterHost.enableBluetooth();
        host.join().setCarConnected(false);
        NavController nav = Navigation.findNavController(openMain(), R.id.nav_host_fragment);
        nav.navigate(R.id.navigation_obd_test); // as the OBD driver settings open it
        idleSeconds(1);
        main.findViewById(R.id.test).performClick();
        TextView result = main.findViewById(R.id.test_text);
        // Allows up to 15 seconds for the test to give up with Try again.
        assertTrue(waitFor(() -> result.getText().toString().equals("Try again"), 15));
        nav.popBackStack(); // the test screen closes and saves what it has
        idleSeconds(1);
        List<Map<String, Object>> tests = documents(uid, "obdTestStatus/tests/history/");
        // Checked for documents first, so the loop below cannot pass vacuously on an empty list.
        assertFalse(tests.isEmpty());
        for (Map<String, Object> test : tests) assertEquals(Boolean.FALSE, test.get("testPass"));
    }

    @Test
    public void theAdapterTestSlideHandsOnTheSignedInUser() {
        OBDTestSlideViewModel model = new OBDTestSlideViewModel(app);
        // A no-op observer makes the LiveData active before its value is read.
        model.getUserLiveData().observeForever(user -> { });
        assertEquals(uid, model.getUserLiveData().getValue().getData().getUId());
    }

    @Test
    public void effectsSportAndSoundSettingsReachTheEngine() throws Exception {
        // A car with a backfire effect is needed for the fx check below.
        SportCar car = openCar(true);
        OBDActivity obd = startOBDDrive(car);
        obd.findViewById(R.id.start_stop).performClick();
        host.adapter().setRpm(2000);
        assertTrue(traceTail(), waitFor(() -> lastRpmNear(2000), 10));

        obd.findViewById(R.id.switch_sport).performClick();
        // Sport mode lifts 2000 RPM to about 2400, 1.2 times as much, within lastRpmNear's 30.
        assertTrue(traceTail(), waitFor(() -> lastRpmNear(2400), 10));

        obd.findViewById(R.id.fx).performClick();
        assertTrue(waitFor(() -> traceValues("setBackfireValue").stream().anyMatch(v -> v > 0f), 5));
        // Cleared so that a setRevvValue 0.00 logged before the click cannot satisfy the later
        // check. The revv must rise above zero and then return to 0.00.
        truncateTrace();
        obd.findViewById(R.id.revv).performClick();
        assertTrue(waitFor(() -> traceValues("setRevvValue").stream().anyMatch(v -> v > 0f), 5));
        assertTrue(waitFor(() -> traceHas("setRevvValue 0.00"), 15));

        obd.findViewById(R.id.soundSettings).performClick();
        idleSeconds(1);
        DialogFragment dialog = (DialogFragment) obd.getSupportFragmentManager().findFragmentByTag("soundSettings");
        assertNotNull(dialog);
        SeekBar bass = dialog.requireView().findViewById(R.id.sound_bass_seek);
        drag(bass, 0.8f);
        idleSeconds(1);
        // Root locale keeps the decimal point a dot, so a progress of 80 expects
        // setEqMasterBassValue 0.80. The expected value comes from the bar's actual progress, not
        // from the 0.8 drag target.
        assertTrue(traceTail(), traceHas(String.format(java.util.Locale.ROOT, "setEqMasterBassValue %.2f", bass.getProgress() / 100f)));
    }

    @Test
    public void switchingCarSavesTheOutgoingDriveWithoutSummary() throws Exception {
        SportCar car = openCar(false);
        // A second owned car is needed so the switch list offers another car.
        buyAnotherCar(car);
        OBDActivity obd = startOBDDrive(car);
        obd.findViewById(R.id.start_stop).performClick();
        driveKm(1.2);

        RecyclerView list = obd.findViewById(R.id.switch_car_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 5));
        SportCar other = null;
        int position = 0;
        List<SportCar> cars = openCars();
        // Takes the first open car other than the driven one, and uses its index in openCars as
        // the list position.
        for (; position < cars.size(); position++) {
            if (!cars.get(position).getProductId().equals(car.getProductId())) {
                other = cars.get(position);
                break;
            }
        }
        assertNotNull(other);
        // Scrolled first so that a view holder exists at that position to be clicked.
        list.scrollToPosition(position);
        idleSeconds(1);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idleSeconds(1);

        // Switching traces the new car's sound title, saves the outgoing drive under the old car,
        // shows no summary and relabels the screen.
        assertTrue(traceTail(), traceHas("switchCar " + other.getFmodCartitle()));
        assertTrue(waitFor(() -> histories().size() == 1, 5));
        assertEquals(car.getProductId(), histories().get(0).get("car"));
        assertFalse(summaryShows());
        assertEquals(other.getTitle(), ((TextView) obd.findViewById(R.id.car_text)).getText().toString());
    }

    @Test
    public void turnOffFromTheNotificationEndsAndSavesTheDrive() throws Exception {
        // A started service outlives its clients, which Robolectric's real binding does not model:
        // the service is built here and handed to the screen's binding.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        Intent bind = new Intent(app, LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.get().onBind(bind));
        SportCar car = openCar(false);
        OBDActivity obd = startOBDDrive(car);
        obd.findViewById(R.id.start_stop).performClick();
        driveKm(1.1);

        // Pausing and stopping the screen leaves the drive running with no screen in front.
        opened.get(opened.size() - 1).pause().stop(); // the drive goes on in the background
        service.get().onUnbind(bind); // the last client left: the notification shows
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The notification's first action is the turn-off button.
        Notification.Action turnOff = notification.actions[0];
        assertEquals("Turn off", turnOff.title.toString());
        // getSavedIntent returns the intent inside the action's PendingIntent, which is then
        // delivered straight to onStartCommand.
        Intent delivered = shadowOf(turnOff.actionIntent).getSavedIntent();
        service.get().onStartCommand(delivered, 0, 1);
        idleSeconds(1);

        assertTrue(waitFor(() -> histories().size() == 1, 5));
        assertEquals(car.getProductId(), histories().get(0).get("car"));
        opened.get(opened.size() - 1).restart().start().resume(); // the summary waits for the screen
        summaryDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleSeconds(1);
        assertTrue(obd.isFinishing());
    }

    @Test
    public void afterTheAdminStateAndAReopeningTheOBDTabShowsThePlans() {
        openMain();
        SettingsViewModel settings = new ViewModelProvider(main).get(SettingsViewModel.class);
        // The admin state must be accepted, signalled by true, before the restart.
        assertTrue(settings.createAdminPrev(Settings.STATE.ADMIN));
        ActivityController<?> first = opened.remove(opened.size() - 1);
        // Removed from opened so tearDown does not try to close it again.
        first.pause().stop().destroy();

        // reopened, the OBD tab is chosen at once, before anything else runs
        ActivityController<MainActivity> reopened = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        opened.add(reopened);
        TabLayout tabs = reopened.get().findViewById(R.id.home_sliding_tabs);
        // Tab 1 is the OBD tab.
        tabs.selectTab(tabs.getTabAt(1));
        Fragment home = reopened.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // executePendingTransactions applies the tab's fragment swap synchronously, so the
        // container can be inspected right away.
        home.getChildFragmentManager().executePendingTransactions();
        assertTrue(home.getChildFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof HomeOBDSubFragment);
        // The local user has no OBD subscription, which is the case in which the plans page is
        // expected.
        assertFalse(new UserLocalDb().getLocalUser().hasOBDSubscription());
        // Two idle seconds let queued work run before tearDown.
        idleSeconds(2);
    }

    // ---------------------------------------------------------------- the drive's start

    /**
     * Behind the subscription check: the OBD cars page's drive button fires startOBDctivity; here
     * the event is fired the same way, and MainActivity opens the drive screen, which asks for
     * Bluetooth; once it is on, the stand-in answers.
     */
    private OBDActivity startOBDDrive(SportCar car) throws Exception {
        OBDActivity obd = openOBD(car);
        // The drive screen's first started activity must be the Bluetooth enable request.
        Intent ask = shadowOf(obd).getNextStartedActivity();
        assertNotNull("Bluetooth was not asked for", ask);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        ObdAdapterHost.enableBluetooth();
        host.join();
        shadowOf(obd).receiveResult(ask, Activity.RESULT_OK, null);
        TextView status = obd.findViewById(R.id.status_text);
        // Either status counts as connected.
        assertTrue(waitFor(() -> status.getText().toString().equals("Reading data from the car")
                || status.getText().toString().equals("OK"), 10));
        return obd;
    }

    private OBDActivity openOBD(SportCar car) {
        openMain();
        new ViewModelProvider(main).get(MainShareViewModel.class).startOBDctivity(car);
        idleSeconds(1);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Activities MainActivity started for other reasons are skipped until the one for
        // OBDActivity is found.
        while (started != null && !OBDActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("OBDActivity was not started", started);
        assertEquals(car.getProductId(), ((SportCar) started.getSerializableExtra(SportCar.KEY)).getProductId());
        // The captured intent, with the car inside, builds the drive screen.
        ActivityController<OBDActivity> controller = Robolectric.buildActivity(OBDActivity.class, started).setup();
        opened.add(controller);
        idleSeconds(1);
        return controller.get();
    }

    private MainActivity openMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        opened.add(controller);
        idleSeconds(2);
        main = controller.get();
        return main;
    }

    private List<SportCar> openCars() {
        CarLocalDb cars = new CarLocalDb(app);
        // Builds the drive cars with the real local repositories, as the app lists them, and keeps
        // only the free or paid ones.
        CarStore store = new CarStore(new CarSettingsRepository(cars, new CarSettingsLocalDb()));
        List<SportCar> open = new ArrayList<>();
        for (SportCar car : store.getDriveSportCarData(cars.getAllCars())) {
            if (car.isFree() || car.isHasPaid()) open.add(car);
        }
        return open;
    }

    /** The user owns a second sports car, as after buying it in the shop. */
    private void buyAnotherCar(SportCar owned) {
        CarLocalDb cars = new CarLocalDb(app);
        for (SportCar car : new CarStore(new CarSettingsRepository(cars, new CarSettingsLocalDb()))
                .getDriveSportCarData(cars.getAllCars())) {
            if (!car.getProductId().equals(owned.getProductId())) {
                // The first drive car other than the owned one is marked paid and saved locally.
                // Only that one car is bought.
                Car bought = cars.getCaryById(car.getProductId());
                bought.setHasPaid(true);
                bought.save();
                return;
            }
        }
    }

    private SportCar openCar(boolean withBackfire) {
        for (SportCar car : openCars()) {
            // With withBackfire false, the first open car is returned.
            if (!withBackfire || car.hasBackfireEffect()) return car;
        }
        throw new AssertionError("no open car");
    }

    // ---------------------------------------------------------------- GPS

    /** Drives north from a first fix to the given distance in two halves, a minute apart. */
    private void driveKm(double km) {
        float[] oneDegree = new float[1];
        // Meters between two points one degree of latitude apart, about 111 km, used to turn
        // kilometres into degrees. For 2.1 km this gives 2100 m over about 111000 m, about 0.019
        // degrees, so the fixes land at 32.0, about 32.0095 and about 32.019.
        Location.distanceBetween(32.0, 34.8, 33.0, 34.8, oneDegree);
        double degrees = km * 1000 / oneDegree[0];
        fix(32.0);
        fix(32.0 + degrees / 2);
        fix(32.0 + degrees);
    }

    private void fix(double latitude) {
        // Each fix follows a minute of idle time, so the three fixes span two minutes after a
        // one-minute lead.
        idleSeconds(60);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(34.8);
        location.setAccuracy(5f);
        // Every fix is 5 m accurate and moving at 17 m/s.
        location.setSpeed(17f);
        // Wall time plus a rising offset keeps each fix later than the previous one, while elapsed
        // realtime comes from the system clock.
        location.setTime(System.currentTimeMillis() + (fixTime += 1000));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // A condition that never holds, used only to let one second pass while the fix is
        // processed.
        waitFor(() -> false, 1);
    }

    // ---------------------------------------------------------------- set-up: sign-in by Skip

    private void signIn() {
        // Marks the first start as done, so the sign-up screen is not treated as a first start.
        SharedDataManager.get().putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false);
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(app, SignUpActivity.class)).setup();
        signUp.get().findViewById(R.id.skip_btn).performClick();
        // Sign-in counts as finished once the screen starts its next activity, with up to 20
        // seconds allowed.
        assertTrue("sign-in did not finish", waitFor(() -> shadowOf(signUp.get()).peekNextStartedActivity() != null, 20));
        signUp.pause().stop().destroy();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    // ---------------------------------------------------------------- results

    private List<Map<String, Object>> histories() {
        return documents(uid, "obdDrivingStatus/drives/history/");
    }

    private AlertDialog summaryDialog() {
        assertTrue("no drive summary", waitFor(this::summaryShows, 5));
        // The wait above has shown that the latest dialog is the summary.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private boolean summaryShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The summary is told apart from other alerts by its Golds earned text.
        return dialog instanceof AlertDialog && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).contains("Golds earned");
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Collects the text of every TextView under the view, depth first, one per line.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    // ---------------------------------------------------------------- engine trace

    private boolean lastRpmNear(float rpm) {
        List<Float> rpms = traceValues("setRpmValue");
        // Only the last traced value counts, and it must be within 30 RPM of the target.
        return !rpms.isEmpty() && Math.abs(rpms.get(rpms.size() - 1) - rpm) < 30f;
    }

    // ---------------------------------------------------------------- touch

    private static void drag(SeekBar bar, float to) {
        // Drags from 0.4 to the target through their midpoint, then lifts there. For a target of
        // 0.8 the steps are 0.4, 0.6 and 0.8.
        touch(bar, MotionEvent.ACTION_DOWN, 0.4f);
        touch(bar, MotionEvent.ACTION_MOVE, (0.4f + to) / 2);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }
}
