/*
 * Wires the app's shared view model to everything that needs an activity. onCreate sets up
 * billing, registers MainShareViewModel as a lifecycle observer, builds navigation, subscribes to
 * the view model streams and, on a fresh start only, syncs with the server and handles the launch
 * intent on the next main-thread turn. Requests arrive as one-shot events that each observer
 * consumes before acting, so an event redelivered after rotation does nothing. Google Play work
 * meets in two places: the product id lists from the view model and onBillingInitialized both call
 * the price loaders, which run only once both are in place, and purchases come back through
 * onProductPurchased to the view model. One progress dialog field and one main-thread handler are
 * shared by all flows and cleared in onDestroy.
 */
package com.dalsalin.voomvoom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.CarRatingData;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.TopTenData;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.UI.Buy.ChurnUserDialogFragment;
import com.dalsalin.voomvoom.UI.Buy.SalePreviewDialogFragment;
import com.dalsalin.voomvoom.UI.Buy.ShareGoldsDialogFragment;
import com.dalsalin.voomvoom.UI.Feedback.FeedbackDialogFragment;
import com.dalsalin.voomvoom.UI.Goldboard.TopTenRankDialogFragment;
import com.dalsalin.voomvoom.UI.Goldboard.TopTenWinnerDialogFragment;
import com.dalsalin.voomvoom.UI.IBackPressedFragment;
import com.dalsalin.voomvoom.UI.Main.MainGoldboardFragment;
import com.dalsalin.voomvoom.UI.Main.MainHomeFragment;
import com.dalsalin.voomvoom.Utils.LocalHelper;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;
import com.dalsalin.voomvoom.Utils.Products;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;
import com.dalsalin.voomvoom.ViewModel.RateViewModel;
import com.dalsalin.voomvoom.ViewModel.ServerSyncWorkerViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dmax.dialog.SpotsDialog;

/**
 * Hosts the bottom-navigation part of the app (home, gold board, demo, profile) in the nav host of
 * activity_main. It carries out the one-shot requests that MainShareViewModel raises for the whole
 * app (log in/out, Google Play purchases, share, feedback, sale and offer pop-ups, update prompt,
 * car rating, permissions), opens the dialogs that only this screen opens, routes the intents that
 * notifications, the OBD slides and the reminders send here, hands location-settings results on to
 * the home tab fragments and implements the billing handler.
 */
