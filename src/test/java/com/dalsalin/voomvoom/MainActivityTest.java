/*
 * Drives MainActivity under Robolectric from a fresh anonymous sign-in and checks its main jobs
 * against the stubbed Firestore and the local databases. setUp resets the stubs, signs in and
 * confirms the user document exists. Each test then starts the activity through startMain, which
 * waits until the home carousel holds cars. Tests act by clicking views, calling the shared view
 * model or delivering intents, then poll with waitUntil and read results from views, dialogs,
 * snackbars, Firestore snapshots and local stores. The update-version system property is the one
 * piece of state set outside the stubs, and tearDown clears it after every test.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.signInAnonymously;
import static com.dalsalin.voomvoom.TestSupport.text;
import static com.dalsalin.voomvoom.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.PacksDb;
import com.dalsalin.voomvoom.Data.LocalDb.SubscriptionLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.UI.Main.MainGoldboardFragment;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.google.firebase.firestore.DocumentSnapshot;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * MainActivity's jobs, each from an anonymous sign-in made the way the app makes it
 * (Skip on the sign-up screen): home with the user's cars and the bottom navigation, the start of
 * a drive, the resume work (last-active stamp, update prompt, sale window), buying at the unpaid
 * store, and the screens that notifications open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read as the latest published version code. The tests set 376 to get the update prompt and
     * 375 to get none. tearDown clears it so a value never carries into the next test in the same
     * JVM.
     */
    private static final String UPDATE_PROPERTY = "voomvoom.remoteconfig.android_latest_version_code";

    /**
     * Set fresh in setUp for every test. uid is the anonymous user's id and names its Firestore
     * document under users/.
     */
    private Application app;
    private FirebaseFirestore db;
    private String uid;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Stubs are reset before sign-in, so the user document checked below comes from this
        // test's sign-in and not from an earlier one.
        resetStubs(app);
        db = FirebaseFirestore.getInstance();
        uid = signInAnonymously(app);
        // Fails early if sign-in did not create the user document that every later Firestore read
        // depends on.
        assertTrue(snapshot("users/" + uid).exists());
    }

    @After
    public void tearDown() {
        System.clearProperty(UPDATE_PROPERTY);
    }

    // ---------------------------------------------------------------- home and navigation

    @Test
    public void homeShowsTheUsersCarsAndBottomNavigationMovesBetweenTabs() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();

        DiscreteScrollView carousel = activity.findViewById(R.id.recycler_view_sports_cars);
        // getRealItemCount counts the cars themselves, not the repeated positions the infinite
        // adapter exposes.
        int cars = ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount();
        assertTrue("cars in the carousel: " + cars, cars > 0);
        assertFalse(text(activity, R.id.car_name).isEmpty());

        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // Home is visited last, so the loop also proves navigation back from another tab. Each
        // click is followed by half a second of idling so the navigation can settle.
        for (int tab : new int[]{R.id.navigation_goldboard, R.id.navigation_demo, R.id.navigation_profile,
                R.id.navigation_home}) {
            activity.findViewById(R.id.nav_view).findViewById(tab).performClick();
            idle(500);
            // The resource entry name labels a failure with the tab that did not open.
            assertEquals(activity.getResources().getResourceEntryName(tab), tab, nav.getCurrentDestination().getId());
        }
    }

    // ---------------------------------------------------------------- drive

    @Test
    public void startOnAnOpenCarChecksLocationAndHandsTheCarOnToDrive() {
        // Permissions are granted before the start, so the click below passes the permission check
        // and reaches the GPS check, which setGps then answers.
        grantDrivePermissions();
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        setGps(activity, true);
        // Leaves the carousel on a free or paid car. Its local Car row is kept so product ids can
        // be compared later.
        Car open = chooseOpenCar(activity);

        activity.findViewById(R.id.bottom_layout).performClick();
        idle(500);

        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_tips_before_drive, nav.getCurrentDestination().getId());
        // The tips screen receives the chosen car as a serialized SportCar under SportCar.KEY in
        // its back-stack arguments.
        SportCar car = (SportCar) nav.getCurrentBackStackEntry().getArguments().getSerializable(SportCar.KEY);
        assertEquals(open.getProductId(), car.getProductId());

        // Its start button fires the start-driving event with that car.
        activity.findViewById(R.id.start_drive_btn).performClick();
        idle(200);
        // peekContent reads the car carried by the event that the shared view model's LiveData
        // holds after the start click.
        SportCar driven = activity.mMainShareViewModel.getVoomVoomActResultEvent().getValue().peekContent();
        assertEquals(open.getProductId(), driven.getProductId());
    }

    @Test
    public void startWithoutPermissionAsksForItAndWithGpsOffOpensTheLocationSettings() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        chooseOpenCar(activity);

        // No permission: the activity asks for location (and activity recognition).
        activity.findViewById(R.id.bottom_layout).performClick();
        idle(200);
        // Robolectric records a permission request as a started activity with this action, and
        // puts the requested names in this extra.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, names[0]);

        // Allowed, GPS off: the settings client's resolution is started for the home tab's result ...
        grantDrivePermissions();
        setGps(activity, false);
        activity.findViewById(R.id.bottom_layout).performClick();
        idle(200);
        // With GPS off, the activity starts an IntentSender for the settings resolution. The
        // request code kept here routes the result back further down.
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(resolution);
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // Navigation stays on home while the resolution is pending.
        assertEquals(R.id.navigation_home, nav.getCurrentDestination().getId());

        // ... which the activity hands back to the home tab: GPS turned on there goes on to the drive.
        setGps(activity, true);
        // GPS is turned on before the result is delivered, so the location check passes when the
        // result is handled.
        shadowOf(activity).callOnActivityResult(resolution.requestCode, Activity.RESULT_OK, null);
        idle(500);
        assertEquals(R.id.navigation_tips_before_drive, nav.getCurrentDestination().getId());
    }

    // ---------------------------------------------------------------- resume

    @Test
    public void resumeStampsLastActiveAndPromptsAnUpdateWhenOneIsOut() throws Exception {
        // With 376 as the latest version code, the resume work shows the update prompt. The next
        // test uses 375 and expects no prompt.
        System.setProperty(UPDATE_PROPERTY, "376");
        ActivityController<MainActivity> main = startMain(new Intent(app, MainActivity.class));
        // The first resume shows the tutorial instead; the next one does the resume work.
        dismissDialogs();
        Date before = lastActive();
        // Sleeping a few milliseconds makes the new stamp strictly later than the old one, which
        // the after() check below requires.
        Thread.sleep(5);
        main.pause().resume();

        // Both the Firestore write and the dialog come asynchronously, so each is polled instead
        // of read once.
        waitUntil("LastActive written", () -> lastActive() != null && lastActive().after(before));
        waitUntil("update dialog", () -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        // The positive button opens this package's store page through a market URI.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void resumeWithoutANewerVersionPromptsNoUpdate() {
        System.setProperty(UPDATE_PROPERTY, "375");
        ActivityController<MainActivity> main = startMain(new Intent(app, MainActivity.class));
        dismissDialogs();
        Date before = lastActive();
        main.pause().resume();
        // A changed stamp marks the resume work as done. The extra second gives a late prompt time
        // to appear before the null check.
        waitUntil("resume work done", () -> !before.equals(lastActive()));
        idle(1000);
        assertNull(updateDialog());
    }

    @Test
    public void resumeOpensTheSaleWindowOfTheRunningSaleCycle() {
        // A running sale cycle with discount 30 and timer 120 is written before the activity
        // starts, so the second resume finds it.
        Map<String, Object> cycle = new HashMap<>();
        cycle.put("discount", 30L);
        cycle.put("timer", 120L);
        db.collection("Sale").document("saleCycle").set(cycle);
        ActivityController<MainActivity> main = startMain(new Intent(app, MainActivity.class));
        dismissDialogs();
        main.pause().resume();

        MainActivity activity = main.get();
        waitUntil("sale banner", () -> activity.findViewById(R.id.sale).getVisibility() == View.VISIBLE);
        DocumentSnapshot userSale = snapshot("Sale/saleCycle/users/" + uid);
        // The per-user sale document records state 1, the discount 30 and the local user's token.
        // The same discount is also kept locally under sale_key.
        assertEquals(Long.valueOf(1), userSale.getLong("userState"));
        assertEquals(Long.valueOf(30), userSale.getLong("discount"));
        String token = new UserLocalDb().getLocalUser().getTokenId();
        assertFalse(token.isEmpty());
        assertEquals(token, userSale.getString("token"));
        assertEquals(30, SharedDataManager.get().getInt("sale_key", 0));
        // While the sale banner shows, the earn-more-gold view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ern_more_gold).getVisibility());

        activity.findViewById(R.id.sale).performClick();
        // Clicking the banner adds the pop-up fragment under the salePreview tag.
        waitUntil("sale pop-up", () -> activity.getSupportFragmentManager().findFragmentByTag("salePreview") != null);
    }

    // ---------------------------------------------------------------- buying

    @Test
    public void buyingAGoldPackOrASubscriptionEndsUnpaidWithNoGoldsAdded() {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        // Gold counts are captured locally and on the server before any purchase, so it can be
        // shown later that neither changed.
        int localGolds = new UserLocalDb().getLocalUser().getGolds();
        Long serverGolds = snapshot("users/" + uid).getLong(User.GOLDS);
        String buyingError = activity.getString(R.string.buying_error);

        Packs pack = new PacksDb(app).getAllPacks().get(0);
        activity.mMainShareViewModel.lunchPurchasePack(pack);
        waitUntil("buying error after the pack", () -> snackbarShows(activity, buyingError));
        // Waits until the first snackbar has gone, so the next wait cannot be met by the snackbar
        // left over from the pack purchase.
        dismissSnackbars(activity);

        Subscriptions sub = new SubscriptionLocalDb(app).getAllSubscriptions().get(0);
        activity.mMainShareViewModel.lunchPurchaseSub(sub);
        waitUntil("buying error after the subscription", () -> snackbarShows(activity, buyingError));

        // Half a second of idling gives any late gold or subscription write time to land before
        // the checks.
        idle(500);
        assertEquals(localGolds, new UserLocalDb().getLocalUser().getGolds());
        assertEquals(serverGolds, snapshot("users/" + uid).getLong(User.GOLDS));
        assertNull(new SubscriptionLocalDb(app).getSubscribedSubscription());
    }

    // ---------------------------------------------------------------- notifications

    @Test
    public void aNotificationOpensTheScreenItNames() {
        // Notification id 112 opens the goldboard on its weekly top-ten page.
        Intent weekly = new Intent(app, MainActivity.class)
                .putExtra(NotificationsConstants.INTENT_EXTRA_KEY_NOTIFICATION_ID, 112);
        ActivityController<MainActivity> main = startMain(weekly);
        MainActivity activity = main.get();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_goldboard, nav.getCurrentDestination().getId());
        assertEquals(MainGoldboardFragment.GoldboardFragments.WEEKLY_TOP_TEN_FRAGMENT.ordinal(),
                nav.getCurrentBackStackEntry().getArguments().getInt("fragment_to_show_on_goldboard"));

        // The daily top-ten push reaches the open screen: winner dialog, and the push is marked opened.
        Map<String, Object> received = new HashMap<>();
        // Both notification documents are written, marked received, before the push is delivered,
        // so the open flag is checked on documents that already exist.
        received.put(NotificationsConstants.NOTIFICATION_RCV, true);
        db.collection("users").document(uid).collection("notifications").document("n1").set(received);
        db.collection("notificationMessages").document("n1").set(received);
        // All data extras are strings: the document id n1, the daily flag, position 3 and 150
        // golds.
        Intent daily = new Intent(app, MainActivity.class)
                .putExtra(NotificationsConstants.INTENT_EXTRA_KEY_NOTIFICATION_ID, 214)
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_DB_DOC_REF_UID, "n1")
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_DAILY_FLAG, "true")
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_POS, "3")
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_GOLDS, "150");
        // newIntent hands the second notification to the running activity instead of building a
        // new one.
        main.newIntent(daily);
        waitUntil("winner dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("topTenWinner") != null);
        waitUntil("push marked opened", () ->
                Boolean.TRUE.equals(snapshot("users/" + uid + "/notifications/n1").get(NotificationsConstants.NOTIFICATION_OPEN))
                        && Boolean.TRUE.equals(snapshot("notificationMessages/n1").get(NotificationsConstants.NOTIFICATION_OPEN)));
    }

    // ---------------------------------------------------------------- helpers

    private ActivityController<MainActivity> startMain(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        DiscreteScrollView carousel = main.get().findViewById(R.id.recycler_view_sports_cars);
        // && binds tighter than ||, so a missing carousel ends the wait at once. Otherwise the
        // wait lasts until the adapter holds at least one car.
        waitUntil("cars on home", () -> carousel == null || carousel.getAdapter() != null
                && ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount() > 0);
        // The extra second lets the remaining start-up work settle before the test acts.
        idle(1000);
        return main;
    }

    /** Scrolls the carousel to a car the user may drive (free or paid). */
    private Car chooseOpenCar(MainActivity activity) {
        DiscreteScrollView carousel = activity.findViewById(R.id.recycler_view_sports_cars);
        int count = ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount();
        // Local cars are tried in order. For each free or paid one, every carousel position is
        // scrolled to and the shown name is compared with the car's title. The first match wins.
        for (Car car : new CarLocalDb(app).getAllCars()) {
            if (!car.isFree() && !car.isHasPaid()) continue;
            for (int i = 0; i < count; i++) {
                carousel.scrollToPosition(i);
                idle(500);
                if (car.getTitle().contentEquals(text(activity, R.id.car_name))) return car;
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no open car in the carousel");
        return null;
    }

    private void grantDrivePermissions() {
        // Grants both permissions the drive start checks, for the whole application.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
    }

    private static void setGps(Context context, boolean on) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private DocumentSnapshot snapshot(String path) {
        // getResult throws if the task has not completed, so this read relies on the get having
        // finished by the time it returns.
        return db.document(path).get().getResult();
    }

    private Date lastActive() {
        // Null when the user document has no last-active field yet.
        return snapshot("users/" + uid).getDate(User.LAST_ACTIVE_DATE);
    }

    /** The update prompt: the alert whose title is the app's name. */
    private AlertDialog updateDialog() {
        // Only the latest dialog is inspected. It counts as the update prompt only when it is a
        // showing AlertDialog whose title is the app's name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title != null && app.getString(R.string.app_name).contentEquals(title.getText())
                ? (AlertDialog) dialog : null;
    }

    private static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        // Resetting clears Robolectric's dialog record, so getLatestDialog no longer returns the
        // dismissed tutorial.
        ShadowDialog.reset();
        idle(100);
    }

    private static boolean snackbarShows(Activity activity, String message) {
        // Matches the snackbar text id and the exact message anywhere in the window's view tree.
        return findText(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, message);
    }

    private static void dismissSnackbars(Activity activity) {
        waitUntil("snackbar gone", () -> !hasSnackbar(activity.getWindow().getDecorView()));
    }

    private static boolean hasSnackbar(View view) {
        // isShown also needs every ancestor to be visible, so a snackbar that has been hidden
        // stops counting.
        if (view.getId() == com.google.android.material.R.id.snackbar_text && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasSnackbar(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static boolean findText(View view, int id, String message) {
        // A depth-first search that, unlike hasSnackbar, ignores visibility. It returns at the
        // first view whose id and text both match.
        if (view.getId() == id && view instanceof TextView && message.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), id, message)) return true;
            }
        }
        return false;
    }
}
