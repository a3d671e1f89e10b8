/*
 * Drives the demo screens through Robolectric. setUp resets stubs and the trace, then signs in by
 * Skip. Every activity is opened through open(), which records its controller so tearDown destroys
 * it. What reaches the sound engine is read back as trace lines, such as setRpmValue values or
 * exact formatted lines. The press, release, drag and tap helpers send synthetic touch events.
 * Saved sessions are checked both in UserLocalDb and in the remote user document and its history
 * entries, read through AdminAccess.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.destroyAll;
import static com.dalsalin.voomvoom.TestSupport.idleSeconds;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.touch;
import static com.dalsalin.voomvoom.TestSupport.traceHas;
import static com.dalsalin.voomvoom.TestSupport.traceLines;
import static com.dalsalin.voomvoom.TestSupport.traceTail;
import static com.dalsalin.voomvoom.TestSupport.traceValues;
import static com.dalsalin.voomvoom.TestSupport.truncateTrace;
import static com.dalsalin.voomvoom.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Model.CarStore;
import com.dalsalin.voomvoom.Model.Gear;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.DemoModeViewModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Demo mode: picking a car on the demo tab, the touch throttle, the gear, sport, REVV and
 * FX controls, the sound settings dialog and the session saved on leaving. The user signs in by
 * Skip on the sign-up screen; the values that reach the sound engine are read from the trace the
 * native FMOD stand-in writes (FMOD_STUB_TRACE, set for Surefire in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Holds every controller open() created. A test that destroys its own controller removes it
     * here so tearDown does not destroy it twice.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Stubs and trace are cleared before sign-in, so each test starts from the same empty
        // state.
        resetStubs(context);
        truncateTrace();
        signIn();
    }

    @After
    public void tearDown() {
        destroyAll(opened);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void demoTabStartsTheDemoWithTheChosenOpenCar() throws Exception {
        // The demo tab is opened from the main screen.
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(context, MainActivity.class));
        Activity activity = main.get();
        activity.findViewById(R.id.navigation_demo).performClick();
        idleSeconds(1);

        // the owned-cars grid: the play icon of its first car
        RecyclerView myCars = activity.findViewById(R.id.recycler_view_my_cars);
        // The grid fills asynchronously, so the test polls until it has a child or the limit
        // passes.
        assertTrue("no open car in the grid", waitFor(() -> myCars.getChildCount() > 0, 10));
        myCars.getChildAt(0).findViewById(R.id.lock_image).performClick();
        SportCar fromGrid = startedDemoCar(activity);
        assertTrue(fromGrid.isFree() || fromGrid.isHasPaid());

        // the sports row: the row of an open car (locked rows go to the shop instead)
        List<SportCar> sports = demoSportCars();
        // Sorting puts the list in the row's adapter order, so a list index can be used as an
        // adapter position.
        Collections.sort(sports);
        int position = 0;
        while (!(sports.get(position).isFree() || sports.get(position).isHasPaid())) position++;
        RecyclerView row = activity.findViewById(R.id.recycler_view_open_sports_cars);
        // The row is scrolled first because findViewHolderForAdapterPosition only finds holders
        // that have been laid out.
        row.scrollToPosition(position);
        idleSeconds(1);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
        SportCar fromRow = startedDemoCar(activity);
        assertEquals(sports.get(position).getProductId(), fromRow.getProductId());

        // a locked car's row offers it for sale instead
        int locked = 0;
        while (sports.get(locked).isFree() || sports.get(locked).isHasPaid()) locked++;
        row.scrollToPosition(locked);
        idleSeconds(1);
        row.findViewHolderForAdapterPosition(locked).itemView.performClick();
        idleSeconds(1);
        // A locked car starts no activity; instead the navigation shows the buy dialog or the
        // checkout.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        int shown = ((NavHostFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getNavController().getCurrentDestination().getId();
        assertTrue(shown == R.id.navigation_buy_dialog || shown == R.id.navigation_checkout_product);

        // the started intent opens the demo of that car: the engine is created with its title
        Intent demo = new Intent(context, DemoActivity.class).putExtra("7899", fromRow);
        open(DemoActivity.class, demo);
        // The engine must be created with the car's title, and then at least one rpm value must be
        // sent.
        assertTrue(waitFor(() -> traceHas("setStateCreate " + fromRow.getFmodCartitle()), 5));
        assertTrue(waitFor(() -> !traceValues("setRpmValue").isEmpty(), 5));
    }

    @Test
    public void holdingTheThrottleSpeedsUpShiftsAndRevsThenLettingGoSlowsDown() throws Exception {
        SportCar car = openCar();
        DemoActivity activity = openDemo(car);
        DemoModeViewModel model = new ViewModelProvider(activity).get(DemoModeViewModel.class);
        activity.findViewById(R.id.switch_auto).performClick(); // automatic gears
        TreeSet<Integer> gears = new TreeSet<>();
        // A TreeSet is used so last() is the highest gear seen.
        model.getSoundLiveData().observe(activity, sound -> gears.add(sound.data().getGear()));

        SeekBar gas = activity.findViewById(R.id.seekBarGas);
        press(gas, 1.0f);
        assertTrue("no up-shift while holding the gas", waitFor(() -> !gears.isEmpty() && gears.last() >= 2, 15));
        double top = speed(model);
        assertTrue("speed " + top, top > 25);
        List<Float> rpms = traceValues("setRpmValue");
        // A peak more than 500 above startRpm shows the engine revving.
        assertTrue(Collections.max(rpms) > car.getStartRpm() + 500);
        for (float rpm : rpms) {
            // Every rpm sent stays between startRpm and 6000.
            assertTrue("rpm " + rpm, rpm >= car.getStartRpm() && rpm <= 6000f);
        }
        if (car.isLoadEnabled()) {
            // More than two distinct load lines means the load actually changed.
            assertTrue(new TreeSet<>(traceLines("setLoadValue 1 ")).size() > 2);
        }

        release(gas);
        // Position 40 is the same released position that DemoThrottleTest feeds.
        assertEquals(40, gas.getProgress()); // the slider snaps back
        assertTrue("speed did not fall back", waitFor(() -> speed(model) == 0.0, 20));
        assertTrue(waitFor(() -> model.getSoundLiveData().getValue().data().getGear() == 1, 5));
    }

    @Test
    public void manualGearsSportRevvAndFxReachTheEngine() throws Exception {
        SportCar car = openCar();
        DemoActivity activity = openDemo(car);
        // Index 5 is the sixth gear of each table.
        Gear comfortTop = car.getComfortGearListSettings().get(5);
        Gear sportTop = car.getSportGearListSettings().get(5);

        // manual is the default: gear-up up to gear 6 (no further); standing still, the engine
        // turns at that gear's line at speed 0, and at the sport table's once sport is on
        View gearUp = activity.findViewById(R.id.up_gear);
        // From gear 1, five taps reach gear 6 and the sixth tap is ignored.
        for (int i = 0; i < 6; i++) tap(gearUp);
        // The expected rpm is gear 6's B value clamped to the startRpm–6000 range, allowing a
        // difference of 0.5. The trace tail is shown if the check fails.
        assertTrue(traceTail(), waitFor(() -> lastRpmIs(clamp(car, comfortTop.getB())), 5));
        activity.findViewById(R.id.switch_sport).performClick();
        assertTrue(traceTail(), waitFor(() -> lastRpmIs(clamp(car, sportTop.getB())), 5));

        // The trace is cleared so the revv checks only see new lines.
        truncateTrace();
        activity.findViewById(R.id.revv).performClick();
        assertTrue(waitFor(() -> traceValues("setRevvValue").stream().anyMatch(v -> v > 0f), 5));
        // the revv is reset after the car's effect time
        assertTrue(waitFor(() -> traceHas("setRevvValue 0.00"), 15));

        // The FX control is checked only on cars that have a backfire effect.
        if (car.hasBackfireEffect()) {
            activity.findViewById(R.id.fx).performClick();
            assertTrue(waitFor(() -> traceValues("setBackfireValue").stream().anyMatch(v -> v > 0f), 5));
        }
    }

    @Test
    public void soundSettingsChangeTheEngineAndAreKeptForTheCar() throws Exception {
        SportCar car = openCar();
        DemoActivity activity = openDemo(car);
        activity.findViewById(R.id.switch_auto).performClick(); // the sound icon shows in auto mode
        View soundIcon = activity.findViewById(R.id.soundSettings);
        assertEquals(View.VISIBLE, soundIcon.getVisibility());
        // The trace is cleared so the equaliser checks see only the dialog's changes.
        truncateTrace();

        soundIcon.performClick();
        idleSeconds(1);
        View dialog = dialogView(activity);
        int[] ids = {R.id.sound_bass_seek, R.id.sound_mid_seek, R.id.sound_high_seek, R.id.sound_volume_seek};
        // Targets are fractions of each bar's width, in the order of ids: bass, mid, high, volume.
        float[] targets = {0.8f, 0.3f, 0.6f, 0.5f};
        int[] chosen = new int[4];
        SeekBar volume = dialog.findViewById(R.id.sound_volume_seek);
        // The volume bar's maximum is the car's volHigh truncated to an int.
        assertEquals((int) car.getEq().getVolHigh(), volume.getMax());
        for (int i = 0; i < 4; i++) {
            SeekBar bar = dialog.findViewById(ids[i]);
            drag(bar, targets[i]);
            // The progress actually reached is used, not the target, since the touch position maps
            // to progress with rounding.
            chosen[i] = bar.getProgress();
        }
        idleSeconds(1);
        // bands on screen 0..100 reach the engine as gains 0..1, the volume as it is
        assertTrue(traceTail(), traceHas("setEqMasterBassValue " + gain(chosen[0])));
        assertTrue(traceHas("setEqMasterMidValue " + gain(chosen[1])));
        assertTrue(traceHas("setEqMasterHighValue " + gain(chosen[2])));
        // A volume at progress 50 must appear as the line "setVolumeValue 50.0".
        assertTrue(traceHas("setVolumeValue " + chosen[3] + ".0"));

        // closed and opened again, the dialog shows the chosen values
        dialog.findViewById(R.id.close).performClick();
        idleSeconds(1);
        soundIcon.performClick();
        idleSeconds(1);
        View again = dialogView(activity);
        for (int i = 0; i < 4; i++) {
            assertEquals(chosen[i], ((SeekBar) again.findViewById(ids[i])).getProgress());
        }

        // reset goes back to the car's own values on the engine
        again.findViewById(R.id.sound_reset).performClick();
        idleSeconds(1);
        // Reset sends the car's own bass value. For example, 0.35 rounds to 35 and formats back to
        // "0.35".
        assertTrue(traceHas("setEqMasterBassValue " + gain(Math.round(car.getEq().getBass() * 100))));
    }

    @Test
    public void leavingTheDemoSavesTheSessionAndItsCoins() throws Exception {
        SportCar car = openCar();
        DemoActivity activity = openDemo(car);
        DemoModeViewModel model = new ViewModelProvider(activity).get(DemoModeViewModel.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The local gold balance is read before the session, so the saved total can be checked
        // against it.
        int goldsBefore = new UserLocalDb().getLocalUser().getGolds();

        // manual gear 1, gas held: gear-up while the shift light is on earns 2 coins
        SeekBar gas = activity.findViewById(R.id.seekBarGas);
        View gearUp = activity.findViewById(R.id.up_gear);
        TextView coins = activity.findViewById(R.id.coin_text);
        press(gas, 1.0f);
        // Each poll taps gear-up whenever the shift light is on, and the wait ends once the coin
        // text shows a positive number.
        assertTrue("the shift light never came on", waitFor(() -> {
            if (model.isRpmShiftEnabled()) tap(gearUp);
            return coins(coins) > 0;
        }, 20));
        release(gas);
        int earned = coins(coins);

        // The demo controller is the last one opened.
        ActivityController<?> demo = opened.get(opened.size() - 1);
        activity.onBackPressed();
        demo.pause().stop();
        assertTrue(traceHas("setPauseResume 1"));
        // The wait is on the remote user document, which is written after the screen is left.
        assertTrue(waitFor(() -> AdminAccess.read("users/" + uid).containsKey("hasDemoUsage"), 5));

        // The coins must have been added both locally and in the remote document.
        assertEquals(goldsBefore + earned, new UserLocalDb().getLocalUser().getGolds());
        Map<String, Object> user = AdminAccess.read("users/" + uid);
        assertEquals(Boolean.TRUE, user.get("hasDemoUsage"));
        assertEquals(goldsBefore + earned, ((Number) user.get("Golds")).intValue());
        assertNotNull(user.get("LastDemoUsageDate"));
        // Exactly one history entry is expected for this single session.
        assertEquals(1, histories(uid).size());
        Map<String, Object> history = histories(uid).get(0);
        assertEquals(car.getProductId(), history.get("car"));
        assertEquals(earned, ((Number) history.get("coins")).intValue());
        assertNotNull(history.get("date"));

        // Destroyed here and removed from opened, so the destroy trace can be checked and tearDown
        // does not repeat it.
        demo.destroy();
        opened.remove(demo);
        assertTrue(waitFor(() -> traceHas("setStateDestroy"), 5));
    }

    /**
     * Text that is not only digits, such as an empty label, counts as 0 coins.
     */
    private static int coins(TextView text) {
        String shown = text.getText().toString().trim();
        return shown.matches("\\d+") ? Integer.parseInt(shown) : 0;
    }

    // ---------------------------------------------------------------- rules

    /**
     * The engine button pauses the timeline and saves at once; while it is off, hiding the screen
     * pauses the sound but showing it again does not resume it, and leaving saves nothing more.
     */
    @Test
    public void engineOffPausesAndSavesOnceAndTheScreenResumesOnlyARunningEngine() throws Exception {
        SportCar car = openCar();
        DemoActivity activity = openDemo(car);
        ActivityController<?> demo = opened.get(opened.size() - 1);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        View engine = activity.findViewById(R.id.start_stop);

        truncateTrace();
        // While the engine is running, pausing and resuming the screen traces a pause and then a
        // resume.
        demo.pause().resume();
        assertEquals(List.of("setPauseResume 1", "setPauseResume 0"), traceLines("setPauseResume"));

        engine.performClick(); // off
        assertTrue(traceHas("setPauseTimeline"));
        // Turning the engine off writes one history entry right away.
        assertTrue(waitFor(() -> histories(uid).size() == 1, 5));
        truncateTrace();
        demo.pause().resume();
        idleSeconds(1);
        // With the engine off, showing the screen again sends no resume.
        assertEquals(List.of("setPauseResume 1"), traceLines("setPauseResume"));
        demo.pause().stop();
        idleSeconds(1);
        // Stopping the screen while the engine is off adds no second entry.
        assertEquals(1, histories(uid).size());

        demo.restart().start().resume();
        engine.performClick(); // on again
        assertTrue(traceHas("startTimeline"));
        // With the engine running again, stopping the screen saves a second entry.
        demo.pause().stop();
        assertTrue(waitFor(() -> histories(uid).size() == 2, 5));
    }

    /**
     * Keeps only documents under the user's demoStatus/playing/history path and reads each one.
     */
    private static List<Map<String, Object>> histories(String uid) {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String path : AdminAccess.documentsUnder("users/" + uid)) {
            if (path.startsWith("users/" + uid + "/demoStatus/playing/history/")) entries.add(AdminAccess.read(path));
        }
        return entries;
    }

    // ---------------------------------------------------------------- set-up: sign-in by Skip

    private void signIn() {
        // Both flags are set to false before the sign-up screen opens.
        SharedDataManager.get().putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false);
        SharedDataManager.get().putBoolean("PREF_KEY_FIRST_TIME_DEMO", false);
        ActivityController<SignUpActivity> signUp = open(SignUpActivity.class, new Intent(context, SignUpActivity.class));
        signUp.get().findViewById(R.id.skip_btn).performClick();
        // Sign-in has finished once the sign-up screen starts another activity, which must be
        // WarningActivity.
        assertTrue("sign-in did not finish", waitFor(() -> shadowOf(signUp.get()).peekNextStartedActivity() != null, 20));
        assertEquals(WarningActivity.class.getName(),
                shadowOf(signUp.get()).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(new UserLocalDb().getLocalUser());
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the test then idles one
        // second so posted work runs.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idleSeconds(1);
        return controller;
    }

    private List<SportCar> demoSportCars() {
        CarLocalDb cars = new CarLocalDb(context);
        CarStore store = new CarStore(new CarSettingsRepository(cars, new CarSettingsLocalDb()));
        return store.getDemoSportCarDataFrom(cars.getAllCars());
    }

    /** The first open car of the demo's sports list. */
    private SportCar openCar() {
        // The list is taken unsorted, so this is the first open car in store order, not in row
        // order.
        for (SportCar car : demoSportCars()) {
            if (car.isFree() || car.isHasPaid()) return car;
        }
        throw new AssertionError("no open car");
    }

    private DemoActivity openDemo(SportCar car) {
        DemoActivity activity = open(DemoActivity.class, new Intent(context, DemoActivity.class).putExtra("7899", car)).get();
        assertTrue(waitFor(() -> traceHas("setStateCreate " + car.getFmodCartitle()), 5));
        return activity;
    }

    private static SportCar startedDemoCar(Activity from) {
        // getNextStartedActivity consumes the started intent, so a second call would not see it
        // again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(DemoActivity.class.getName(), intent.getComponent().getClassName());
        return (SportCar) intent.getSerializableExtra("7899");
    }

    private View dialogView(DemoActivity activity) {
        // The dialog is looked up by its fragment tag.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("soundSettings");
        assertNotNull("sound settings not shown", dialog);
        return dialog.requireView();
    }

    // ---------------------------------------------------------------- touch

    private static void press(SeekBar bar, float at) {
        // Touches down at 0.4 of the width, moves through the midpoint, and ends at the target.
        // For at = 1.0 the positions are 0.4, 0.7 and 1.0.
        touch(bar, MotionEvent.ACTION_DOWN, 0.4f);
        touch(bar, MotionEvent.ACTION_MOVE, (0.4f + at) / 2);
        touch(bar, MotionEvent.ACTION_MOVE, at);
        idleSeconds(0);
    }

    private static void release(SeekBar bar) {
        // Lifts at the bar's current position so the release itself causes no jump.
        touch(bar, MotionEvent.ACTION_UP, (float) bar.getProgress() / bar.getMax());
        idleSeconds(1);
    }

    private static void drag(SeekBar bar, float to) {
        press(bar, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends down and up at the same instant at point (1,1) as raw touch events.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // ---------------------------------------------------------------- engine trace

    private static String gain(int onScreen) {
        // Locale.ROOT keeps a dot as the decimal separator, matching lines such as "0.80".
        return String.format(Locale.ROOT, "%.2f", onScreen / 100f);
    }

    private boolean lastRpmIs(float expected) {
        List<Float> rpms = traceValues("setRpmValue");
        return !rpms.isEmpty() && Math.abs(rpms.get(rpms.size() - 1) - expected) < 0.5f;
    }

    private static float clamp(SportCar car, double rpm) {
        // For example, a B value of 7000 becomes 6000, and one below startRpm becomes startRpm.
        return (float) Math.max(car.getStartRpm(), Math.min(6000, rpm));
    }

    private static double speed(DemoModeViewModel model) {
        // Returns 0 while no speed value has been posted yet.
        return model.getSpeedLiveData().getValue() == null ? 0 : model.getSpeedLiveData().getValue().data().getSpeed();
    }
}
