/*
 * Robolectric tests that drive MainActivity as a returning user through the shop, skins, special
 * offer, demo gauges, feedback, top-rated cars and the gold board. Each test seeds server
 * documents with AdminAccess, signs in through SignUpActivity and the sign-in activity it starts,
 * clicks real views, and polls with waitUntil until the local UserLocalDb user and the server
 * document agree. setUp resets shared state before every test, and tearDown clears the system
 * properties the tests set. The uid field is filled by signInReturningUser and later read by
 * serverGolds, feedbackMessages and every document path, so each test signs in before it reads
 * anything for the user.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.text;
import static com.dalsalin.voomvoom.TestSupport.traceValues;
import static com.dalsalin.voomvoom.TestSupport.truncateTrace;
import static com.dalsalin.voomvoom.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.UserLocalDb;
import com.dalsalin.voomvoom.Domain.DemoModeUseCase;
import com.dalsalin.voomvoom.UI.Goldboard.Top10DailyFragment;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.firebase.ui.auth.StandInSignInActivity;
import com.github.anastr.speedviewlib.ImageSpeedometer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop, skins, the special offer, the demo gauges, feedback, the top-rated cars and
 * the gold board, each from a returning user signed in through the sign-in stand-in (the shop's
 * checkout buys only for a signed-in account). Dialogs that play the coin sound get Robolectric's
 * media player told about it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndFeedbackTest {

    /**
     * One address serves as both the seeded user document's e-mail and the sign-in property, so
     * the account the app signs into is the one whose golds were seeded.
     */
    private static final String EMAIL = "buyer@example.com";
    /**
     * Only the special-offer test sets this property, to "150". tearDown clears it because system
     * properties outlive a test in the same JVM.
     */
    private static final String OFFER_PROPERTY = "voomvoom.remoteconfig.churn_user_special_offer";

    private Application app;
    /**
     * Null until signInReturningUser runs; every path built with it before then would point at
     * "users/null".
     */
    private String uid;

    @Before
    public void setUp() throws IOException {
        app = ApplicationProvider.getApplicationContext();
        resetStubs(app);
        // Each test runs as a returning user, so the first-start flag and the two first-time flags
        // are cleared before any activity is built.
        SharedDataManager.get().putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false);
        SharedDataManager.get().putBoolean("PREF_KEY_FIRST_TIME_TUT_MAIN", false);
        SharedDataManager.get().putBoolean("PREF_KEY_FIRST_TIME_DEMO", false);
        // the claim and share-golds dialogs play the coin sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.revv_start), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Empties the recorded trace so that rpms() sees only the values sent during this test.
        truncateTrace();
    }

    @After
    public void tearDown() {
        // Clears both properties even when a test failed before reaching its end, so the next test
        // starts without an offer or a preset sign-in address.
        System.clearProperty(OFFER_PROPERTY);
        System.clearProperty("voomvoom.signin.email");
    }

    // ---------------------------------------------------------------- shop

    @Test
    public void shopBuysWithGoldsAndTooFewGoldsLeadThroughEarnMoreToTheDemo() {
        // The user starts with 1200 golds, enough for the airplane but, after paying for it, not
        // for the nissan_gtr_r35.
        signInReturningUser(1200, 0);
        MainActivity activity = startMain();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        tab(activity, R.id.navigation_profile);
        activity.findViewById(R.id.shop_card).performClick();
        idle(500);
        assertEquals(R.id.navigation_shop, nav.getCurrentDestination().getId());

        tapShopCar(activity, carName("airplane"));
        assertEquals(R.id.navigation_checkout_product, nav.getCurrentDestination().getId());
        topDialogView(activity).findViewById(R.id.button_buy_golds).performClick();
        // 1200 golds before and 700 after means the airplane cost 500. The wait holds only when
        // the purchase document exists and both the local and the server balances show the drop.
        waitUntil("airplane bought", () -> AdminAccess.read("users/" + uid + "/purchasedCars/airplane") != null
                && new UserLocalDb().getLocalUser().getGolds() == 700 && serverGolds() == 700);
        // The local Car row is checked as well, because the shop's lock state is read from it.
        assertTrue(Car.find(Car.class, "product_id = ?", "airplane").get(0).isHasPaid());

        // With 700 golds left, this tap opens the buy dialog instead of checkout. That dialog is
        // the path a user with too few golds takes.
        tapShopCar(activity, carName("nissan_gtr_r35"));
        assertEquals(R.id.navigation_buy_dialog, nav.getCurrentDestination().getId());
        // The buy dialog leads to earn-more, and earn-more's demo row leads to the demo
        // destination. This checks both hops of the chain.
        topDialogView(activity).findViewById(R.id.ern_golds_rel).performClick();
        idle(500);
        assertEquals(R.id.navigation_earn_more_golds, nav.getCurrentDestination().getId());
        topDialogView(activity).findViewById(R.id.rel_demo).performClick();
        idle(500);
        assertEquals(R.id.navigation_demo, nav.getCurrentDestination().getId());
    }

    // ---------------------------------------------------------------- skins

    @Test
    public void boughtSkinIsAppliedOnTheServerAndShownByTheNextSplash() {
        // With 350 golds the flames skin can be bought, and the later check for 150 means it cost
        // 200.
        signInReturningUser(350, 0);
        MainActivity activity = startMain();
        tab(activity, R.id.navigation_profile);
        activity.findViewById(R.id.skins_card).performClick();
        idle(500);

        String flames = app.getString(R.string.skin_title_flames);
        DiscreteScrollView picker = activity.findViewById(R.id.skin_picker);
        // getRealItemCount gives the underlying four skins, not the adapter's repeated positions.
        waitUntil("skins listed", () -> ((InfiniteScrollAdapter<?>) picker.getAdapter()).getRealItemCount() == 4);
        // Scrolls through up to eight positions, twice the four skins, until the flames title is
        // shown. If none matches, the assert below fails with the last title seen.
        for (int i = 0; i < 8 && !flames.contentEquals(text(activity, R.id.skin_name)); i++) {
            picker.scrollToPosition(i);
            idle(500);
        }
        assertEquals(flames, text(activity, R.id.skin_name));

        // The same view means two things: it opens checkout while the skin is locked and applies
        // the skin once it is paid.
        activity.findViewById(R.id.bottom_layout).performClick(); // locked: checkout
        idle(500);
        topDialogView(activity).findViewById(R.id.button_buy_golds).performClick();
        waitUntil("flames bought", () -> new UserLocalDb().getLocalUser().getGolds() == 150
                && AdminAccess.read("users/" + uid + "/purchasedSkins/skin_flames") != null);
        activity.findViewById(R.id.bottom_layout).performClick(); // paid: apply
        // Applying writes the skin into the user's skins/background document. The wait reads that
        // document twice, so it first checks that the document exists.
        waitUntil("skin applied on the server", () -> AdminAccess.read("users/" + uid + "/skins/background") != null
                && "skin_flames".equals(AdminAccess.read("users/" + uid + "/skins/background").get("productId")));

        // A splash built after the purchase must read the applied skin. Its layout background is
        // compared by the drawable resource it was created from.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View layout = splash.findViewById(R.id.rel_splash);
        assertEquals(R.drawable.background_flames, shadowOf(layout.getBackground()).getCreatedFromResId());
    }

    // ---------------------------------------------------------------- special offer

    @Test
    public void specialOfferClaimAddsItsGoldsAndRecordsTheEngagement() {
        // Set before sign-in and before MainActivity is built, so the offer value is in place when
        // the activity checks for it. The seeded 100 golds plus 150 gives the 250 awaited below.
        System.setProperty(OFFER_PROPERTY, "150");
        signInReturningUser(100, 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        waitUntil("special offer shown", () -> dialog(activity, "churnUser") != null);
        // The notification document id is taken from the preference the app stores it under, then
        // checked on the server.
        String id = SharedDataManager.get().getString("CHURN_USER_DOC_ID", "");
        assertNotNull(AdminAccess.read("users/" + uid + "/notifications/" + id));

        dialog(activity, "churnUser").requireView().findViewById(R.id.rel_button).performClick();
        // The claim must raise both balances to 250 and mark engaged on the user's notification
        // copy and on the top-level notificationMessages document with the same id.
        waitUntil("golds and engagement", () -> new UserLocalDb().getLocalUser().getGolds() == 250
                && serverGolds() == 250
                && Boolean.TRUE.equals(AdminAccess.read("users/" + uid + "/notifications/" + id).get("engaged"))
                && Boolean.TRUE.equals(AdminAccess.read("notificationMessages/" + id).get("engaged")));
    }

    // ---------------------------------------------------------------- demo gauges

    @Test
    public void holdingTheThrottleMovesTheRpmGaugeWithTheEngine() {
        signInReturningUser(0, 0);
        ActivityController<MainActivity> main = startMainController();
        ActivityController<DemoActivity> demo = startDemoFromTab(main);
        ImageSpeedometer gauge = demo.get().findViewById(R.id.rpm_view);

        SeekBar gas = demo.get().findViewById(R.id.seekBarGas);
        // Presses at 40% of the track, then drags to 70% and to the end, as a finger holding the
        // throttle would.
        touch(gas, MotionEvent.ACTION_DOWN, 0.4f);
        touch(gas, MotionEvent.ACTION_MOVE, 0.7f);
        touch(gas, MotionEvent.ACTION_MOVE, 1.0f);
        // The gauge must pass 1000. Its shown value must also equal, within 0.01, one of the RPM
        // values sent to the engine, so the gauge follows the engine and not the seek bar
        // position.
        waitUntil("the RPM gauge above 1000", () -> gauge.getSpeed() > 1000f);
        float shown = gauge.getSpeed();
        assertTrue("gauge " + shown + " not among the engine's " + rpms(),
                rpms().stream().anyMatch(rpm -> Math.abs(rpm - shown) < 0.01f));
        // Lifts the finger before the demo is torn down.
        touch(gas, MotionEvent.ACTION_UP, 1.0f);
        demo.pause().stop().destroy();
    }

    // ---------------------------------------------------------------- feedback

    @Test
    public void carSettingFeedbackIsWrittenOpensCarSettingsAndReportsSuccess() {
        // The feedback dialog is found by its "feedback" tag on MainActivity's fragment manager.
        MainActivity activity = openFeedback();
        View feedback = dialog(activity, "feedback").requireView();
        ((CheckBox) feedback.findViewById(R.id.q4)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.editText_tell)).setText("the engine is too quiet");
        // Checkbox q4 plus a message is the case that routes to car settings, as the destination
        // assert shows.
        feedback.findViewById(R.id.send_questions).performClick();
        idle(500);

        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.navigation_car_settings, nav.getCurrentDestination().getId());
        // The event must be successful and already handled, which shows that MainActivity consumed
        // the result and not just that it was posted.
        waitUntil("success reaches MainActivity", () -> {
            Event<Boolean> result = activity.mMainShareViewModel.getFeedbackResult().getValue();
            return result != null && result.isSuccessful() && result.hasBeenHandled();
        });
        List<String> history = feedbackMessages();
        // Exactly one history document is expected, so a duplicate write would fail here.
        assertEquals(1, history.size());
        assertTrue(history.get(0), history.get(0).contains("the engine is too quiet"));
        assertTrue(new UserLocalDb().getLocalUser().isHasFeedback());
    }

    @Test
    public void aFeedbackOfOnlyATypedMessageIsWritten() {
        // No checkbox is checked: only the typed message is sent.
        View feedback = dialog(openFeedback(), "feedback").requireView();
        ((EditText) feedback.findViewById(R.id.editText_tell)).setText("more cars please");
        feedback.findViewById(R.id.send_questions).performClick();

        waitUntil("the message is written",
                () -> feedbackMessages().stream().anyMatch(message -> message.contains("more cars please")));
    }

    // ---------------------------------------------------------------- top-rated cars

    @Test
    public void leavingADemoShowsTheTopRatedCarsOnTheDemoTabOnce() {
        // Each entry maps a car to its rating and its user count. The assert expects
        // nissan_gtr_r35 (4.8), airplane (4.5) and bmw_m_4 (4.2) in falling order, and jetmobile,
        // rated 5.0 but by 50 users, left out.
        Map<String, Object[]> ratings = new HashMap<>();
        ratings.put("bmw_m_4", new Object[]{4.2, 150L});
        ratings.put("nissan_gtr_r35", new Object[]{4.8, 300L});
        ratings.put("airplane", new Object[]{4.5, 101L});
        ratings.put("jetmobile", new Object[]{5.0, 50L});
        for (Map.Entry<String, Object[]> rating : ratings.entrySet()) {
            Map<String, Object> doc = new HashMap<>();
            doc.put("rated", rating.getValue()[0]);
            doc.put("users", rating.getValue()[1]);
            AdminAccess.set("carRating/" + rating.getKey(), doc);
        }
        signInReturningUser(0, 0);
        ActivityController<MainActivity> main = startMainController();
        ActivityController<DemoActivity> demo = startDemoFromTab(main);

        // leaving: the demo pauses, the tab comes back, then the demo stops (and saves)
        demo.get().onBackPressed();
        // The demo pauses before the tab restarts and resumes, and stops only afterwards, the
        // order the existing comment describes for leaving.
        demo.pause();
        main.restart().resume();
        demo.stop().destroy();
        idle(500);

        MainActivity activity = main.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_rated_layout).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_view_top_rated);
        List<String> shown = new ArrayList<>();
        // Each position is scrolled to first, because findViewHolderForAdapterPosition returns
        // null for rows that are not bound.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(100);
            shown.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.car_title)).getText().toString());
        }
        assertEquals(Arrays.asList(carName("nissan_gtr_r35"), carName("airplane"), carName("bmw_m_4")), shown);
        // The default is true, so the flag must have been written false after the list was shown
        // once. A missing key would fail this check.
        assertEquals(false, SharedDataManager.get().getBoolean(DemoModeUseCase.SHOW_TOP_RATED_CARS, true));

        // The list's shop button must lead to the shop destination.
        activity.findViewById(R.id.top_rated_shop_btn).performClick();
        idle(500);
        assertEquals(R.id.navigation_shop,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    // ---------------------------------------------------------------- gold board

    @Test
    public void dailyTopTenShowsTheServersGoldsAndAWinnerClaimsThem() {
        Map<String, Object> day = new HashMap<>();
        // Eleven gold values match the eleven-entry default used below. The three seeded drivers
        // take the first three: 900, 700 and 500.
        day.put("dailyGoldsArray", Arrays.asList(900L, 700L, 500L, 400L, 300L, 200L, 100L, 90L, 80L, 70L, 0L));
        AdminAccess.set("topTen/oneDay", day);
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> driver = new HashMap<>();
            driver.put("name", "driver" + i);
            // The distances are 99, 98 and 97, so driver1 to driver3 is the order of falling
            // distance the rows are checked against.
            driver.put("sumDistance", 100.0 - i);
            AdminAccess.set("topTen/oneDay/users/u" + i, driver);
        }
        signInReturningUser(100, 0);
        ActivityController<MainActivity> main = startMainController();
        // The board's repository fetches the server's golds table on its own thread beside the list
        // and keeps it: a first visit may still show the default golds, the next one shows the table.
        openDailyTopTen(main.get());
        // Waits until the stored table's first entry is 900, which shows that the server table
        // replaced the all-zero default.
        waitUntil("the server's golds table kept", () -> SharedDataManager.get()
                .getIntArray("daily_golds_array_key", "0,0,0,0,0,0,0,0,0,0,0", 11)[0] == 900);
        // MainActivity is torn down and rebuilt so the second visit reads the table the first
        // visit stored.
        main.pause().stop().destroy();
        main = startMainController();
        MainActivity activity = main.get();
        RecyclerView rows = openDailyTopTen(activity);
        waitUntil("three rows", () -> rows.getChildCount() == 3);
        String[] golds = {"900", "700", "500"};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals("driver" + (i + 1), ((TextView) row.findViewById(R.id.top_ten_name)).getText().toString());
            // Row i must show the table's gold value for rank i, formatted with the same string
            // resource.
            assertEquals(app.getString(R.string.top_10_winner_golds, golds[i]),
                    ((TextView) row.findViewById(R.id.top_ten_golds)).getText().toString());
        }

        // A new intent carrying notification extras for daily rank 2 with 700 golds. Claiming it
        // turns the seeded 100 golds into 800.
        main.newIntent(new Intent(app, MainActivity.class)
                .putExtra(NotificationsConstants.INTENT_EXTRA_KEY_NOTIFICATION_ID, 214)
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_DB_DOC_REF_UID, "n1")
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_DAILY_FLAG, "true")
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_POS, "2")
                .putExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_GOLDS, "700"));
        waitUntil("winner dialog", () -> dialog(activity, "topTenWinner") != null);
        dialog(activity, "topTenWinner").requireView().findViewById(R.id.rel_button).performClick();
        waitUntil("golds claimed", () -> new UserLocalDb().getLocalUser().getGolds() == 800 && serverGolds() == 800);
    }

    // ---------------------------------------------------------------- set-up

    /** The gold board's daily top ten: its list. */
    private RecyclerView openDailyTopTen(MainActivity activity) {
        // Page 1 of the gold board's pager is the daily top ten. Top10DailyFragment is then
        // searched for through nested fragment managers.
        tab(activity, R.id.navigation_goldboard);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(500);
        return find(activity.getSupportFragmentManager(), Top10DailyFragment.class)
                .requireView().findViewById(R.id.recycler_view);
    }

    /** A returning user (seeded on the server) signs in through the sign-in stand-in. */
    private void signInReturningUser(long golds, double distance) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signing in directly only yields the account's uid. Signing out right after leaves the
        // real sign-in to the app's own flow.
        uid = auth.signInProviderUser(EMAIL, "buyer").getResult().getUser().getUid();
        auth.signOut();
        Map<String, Object> user = new HashMap<>();
        user.put(User.EMAIL, EMAIL);
        user.put(User.DISPLAY_NAME, "buyer");
        // Golds are stored as a long, which serverGolds later reads back through Number.
        user.put(User.GOLDS, golds);
        user.put(User.DISTANCE, distance);
        user.put(User.TOKEN_ID, "token-" + uid);
        AdminAccess.set("users/" + uid, user);

        // This property supplies the address the sign-in activity uses for the account.
        System.setProperty("voomvoom.signin.email", EMAIL);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.signUp_btn).performClick();
        // The sign-up button starts the sign-in activity. Its returned code and intent are handed
        // back to SignUpActivity through receiveResult, as the system would deliver them.
        Intent intent = shadowOf(signUp).getNextStartedActivity();
        StandInSignInActivity standIn = Robolectric.buildActivity(StandInSignInActivity.class, intent).setup().get();
        shadowOf(signUp).receiveResult(intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // Sign-in counts as finished once the application starts WarningActivity. Other started
        // activities are drained from the queue while polling.
        waitUntil("signed in", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && WarningActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The local user must already hold the seeded golds, so every later balance check starts
        // from a known value.
        assertEquals(golds, new UserLocalDb().getLocalUser().getGolds());
    }

    private ActivityController<MainActivity> startMainController() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DiscreteScrollView carousel = main.get().findViewById(R.id.recycler_view_sports_cars);
        // Parsed as null OR (adapter set AND at least one car), so a layout without the carousel
        // passes at once.
        waitUntil("cars on home", () -> carousel == null || carousel.getAdapter() != null
                && ((InfiniteScrollAdapter<?>) carousel.getAdapter()).getRealItemCount() > 0);
        // Runs posted work for a further 1000 ms after the carousel fills, before the test
        // continues.
        idle(1000);
        return main;
    }

    private MainActivity startMain() {
        return startMainController().get();
    }

    /** The demo tab's first owned car starts its demo; the tab's activity is left for it. */
    private ActivityController<DemoActivity> startDemoFromTab(ActivityController<MainActivity> main) {
        tab(main.get(), R.id.navigation_demo);
        RecyclerView myCars = main.get().findViewById(R.id.recycler_view_my_cars);
        waitUntil("owned cars", () -> myCars.getChildCount() > 0);
        // Tapping the first owned car's lock image is expected to start DemoActivity. That intent
        // is captured and used to build the demo.
        myCars.getChildAt(0).findViewById(R.id.lock_image).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped as when another activity covers it. Callers later
        // restart it or leave it stopped.
        main.pause().stop();
        ActivityController<DemoActivity> demo = Robolectric.buildActivity(DemoActivity.class, intent).setup();
        // The demo counts as started once the engine has received at least one RPM value.
        waitUntil("engine started", () -> !rpms().isEmpty());
        return demo;
    }

    /** A returning user opens the feedback dialog from the profile tab. */
    private MainActivity openFeedback() {
        signInReturningUser(0, 0);
        MainActivity activity = startMain();
        tab(activity, R.id.navigation_profile);
        activity.findViewById(R.id.feedback_card).performClick();
        idle(500);
        return activity;
    }

    // ---------------------------------------------------------------- screens

    private static void tab(Activity activity, int id) {
        // The tab id is looked up inside the bottom navigation view, then posted work is run.
        activity.findViewById(R.id.nav_view).findViewById(id).performClick();
        idle(500);
    }

    /** Scrolls the shop's cars to the one with that name and taps its buy image. */
    private static void tapShopCar(Activity activity, String title) {
        RecyclerView cars = activity.findViewById(R.id.recycler_view_cars);
        waitUntil("shop cars", () -> cars.getAdapter().getItemCount() > 0);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < cars.getAdapter().getItemCount(); i++) {
            cars.scrollToPosition(i);
            idle(100);
            RecyclerView.ViewHolder row = cars.findViewHolderForAdapterPosition(i);
            // Unbound rows add null, so the failure message still shows at which positions titles
            // were seen.
            seen.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.car_title)).getText().toString());
            // contentEquals compares the CharSequence text without converting it to a String
            // first.
            if (row != null && title.contentEquals(((TextView) row.itemView.findViewById(R.id.car_title)).getText())) {
                row.itemView.findViewById(R.id.lock_image).performClick();
                idle(500);
                return;
            }
        }
        fail("no " + title + " in the shop: " + seen);
    }

    /** The view of the dialog destination on top of the navigation host. */
    private static View topDialogView(MainActivity activity) {
        // The nav host's child fragments are in the order they were added, so the last one is the
        // destination on top.
        List<Fragment> shown = activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getFragments();
        Fragment top = shown.get(shown.size() - 1);
        assertTrue(top + " is no dialog", top instanceof DialogFragment);
        return top.requireView();
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        // Returns null when no fragment has the tag, which the waitUntil conditions rely on while
        // a dialog is not yet shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            // The search is depth-first and returns the first match. Only added fragments are
            // searched inside, since a fragment that is not added has no child state to read.
            T inner = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static String carName(String productId) {
        // Reads the local Car table by product_id. get(0) throws when no such car exists.
        return Car.find(Car.class, "product_id = ?", productId).get(0).getCarName();
    }

    private long serverGolds() {
        return ((Number) AdminAccess.read("users/" + uid).get(User.GOLDS)).longValue();
    }

    private static void touch(SeekBar bar, int action, float fraction) {
        // x is the left padding plus the fraction of the track between the paddings. For example,
        // width 500 with 20 px padding on each side and 0.4 gives 20 + 0.4 × 460 = 204, at half
        // the bar's height.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        // Runs the work the touch posted before the next event is sent.
        idle(0);
    }

    /** The messages of the user's feedback history. */
    private List<String> feedbackMessages() {
        List<String> history = new ArrayList<>();
        for (String path : AdminAccess.documentsUnder("users/" + uid)) {
            // Only documents under the user's feedback history path are read, and their
            // FeedbackMessage field is collected.
            if (path.startsWith("users/" + uid + "/feedback/feedbackStatus/history/")) {
                history.add((String) AdminAccess.read(path).get("FeedbackMessage"));
            }
        }
        return history;
    }

    /** The RPM values the engine was sent (FMOD stand-in trace). */
    private List<Float> rpms() {
        // Reads the recorded values of setRpmValue calls since the trace was cut in setUp.
        return traceValues("setRpmValue");
    }
}
