/*
 * Runs as a WorkManager job that turns a push payload (the worker's input data, every value read
 * as a String) into a local notification plus related side effects. doWork sends weekly top-ten
 * payloads to the weekly handlers and everything else to the account handler, which may store sale
 * settings or divert to the daily top-ten path. Each posting path checks the user's switch for its
 * channel in NotificationChannelLocalDb, builds a MainActivity Intent with extras, posts through
 * NotificationComposer and logs an analytics event (the account path only when a class is given).
 * The account and daily paths also mark the message as received in Firestore. Any exception makes
 * the run return Result.failure().
 */
package com.dalsalin.voomvoom.Controller.Notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.dalsalin.voomvoom.Controller.Analytics.EventAnalytics;
import com.dalsalin.voomvoom.Controller.Analytics.IEventAnalytics;
import com.dalsalin.voomvoom.Data.LocalDb.NotificationChannelLocalDb;
import com.dalsalin.voomvoom.MainActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Main.MainGoldboardFragment;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;
import com.dalsalin.voomvoom.Utils.SharedDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class NotificationWorker extends Worker {

    private static final String TAG = NotificationWorker.class.getSimpleName();
    private static final String WORK_RESULT = "work_result";

    private Context context;
    private IEventAnalytics eventAnalytics;
    /**
     * Built from the application context; every posting path goes through it.
     */
    private INotificationComposer notificationComposer;

    /**
     * If a user is signed in, analytics events from this run are tagged with that user's uid;
     * otherwise no identifier is set here.
     */
    public NotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        Logger.logDebug(TAG, "NotificationWorker con..");

        FirebaseAuth auth = FirebaseAuth.getInstance();
        this.context = context;
        this.eventAnalytics = new EventAnalytics(getApplicationContext());

        if (auth.getCurrentUser() != null) {
            eventAnalytics.setUserIdentifier(auth.getCurrentUser().getUid());
        }

        notificationComposer = new NotificationComposer(getApplicationContext());
    }

    @NonNull
    @Override
    public Result doWork() {
        // Values are cast to String on read, so a non-String value throws ClassCastException,
        // which the catch below turns into Result.failure().
        Map<String, Object> payload = getInputData().getKeyValueMap();
        Logger.logDebug(TAG, "handle Notification Work");
        try {
            String isTopTenWeekly =  (String) payload.get("isTopTenWeekly");

            // Any non-empty isTopTenWeekly value, not a particular one, selects the weekly path;
            // absent or empty falls to the account path.
            if (isTopTenWeekly != null && !isTopTenWeekly.isEmpty()) {
                handleTop10WeeklyPayloadResponse(payload);
            } else {
                handleAccountPayloadResponse(payload);
            }

        } catch (Exception ex) {
            Logger.logError(TAG, "crash on NotificationWorker with: ", ex);

            // Failure is returned for any exception, including ones thrown after a notification
            // was already posted or preferences written.
            return Result.failure();
        }

        Logger.logDebug(TAG, "NotificationWorker finish ok");

        return Result.success();
    }

    private void handleAccountPayloadResponse(Map<String, Object> payload) {

        String docUid =  (String) payload.get("notificationUid");
        String message =  (String) payload.get("message");
        String userClass =  (String) payload.get("class");

        Logger.logDebug(TAG, "message: " + message + " docUid: " + docUid);

        //set sale on shared prefs
        if (userClass != null && !userClass.isEmpty()) {
            // equalsIgnoreCase accepts any casing here, while sendNotificationEventByClass matches
            // case-sensitively: "Sale User" stores the sale but logs the generic event name.
            if (userClass.equalsIgnoreCase("sale user")) {
                String discount = (String) payload.get("discount");

                SharedDataManager.get().putBoolean("sale_enabled", true);

                if (discount != null && !discount.isEmpty()) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric discount;
                    // sale_enabled is already stored by then and the worker returns failure. With
                    // no discount the stored value is 30.
                    SharedDataManager.get().putInt("sale_key", Integer.valueOf(discount));
                } else {
                    SharedDataManager.get().putInt("sale_key", 30);
                }

                SharedDataManager.get().putBoolean("sale_pop_up", true);
                SharedDataManager.get().putString("sale_doc_id", docUid);
                Logger.logInfo(TAG, "starting sale for 24 hours with : " + discount);
            }
        }

        if (userClass != null && !userClass.isEmpty()) {
            // A daily top-ten class returns after its own handler, so the account notification and
            // class-based event are skipped; the daily handler does its own Firestore update and
            // event.
            if (userClass.equalsIgnoreCase("top ten daily")) {
                Logger.logInfo(TAG, "handle top ten push: onRCV");
                handleTop10PayloadResponse(payload);
                return;
            }
        }

        // Both message and docUid must be non-empty; otherwise nothing is posted, nothing is
        // marked received and no event is logged, though sale settings above may already be
        // stored.
        if (message != null && !message.isEmpty()
                && docUid != null && !docUid.isEmpty()) {

            Logger.logDebug(TAG, "Data of account push is ok..sending push");
            handleAccountPush(message, docUid, userClass);
        }
    }

    private void handleAccountPush(String message, String docUid, String userClass) {

        int accountRequestCode = NotificationsConstants.NOTIFICATION_ACCOUNT_REQUEST_CODE;

        // NEW_TASK is needed to start an activity from a non-activity context; with CLEAR_TASK the
        // app's existing task is cleared so MainActivity starts fresh.
        Intent intentAction = new Intent(context, MainActivity.class);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Carries the request code, which NotificationComposer also uses as the notification ID.
        intentAction.putExtra("intent_key_notification_id", accountRequestCode);

        intentAction.putExtra("intent_extra_data_db_doc_ref_uid", docUid);

        // Only the posting depends on the channel switch; the Firestore update and analytics below
        // run even when the user has turned the channel off.
        if (new NotificationChannelLocalDb(getApplicationContext())
                .getNotificationChannelById(getApplicationContext().getString(R.string.notification_channel_account_id))
                .isChecked()) {

            // One Intent serves as both content and action target, so tapping the body or the
            // button opens MainActivity with the same extras.
            notificationComposer.composeNotificationWithAction(accountRequestCode,
                    context.getString(R.string.notification_channel_account_id),
                    context.getString(R.string.notification_channel_account_name),
                    context.getString(R.string.app_name),
                    message, intentAction, intentAction,
                    R.drawable.ic_home_page,
                    getApplicationContext().getString(R.string.open_action_n),
                    "com.dalsalin.voomvoom.DEFAULT");
        }

        updateReceiveFieldOnFirestore(docUid);

        //send analytics for sending push event by class
        if (userClass != null && !userClass.isEmpty()) {

            eventAnalytics.firebasePushEvent(sendNotificationEventByClass(userClass), new Bundle());
        }
    }

    /**
     * Exact, case-sensitive match on the class text; any other value gets
     * notification_receive_event.
     */
    private String sendNotificationEventByClass(String userClass) {
        switch (userClass) {
            case "new user":
                return "notification_receive_new_user_event";

            case "driving user" :
                return "notification_receive_driving_user_event";

            case "challenge user" :
                return "notification_receive_challlange_user_event";

            case "abandoned user" :
                return "notification_receive_abandoned_user_event";

            case "old abandoned user" :
                return "notification_receive_old_abandoned_user_event";

            case "paid abandoned user" :
                return "notification_receive_paid_abandoned_user_event";

            case "sale user" :
                return "notification_receive_sale_24h_started";

            case "never used user" :
                return "notification_receive_never_used_user_event";

            case "old never used user" :
                return "notification_receive_old_never_used_user_event";

            default: return "notification_receive_event";
        }
    }

    /**
     * Both updates are in one batch, so either both documents get received=true or neither does;
     * update fails on a missing document, which fails the whole batch.
     */
    private void updateReceiveFieldOnFirestore(String docUid) {

        if (docUid != null && !docUid.isEmpty()) {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            // Without a signed-in user there is no uid for the per-user document path, so nothing
            // is written.
            if (auth.getCurrentUser() != null) {
                //mark the notification as received for the user and globally
                WriteBatch batch = firestore.batch();
                Map<String, Object> isReceivedUpdateField = new HashMap<>();
                isReceivedUpdateField.put("received", true);

                batch.update(FirebaseFirestore.getInstance()
                                .collection("users")
                                .document(Objects.requireNonNull(auth.getCurrentUser()).getUid())
                                .collection("notifications")
                                .document(docUid),
                        isReceivedUpdateField);

                batch.update(FirebaseFirestore.getInstance()
                                .collection("notificationMessages")
                                .document(docUid),
                        isReceivedUpdateField);

                // commit is asynchronous; doWork may already have returned success before it
                // completes, and a failure is only logged.
                batch.commit().addOnSuccessListener(aVoid -> {

                    Logger.logInfo(TAG, "success update user notification received");

                }).addOnFailureListener(e -> {

                    Logger.logError(TAG, "failed update user notification received", e);
                });
            }
        }
    }

    private void handleTop10PayloadResponse(Map<String, Object> payload) {

        String message =  (String) payload.get("message");
        String docRef =  (String) payload.get("notificationUid");
        String dailyFlag = (String) payload.get("isTopTen");
        String uid = (String) payload.get("uid");
        String userPos = (String) payload.get("pos");
        String userGolds = (String) payload.get("golds");
        Logger.logDebug(TAG, "message: " + message + " docRef: " + docRef
                + "daily flag: " + dailyFlag + " uid: " + uid + " pos: " + userPos +
                " golds: " + userGolds);

        //reset top ten pos
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The position is reset to -1 before validation, so it is cleared even when the fields
        // below are missing and no notification is posted.
        sharedPreferences.edit().putInt("top_ten_position", -1).apply();

        Logger.logDebug(TAG, "reset local top ten pos ");

        // message and docRef are not required here; uid is checked but only logged, not passed on.
        if (dailyFlag != null && !dailyFlag.isEmpty() && uid != null && !uid.isEmpty() &&
                userPos != null && !userPos.isEmpty() && userGolds != null && !userGolds.isEmpty()) {

            Logger.logDebug(TAG, "Data of top 10 is ok..");
            handleTop10Push(message, dailyFlag, userPos, userGolds, docRef);
        }
    }

    private void handleTop10Push(String message, String dailyFlag, String userPos,
                                 String userGolds, String docRefUid) {

        final int requestCodeTop10Daily = NotificationsConstants.NOTIFICATION_TOP_TEN_DAILY_REQUEST_CODE;
        final String groupKey = "com.dalsalin.voomvoom.DEFAULT";

        Intent intentAction = new Intent(context, MainActivity.class);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intentAction.putExtra("intent_key_notification_id", requestCodeTop10Daily);

        intentAction.putExtra("intent_extra_data_db_doc_ref_uid", docRefUid);

        // The daily flag, position and golds are passed as Strings, exactly as they came in the
        // payload.
        intentAction.putExtra("intent_extra_data_top_ten_daily_flag", dailyFlag);
        intentAction.putExtra("intent_extra_data_top_ten_pos", userPos);
        intentAction.putExtra("intent_extra_data_top_ten_golds", userGolds);

        if (new NotificationChannelLocalDb(getApplicationContext())
                .getNotificationChannelById(getApplicationContext()
                        .getString(R.string.notification_channel_top_ten_id))
                .isChecked()) {

            Logger.logDebug(TAG, "daily request code: " + requestCodeTop10Daily);

            notificationComposer.composeNotificationWithAction(requestCodeTop10Daily,
                    context.getString(R.string.notification_channel_top_ten_id),
                    context.getString(R.string.notification_channel_top_ten_name),
                    context.getString(R.string.app_name),
                    message, intentAction, intentAction,
                    R.drawable.ic_home_page,
                    getApplicationContext().getString(R.string.open_action_n),
                    groupKey);
        }

        // Skipped inside updateReceiveFieldOnFirestore when docRefUid is null or empty.
        updateReceiveFieldOnFirestore(docRefUid);

        eventAnalytics.firebasePushEvent("top_10_notification_daily_received_event", new Bundle());
    }

    private void handleTop10WeeklyPayloadResponse(Map<String, Object> payload) {

        String message =  (String) payload.get("message");
        String weeklyFlag = (String) payload.get("hasTopTenWeeklyData");

        // hasTopTenWeeklyData chooses the branch: present means a notification carrying position
        // and golds extras, absent means a generic one that points at the weekly board.
        if (weeklyFlag != null && !weeklyFlag.isEmpty()) {

            String uid = (String) payload.get("uid");
            String userPos = (String) payload.get("pos");
            String userGolds = (String) payload.get("golds");
            Logger.logDebug(TAG, "weekly with payload message: " + message + " uid: " + uid + " pos: " + userPos +
                    " golds: " + userGolds);

            if (uid != null && !uid.isEmpty() && userPos != null && !userPos.isEmpty() && userGolds != null && !userGolds.isEmpty()) {

                Logger.logDebug(TAG, "Data of top 10 weekly is ok..");
                handleTop10WeeklyPushWithData(message, weeklyFlag, userPos, userGolds);
            }
            // Returning here means an incomplete data payload posts nothing and does not fall
            // through to the generic weekly notification.
            return;
        }

        Logger.logDebug(TAG, "weekly without payload message: " + message);
        //weeklyFlag is null or empty
         handleTop10WeeklyPushWithoutData(message);
    }

    /**
     * Unlike the daily path, no document reference is passed and no Firestore update is made.
     */
    private void handleTop10WeeklyPushWithData(String message, String weeklyFlag,
                                               String userPos, String userGolds) {
        final int requestCodeTop10Weekly = NotificationsConstants.NOTIFICATION_TOP_TEN_WEEKLY_REQUEST_CODE;
        final String groupKey = "com.dalsalin.voomvoom.DEFAULT";

        Intent intentAction = new Intent(context, MainActivity.class);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intentAction.putExtra("intent_key_notification_id", requestCodeTop10Weekly);
        intentAction.putExtra("intent_extra_data_top_ten_weekly_flag", weeklyFlag);
        intentAction.putExtra("intent_extra_data_top_ten_pos", userPos);
        intentAction.putExtra("intent_extra_data_top_ten_golds", userGolds);

        if (new NotificationChannelLocalDb(getApplicationContext())
                .getNotificationChannelById(getApplicationContext()
                        .getString(R.string.notification_channel_top_ten_weekly_id))
                .isChecked()) {

            notificationComposer.composeNotificationWithAction(requestCodeTop10Weekly,
                    context.getString(R.string.notification_channel_top_ten_weekly_id),
                    context.getString(R.string.notification_channel_top_ten_weekly_name),
                    context.getString(R.string.app_name),
                    message, intentAction, intentAction,
                    R.drawable.ic_home_page,
                    context.getString(R.string.open_action_n), groupKey);
        }

        eventAnalytics.firebasePushEvent("top_10_weekly_notification_received", new Bundle());

    }

    private void handleTop10WeeklyPushWithoutData(String message) {

        final int requestCodeTop10Weekly = NotificationsConstants.NOTIFICATION_TOP_TEN_WEEKLY_REQUEST_CODE;
        final String groupKey = "com.dalsalin.voomvoom.DEFAULT";

        Intent intentAction = new Intent(context, MainActivity.class);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Passes the enum's ordinal, so the number depends on the declaration order in
        // GoldboardFragments; reordering that enum changes which fragment this value refers to.
        intentAction.putExtra("fragment_to_show_on_goldboard",
                MainGoldboardFragment.GoldboardFragments.WEEKLY_TOP_TEN_FRAGMENT.ordinal());
        intentAction.putExtra("intent_key_notification_id", requestCodeTop10Weekly);

        if (new NotificationChannelLocalDb(getApplicationContext())
                .getNotificationChannelById(getApplicationContext()
                        .getString(R.string.notification_channel_top_ten_weekly_id))
                .isChecked()) {

            // Uses the back-stack variant: both the tap and the action open MainActivity above its
            // declared parent activities, built from the same Intent.
            notificationComposer.composeNotificationWithBackStackAction(requestCodeTop10Weekly,
                            context.getString(R.string.notification_channel_top_ten_weekly_id),
                            context.getString(R.string.notification_channel_top_ten_weekly_name),
                            context.getString(R.string.app_name),
                            message, intentAction, intentAction,
                            R.drawable.ic_home_page,
                            context.getString(R.string.open_action_n), groupKey);
        }

        eventAnalytics.firebasePushEvent("top_10_weekly_notification_received", new Bundle());
    }
}
