/*
 * Drives the app's start screens under Robolectric, from launch through the splash, intro, sign-up
 * and warning screens. Each step is checked against what it leaves behind in shared preferences,
 * the local tables, FirebaseAuth and the remote users documents read through AdminAccess. Every
 * test begins with setUp handing the application context to resetStubs, and tearDown clears the
 * sign-in e-mail system property that some tests set. Screens are driven by building activities,
 * clicking views and idling the main looper, and nextStarted, waitForActivity and
 * assertNoActivityStarted read started intents in order from the application's shadow queue.
 * signUpAfterIntro and signInThroughStandIn are the shared path into sign-up and through the
 * provider sign-in.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.LocalLang;
import com.dalsalin.voomvoom.Data.Entity.NotificationChannel;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.SkinLocalDb;
import com.dalsalin.voomvoom.Utils.GlobalFunctions;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.AdminAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start flow: launch and splash, the first-start intro, skip (anonymous sign-up),
 * sign-in with a provider (new and returning user), a cancelled sign-in, and the warning screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Set as the "voomvoom.signin.email" property before a provider sign-in; the new-user test
     * expects display name "driver" for it, and uidOf seeds the returning user under it.
     */
    private static final String EMAIL = "driver@example.com";

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Runs before every test; later tests assume a clean state, for example the cancelled
        // sign-in asserts that no FirebaseAuth user exists.
        resetStubs(app);
    }

    @After
    public void tearDown() {
        // A System property outlives the test that set it, so it is cleared here; the cancelled
        // sign-in test sets no e-mail and expects a cancel.
        System.clearProperty("voomvoom.signin.email");
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void launchStartsTheApplicationAndTheSplashOpensSignUpWithTheAppliedSkin() {
        // Robolectric ran onCreate before setUp; run it again on cleared singletons so that what is
        // checked is what AFApplication itself initialises.
        GlobalFunctions.get().updateContext(null);
        SharedDataManager.get().updateContext(null);
        // onCreate is called directly on the context from setUp, so the instanceof check below
        // also confirms which Application class the manifest names.
        app.onCreate();
        assertTrue(app instanceof AFApplication);
        // The round trip shows SharedDataManager writes to the app's default shared preferences
        // once onCreate has given it a context.
        SharedDataManager.get().putBoolean("launch_check", true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("launch_check", false));
        // The telephony country is given in lowercase "de", and getDeviceLocation is expected to
        // return it uppercased as "DE".
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        assertEquals("DE", GlobalFunctions.get().getDeviceLocation());

        SkinLocalDb skins = new SkinLocalDb(app);
        // The table is built first and then the flames skin is set as applied; the splash
        // background below is read from that applied skin.
        skins.createSkins();
        Skin flames = new Skin();
        flames.setProductId("skin_flames");
        skins.insertAppliedSkin(flames);
        // The skip test expects the same count of 4 after it builds the catalogue itself.
        assertEquals(4, Skin.count(Skin.class));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent must resolve to the splash activity.
        assertStarted(SplashScreenActivity.class, launch);
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        View layout = splash.get().findViewById(R.id.rel_splash);
        // The applied skin "skin_flames" picks background_flames for the splash layout.
        assertEquals(R.drawable.background_flames, shadowOf(layout.getBackground()).getCreatedFromResId());
        // Nothing is started during setup, so the move to sign-up is delayed; idling 600 ms passes
        // that delay.
        assertNull(shadowOf(app).peekNextStartedActivity());

        idle(600);
        assertStarted(SignUpActivity.class, nextStarted());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void firstStartShowsTheIntroAsksForLocationAndReturnsToSignUp() {
        // PREF_KEY_FIRST_START is not set here, so sign-up opens the intro at once, passing
        // REQUEST_INTRO as FALSE.
        Robolectric.buildActivity(SignUpActivity.class).setup();
        Intent intro = nextStarted();
        assertEquals(MainIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(Boolean.FALSE, intro.getSerializableExtra(SignUpActivity.REQUEST_INTRO));

        MainIntroActivity activity = Robolectric.buildActivity(MainIntroActivity.class, intro).setup().get();
        View root = activity.getWindow().getDecorView();
        // The pager starts on the slide whose title is slide_2_title.
        assertEquals(activity.getString(R.string.slide_2_title), shownTitle(activity));
        // Counting starts at 1 for the slide already shown; four NEXT presses before NEXT is no
        // longer shown give 5. The 500 ms idle lets each page change settle before the next
        // search.
        int pages = 1;
        while (press(root, "NEXT")) {
            idle(500);
            pages++;
        }
        assertEquals(5, pages);
        assertEquals(activity.getString(R.string.slide_4_title), shownTitle(activity));
        assertTrue(press(root, "DONE"));

        Intent ask = null;
        Intent back = null;
        // Drains every started intent. The permission request arrives as an activity start with
        // the REQUEST_PERMISSIONS action and any other intent is taken as the return to sign-up,
        // so their order does not matter.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) ask = next;
            else back = next;
        }
        assertNotNull("location permission should be asked", ask);
        List<String> asked = Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertTrue(asked.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertStarted(SignUpActivity.class, back);
        // REORDER_TO_FRONT brings the already running sign-up forward rather than stacking a new
        // one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The default is true, so this fails if the intro never wrote the preference.
        assertFalse(SharedDataManager.get().getBoolean(SignUpActivity.PREF_KEY_FIRST_START, true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipBuildsTheLocalCatalogueAndTheAnonymousUserThenOpensTheWarning() {
        SignUpActivity signUp = signUpAfterIntro();
        // Skip is pressed after the intro has been marked done, so no intro intent sits in the
        // queue ahead of the warning.
        click(signUp, R.id.skip_btn);
        // Skip works on background threads, so the test polls with waitForActivity instead of
        // taking the queue head at once.
        assertStarted(WarningActivity.class, waitForActivity());
        assertTrue(signUp.isFinishing());

        assertTrue(Car.count(Car.class) > 0);
        assertTrue(Packs.count(Packs.class) > 0);
        assertTrue(Subscriptions.count(Subscriptions.class) > 0);
        assertEquals(4, Skin.count(Skin.class));
        assertTrue(LocalLang.count(LocalLang.class) > 0);
        assertTrue(NotificationChannel.count(NotificationChannel.class) > 0);
        // Exactly one Settings row: skip writes a single settings record.
        assertEquals(1, Settings.count(Settings.class));

        // The uid of the anonymous user that skip signed in is the key of its users document.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        Map<String, Object> remote = AdminAccess.read("users/" + uid);
        assertNotNull(remote);
        assertEquals("anon", remote.get(User.DISPLAY_NAME));
        // Read as Number because the stored numeric type may be Integer or Long.
        assertEquals(0L, ((Number) remote.get(User.GOLDS)).longValue());
        assertEquals("dodge_viper_gts", remote.get(User.SPORTS_FREE_CAR));
        assertNotNull(remote.get(User.CREATED_DATE));
        String token = (String) remote.get(User.TOKEN_ID);
        assertTrue(token != null && !token.isEmpty());
        // A new user's background skin document holds "skin_metal"; the new-user provider test
        // expects the same.
        assertEquals("skin_metal", AdminAccess.read("users/" + uid + "/skins/background").get("productId"));
        // onlyLocalUser also asserts that exactly one local User row exists.
        assertEquals(uid, onlyLocalUser().getUId());
    }

    @Test
    public void providerSignInOfANewUserWritesItsUserThenOpensTheWarning() {
        // Set before sign-up is clicked so the StandInSignInActivity built from the intent signs
        // in with this e-mail.
        System.setProperty("voomvoom.signin.email", EMAIL);
        SignUpActivity signUp = signUpAfterIntro();
        signInThroughStandIn(signUp);
        assertStarted(WarningActivity.class, waitForActivity());

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> remote = AdminAccess.read("users/" + uid);
        assertNotNull(remote);
        assertEquals(EMAIL, remote.get(User.EMAIL));
        assertEquals("driver", remote.get(User.DISPLAY_NAME));
        assertEquals("skin_metal", AdminAccess.read("users/" + uid + "/skins/background").get("productId"));
        assertEquals(EMAIL, onlyLocalUser().getEmail());
    }

    @Test
    public void providerSignInOfAReturningUserRestoresPurchasesGoldsAndDistance() {
        // The uid is taken first so the remote documents are seeded under the same uid the later
        // sign-in receives for this e-mail.
        String uid = uidOf(EMAIL);
        Map<String, Object> user = new HashMap<>();
        user.put(User.EMAIL, EMAIL);
        user.put(User.DISPLAY_NAME, "driver");
        user.put(User.GOLDS, 750L);
        user.put(User.DISTANCE, 123.5);
        // The remote user holds 750 golds and 123.5 distance, which must come back on the local
        // user after sign-in.
        AdminAccess.set("users/" + uid, user);
        AdminAccess.set("users/" + uid + "/purchasedCars/nissan_gtr_r35", field("productId", "nissan_gtr_r35"));
        AdminAccess.set("users/" + uid + "/purchasedSkins/skin_wood_dark", field("productId", "skin_wood_dark"));

        System.setProperty("voomvoom.signin.email", EMAIL);
        SignUpActivity signUp = signUpAfterIntro();
        signInThroughStandIn(signUp);
        assertStarted(WarningActivity.class, waitForActivity());

        User local = onlyLocalUser();
        assertEquals(uid, local.getUId());
        assertEquals(750, local.getGolds());
        assertEquals(123.5, local.getDistance(), 1e-9);
        // Only the purchased entries are marked paid; "bmw_m_4" and "skin_flames" show that other
        // rows stay unpaid.
        assertTrue(Car.find(Car.class, "product_id = ?", "nissan_gtr_r35").get(0).isHasPaid());
        assertFalse(Car.find(Car.class, "product_id = ?", "bmw_m_4").get(0).isHasPaid());
        assertTrue(Skin.find(Skin.class, "product_id = ?", "skin_wood_dark").get(0).isPaid());
        assertFalse(Skin.find(Skin.class, "product_id = ?", "skin_flames").get(0).isPaid());
        // Sign-in of a returning user writes APP_REMOVE as false on the remote user.
        assertEquals(Boolean.FALSE, AdminAccess.read("users/" + uid).get(User.APP_REMOVE));
    }

    @Test
    public void cancelledSignInShowsItsMessageAndStaysOnSignUp() {
        SignUpActivity signUp = signUpAfterIntro();
        // With no sign-in e-mail property set, the result handed back is expected to be a cancel.
        signInThroughStandIn(signUp);
        assertEquals(signUp.getString(R.string.sign_in_cancelled), snackbarText(signUp));
        assertNoActivityStarted();
        assertFalse(signUp.isFinishing());
        // A cancel must leave no FirebaseAuth user behind.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** The provider answered OK but no Firebase user came of it: the sign-in fails with its message. */
    @Test
    public void signInWithoutAnAuthenticatedUserFailsWithItsMessage() {
        System.setProperty("voomvoom.signin.email", EMAIL);
        SignUpActivity signUp = signUpAfterIntro();
        click(signUp, R.id.signUp_btn);
        Intent intent = nextStarted();
        StandInSignInActivity standIn = Robolectric.buildActivity(StandInSignInActivity.class, intent).setup().get();
        // Signing out between the provider result and its delivery leaves an OK result with no
        // current user.
        FirebaseAuth.getInstance().signOut();
        shadowOf(signUp).receiveResult(intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        // Gives the result handler on the main looper time to run and show its Snackbar.
        idle(100);
        assertEquals(signUp.getString(R.string.error_loading_message), snackbarText(signUp));
        assertNoActivityStarted();
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void acceptOnTheFirstWarningOpensMain() {
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        assertEquals(View.VISIBLE, warning.findViewById(R.id.rel_accept).getVisibility());
        // The first warning does not forward by itself: after 3000 ms nothing has been started.
        idle(3000);
        assertNull(shadowOf(app).peekNextStartedActivity());
        click(warning, R.id.buttonAccept);
        assertStarted(MainActivity.class, nextStarted());
        assertTrue(warning.isFinishing());
        // Accepting stores false under PREF_KEY_FIRST_START_WARNING, which
        // laterWarningForwardsToMainAfterItsDelay sets directly.
        assertFalse(SharedDataManager.get().getBoolean("PREF_KEY_FIRST_START_WARNING", true));
    }

    // ---- rules ---------------------------------------------------------------------------------

    /** A returning user (Firebase user and local user kept) leaves sign-up for the warning at once. */
    @Test
    public void returningUserWithLocalDataJumpsToTheWarning() {
        SignUpActivity first = signUpAfterIntro();
        click(first, R.id.skip_btn);
        assertStarted(WarningActivity.class, waitForActivity());

        // With the Firebase user and local user from skip still present, sign-up forwards to the
        // warning during setup.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertStarted(WarningActivity.class, nextStarted());
        assertTrue(again.isFinishing());
    }

    /** A Firebase user without local data stays on sign-up and is asked to sign up or skip. */
    @Test
    public void signedInUserWithoutLocalDataStaysOnSignUp() {
        // An anonymous Firebase user exists but no local user has been written.
        FirebaseAuth.getInstance().signInAnonymously();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Idling 100 ms would reveal any delayed forward.
        idle(100);
        assertNoActivityStarted();
        assertFalse(signUp.isFinishing());
    }

    /** After the first accept the warning forwards to main by itself after its delay. */
    @Test
    public void laterWarningForwardsToMainAfterItsDelay() {
        SharedDataManager.get().putBoolean("PREF_KEY_FIRST_START_WARNING", false);
        WarningActivity warning = Robolectric.buildActivity(WarningActivity.class).setup().get();
        // Once the first warning was accepted the accept row is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, warning.findViewById(R.id.rel_accept).getVisibility());
        idle(1500);
        // Nothing is started after 1500 ms, but a start follows by 2100 ms, so the forward delay
        // lies between those two values.
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(600);
        assertStarted(MainActivity.class, nextStarted());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Sign-up after the intro was done once: PREF_KEY_FIRST_START is false, nobody signed in. */
    private SignUpActivity signUpAfterIntro() {
        // Marks the intro as done so sign-up does not open it; the check below confirms that
        // nothing at all was started.
        SharedDataManager.get().putBoolean(SignUpActivity.PREF_KEY_FIRST_START, false);
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertNoActivityStarted();
        return signUp;
    }

    /** Presses sign-up, runs the sign-in stand-in on the started intent and hands its result back. */
    private void signInThroughStandIn(SignUpActivity signUp) {
        click(signUp, R.id.signUp_btn);
        Intent intent = nextStarted();
        assertEquals(StandInSignInActivity.class.getName(), intent.getComponent().getClassName());
        StandInSignInActivity standIn = Robolectric.buildActivity(StandInSignInActivity.class, intent).setup().get();
        // receiveResult delivers the StandInSignInActivity's result code and data to sign-up as
        // the answer to the intent it started.
        shadowOf(signUp).receiveResult(intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        idle(100);
    }

    /** The uid the sign-in stand-in gives an e-mail: sign it in once, then sign out. */
    private static String uidOf(String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The display name "driver" matches the one the returning-user test seeds remotely.
        String uid = auth.signInProviderUser(email, "driver").getResult().getUser().getUid();
        // Signing out leaves the test with no current user, as signUpAfterIntro expects.
        auth.signOut();
        return uid;
    }

    private static Map<String, Object> field(String name, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(name, value);
        return map;
    }

    private static User onlyLocalUser() {
        List<User> users = User.listAll(User.class);
        assertEquals(1, users.size());
        return users.get(0);
    }

    private void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown fails the test on a hidden view; performClick returns true only when a click
        // listener is set.
        assertTrue(view.isShown());
        assertTrue(view.performClick());
    }

    /** Idles the main looper (RxJava works on its own threads) until an activity is started. */
    private Intent waitForActivity() {
        // A 20 s wall-clock deadline bounds the wait; the 20 ms sleep between polls gives
        // background threads time to finish.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            idle(100);
            Intent next = shadowOf(app).peekNextStartedActivity();
            // Only an intent that names a component counts as a started screen, and it is removed
            // from the queue only then.
            if (next != null && next.getComponent() != null) {
                return shadowOf(app).getNextStartedActivity();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no activity started in time");
    }

    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity should be started", next);
        return next;
    }

    private void assertNoActivityStarted() {
        Intent next = shadowOf(app).peekNextStartedActivity();
        // When an intent was started, its text becomes the failure message.
        assertNull(next == null ? null : String.valueOf(next), next);
    }

    private static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull("a Snackbar should be shown", text);
        return text.getText().toString();
    }

    /** The title of the slide shown now (a slide shows its title first). */
    private static String shownTitle(MainIntroActivity activity) {
        ViewPager pager = activity.findViewById(R.id.appintro_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // The current page's fragment view is searched for its first non-empty text, which a slide
        // shows as its title.
        return firstText(adapter.getItem(pager.getCurrentItem()).requireView());
    }

    private static String firstText(View view) {
        // Depth-first search in child order that skips empty TextViews; returns null when the tree
        // holds no text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** Presses the shown view whose text is the word (the intro's bar buttons have no id). */
    private static boolean press(View view, String word) {
        // Only shown views match, so once NEXT is hidden on the last slide the search returns
        // false and ends the intro test's page loop.
        if (view instanceof TextView && view.isShown() && word.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), word)) return true;
            }
        }
        return false;
    }
}
