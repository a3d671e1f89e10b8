package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.LocalData;
import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.ReminderServiceDaily;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarSettings;
import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.UI.Profile.AboutFragment;
import com.dalsalin.voomvoom.UI.Settings.DriverSettingsFragment;
import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings and information screens, each reached the way a person reaches it from
 * a sign-in: car info from the demo tab's my cars, driver settings from home and from
 * the feedback answer, app language and notification channels from user settings, and developer
 * mode turned on in About while settings is open. The user is a returning one who bought a second
 * sports car.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private static final String EMAIL = "driver@example.com";

    private Application app;
    private FirebaseFirestore db;
    private String uid;
    private MainActivity activity;
    private NavController nav;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        resetStubs(app);
        db = FirebaseFirestore.getInstance();
        // About's tap counter lives for the process; each test is a new start of the app.
        Field devCounter = AboutFragment.class.getDeclaredField("devCounter");
        devCounter.setAccessible(true);
        devCounter.setInt(null, 10);
        signInReturningUser();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle(2000);
        nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    @After
    public void tearDown() {
        System.clearProperty("voomvoom.signin.email");
    }

    @Test
    public void carInfoShowsTheTappedCarsNameAndSpecs() {
        tab(R.id.navigation_demo);
        RecyclerView myCars = activity.findViewById(R.id.recycler_view_my_cars);
        assertTrue("my cars: " + myCars.getAdapter().getItemCount(), myCars.getAdapter().getItemCount() >= 2);

        for (int position = 0; position < 2; position++) {
            myCars = activity.findViewById(R.id.recycler_view_my_cars);
            myCars.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle(500);
            assertEquals(R.id.navigation_car_info, nav.getCurrentDestination().getId());
            SportCar car = (SportCar) nav.getCurrentBackStackEntry().getArguments().getSerializable(SportCar.KEY);
            CarInformation info = (CarInformation) nav.getCurrentBackStackEntry().getArguments()
                    .getSerializable(CarInformation.KEY);
            assertNotNull(info);
            assertEquals(car.getBaseCar().getTitle(), text(R.id.car_name));
            assertEquals(activity.getString(info.getManufacturer()), text(R.id.car_manu_text));
            assertEquals(activity.getString(info.getSpeed()), text(R.id.car_speed_text));
            nav.popBackStack();
            idle(500);
        }
    }

    @Test
    public void driverSettingsListsOpenCarsAndSavesTheMovedCarsRow() {
        activity.findViewById(R.id.driver_settings).performClick();
        idle(500);
        assertEquals(R.id.navigation_driver_settings, nav.getCurrentDestination().getId());
        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        List<Car> open = new CarLocalDb(app).getAllOpenCars();
        assertEquals(open.size(), cards.getAdapter().getItemCount());
        assertTrue("open cars: " + open.size(), open.size() >= 2);

        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        String moved = carIdByTitle(open, ((TextView) card.findViewById(R.id.car_title)).getText().toString());
        CarSettings otherBefore = row(carIdByTitle(open, ((TextView) cards.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.car_title)).getText().toString()));
        card.findViewById(R.id.top_layout).performClick();
        idle(1000);
        drag(card.findViewById(R.id.fx_seek_control), 1f);
        // The acceleration bar has three ticks: 80 goes to the high tick, 30 to the normal one.
        drag(card.findViewById(R.id.acc_seek_control), 0.8f);
        assertEquals(CarSettings.CAR_SETTINGS_HIGH, row(moved).getAccControl(), 0f);
        drag(card.findViewById(R.id.acc_seek_control), 0.3f);
        assertEquals(CarSettings.CAR_SETTINGS_NORMAL, row(moved).getAccControl(), 0f);
        SeekBar bass = card.findViewById(R.id.bass_eq_seek_control);
        drag(bass, 0.25f);

        CarSettings saved = row(moved);
        assertEquals(CarSettings.CAR_SETTINGS_HIGH, saved.getFxControl(false), 0f);
        assertTrue("bass bar at " + bass.getProgress(), bass.getProgress() < 40);
        assertEquals(bass.getProgress() / 100f, saved.getEqBase(), 0.001f);
        CarSettings otherAfter = row(otherBefore.getProductId());
        assertEquals(otherBefore.getFxControl(false), otherAfter.getFxControl(false), 0f);
        assertEquals(otherBefore.getEqBase(), otherAfter.getEqBase(), 0f);

        // The feedback's "car setting" answer opens the same screen.
        nav.popBackStack();
        activity.mMainShareViewModel.showFeedback(0L);
        idle(500);
        View feedback = activity.getSupportFragmentManager().findFragmentByTag("feedback").getView();
        ((CheckBox) feedback.findViewById(R.id.q4)).setChecked(true);
        feedback.findViewById(R.id.send_questions).performClick();
        idle(500);
        assertEquals(R.id.navigation_car_settings, nav.getCurrentDestination().getId());
        assertTrue(currentFragment() instanceof DriverSettingsFragment);
    }

    @Test
    public void choosingSpanishStoresItEverywhereAndTheNextScreenIsInSpanish() {
        openUserSettings();
        activity.findViewById(R.id.langLin).performClick();
        idle(500);
        assertEquals(R.id.navigation_local_lang, nav.getCurrentDestination().getId());
        RecyclerView languages = activity.findViewById(R.id.recycler_view);
        assertEquals(LocalLang.listAll(LocalLang.class).size(), languages.getAdapter().getItemCount());
        assertTrue(languages.getAdapter().getItemCount() >= 8);

        rowWithText(languages, R.id.lang_local, "Español").performClick();
        idle(1000);

        assertEquals("es", new UserSettingsLocalDb(app).getUserSettings().getLocalLanguage());
        for (LocalLang lang : LocalLang.listAll(LocalLang.class))
            assertEquals(lang.getLangCode(), "es".equals(lang.getLangCode()), lang.isSelected());
        assertEquals("Spanish", db.document("users/" + uid).get().getResult().getString(User.PHONE_LANG));
        Context next = Robolectric.buildActivity(WarningActivity.class).create().get();
        assertEquals("es", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void dailyReminderSwitchedOffIsSavedAndItsAlarmPostsNothing() {
        openUserSettings();
        activity.findViewById(R.id.notLin).performClick();
        idle(500);
        assertEquals(R.id.navigation_notification_channels, nav.getCurrentDestination().getId());
        RecyclerView channels = activity.findViewById(R.id.recycler_view);
        assertEquals(NotificationChannel.listAll(NotificationChannel.class).size(), channels.getAdapter().getItemCount());
        assertTrue(channels.getAdapter().getItemCount() >= 7);

        new LocalData(app).setDailyReminder(true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new ReminderServiceDaily().onReceive(app, new Intent(app, ReminderServiceDaily.class));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        notifications.cancelAll();

        rowWithText(channels, R.id.notification_name, "Daily reminder")
                .findViewById(R.id.notification_selected).performClick();
        idle(200);
        String dailyId = app.getString(R.string.notification_channel_daily_reminder_id);
        for (NotificationChannel channel : NotificationChannel.listAll(NotificationChannel.class))
            assertEquals(channel.getNotificationId(), !dailyId.equals(channel.getNotificationId()), channel.isChecked());
        new ReminderServiceDaily().onReceive(app, new Intent(app, ReminderServiceDaily.class));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void developerModeFromAboutShowsInSettingsAndAdminSurvivesASoundToggle() {
        openUserSettings();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.devLin).getVisibility());
        nav.popBackStack();
        idle(300);
        activity.findViewById(R.id.about_card).performClick();
        idle(500);
        for (int i = 0; i < 10; i++) activity.findViewById(R.id.dev).performClick();
        nav.popBackStack();
        idle(300);
        activity.findViewById(R.id.settings_card).performClick();
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.devLin).getVisibility());

        ((TextView) activity.findViewById(R.id.passEdit)).setText(activity.getString(R.string.dev_pass));
        activity.findViewById(R.id.tryBtn).performClick();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        idle(200);
        activity.findViewById(R.id.saveBtn).performClick();
        idle(200);
        assertEquals(Settings.STATE.ADMIN, new UserSettingsLocalDb(app).getUserSettings().getState());
        activity.findViewById(R.id.soundSwitch).performClick();
        idle(200);
        Settings stored = new UserSettingsLocalDb(app).getUserSettings();
        assertEquals(Settings.STATE.ADMIN, stored.getState());
        assertTrue(stored.isDev());
    }

    // ---------------------------------------------------------------- helpers

    /** A returning user who bought the Nissan signs in with a provider (the sign-in stand-in). */
    private void signInReturningUser() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        uid = auth.signInProviderUser(EMAIL, "driver").getResult().getUser().getUid();
        auth.signOut();
        Map<String, Object> user = new HashMap<>();
        user.put(User.EMAIL, EMAIL);
        user.put(User.DISPLAY_NAME, "driver");
        user.put(User.TOKEN_ID, "token");
        AdminAccess.set("users/" + uid, user);
        AdminAccess.set("users/" + uid + "/purchasedCars/nissan_gtr_r35",
                new HashMap<>(Collections.singletonMap("productId", "nissan_gtr_r35")));
        System.setProperty("voomvoom.signin.email", EMAIL);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false).commit();
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        signUp.get().findViewById(R.id.signUp_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        StandInSignInActivity standIn = Robolectric.buildActivity(StandInSignInActivity.class, intent).setup().get();
        shadowOf(signUp.get()).receiveResult(intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        waitUntil("warning screen started", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && WarningActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        signUp.pause().stop().destroy();
    }

    private void tab(int id) {
        activity.findViewById(R.id.nav_view).findViewById(id).performClick();
        idle(1000);
    }

    private void openUserSettings() {
        tab(R.id.navigation_profile);
        activity.findViewById(R.id.settings_card).performClick();
        idle(500);
        assertEquals(R.id.navigation_user_settings, nav.getCurrentDestination().getId());
    }

    private Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static CarSettings row(String productId) {
        return CarSettings.find(CarSettings.class, "product_id = ?", productId).get(0);
    }

    private static String carIdByTitle(List<Car> cars, String title) {
        for (Car car : cars) if (car.getTitle().equals(title)) return car.getProductId();
        fail("no open car " + title);
        return null;
    }

    private static View rowWithText(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.contentEquals(((TextView) row.findViewById(id)).getText())) return row;
        }
        fail("no row " + text);
        return null;
    }

    /** A finger on the bar's thumb moved to the given fraction of its track and lifted. */
    private static void drag(SeekBar bar, float fraction) {
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + track * fraction;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
        idle(100);
    }
}