public class MainActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    public static final String TAG = "MainActivity";

    /**
     * Google Play billing. Nothing in the code or the resources gives a licence key, so the key
     * passed is empty.
     */
    public BillingProcessor mBillingProcessor;
    public MainShareViewModel mMainShareViewModel;

    private static final String LICENSE_KEY = "";

    /**
     * These request codes, with the three settings codes below, pick the branch in
     * onActivityResult, so each must stay distinct from all the others.
     */
    private static final int REQUEST_CODE_SIGN_IN = 5;
    private static final int REQUEST_CODE_SHARE = 7;
    private static final int REQUEST_CODE_PERMISSIONS = 11;

    /**
     * Location-settings resolutions that the home tab fragments start on this activity and handle
     * in their own onActivityResult: HomeStandardFragment 2511, HomeKidsFragment 2500 and 1345,
     * HomeOBDFragment 1345.
     */
    private static final int REQUEST_CHECK_SETTINGS_REGULAR_STANDARD = 2511;
    private static final int REQUEST_CHECK_SETTINGS_REGULAR_KIDS = 2500;
    private static final int REQUEST_CHECK_SETTINGS_PRO = 1345;

    /**
     * Golds a share earns (ShareUseCase uploads 20 per share), shown by ShareGoldsDialogFragment.
     */
    private static final int SHARE_GOLDS_REWARD = 20;

    /**
     * Each tag names the dialog in the fragment manager, and isDialogShowing looks it up by the
     * same tag to avoid a second copy.
     */
    private static final String TAG_SALE_DIALOG = "salePreview";
    private static final String TAG_SHARE_GOLDS_DIALOG = "shareGolds";
    private static final String TAG_CHURN_DIALOG = "churnUser";
    private static final String TAG_FEEDBACK_DIALOG = "feedback";
    private static final String TAG_TOP_TEN_RANK_DIALOG = "topTenRank";
    private static final String TAG_TOP_TEN_WINNER_DIALOG = "topTenWinner";

    private NavController mNavController;
    private RateViewModel mRateViewModel;
    /**
     * At most one at a time: showProgressDialog dismisses any earlier one before building a new
     * one.
     */
    private AlertDialog mProgressDialog;
    /**
     * Carries the deferred launch-intent handling and the delayed feedback dialog; onDestroy
     * removes all its callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Google Play product ids waiting for the billing processor to be ready.
    private List<String> mPacksProductsIds;
    private List<String> mSubsProductsIds;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Billing starts connecting here, but onBillingInitialized may come later; the price
        // loaders check isInitialized and are called again from there.
        mBillingProcessor = BillingProcessor.newBillingProcessor(this, LICENSE_KEY, this);
        mBillingProcessor.initialize();

        // Scoped to this activity through ViewModelProvider(this), so the same instance survives
        // rotation.
        mMainShareViewModel = new ViewModelProvider(this).get(MainShareViewModel.class);
        // The view model's onResume (last-active stamp, remote config, sale window, update and
        // feedback checks) runs on this activity's lifecycle.
        getLifecycle().addObserver(mMainShareViewModel);

        // Navigation comes first so mNavController is set before any observer that navigates can
        // be called.
        initNavigation();
        observeViewModel();

        // Only on a fresh start: when restored from saved state, as after rotation, neither the
        // sync nor the launch intent runs again, so a notification dialog is not shown twice.
        if (savedInstanceState == null) {
            // The sync view model is fetched only to call syncData and is not kept in a field.
            new ViewModelProvider(this).get(ServerSyncWorkerViewModel.class).syncData();
            // After the start destination has put its home tab into fragment_container: moving
            // away before that leaves the tab without a container.
            mHandler.post(() -> handleIntent(getIntent()));
        }
        Logger.logInfo(TAG, TAG + " created");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent for later readers.
        setIntent(intent);
        // Handled at once here, since the activity and its navigation already exist.
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending launch-intent handler or delayed feedback dialog so neither runs against
        // a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        if (mBillingProcessor != null) {
            // Releases Google Play billing along with the activity.
            mBillingProcessor.release();
        }
        super.onDestroy();
    }

    private void initNavigation() {
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        mNavController = navHostFragment.getNavController();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Bottom navigation items select the graph destinations with the same ids.
        NavigationUI.setupWithNavController(navView, mNavController);
        // The home tabs read the subscription flags and cars: the billing answer reaches them first.
        mNavController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // Every arrival at home, including returns from other tabs, re-checks the claimed
            // subscription with Google Play.
            if (destination.getId() == R.id.navigation_home) {
                Subscriptions claimed = mMainShareViewModel.getOldSub();
                // Wrapped in a fresh Event so handleSubscriptionCheck, which acts on content only
                // once, acts on it.
                if (claimed != null) handleSubscriptionCheck(new Event<>(claimed));
            }
        });
    }

    /**
     * Shows a long snackbar over the bottom navigation.
     */
    public void showSnackbar(@StringRes int msg) {
        showSnackbar(getString(msg));
    }

    private void showSnackbar(String msg) {
        // Anchored to the bottom navigation so the snackbar shows above it instead of covering it.
        Snackbar.make(findViewById(R.id.container), msg, Snackbar.LENGTH_LONG)
                .setAnchorView(findViewById(R.id.nav_view))
                .show();
    }

    // ################################### Intents ##################################################

    /**
     * Opens what the starting intent names: a notification (intent_key_notification_id), the end of
     * the OBD slides (pro_subs) or nothing (home).
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // The OBD slides branch does not return: after navigating home the method goes on and
            // still handles a notification id in the same intent.
            if (intent.getIntExtra(OBDSlidesActivity.PRO_SUB, -1) == OBDSlidesActivity.PRO_SUB_CODE) {
                Logger.logInfo(TAG, "from OBD slides, open the pro driver tab");
                Bundle bundle = new Bundle();
                // The home tab is passed as the enum's ordinal, so reordering MainHomeFragments
                // changes which tab opens.
                bundle.putInt("fragment_to_show_on_home",
                        MainHomeFragment.MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal());
                navigateTo(R.id.navigation_home, bundle);
            }

            int notificationId = intent.getIntExtra(NotificationsConstants.INTENT_EXTRA_KEY_NOTIFICATION_ID, -1);
            // -1 is the default for a missing extra, so an intent without a notification id stops
            // here.
            if (notificationId == -1) {
                return;
            }
            Logger.logInfo(TAG, "opened from notification: " + notificationId);
            // Read before the switch so both the opened flag and the daily winner dialog can use
            // it.
            String docUid = intent.getStringExtra(NotificationsConstants.INTENT_EXTRA_DATA_DB_DOC_REF_UID);
            // The opened flag is uploaded only when the intent names a non-empty document uid.
            if (docUid != null && !docUid.isEmpty()) {
                Map<String, Object> openedField = new HashMap<>();
                openedField.put(NotificationsConstants.NOTIFICATION_OPEN, true);
                mMainShareViewModel.uploadNotificationFields(openedField, docUid);
            }

            switch (notificationId) {
                case NotificationsConstants.NOTIFICATION_TOP_TEN_DAILY_REQUEST_CODE: {
                    cancelNotification(notificationId);
                    String pos = intent.getStringExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_POS);
                    String golds = intent.getStringExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_GOLDS);
                    // The winner dialog needs both position and golds; without them only the
                    // notification is cancelled.
                    if (pos != null && golds != null) {
                        TopTenData topTenData = new TopTenData();
                        topTenData.setPos(pos);
                        topTenData.setGolds(golds);
                        topTenData.setWeekly(false);
                        // Only the daily branch passes the document uid on to the dialog.
                        topTenData.setDocUId(docUid);
                        showTopTenWinnerDialog(topTenData);
                    }
                    break;
                }
                case NotificationsConstants.NOTIFICATION_TOP_TEN_WEEKLY_REQUEST_CODE: {
                    String weeklyFlag = intent.getStringExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_WEEKLY_FLAG);
                    // With a non-empty weekly flag the winner dialog opens; without one the gold
                    // board opens on a page instead.
                    if (weeklyFlag != null && !weeklyFlag.isEmpty()) {
                        cancelNotification(notificationId);
                        TopTenData topTenData = new TopTenData();
                        topTenData.setPos(intent.getStringExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_POS));
                        topTenData.setGolds(intent.getStringExtra(NotificationsConstants.INTENT_EXTRA_DATA_TOP_TEN_GOLDS));
                        topTenData.setWeekly(true);
                        showTopTenWinnerDialog(topTenData);
                    } else {
                        // The gold board cancels notification 112 itself.
                        Bundle bundle = new Bundle();
                        // A page named by the intent wins; otherwise the weekly top-ten page,
                        // again as an enum ordinal.
                        bundle.putInt("fragment_to_show_on_goldboard", intent.getIntExtra("fragment_to_show_on_goldboard",
                                MainGoldboardFragment.GoldboardFragments.WEEKLY_TOP_TEN_FRAGMENT.ordinal()));
                        // The notification id rides along in the bundle for the gold board.
                        bundle.putInt(NotificationsConstants.INTENT_EXTRA_KEY_NOTIFICATION_ID, notificationId);
                        navigateTo(R.id.navigation_goldboard, bundle);
                    }
                    break;
                }
                default:
                    // Account push (421), daily and one-time reminders (200, 100) and the car
                    // Bluetooth reminder (224) open the home screen.
                    cancelNotification(notificationId);
                    break;
            }
        } catch (Exception e) {
            // Any failure while reading the intent is logged and the intent dropped, so a bad
            // notification cannot crash the launch.
            Logger.logError(TAG, "crash on handleIntent", e);
        }
    }

    private void navigateTo(int destinationId, Bundle bundle) {
        // Pops back to home first, inclusive only when home is the target: opening home replaces
        // the old home with a new one that gets the bundle, while opening the gold board keeps
        // home beneath it.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.navigation_home, destinationId == R.id.navigation_home)
                .build();
        mNavController.navigate(destinationId, bundle, navOptions);
    }

    private void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, so cancelling is skipped then.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    // ################################### Data observers ###########################################

    private void observeViewModel() {
        // log in / log out
        mMainShareViewModel.getLogInFlowResult().observe(this, event -> {
            // Each request acts only on non-null content, so an event already taken does nothing.
            if (event.getContentIfNotHandled() != null) startSignIn();
        });
        mMainShareViewModel.getLogOutFlowResult().observe(this, event -> {
            // A log-out request goes straight to the view model; its answer comes back through
            // handleLogOutResult.
            if (event.getContentIfNotHandled() != null) mMainShareViewModel.logOut();
        });
        mMainShareViewModel.getLogInResult().observe(this, this::handleLogInResult);
        mMainShareViewModel.getLogoutResult().observe(this, this::handleLogOutResult);

        // Google Play
        mMainShareViewModel.getPurchasePackFlowResult().observe(this, this::handlePurchasePackFlow);
        mMainShareViewModel.getPurchaseSubFlowResult().observe(this, this::handlePurchaseSubFlow);
        LiveData<Resource<List<String>>> packsIds = mMainShareViewModel.getPacksProductsIdsLiveData();
        packsIds.observe(this, this::handlePacksProductsIds);
        LiveData<Resource<List<String>>> subsIds = mMainShareViewModel.getSubsProductsIdsLiveData();
        subsIds.observe(this, this::handleSubsProductsIds);
        // Besides this stream, the home destination listener in initNavigation feeds the same
        // check.
        mMainShareViewModel.getSubscriptionsResult().observe(this, this::handleSubscriptionCheck);
        mMainShareViewModel.getPaymentPurchaseEvent().observe(this, this::handlePaymentPurchase);
        mMainShareViewModel.showCancelSubEventResult().observe(this, event -> {
            // The progress dialog shown here stays up until handleCancelSubscription dismisses it.
            if (event.getContentIfNotHandled() != null) showProgressDialog(getString(R.string.loading_please_wait));
        });
        mMainShareViewModel.getCancelSubscriptionsResult().observe(this, this::handleCancelSubscription);

        // buying with golds
        mMainShareViewModel.getPurchaseProductMessage().observe(this, event -> {
            String message = event.getContentIfNotHandled();
            // The view model's message is shown in the progress dialog, which
            // handlePurchaseProduct dismisses when the purchase answer comes.
            if (message != null) showProgressDialog(message);
        });
        mMainShareViewModel.getPurchaseProductEvent().observe(this, this::handlePurchaseProduct);

        // pop-ups
        mMainShareViewModel.showSalePop().observe(this, this::handleSalePop);
        observeSaleWindow();
        mMainShareViewModel.onWindowDismissed().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) Logger.logDebug(TAG, "pop up window dismissed");
        });
        mMainShareViewModel.getChurnUserOfferValue().observe(this, this::handleChurnUserOffer);
        mMainShareViewModel.getShareGoldsEvent().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) showShareGoldsDialog();
        });

        // feedback and what the answers ask for
        mMainShareViewModel.getShowFeedbackResult().observe(this, this::handleShowFeedback);
        mMainShareViewModel.getFeedbackResult().observe(this, this::handleFeedbackResult);
        mMainShareViewModel.getShowRateResult().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) openStorePage();
        });
        mMainShareViewModel.getShowCarSettingsResult().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) mNavController.navigate(R.id.navigation_car_settings);
        });
        mMainShareViewModel.getShowTutorialResult().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) mNavController.navigate(R.id.navigation_tips);
        });
        mMainShareViewModel.getShowBTWarningResult().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) startIntroBluetoothSlides();
        });

        // share
        mMainShareViewModel.getShareFlowResult().observe(this, event -> {
            // A plain share and a coins share both open the same text chooser.
            if (event.getContentIfNotHandled() != null) startShare();
        });
        mMainShareViewModel.getShareCoinsFlowResult().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) startShare();
        });

        // OBD
        mMainShareViewModel.showObdErrorMessage().observe(this, event -> {
            String message = event.getContentIfNotHandled();
            // OBD errors come as text and go straight to a snackbar.
            if (message != null) showSnackbar(message);
        });
        mMainShareViewModel.showOBDTrResult().observe(this, event -> {
            if (event.getContentIfNotHandled() != null) mNavController.navigate(R.id.navigation_obd_tr);
        });

        // update
        mMainShareViewModel.IsUpdateAvailable().observe(this, event -> {
            // An available update opens a dialog whose OK button leads to the store page.
            if (event.getContentIfNotHandled() != null) showUpdateDialog();
        });
        mMainShareViewModel.checkForUpdate().observe(this, event -> {
            // The progress shown while checking is dismissed by handleUpdateResult.
            if (event.getContentIfNotHandled() != null) showProgressDialog(getString(R.string.loading_please_wait));
        });
        mMainShareViewModel.getUpdateResult().observe(this, this::handleUpdateResult);

        // rate a car
        mMainShareViewModel.getCarRatingEvent().observe(this, event -> {
            String productId = event.getContentIfNotHandled();
            // A non-null product id starts the car rating flow through RateViewModel.
            if (productId != null) rateCar(productId);
        });

        // driving
        mMainShareViewModel.getVoomVoomActResultEvent().observe(this, this::handleStartVoomVoom);
        mMainShareViewModel.getOBDActResultEvent().observe(this, this::handleStartOBD);

        // permissions
        mMainShareViewModel.getRequestPermissionLiveData().observe(this, event -> {
            // A permission request from the view model asks for location, plus activity
            // recognition on newer Android.
            if (event.getContentIfNotHandled() != null) requestDrivePermissions();
        });
    }

    // ################################### Log in / log out #########################################

    private void startSignIn() {
        Logger.logInfo(TAG, "starting sign in User");
        // Offers Google, Facebook and email sign-in.
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build(),
                new AuthUI.IdpConfig.FacebookBuilder().build(),
                new AuthUI.IdpConfig.EmailBuilder().build());

        // The result returns to onActivityResult under REQUEST_CODE_SIGN_IN and goes on to
        // handleSignInResult.
        startActivityForResult(AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setTheme(R.style.LoginTheme)
                .build(), REQUEST_CODE_SIGN_IN);
    }

    private void handleSignInResult(int resultCode, Intent data) {
        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (resultCode == Activity.RESULT_OK) {
            Logger.logInfo(TAG, "Login successfully, log in the user");
            showProgressDialog(getString(R.string.loading_please_wait));
            // The progress dialog stays up until handleLogInResult dismisses it.
            mMainShareViewModel.logIn(FirebaseAuth.getInstance());
            return;
        }
        Logger.logWarn(TAG, "Login FAILED");
        // A null response means the user left the sign-in flow without finishing it.
        if (response == null) {
            showSnackbar(R.string.sign_in_cancelled);
        } else if (response.getError() != null && response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
            showSnackbar(R.string.no_internet_connection);
        } else if (response.getError() != null && response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
            showSnackbar(R.string.unknown_error);
        } else {
            showSnackbar(R.string.unknown_sign_in_response);
        }
    }

    private void handleLogInResult(Event<Boolean> event) {
        Boolean isLoggedIn = event.getContentIfNotHandled();
        if (isLoggedIn == null) {
            return;
        }
        // The progress from handleSignInResult goes away on both outcomes.
        dismissProgressDialog();
        if (isLoggedIn) {
            Logger.logInfo(TAG, "log in was ok");
        } else {
            Logger.logWarn(TAG, "log in failed");
            showSnackbar(R.string.error_loading_message);
        }
    }

    /**
     * After a log out there is no signed-in user left, so the app goes back to the sign-up screen.
     */
    private void handleLogOutResult(Event<Boolean> event) {
        // An event already handled is ignored so neither branch runs twice.
        if (event.hasBeenHandled()) {
            return;
        }
        if (event.isSuccessful()) {
            // Only marks the event handled; its content is not needed.
            event.getContentIfNotHandled();
            Logger.logInfo(TAG, "log out was ok, back to sign up");
            Intent intent = new Intent(this, SignUpActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so back from sign-up does not return to
            // signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // getErrorIfNotHandled supplies the failure for the log.
            Logger.logError(TAG, "log out failed", event.getErrorIfNotHandled());
            showSnackbar(R.string.unknown_error);
        }
    }

    // ################################### Google Play ##############################################

    private void handlePurchasePackFlow(Event<Packs> event) {
        Packs pack = event.getContentIfNotHandled();
        if (pack == null) {
            return;
        }
        Logger.logInfo(TAG, "purchase pack: " + pack.getProductId());
        // Owned purchases are reloaded from Google before buying; PackPurchaseListener carries the
        // pack and this activity on to that step.
        mBillingProcessor.loadOwnedPurchasesFromGoogleAsync(new PackPurchaseListener(pack, this));
    }

    /**
     * A null subscription means the user already has the chosen one.
     */
    private void handlePurchaseSubFlow(Event<Subscriptions> event) {
        if (event.hasBeenHandled()) {
            return;
        }
        Subscriptions subscription = event.getContentIfNotHandled();
        // The held subscription decides both the null case and which purchase call runs below.
        Subscriptions oldSub = mMainShareViewModel.getOldSub();
        // With no new subscription, the snackbar names the one already held, or nothing shows when
        // none is.
        if (subscription == null) {
            if (oldSub != null) {
                showSnackbar(String.format(getString(R.string.dialog_sub_success_subscribed), oldSub.getTitle()));
            }
            return;
        }
        Logger.logInfo(TAG, "purchase subscription: " + subscription.getProductId());
        boolean started;
        // Three paths: the lifetime plan is bought once; holding another, non-lifetime plan
        // switches from it, so a user on plan A choosing plan B gets updateSubscription(A, B);
        // anyone else, including a lifetime owner, subscribes fresh.
        if (Products.LIFTIME_OBD_ALL_CARS.equals(subscription.getProductId())) {
            // The lifetime plan is a one-time product, not a Google Play subscription.
            started = mBillingProcessor.purchase(this, subscription.getProductId());
        } else if (oldSub != null && !Products.LIFTIME_OBD_ALL_CARS.equals(oldSub.getProductId())) {
            started = mBillingProcessor.updateSubscription(this, oldSub.getProductId(), subscription.getProductId());
        } else {
            started = mBillingProcessor.subscribe(this, subscription.getProductId());
        }
        // false means the Google Play flow did not start.
        if (!started) {
            showSnackbar(R.string.buying_error);
        }
    }

    private void handlePacksProductsIds(Resource<List<String>> resource) {
        if (resource.isSuccessful()) {
            // Kept in a field so onBillingInitialized can load prices later if billing is not
            // ready yet.
            mPacksProductsIds = resource.data();
            loadPacksPrices();
        } else {
            Logger.logError(TAG, "unable to load packs product ids", resource.error());
        }
    }

    private void handleSubsProductsIds(Resource<List<String>> resource) {
        if (resource.isSuccessful()) {
            mSubsProductsIds = resource.data();
            loadSubscriptionsPrices();
        } else {
            Logger.logError(TAG, "unable to load subscriptions product ids", resource.error());
        }
    }

    private void loadPacksPrices() {
        // Returns quietly until both the id list and billing are ready; whichever arrives last
        // triggers the load.
        if (mPacksProductsIds == null || mPacksProductsIds.isEmpty() || !mBillingProcessor.isInitialized()) {
            return;
        }
        // A copy, so the request holds a list of its own.
        mBillingProcessor.getPurchaseListingDetailsAsync(new ArrayList<>(mPacksProductsIds),
                new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        // A null or empty answer leaves the packs without Google Play prices.
                        if (products != null && !products.isEmpty()) {
                            mMainShareViewModel.updatePacksProductsPricesFromGooglePlay(products);
                        } else {
                            Logger.logWarn(TAG, " sku packs is null or empty");
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        Logger.logWarn(TAG, "unable to fetch packs sku details due too :" + error);
                    }
                });
    }

    /**
     * Subscriptions come from the subscription listing; the lifetime plan, a one-time product, is
     * looked up next by SubscriptionSkuDetailsListener, which hands both to the view model.
     */
    private void loadSubscriptionsPrices() {
        if (mSubsProductsIds == null || mSubsProductsIds.isEmpty() || !mBillingProcessor.isInitialized()) {
            return;
        }
        mBillingProcessor.getSubscriptionsListingDetailsAsync(new ArrayList<>(mSubsProductsIds),
                new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> subscriptions) {
                        if (subscriptions != null && !subscriptions.isEmpty()) {
                            // The lifetime plan is looked up only when the subscriptions came back
                            // non-empty, so an empty answer leaves both without prices.
                            mBillingProcessor.getPurchaseListingDetailsAsync(Products.LIFTIME_OBD_ALL_CARS,
                                    new SubscriptionSkuDetailsListener(MainActivity.this, subscriptions));
                        } else {
                            Logger.logWarn(TAG, " sku subs is null or empty");
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        Logger.logWarn(TAG, "unable to fetch subscriptions sku details due too :" + error);
                    }
                });
    }

    /**
     * The user's current subscription, checked against what Google Play holds for it: no purchase
     * information there ends the subscription.
     */
    private void handleSubscriptionCheck(Event<Subscriptions> event) {
        // Null content, from an event already taken, means nothing to check.
        Subscriptions subscription = event.getContentIfNotHandled();
        if (subscription == null) {
            return;
        }
        // The lifetime plan is a one-time product, not a Google Play subscription.
        PurchaseInfo purchaseInfo = Products.LIFTIME_OBD_ALL_CARS.equals(subscription.getProductId())
                ? mBillingProcessor.getPurchaseInfo(subscription.getProductId())
                : mBillingProcessor.getSubscriptionPurchaseInfo(subscription.getProductId());
        Logger.logInfo(TAG, "check subscription: " + subscription.getProductId() + " on google play: " + (purchaseInfo != null));
        // The result goes to the view model whether or not Google Play knew the product.
        mMainShareViewModel.updateSubscriptionsTransactionDetails(subscription.getProductId(), purchaseInfo);
    }

    private void handlePaymentPurchase(Event<Boolean> event) {
        if (event.hasBeenHandled()) {
            return;
        }
        // Success needs both a successful event and true content; a successful false is reported
        // as a buying error.
        if (event.isSuccessful() && event.peekContent()) {
            event.getContentIfNotHandled();
            Logger.logInfo(TAG, "payment received");
        } else {
            Logger.logError(TAG, "payment failed", event.getErrorIfNotHandled());
            showSnackbar(R.string.buying_error);
        }
    }

    private void handleCancelSubscription(Event<Boolean> event) {
        if (event.hasBeenHandled()) {
            return;
        }
        // The progress dialog from the cancel request goes away on both outcomes.
        dismissProgressDialog();
        if (event.isSuccessful()) {
            event.getContentIfNotHandled();
            Logger.logInfo(TAG, "subscription ended");
        } else {
            Logger.logError(TAG, "unable to cancel subscription", event.getErrorIfNotHandled());
            showSnackbar(R.string.unknown_error);
        }
    }

    private void handlePurchaseProduct(Event<String> event) {
        if (event.hasBeenHandled()) {
            return;
        }
        // The progress opened by the purchase message closes on either outcome.
        dismissProgressDialog();
        if (event.isSuccessful()) {
            // On success the event content is the message to show.
            showSnackbar(event.getContentIfNotHandled());
        } else {
            Logger.logError(TAG, "purchase failed", event.getErrorIfNotHandled());
            showSnackbar(R.string.buying_error);
        }
    }

    // IBillingHandler

    /**
     * Looks up the bought product's listing, which ProductPurchasedSkuListener hands with the
     * purchase to the view model.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {
        Logger.logInfo(TAG, "product purchased: " + productId);
        // Without purchase details nothing is sent on, so the view model hears nothing from this
        // callback.
        if (details == null) {
            Logger.logWarn(TAG, "no purchase details for: " + productId);
            return;
        }
        // The listener keeps the product id, this activity and the purchase details for when the
        // listing arrives.
        ProductPurchasedSkuListener listener = new ProductPurchasedSkuListener(productId, this, details);
        // isSubscribed picks the subscription listing; anything else is looked up as a one-time
        // product, with the same listener for both.
        if (mBillingProcessor.isSubscribed(productId)) {
            mBillingProcessor.getSubscriptionListingDetailsAsync(productId, listener);
        } else {
            mBillingProcessor.getPurchaseListingDetailsAsync(productId, listener);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Logger.logInfo(TAG, "purchase history restored");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Logger.logWarn(TAG, "billing error: " + errorCode + (error != null ? " " + error.getMessage() : ""));
        // Every billing error code gets the same buying-error snackbar.
        showSnackbar(R.string.buying_error);
    }

    @Override
    public void onBillingInitialized() {
        Logger.logInfo(TAG, "billing initialized");
        // Owned purchases are reloaded from Google as soon as billing is ready.
        mBillingProcessor.loadOwnedPurchasesFromGoogleAsync(new SubPurchaseListener());
        // Retries the price loads, which returned early if the id lists came before billing was
        // ready.
        loadPacksPrices();
        loadSubscriptionsPrices();
    }

    // ################################### Pop-ups ##################################################

    private void handleSalePop(Event<SaleModel> event) {
        SaleModel saleModel = event.getContentIfNotHandled();
        // No second sale dialog while one with this tag is still in the fragment manager.
        if (saleModel == null || isDialogShowing(TAG_SALE_DIALOG)) {
            return;
        }
        // The sale goes to the dialog as a Serializable argument under SaleModel.KEY.
        Bundle bundle = new Bundle();
        bundle.putSerializable(SaleModel.KEY, saleModel);
        showDialog(SalePreviewDialogFragment.newInstance(), bundle, TAG_SALE_DIALOG);
    }

    /**
     * The sale window that the resume request opened (createSaleCycleUser sets "sale_pop_up") is
     * shown once as a pop-up; the pop-up clears the flag.
     */
    private void observeSaleWindow() {
        try {
            mMainShareViewModel.getSaleData().observe(this, resource -> {
                // All three must hold: a loaded sale, an enabled one and the stored sale_pop_up
                // flag.
                if (resource.isSuccessful() && resource.data().isEnabled()
                        && SharedDataManager.get().getBoolean("sale_pop_up", false)) {
                    mMainShareViewModel.showSaleDialog(resource.data());
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, "unable to observe sale", e);
        }
    }

    private void handleChurnUserOffer(Event<String> event) {
        String offer = event.getContentIfNotHandled();
        if (offer == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The offer text reaches the dialog as its argument under CHURN_USER_KEY.
        bundle.putString(ChurnUserDialogFragment.CHURN_USER_KEY, offer);
        showDialog(ChurnUserDialogFragment.newInstance(), bundle, TAG_CHURN_DIALOG);
    }

    private void showShareGoldsDialog() {
        Bundle bundle = new Bundle();
        bundle.putInt(ShareGoldsDialogFragment.SHARE_GOLDS_KEY, SHARE_GOLDS_REWARD);
        showDialog(ShareGoldsDialogFragment.newInstance(), bundle, TAG_SHARE_GOLDS_DIALOG);
    }

    private void showTopTenWinnerDialog(TopTenData topTenData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TopTenData.KEY, topTenData);
        showDialog(TopTenWinnerDialogFragment.newInstance(), bundle, TAG_TOP_TEN_WINNER_DIALOG);
    }

    /**
     * Opened from onActivityResult when a finished screen returns TopTenData.
     */
    private void showTopTenRankDialog(TopTenData topTenData) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TopTenData.KEY, topTenData);
        showDialog(TopTenRankDialogFragment.newInstance(), bundle, TAG_TOP_TEN_RANK_DIALOG);
    }

    private void handleShowFeedback(Event<Long> event) {
        // The view model decides how long to wait, in milliseconds for postDelayed.
        Long delay = event.getContentIfNotHandled();
        if (delay == null) {
            return;
        }
        // The showing check runs when the delay ends, not now, so a feedback dialog opened
        // meanwhile is not doubled; onDestroy cancels a pending one.
        mHandler.postDelayed(() -> {
            if (!isDialogShowing(TAG_FEEDBACK_DIALOG)) {
                showDialog(FeedbackDialogFragment.newInstance(), null, TAG_FEEDBACK_DIALOG);
            }
        }, delay);
    }

    private void handleFeedbackResult(Event<Boolean> event) {
        if (event.hasBeenHandled()) {
            return;
        }
        if (event.isSuccessful()) {
            event.getContentIfNotHandled();
            Logger.logInfo(TAG, "feedback sent");
        } else {
            Logger.logError(TAG, "unable to send feedback", event.getErrorIfNotHandled());
        }
    }

    private void showDialog(DialogFragment dialog, @Nullable Bundle arguments, String tag) {
        // Showing a dialog after the state is saved would commit a fragment transaction too late
        // and throw, so the dialog is dropped, not queued.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            Logger.logWarn(TAG, "unable to show " + tag + " now");
            return;
        }
        // Null arguments leave the dialog's arguments untouched, as for the feedback dialog.
        if (arguments != null) {
            dialog.setArguments(arguments);
        }
        dialog.show(getSupportFragmentManager(), tag);
    }

    private boolean isDialogShowing(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private void showUpdateDialog() {
        // Declining with the neutral button just closes the dialog; only OK opens the store.
        new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setIcon(R.drawable.ic_info_voom)
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    dialog.dismiss();
                    openStorePage();
                })
                .setNeutralButton(R.string.dialog_message_demo_not, null)
                .show();
    }

    private void handleUpdateResult(Event<Boolean> event) {
        Boolean isUpdated = event.getContentIfNotHandled();
        if (isUpdated == null) {
            return;
        }
        dismissProgressDialog();
        // A successful check shows nothing more; only a failed one shows the error snackbar.
        if (!isUpdated) {
            showSnackbar(R.string.error_loading_message);
        }
    }

    private void openStorePage() {
        try {
            // The market scheme opens the store app; with no app to take it, the web page opens
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * The intro's first slide shows how to connect the phone's sound to the car (Bluetooth/AUX).
     */
    private void startIntroBluetoothSlides() {
        Intent intent = new Intent(this, MainIntroActivity.class);
        // REORDER_TO_FRONT brings an intro already in the task forward instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(SignUpActivity.REQUEST_INTRO, true);
        startActivity(intent);
    }

    /**
     * RateViewModel is made on the first rating, when a user is there to rate with.
     */
    private void rateCar(String productId) {
        // Built on the first rating only, so its lifecycle observer and LiveData observer are
        // registered once.
        if (mRateViewModel == null) {
            mRateViewModel = new ViewModelProvider(this).get(RateViewModel.class);
            getLifecycle().addObserver(mRateViewModel);
            mRateViewModel.getCarRatingLiveData().observe(this, this::showRateCarDialog);
        }
        mRateViewModel.createCarRating(productId);
    }

    private void showRateCarDialog(Event<CarRatingData> event) {
        CarRatingData carRatingData = event.getContentIfNotHandled();
        // A rating needs a car id; data without one opens no dialog.
        if (carRatingData == null || carRatingData.getCarId() == null) {
            return;
        }
        RatingBar ratingBar = new RatingBar(this);
        // Five stars with step 1 give whole ratings from 1 to 5, or 0 when untouched.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle(carRatingData.getCarTitle())
                .setView(ratingBar)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // A rating of 0 means nothing was chosen, so OK uploads nothing.
                    if (ratingBar.getRating() > 0) {
                        mRateViewModel.uploadCarRating(carRatingData.getCarId(), ratingBar.getRating());
                    }
                })
                .setNeutralButton(R.string.dialog_message_demo_not, null);
        if (carRatingData.getCarImage() != null) {
            // The car image, when present, becomes the dialog icon.
            builder.setIcon(carRatingData.getCarImage());
        }
        builder.show();
    }

    // ################################### Share ####################################################

    private void startShare() {
        // Both flags are set on the view model before the chooser opens; the outcome comes back in
        // onActivityResult under REQUEST_CODE_SHARE.
        mMainShareViewModel.setShareWithImage(false);
        mMainShareViewModel.setClickedShare(true);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.nav_voom_voom) + " " + getString(R.string.nav_voom_voom_url));
        startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.app_name)), REQUEST_CODE_SHARE);
    }

    // ################################### Driving ##################################################

    private void handleStartVoomVoom(Event<SportCar> event) {
        SportCar car = event.getContentIfNotHandled();
        if (car != null) {
            Logger.logInfo(TAG, "start VoomVoomActivity with " + car.getProductId());
            // The chosen car travels to the drive screen as an extra under SportCar.KEY.
            startActivity(new Intent(this, VoomVoomActivity.class).putExtra(SportCar.KEY, car));
        }
    }

    private void handleStartOBD(Event<SportCar> event) {
        SportCar car = event.getContentIfNotHandled();
        if (car != null) {
            Logger.logInfo(TAG, "start OBDActivity with " + car.getProductId());
            // The OBD screen gets the car the same way as the regular drive screen.
            startActivity(new Intent(this, OBDActivity.class).putExtra(SportCar.KEY, car));
        }
    }

    private void requestDrivePermissions() {
        String[] permissions;
        // ACTIVITY_RECOGNITION is a runtime permission from Android 10 (Q) on, so it is requested
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        }
        // The answer comes back in onRequestPermissionsResult under REQUEST_CODE_PERMISSIONS.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // The grant results are only logged here.
            Logger.logInfo(TAG, "permissions result: " + Arrays.toString(grantResults));
        }
    }

    // ################################### Results ##################################################

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                handleSignInResult(resultCode, data);
                break;
            case REQUEST_CODE_SHARE:
                // Any result other than OK, including a back press from the chooser, counts as a
                // failed share.
                if (resultCode == Activity.RESULT_OK) {
                    mMainShareViewModel.handleShareSuccess(true);
                } else {
                    mMainShareViewModel.handleShareFailed(true);
                }
                break;
            case REQUEST_CHECK_SETTINGS_REGULAR_STANDARD:
            case REQUEST_CHECK_SETTINGS_REGULAR_KIDS:
            case REQUEST_CHECK_SETTINGS_PRO:
                // The home tab fragments sit in the home destination's child fragment manager.
                Fragment home = currentDestinationFragment();
                // Without a current destination or a fragment in fragment_container the result is
                // dropped.
                Fragment homeTab = home == null ? null : home.getChildFragmentManager().findFragmentById(R.id.fragment_container);
                if (homeTab != null) {
                    // Passed on with the original request code so the tab can tell its own
                    // resolutions apart.
                    homeTab.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // A screen that reports a top-ten rank hands it back as TopTenData.
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(TopTenData.KEY)) {
                    showTopTenRankDialog((TopTenData) data.getSerializableExtra(TopTenData.KEY));
                }
                break;
        }
    }

    /**
     * The visible page of the gold board (a child of the current destination) gets the back press
     * first.
     */
    @Override
    public void onBackPressed() {
        Fragment current = currentDestinationFragment();
        if (current != null) {
            for (Fragment child : current.getChildFragmentManager().getFragments()) {
                // A child takes the press only if it implements IBackPressedFragment, is resumed
                // and returns true; the first such child stops the loop.
                if (child instanceof IBackPressedFragment && child.isResumed()
                        && ((IBackPressedFragment) child).onBackPressed()) {
                    return;
                }
            }
        }
        // With no child taking it, the default back handling runs.
        super.onBackPressed();
    }

    /** The fragment of the navigation graph's current destination, or null before the graph is up. */
    private Fragment currentDestinationFragment() {
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return navHostFragment == null ? null : navHostFragment.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // ################################### Progress dialog ##########################################

    private void showProgressDialog(String message) {
        dismissProgressDialog();
        // Not cancellable, so it stays until the flow that opened it dismisses it.
        mProgressDialog = new SpotsDialog.Builder().setContext(this).setMessage(message)
                .setCancelable(false).build();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the field never holds a stale dialog.
        mProgressDialog = null;
    }
}
