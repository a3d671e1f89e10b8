/*
 * Drives the app's background paths end to end under Robolectric: push data messages go through
 * whatever service resolves MESSAGING_EVENT, the sync workers are started by MainActivity,
 * reminders are set in RemindMeActivity, and logs are reached from the settings screen. Each test
 * seeds Firestore documents, local databases or files as the input the app code reads. It then
 * reads back notifications, shared preferences, WorkManager state, alarms or list rows to check
 * what the app produced. setUp rebuilds stubs, storage and WorkManager for each test, and tearDown
 * undoes the WorkManager delegate and the storage seed property.
 */
package com.dalsalin.voomvoom;

import static com.dalsalin.voomvoom.TestSupport.idle;
import static com.dalsalin.voomvoom.TestSupport.resetStubs;
import static com.dalsalin.voomvoom.TestSupport.signInAnonymously;
import static com.dalsalin.voomvoom.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dalsalin.voomvoom.Controller.Notification.NotificationWorker;
import com.dalsalin.voomvoom.Controller.Reminder.ReminderService.ReminderServiceOnce;
import com.dalsalin.voomvoom.Controller.WorkManager.PacksSyncWorker;
import com.dalsalin.voomvoom.Controller.WorkManager.TokenSyncWorker;
import com.dalsalin.voomvoom.Controller.WorkManager.UserDataSyncWorker;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.LocalDb.PacksDb;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Model.Log;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;
import com.dalsalin.voomvoom.Utils.Products;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Background jobs: pushes reach NotificationWorker through the messaging service, the
 * sync workers are scheduled once, the once reminder survives a boot, the logs screen. WorkManager
 * runs with the app's configuration on a synchronous executor, so enqueued work runs at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * System property name that the logs test sets to the folder holding the seeded Logs files;
     * tearDown clears it so no later test inherits it.
     */
    private static final String STORAGE_SEED = "voomvoom.storage.seed";

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards; only the logs
     * test writes into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private FirebaseFirestore db;
    /**
     * Set by signInAnonymously in tests that need an account, and used to build the user's
     * Firestore document paths.
     */
    private String uid;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        resetStubs(app);
        FirebaseStorage.resetForTests();
        db = FirebaseFirestore.getInstance();

        // The same caller-thread executor serves as both the worker executor and the task
        // executor.
        Executor synchronous = Runnable::run;
        // The builder starts from the app's own configuration, so only the executors change; the
        // cast fails if the Application does not implement Configuration.Provider.
        Configuration config = new Configuration.Builder(((Configuration.Provider) app).getWorkManagerConfiguration())
                .setExecutor(synchronous).setTaskExecutor(synchronous).build();
        // Once set as the delegate, WorkManager.getInstance returns this instance; the final true
        // asks for a test database, so no work survives from another test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(synchronous), true));
    }

    @After
    public void tearDown() {
        // Clearing the delegate stops the next test from reaching this test's WorkManager.
        WorkManagerImpl.setDelegate(null);
        System.clearProperty(STORAGE_SEED);
        // Reset after the property is cleared, so the next storage instance is built without the
        // seed.
        FirebaseStorage.resetForTests();
    }

    // ---------------------------------------------------------------- push

    @Test
    public void anAccountPushPostsItsNotificationAndMarksItReceived() {
        uid = signInAnonymously(app);
        Map<String, Object> sent = new HashMap<>();
        sent.put(NotificationsConstants.NOTIFICATION_SENT, true);
        // Both documents use the id n7 that the push carries as notificationUid; the test expects
        // "received" on both, so the app must look them up by that id.
        db.collection("users").document(uid).collection("notifications").document("n7").set(sent);
        db.collection("notificationMessages").document("n7").set(sent);

        // Arguments alternate key and value, and each pair becomes a string extra on the message
        // intent.
        push("message", "Your golds are waiting", "notificationUid", "n7");

        // A push with no class or top-ten flag is expected under the account request code.
        assertEquals("Your golds are waiting", notificationText(NotificationsConstants.NOTIFICATION_ACCOUNT_REQUEST_CODE));
        assertEquals(Boolean.TRUE, db.document("users/" + uid + "/notifications/n7").get().getResult().get("received"));
        assertEquals(Boolean.TRUE, db.document("notificationMessages/n7").get().getResult().get("received"));
    }

    @Test
    public void aSaleUserPushStoresTheSale() {
        uid = signInAnonymously(app);
        // The discount arrives as the string "50" but is expected back as the int 50, and the
        // notificationUid becomes sale_doc_id.
        push("message", "Half price today", "notificationUid", "s1", "class", "sale user", "discount", "50");

        assertTrue(SharedDataManager.get().getBoolean("sale_enabled", false));
        assertEquals(50, SharedDataManager.get().getInt("sale_key", 0));
        assertEquals("s1", SharedDataManager.get().getString("sale_doc_id", null));
    }

    @Test
    public void aWeeklyTopTenPushPostsItsNotification() {
        uid = signInAnonymously(app);
        push("message", "The weekly top ten is out", "isTopTenWeekly", "true");

        assertEquals("The weekly top ten is out", notificationText(NotificationsConstants.NOTIFICATION_TOP_TEN_WEEKLY_REQUEST_CODE));
    }

    @Test
    public void aDailyTopTenPushWithoutADocumentIdPostsItsNotificationAndSucceeds() throws Exception {
        uid = signInAnonymously(app);
        // No notificationUid is sent, yet the work must still succeed; pos and golds travel as
        // strings like every extra.
        push("message", "You are third today", "class", "top ten daily", "isTopTen", "true",
                "uid", uid, "pos", "3", "golds", "300");

        assertEquals("You are third today", notificationText(NotificationsConstants.NOTIFICATION_TOP_TEN_DAILY_REQUEST_CODE));
        // WorkManager tags each request with its worker's class name, so this tag finds the
        // NotificationWorker runs; get(0) assumes at least one.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorker.class.getName()).get();
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }

    @Test
    public void anEmptyPushPostsNothing() {
        uid = signInAnonymously(app);
        // The service is still started, with a bare intent, and no notification may result.
        push();

        assertEquals(0, notifications().size());
    }

    // ---------------------------------------------------------------- sync

    @Test
    public void twoAppStartsLeaveOnePeriodicRequestPerSyncAndThePacksSyncUpdatesTheLocalPacks() throws Exception {
        // online on a validated network, as WorkManager's network constraint asks
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The capabilities are attached to the active network before sign-in and before any
        // activity starts.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        uid = signInAnonymously(app);
        Map<String, Integer> goldsBefore = new HashMap<>();
        // Golds are recorded before the sync, so packs absent from the bank document can be shown
        // unchanged afterwards.
        for (Packs pack : new PacksDb(app).getAllPacks()) goldsBefore.put(pack.getProductId(), pack.getGolds());
        Map<String, Object> bank = new HashMap<>();
        bank.put("fetchingEnabled", true);
        // Golds are stored as Long, the type Firestore gives back for whole numbers.
        bank.put(Products.LOW_COST_PACKAGE_ID, packEntry(true, 600L));
        bank.put(Products.PROFITABLE_PACKAGE_ID, packEntry(false, 1200L));
        db.collection("packs").document("bank").set(bank);

        // Each setup runs create, start and resume, so the app schedules its workers twice.
        for (int start = 0; start < 2; start++) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            idle(1000);
            main.pause().stop().destroy();
        }

        for (Class<?> worker : new Class<?>[]{TokenSyncWorker.class, UserDataSyncWorker.class, PacksSyncWorker.class}) {
            int scheduled = 0;
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get()) {
                // Cancelled requests are skipped, so both keeping and replacing the earlier
                // request pass; two live requests fail.
                if (info.getState() != WorkInfo.State.CANCELLED) scheduled++;
            }
            assertEquals(worker.getSimpleName(), 1, scheduled);
        }
        // Waits for the profitable pack to reach the bank's 1200.
        waitUntil("packs synced", () -> new PacksDb(app).getPackByID(Products.PROFITABLE_PACKAGE_ID).getGolds() == 1200);
        Packs lowCost = new PacksDb(app).getPackByID(Products.LOW_COST_PACKAGE_ID);
        assertEquals(600, lowCost.getGolds());
        assertTrue(lowCost.isVisible());
        // The profitable pack was sent with isVisible false.
        assertFalse(new PacksDb(app).getPackByID(Products.PROFITABLE_PACKAGE_ID).isVisible());
        // "fetchingEnabled" is not a pack id, so only the two sent packs are skipped; a pack that
        // did not exist before would make goldsBefore.get return null.
        for (Packs pack : new PacksDb(app).getAllPacks()) {
            if (!bank.containsKey(pack.getProductId())) {
                assertEquals(pack.getProductId(), goldsBefore.get(pack.getProductId()).intValue(), pack.getGolds());
            }
        }
    }

    /**
     * Builds one product entry of the bank document.
     */
    private static Map<String, Object> packEntry(boolean visible, long golds) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("isVisible", visible);
        entry.put("golds", golds);
        return entry;
    }

    // ---------------------------------------------------------------- once reminder

    @Test
    public void editingTheOnceReminderAfterABootLeavesOneAlarmAtTheEditedTime() {
        ActivityController<RemindMeActivity> remind = Robolectric.buildActivity(RemindMeActivity.class).setup();
        remind.get().findViewById(R.id.navigation_once).performClick();
        idle(100);
        assertEquals("Once", remind.get().getTitle().toString());
        // For example, inDays(1, 12, 30) is tomorrow at 12:30:00, keeping the current
        // milliseconds.
        Calendar first = inDays(1, 12, 30);
        setOnceReminder(remind.get(), first);
        // The picked time is shown as picked, in the noon hour too.
        assertEquals(first.getTime().toString(),
                ((TextView) remind.get().findViewById(R.id.tv_reminder_time_once)).getText().toString());

        // The boot broadcast reaches the app's receivers, which work through their own context;
        // that is why the alarms are read from both contexts below.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);

        // The day after tomorrow at 18:45; only one alarm may remain, at this time.
        Calendar edited = inDays(2, 18, 45);
        setOnceReminder(remind.get(), edited);

        // The application's and the activity's AlarmManagers are read together.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = liveOnceAlarms(app, remind.get());
        assertEquals(1, alarms.size());
        // Compared in whole minutes because inDays keeps milliseconds: 18:45:00.123 and
        // 18:45:00.000 give the same minute count.
        assertEquals(TimeUnit.MILLISECONDS.toMinutes(edited.getTimeInMillis()),
                TimeUnit.MILLISECONDS.toMinutes(alarms.get(0).getTriggerAtMs()));
    }

    @Test
    public void switchingTheDailyReminderOnAndCancellingItsTimeLeavesItOff() {
        ActivityController<RemindMeActivity> remind = Robolectric.buildActivity(RemindMeActivity.class).setup();
        remind.get().findViewById(R.id.navigation_daily).performClick();
        idle(100);
        SwitchCompat daily = remind.get().findViewById(R.id.timerSwitch);
        // Turning the switch on opens a dialog, which latestDialog returns next.
        daily.performClick();
        idle(100);
        latestDialog().cancel();
        idle(100);
        // Cancelling the dialog must leave the switch off.
        assertFalse(daily.isChecked());
    }

    // ---------------------------------------------------------------- logs

    @Test
    public void aDeveloperOpensTheLogsFromSettingsThenLoadsAndDeletesALog() throws Exception {
        // Creates bucket/Logs; its parent, bucket, becomes the storage seed below.
        File logs = folder.newFolder("bucket", "Logs");
        String[] titles = {"log_old", "log_new", "log_mid"};
        for (int i = 0; i < titles.length; i++) {
            Files.write(new File(logs, titles[i] + ".txt").toPath(), ("log " + i).getBytes());
        }
        System.setProperty(STORAGE_SEED, logs.getParent());
        FirebaseStorage.resetForTests();
        // Dates differ from the file order, so newest first gives log_new (3000), log_mid (2000),
        // then log_old (1000).
        long[] dates = {1_000L, 3_000L, 2_000L};
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> log = new HashMap<>();
            log.put("date", new Date(dates[i]));
            db.collection("logs").document(titles[i]).set(log);
        }

        uid = signInAnonymously(app);
        Settings settings = new UserSettingsLocalDb(app).getUserSettings();
        // The dev flag is saved locally before MainActivity starts; the test then expects the
        // testLog view on the settings screen.
        settings.setDev(true);
        settings.save();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        Navigation.findNavController(main, R.id.nav_host_fragment).navigate(R.id.navigation_user_settings);
        idle(500);
        main.findViewById(R.id.testLog).performClick();
        // The started intent is reused to build LogsActivity, so any extras it carries reach the
        // screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), opened.getComponent().getClassName());

        LogsActivity activity = Robolectric.buildActivity(LogsActivity.class, opened).setup().get();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(List.of("log_new", "log_mid", "log_old"), rows(list));

        // Row 0 is the newest log, log_new.
        list.getChildAt(0).findViewById(R.id.load_log).performClick();
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunLogRecordActivity.class.getName(), run.getComponent().getClassName());
        // The selected log travels as a Serializable extra under SELECTED_LOG.
        assertEquals("log_new", ((Log) run.getSerializableExtra(LogsActivity.SELECTED_LOG)).getLog_title());

        list.getChildAt(0).findViewById(R.id.delete_log).performClick();
        idle(500);
        // The view is looked up again after the deletion.
        list = activity.findViewById(R.id.recycler_view);
        assertEquals(List.of("log_mid", "log_old"), rows(list));
        assertFalse(db.document("logs/log_new").get().getResult().exists());
        // A second delete of the same path is expected to fail because the file was already
        // removed.
        assertFalse("file gone", FirebaseStorage.getInstance().getReference()
                .child("Logs/log_new.txt").delete().isSuccessful());

        // Deleting the last two empties the list.
        for (int i = 0; i < 2; i++) {
            // Deleting row 0 twice removes log_mid, then log_old.
            list.getChildAt(0).findViewById(R.id.delete_log).performClick();
            idle(500);
        }
        assertEquals(List.of(), rows(activity.findViewById(R.id.recycler_view)));
    }

    // ---------------------------------------------------------------- helpers

    /** Delivers a data message the way Android does: a MESSAGING_EVENT intent to the service it resolves to. */
    private void push(String... keysAndValues) {
        // setPackage limits resolution to the app's own services.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("no service for MESSAGING_EVENT", resolved);
        // Pairs are read two at a time; an odd count throws on the last key. For example,
        // push("a", "b") gives one extra, a=b.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(resolved.serviceInfo.name);
            // create() then startCommand hands the intent to onStartCommand with start id 1, as a
            // started service would receive it.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle(500);
    }

    private ShadowNotificationManager notifications() {
        // Robolectric's shadow records the posted notifications by id.
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private String notificationText(int id) {
        android.app.Notification notification = notifications().getNotification(id);
        assertNotNull("notification " + id, notification);
        // String.valueOf turns missing text into "null", so a mismatch shows in the assertion.
        return String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
    }

    /** Taps the once row's button, then sets the date and the time in the two pickers. */
    private void setOnceReminder(RemindMeActivity activity, Calendar at) {
        // The date dialog must be confirmed before the time dialog opens, so each step takes the
        // latest dialog after idling.
        activity.findViewById(R.id.add_reminder).performClick();
        idle(100);
        DatePickerDialog date = (DatePickerDialog) latestDialog();
        // Calendar.MONTH is zero-based, which is also what updateDate expects.
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        TimePickerDialog time = (TimePickerDialog) latestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /**
     * Once alarms not cancelled. Robolectric keeps alarms per AlarmManager instance (one per
     * context), while a device has one alarm service: the fragment's and the receiver's are read
     * together, and an alarm whose PendingIntent was cancelled counts as gone, as on a device.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> liveOnceAlarms(Context... contexts) {
        List<ShadowAlarmManager.ScheduledAlarm> live = new ArrayList<>();
        for (Context context : contexts) {
            for (ShadowAlarmManager.ScheduledAlarm alarm
                    : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                // Only alarms whose PendingIntent is still active and targets ReminderServiceOnce
                // count.
                if (!shadowOf(alarm.operation).isCanceled() && ReminderServiceOnce.class.getName()
                        .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    live.add(alarm);
                }
            }
        }
        return live;
    }

    private static Dialog latestDialog() {
        // Returns the most recently shown dialog and fails the test when none was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static Calendar inDays(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed but milliseconds are not, hence the minute comparison above.
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    private static List<String> rows(RecyclerView list) {
        // Measuring and laying out forces the RecyclerView to bind its rows; only children that
        // fit in 1000 by 2000 are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.log_title)).getText().toString());
        }
        return titles;
    }
}
