/*
 * Shows the weekly top-ten driver leaderboard with a countdown to the end of the week, and opens a
 * details dialog when a row is tapped. The lifecycle order matters: onAttach keeps the context,
 * and onCreateView builds the views and the adapter and paints the countdown from
 * SharedDataManager. onActivityCreated then needs the swipe container already found, wires the
 * activity-scoped TopTenWeeklyViewModel and observes its two LiveData streams. List results decide
 * which of the progress, list and no-driver layouts is visible, while ETA results repaint the
 * countdown and store it for later reuse. A scroll listener ties pull-to-refresh and the
 * back-press answer to whether the first row is fully visible.
 */
package com.dalsalin.voomvoom.UI.Goldboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jwang123.flagkit.FlagKit;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Settings;
import com.dalsalin.voomvoom.Data.Entity.TopTenETA;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.Data.LocalDb.UserSettingsLocalDb;
import com.dalsalin.voomvoom.Model.Level;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.TopTenDayAdapter;
import com.dalsalin.voomvoom.UI.IBackPressedFragment;
import com.dalsalin.voomvoom.UI.LinearLayoutManagerWithSmoothScroller;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.TopTenWeeklyViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Its view fields are filled in onCreateView and read later by the LiveData, click and scroll
 * callbacks, so those callbacks expect the view to exist.
 */
public class Top10WeeklyFragment extends Fragment implements IBackPressedFragment {

    private static final String TAG = Top10WeeklyFragment.class.getSimpleName();
    /**
     * Flag code passed to FlagKit when a driver's location is empty or is not in the known-code
     * map.
     */
    private static final String DEFAULT_STRING_FLAG = "us";
    /**
     * Preference key for the whole days left in the week; weeklyETAReady writes it, and
     * onCreateView and weeklyETAError read it.
     */
    private static final String WEEK_DAYS_LEFT_SHRED = "week_days_left_shared";
    /**
     * Preference key for the hour and minute pair shown when one day is left, stored as an int
     * array of length two.
     */
    private static final String WEEK_HOURS_LEFT_SHRED = "week_hours_left_shared";
    /**
     * Kilometres-to-miles factor; the dialog multiplies distances by it when the user's settings
     * are not metric.
     */
    private static final double MILE_UNITS = 0.621371;

    /**
     * Default hour and minute pair used when no stored pair exists; its length, two, is also the
     * array length requested from SharedDataManager.
     */
    private int[] defTimer = new int[]{24, 0};
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeContainer;
    private TopTenWeeklyViewModel mTopTenWeeklyViewModel;
    private TopTenDayAdapter mTopTenAdapter;
    private FirebaseUser firebaseUser;
    /**
     * Kept from onAttach and used for resources, the adapter, Glide and the settings database; it
     * is set before onCreateView runs.
     */
    private Context context;
    private TextView weeklyDaysLeftText;
    private ConstraintLayout prLayout;
    private ConstraintLayout recLayout;
    private ProgressBar progressBar;
    private ConstraintLayout noDriverLayout;
    /**
     * Copy of COUNTRY_HASH_MAP made in onActivityCreated; the driver dialog looks up lowercased
     * locations here, so it must exist before a row is tapped.
     */
    private HashMap<String, String> countryHashMap;
    /**
     * True when the first row was fully visible at the last scroll event; it starts false and
     * changes only when the list scrolls, and onBackPressed returns its negation.
     */
    private boolean isRecyclePosFirst = false;

    public Top10WeeklyFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the page number in the arguments bundle under ARG_PAGE; the no-argument constructor
     * is kept so the framework can recreate the fragment and restore these arguments.
     */
    public static Top10WeeklyFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        Top10WeeklyFragment fragment = new Top10WeeklyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // activity scope
        mTopTenWeeklyViewModel = new ViewModelProvider(getActivity()).get(TopTenWeeklyViewModel.class);

        // propagate states to view model as lifecycle event
        // mTopTenWeeklyViewModel manage the lifecycle
        getLifecycle().addObserver(mTopTenWeeklyViewModel);

        // Runs after onCreateView, so swipeContainer is already found; a pull asks the view model
        // to reload, and the new list arrives through the fetchWeeklyTopTen observer below, not
        // here.
        swipeContainer.setOnRefreshListener(() -> {
            mTopTenWeeklyViewModel.refreshTopTenWeeklyUsers();
        });

        // Observers are bound to the view lifecycle owner, so they stop when the view is
        // destroyed; each emission is handled as success with data or otherwise as an error.
        mTopTenWeeklyViewModel.fetchWeeklyTopTen().observe(getViewLifecycleOwner(), this::handleWeeklyTopUsersStatus);

        // ETA emissions repaint the countdown text, and successful ones also store it for the next
        // onCreateView.
        mTopTenWeeklyViewModel.getWeeklyETA().observe(getViewLifecycleOwner(), this::handleWeeklyETA);

        // known flag codes
        countryHashMap = new HashMap<>(COUNTRY_HASH_MAP);

        new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_weekly_top_ten, container, false);

        // The current user's uid goes to the adapter and is used to find the user's row, so this
        // fragment expects someone to be signed in.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // find view
        weeklyDaysLeftText = view.findViewById(R.id.left_days);

        // With no stored value this is 0, so a first view before any ETA arrives shows zero days
        // left.
        int value = SharedDataManager.get().getInt(WEEK_DAYS_LEFT_SHRED, 0);

        // Turns the default pair into comma-terminated text, e.g. {24, 0} becomes "24,0,", which
        // is the default form getIntArray receives along with the expected length of two.
        String defTimerStr = convertIntArrayToString(defTimer);
        int[] ints = SharedDataManager.get()
                .getIntArray(WEEK_HOURS_LEFT_SHRED, defTimerStr, defTimer.length);

        // Exactly one day left switches to an hours:minutes countdown, e.g. a stored {5, 7} shows
        // "05:07"; any other count, including 0, shows the number of days.
        if (value == 1) {
            String timeFormat = getTimeFormat(ints[0], ints[1]);
            weeklyDaysLeftText.setText(String.format(context.getString(R.string.top_10_hours_left), timeFormat));
        } else {
            weeklyDaysLeftText.setText(String.format(context.getString(R.string.top_10_days_left), value));
        }


        prLayout = view.findViewById(R.id.lay_pr);
        recLayout = view.findViewById(R.id.lay_recy);
        progressBar = view.findViewById(R.id.seekBar);
        noDriverLayout = view.findViewById(R.id.no_driver_lay);
        // Starts in the loading state: progress layout and spinner shown, list hidden, and the
        // no-driver message invisible but still taking space until a result decides what stays.
        prLayout.setVisibility(View.VISIBLE);
        recLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noDriverLayout.setVisibility(View.INVISIBLE);


        // SwipeRefreshLayout
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Colours the refresh spinner cycles through while a reload is running.
        swipeContainer.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light);


        // create recyclerView layout
        recyclerView = view.findViewById(R.id.recycler_view);

        // init adapter
        mTopTenAdapter = new TopTenDayAdapter(context,
                new ArrayList<>(),
                firebaseUser.getUid(),
                this::onItemClick
        );

        // set non default layout manager with SmoothScroller
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));

        // recycle scroll listener
        recyclerView.addOnScrollListener(scrollListener);
        // Default animations for item changes; the entry animation for a fresh list is set
        // separately in handleWeeklyTopTenUsersData.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // set adapter
        recyclerView.setAdapter(mTopTenAdapter);

        return view;
    }

    /**
     * Adapter click callback; the item is cast to TopTenUser, so the adapter must hand back the
     * list elements it was given.
     */
    private void onItemClick(View view, Object user) {
        inflateDriverInfo((TopTenUser) user);
    }

    /**
     * Builds and shows the driver details dialog; every step sits in one try block, so a bad car
     * id, a missing view or another failure is logged and may leave the dialog partly filled
     * instead of crashing the app.
     */
    private void inflateDriverInfo(TopTenUser user) {
        try {


            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_top_10_driver_info, null);

            ImageView carImage = dialogView.findViewById(R.id.car_image);
            TextView value1 = dialogView.findViewById(R.id.driver_name_value);
            ImageView imageView = dialogView.findViewById(R.id.counry_image);
            TextView textView = dialogView.findViewById(R.id.car_title);
            TextView value2 = dialogView.findViewById(R.id.earn_distance);
            TextView value3 = dialogView.findViewById(R.id.distance_value);
            TextView value4 = dialogView.findViewById(R.id.total_value);
            TextView value5 = dialogView.findViewById(R.id.level_value);
            AppCompatImageView buttonOk = dialogView.findViewById(R.id.buttonOk);


            dialogBuilder.setView(dialogView).create();
            // show() returns the dialog that is actually displayed; its window exists only after
            // showing, which is why the sizing below follows this call.
            final AlertDialog alertDialog = dialogBuilder.show();

            Window window = alertDialog.getWindow();
            if (window != null) {

                DisplayMetrics dm = new DisplayMetrics();
                Activity activity;
                activity = getActivity();
                // Reads the screen size from the hosting activity's display.
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                int width = dm.widthPixels;
                int height = dm.heightPixels;

                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(alertDialog.getWindow().getAttributes());

                // The dialog takes 90 percent of each screen dimension, e.g. a 1080 by 1920 pixel
                // screen gives 972 by 1728.
                wlp.width = (int) (width * .9f);
                wlp.height = (int) (height * .9f);
                wlp.gravity = Gravity.CENTER;

                window.setAttributes(wlp);
                window.setLayout(wlp.width, wlp.height);
                window.setGravity(Gravity.CENTER);
                // Transparent window background, so inside the sized window only the inflated
                // layout's own background is drawn.
                window.setBackgroundDrawableResource(android.R.color.transparent);

            }

            // Transparent while loading, red if the drawable fails to load, gray for a null model.
            RequestOptions options = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .error(new ColorDrawable(Color.RED))
                    .fallback(new ColorDrawable(Color.GRAY));

            // car drawable
            Glide.with(context)
                    .load(getCarDrawableById(user.getCarID()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Logs the failure; returning false lets Glide go on to show the red
                            // error drawable.
                            Logger.logError(TAG, " cant apply car image on driver info", e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false leaves Glide to set the drawable on the image view
                            // with the cross-fade.
                            return false;
                        }
                    })
                    .into(carImage);

            // car ID
            textView.setText(getString(getCarTitleDrawableById(user.getCarID())));

            // distance
            double sumDistance = user.getSumDistance();
            // Both distances are treated as kilometres, since the metric branch shows them
            // unconverted; sumDistance feeds the first label and distance the second.
            double distance = user.getDistance();

            // distanceUnits is later used as a format string with the number as its argument, so
            // the km and mile resources must carry a placeholder for the value to appear.
            String distanceUnits;
            String sumDistanceText;
            String distanceText;

            // world or imperial units
            UserSettingsLocalDb userSettingsLocalDb = new UserSettingsLocalDb(context);

            // Missing settings are treated as metric, which is why the km branch is repeated in
            // the outer else.
            Settings userSettings = userSettingsLocalDb.getUserSettings();
            if (userSettings != null) {
                // Imperial: multiply by MILE_UNITS and keep at most one decimal, e.g. 10 km gives
                // 6.21371 and shows as "6.2"; a zero result shows "0" because the pattern's digits
                // are optional.
                if (!userSettings.isMetricUnits()) {
                    distanceUnits = getString(R.string.text_mile);

                    // distance
                    DecimalFormat f = new DecimalFormat("#.#");

                    sumDistanceText = f.format(sumDistance * MILE_UNITS);
                    distanceText = f.format(distance * MILE_UNITS);
                } else {
                    // world
                    distanceUnits = getString(R.string.text_km);
                    // distance
                    DecimalFormat f = new DecimalFormat("#.#");
                    // Metric values are only rounded to one decimal, e.g. 12.34 shows "12.3" and
                    // 5.0 shows "5".
                    sumDistanceText = f.format(sumDistance);
                    distanceText = f.format(distance);
                }
            } else {
                // world
                distanceUnits = getString(R.string.text_km);
                // distance
                DecimalFormat f = new DecimalFormat("#.#");
                sumDistanceText = f.format(sumDistance);
                distanceText = f.format(distance);
            }


            // sum distance
            value2.setText(String.format(getString(R.string.today_sum_distance),
                    String.format(distanceUnits, sumDistanceText)));

            // distance
            value3.setText(String.format(distanceUnits, distanceText));

            // total
            value4.setText(String.valueOf(user.getGolds()));

            // level
            value5.setText(Level.getUserLevelToString(user.getLevel()));


            value1.setText(user.getName());


            // Flag choice: a null or empty location, or one not found in countryHashMap after
            // lowercasing, falls back to the "us" flag; e.g. "FR" becomes "fr" and is found.
            // Locale.US keeps lowercasing free of locale-specific letter rules.
            if (user.getLocation() == null || user.getLocation().isEmpty()) {
                // default flag us
                imageView.setImageDrawable(FlagKit.drawableWithFlag(context, DEFAULT_STRING_FLAG));
            } else {
                // check flag res
                if (countryHashMap.get(user.getLocation().toLowerCase(Locale.US)) != null) {
                    // The map value, not the raw location, is what FlagKit receives.
                    imageView.setImageDrawable(FlagKit.drawableWithFlag(context,
                            countryHashMap.get(user.getLocation().toLowerCase(Locale.US))));
                } else {
                    // default flag us
                    imageView.setImageDrawable(FlagKit.drawableWithFlag(context, DEFAULT_STRING_FLAG));
                }
            }


            // The OK image closes the dialog; nothing is passed back to the fragment.
            buttonOk.setOnClickListener(v -> {
                alertDialog.dismiss();
            });

        } catch (Exception e) {
            Logger.logError(TAG, "crash on inflate Drive Summery", e);
        }
    }

    /**
     * Maps a car id to its drawable; an unmatched id gets the hellcat drawable, and a null id
     * throws from the string switch, which the catch in inflateDriverInfo absorbs.
     */
    private int getCarDrawableById(String id) {
        switch (id) {
            case "jetmobile":
                return R.drawable.jetmobile_bat;
            case "lamborghini_huracan":
                return R.drawable.huracan;
            case "ford_mustang_gt":
                return R.drawable.ford_mustang;
            case "porsche_911":
                return R.drawable.porsche_911;
            case "chevrolet_camaro_zl1":
                return R.drawable.camaro_zl1;
            case "dodge_challenger_1971":
                return R.drawable.dodg_challenger_v2;
            case "dodge_viper_gts":
                return R.drawable.viper;
            case "ferrari_458_db9":
                return R.drawable.ferrari_458;
            case "alfa_romeo_c4":
                return R.drawable.alfa_romeo_4c;
            case "aston_martin_db9":
                return R.drawable.aston_martin_db9;
            case "mazda_rx_7":
                return R.drawable.mazda_rx_7;
            case "lamborghini_huracan_spyder":
                return R.drawable.lamborghini_spyder;
            case "agera_koenigsegg":
                return R.drawable.koenigsegg_agera;
            case "tractor_puma":
                return R.drawable.tractor;
            case "tractor_farm_puma":
                return R.drawable.tractor_farm;
            case "airplane":
                return R.drawable.plane;
            default:
                return R.drawable.dodge_srt_hellcat;
        }
    }

    /**
     * Same ids as getCarDrawableById, but returns the title string resource; unmatched ids get the
     * hellcat title, so both switches must list the same ids to keep image and title in step.
     */
    private int getCarTitleDrawableById(String id) {
        switch (id) {
            case "jetmobile":
                return R.string.car_title_bat;
            case "lamborghini_huracan":
                return R.string.car_title_lamb;
            case "ford_mustang_gt":
                return R.string.car_title_mustang_gt;
            case "porsche_911":
                return R.string.car_title_porsche;
            case "chevrolet_camaro_zl1":
                return R.string.car_title_camaro_zl;
            case "dodge_challenger_1971":
                return R.string.car_title_dodge;
            case "dodge_viper_gts":
                return R.string.car_title_viper;
            case "ferrari_458_db9":
                return R.string.car_title_ferrari_458;
            case "alfa_romeo_c4":
                return R.string.car_string_alfa;
            case "aston_martin_db9":
                return R.string.car_title_aston;
            case "mazda_rx_7":
                return R.string.car_title_mazda_rx7;
            case "lamborghini_huracan_spyder":
                return R.string.car_title_spyder;
            case "agera_koenigsegg":
                return R.string.car_title_agera;
            case "tractor_puma":
                return R.string.car_title_tr;
            case "tractor_farm_puma":
                return R.string.car_body_tr_fr;
            case "airplane":
                return R.string.car_title_plane;
            default:
                return R.string.car_title_dodge_hellcat;
        }
    }

    /**
     * Routes each list emission: success passes the data on, anything else passes the error; both
     * paths stop the refresh spinner.
     */
    private void handleWeeklyTopUsersStatus(Resource<List<TopTenUser>> listResource) {
        if (listResource.isSuccessful()) {
            handleWeeklyTopTenUsersData(listResource.data());
            Logger.logDebug(TAG, "Success load weekly");
        } else {
            handleWeeklyTopTenUsersError(listResource.error());
            Logger.logDebug(TAG, "error load weekly");
        }
    }

    /**
     * Clears the adapter before deciding, so an empty result leaves no stale rows behind the
     * no-driver message.
     */
    private void handleWeeklyTopTenUsersData(List<TopTenUser> dayList) {

        mTopTenAdapter.clearDataList();
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);



        // An empty list shows the progress layout with the no-driver message and hides the list.
        if(dayList.isEmpty()){
            recLayout.setVisibility(View.GONE);
            prLayout.setVisibility(View.VISIBLE);
            noDriverLayout.setVisibility(View.VISIBLE);
        }else{

            // animate list
            recLayout.setVisibility(View.VISIBLE);
            prLayout.setVisibility(View.GONE);
            // The entry animation is set before the new data and started after refreshDataList, so
            // the rows slide in from the bottom as they are laid out.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context,
                    R.anim.layout_animation_slide_bottom);
            recyclerView.setLayoutAnimation(controller);


            // add data to list
            mTopTenAdapter.refreshDataList(dayList);

            // start animation
            recyclerView.scheduleLayoutAnimation();

            // position to Scroll
            int posToUi = mTopTenWeeklyViewModel.getCurrentUserPositionToUi(dayList, firebaseUser.getUid());
            // -1 means the current user's uid is not among the rows, so the list stays where it
            // is; otherwise it scrolls smoothly to that row.
            if (posToUi != -1) { // found
                recyclerView.smoothScrollToPosition(posToUi);
            }

            Logger.logDebug(TAG, "pos of user in list " + posToUi);
        }


    }

    /**
     * Shows the same state as an empty list, so a failed load and an empty week look alike on
     * screen and differ only in the log.
     */
    private void handleWeeklyTopTenUsersError(Throwable throwable) {
        swipeContainer.setRefreshing(false);
        recLayout.setVisibility(View.GONE);
        prLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        noDriverLayout.setVisibility(View.VISIBLE);
        Logger.logError(TAG, "unable to fetch weekly top ten users", throwable);
    }

    /**
     * Routes each ETA emission to the success painter or to the stored-value fallback.
     */
    private void handleWeeklyETA(Resource<TopTenETA> topTenETAResource) {
        if (topTenETAResource.isSuccessful()) {
            weeklyETAReady(topTenETAResource.data());
            Logger.logDebug(TAG, " fetch weekly eta success");
        } else {
            weeklyETAError(topTenETAResource.error());
            Logger.logDebug(TAG, " unable to weekly fetch eta");
        }
    }

    /**
     * Builds the hour and minute pair from the ETA, stores days and pair in SharedDataManager,
     * then paints the label with the same one-day rule as onCreateView.
     */
    private void weeklyETAReady(TopTenETA topTenETA) {


        int[] ints = new int[]{topTenETA.getHour(), topTenETA.getMin()};

        Logger.logDebug(TAG, "top ten weekly eta: " + topTenETA.toString());

        int value =  topTenETA.getDays();
        // Storing the values here is what lets the next onCreateView and weeklyETAError show the
        // last known countdown.
        SharedDataManager.get().putInt(WEEK_DAYS_LEFT_SHRED, value);

        SharedDataManager.get().putIntArray(WEEK_HOURS_LEFT_SHRED, ints);

        if (value == 1) {
            String timeFormat = getTimeFormat(ints[0], ints[1]);
            weeklyDaysLeftText.setText(String.format(context.getString(R.string.top_10_hours_left), timeFormat));
        } else {
            weeklyDaysLeftText.setText(String.format(context.getString(R.string.top_10_days_left), value));
        }
    }

    /**
     * Repaints from the last stored ETA; with nothing stored, days default to 7 here, unlike 0 in
     * onCreateView, and the pair defaults to {24, 0}, shown as "24:00" when one day is left.
     */
    private void weeklyETAError(Throwable throwable) {
        // fall back to the eta stored in shared prefs

        int value =  SharedDataManager.get().getInt(WEEK_DAYS_LEFT_SHRED, 7);

        String defTimerStr = convertIntArrayToString(defTimer);
        int[] ints = SharedDataManager.get().getIntArray(WEEK_HOURS_LEFT_SHRED, defTimerStr,
                defTimer.length);

        if (value == 1) {
            String timeFormat = getTimeFormat(ints[0], ints[1]);
            weeklyDaysLeftText.setText(String.format(context.getString(R.string.top_10_hours_left), timeFormat));
        } else {
            weeklyDaysLeftText.setText(String.format(context.getString(R.string.top_10_days_left), value));
        }


        Logger.logError(TAG, "unable to fetch weekly eta ", throwable);
    }

    /**
     * Zero-pads each value to two digits, e.g. (9, 5) gives "09:05"; values are not range-checked.
     */
    private String getTimeFormat(int hour, int min) {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, min);
    }

    // hours:min
    private String convertIntArrayToString(int[] arr) {
        // Each value is followed by a comma, the last one included, e.g. {24, 0} gives "24,0,".
        StringBuilder str = new StringBuilder();
        for (int num : arr) {
            str.append(num).append(",");
        }
        return str.toString();
    }

    /**
     * Keeps pull-to-refresh and the back-press answer tied to whether the list is at its top.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Only a fully visible first row counts; a partly scrolled first row disables the
            // refresh gesture, so pulling down scrolls the list instead.
            boolean posFirst = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;

            swipeContainer.setEnabled(posFirst);


            isRecyclePosFirst = posFirst;
        }
    };

    /**
     * Returns true whenever the last scroll left the first row not fully visible, and also before
     * any scroll, because the flag starts false.
     */
    @Override
    public boolean onBackPressed() {
        return !isRecyclePosFirst;
    }

    /**
     * Lowercase location codes the flag lookup accepts, each mapped to the identical name handed
     * to FlagKit; any location outside these keys gets the default flag. The double-brace form
     * creates an anonymous HashMap subclass that is filled in its initializer.
     */
    private static final HashMap<String, String> COUNTRY_HASH_MAP = new HashMap<String, String>() {{
        put("ad", "ad");
        put("ae", "ae");
        put("af", "af");
        put("ag", "ag");
        put("ai", "ai");
        put("al", "al");
        put("am", "am");
        put("ao", "ao");
        put("ar", "ar");
        put("at", "at");
        put("au", "au");
        put("ax", "ax");
        put("az", "az");
        put("ba", "ba");
        put("bb", "bb");
        put("bd", "bd");
        put("be", "be");
        put("bf", "bf");
        put("bg", "bg");
        put("bh", "bh");
        put("bi", "bi");
        put("bj", "bj");
        put("bm", "bm");
        put("bn", "bn");
        put("bo", "bo");
        put("br", "br");
        put("bs", "bs");
        put("bt", "bt");
        put("bw", "bw");
        put("by", "by");
        put("bz", "bz");
        put("ca", "ca");
        put("caf", "caf");
        put("cas", "cas");
        put("cd", "cd");
        put("ceu", "ceu");
        put("cf", "cf");
        put("cg", "cg");
        put("ch", "ch");
        put("ch", "ch");
        put("ci", "ci");
        put("cl", "cl");
        put("cm", "cm");
        put("cn", "cn");
        put("cna", "cna");
        put("co", "co");
        put("coc", "coc");
        put("cr", "cr");
        put("csa", "csa");
        put("cu", "cu");
        put("cv", "cv");
        put("cy", "cy");
        put("cz", "cz");
        put("de", "de");
        put("dj", "dj");
        put("dk", "dk");
        put("dm", "dm");
        put("dz", "dz");
        put("ec", "ec");
        put("ee", "ee");
        put("eg", "eg");
        put("er", "er");
        put("es", "es");
        put("et", "et");
        put("eu", "eu");
        put("fi", "fi");
        put("fj", "fj");
        put("fm", "fm");
        put("fr", "fr");
        put("ga", "ga");
        put("gb", "gb");
        put("gd", "gd");
        put("ge", "ge");
        put("gh", "gh");
        put("gm", "gm");
        put("gn", "gn");
        put("gq", "gq");
        put("gr", "gr");
        put("gt", "gt");
        put("gw", "gw");
        put("gy", "gy");
        put("hk", "hk");
        put("hn", "hn");
        put("hr", "hr");
        put("ht", "ht");
        put("hu", "hu");
        put("id", "id");
        put("ie", "ie");
        put("il", "il");
        put("in", "in");
        put("iq", "iq");
        put("ir", "ir");
        put("is", "is");
        put("it", "it");
        put("jm", "jm");
        put("jo", "jo");
        put("jp", "jp");
        put("ke", "ke");
        put("kg", "kg");
        put("kh", "kh");
        put("km", "km");
        put("kn", "kn");
        put("kp", "kp");
        put("kr", "kr");
        put("kw", "kw");
        put("ky", "ky");
        put("kz", "kz");
        put("la", "la");
        put("lb", "lb");
        put("lc", "lc");
        put("li", "li");
        put("lk", "lk");
        put("lr", "lr");
        put("ls", "ls");
        put("lt", "lt");
        put("lu", "lu");
        put("lv", "lv");
        put("ly", "ly");
        put("ma", "ma");
        put("mc", "mc");
        put("md", "md");
        put("me", "me");
        put("mg", "mg");
        put("mk", "mk");
        put("ml", "ml");
        put("mm", "mm");
        put("mn", "mn");
        put("mo", "mo");
        put("mr", "mr");
        put("ms", "ms");
        put("mt", "mt");
        put("mu", "mu");
        put("mv", "mv");
        put("mw", "mw");
        put("mx", "mx");
        put("my", "my");
        put("mz", "mz");
        put("na", "na");
        put("ne", "ne");
        put("ng", "ng");
        put("ni", "ni");
        put("nl", "nl");
        put("no", "no");
        put("np", "np");
        put("nz", "nz");
        put("om", "om");
        put("pa", "pa");
        put("pe", "pe");
        put("pg", "pg");
        put("ph", "ph");
        put("pk", "pk");
        put("pl", "pl");
        put("pr", "pr");
        put("pt", "pt");
        put("pw", "pw");
        put("py", "py");
        put("qa", "qa");
        put("ro", "ro");
        put("rs", "rs");
        put("ru", "ru");
        put("rw", "rw");
        put("sa", "sa");
        put("sb", "sb");
        put("sc", "sc");
        put("sd", "sd");
        put("se", "se");
        put("sg", "sg");
        put("si", "si");
        put("sk", "sk");
        put("sl", "sl");
        put("sm", "sm");
        put("sn", "sn");
        put("so", "so");
        put("sr", "sr");
        put("st", "st");
        put("sv", "sv");
        put("sy", "sy");
        put("sz", "sz");
        put("tc", "tc");
        put("td", "td");
        put("tg", "tg");
        put("th", "th");
        put("tj", "tj");
        put("tl", "tl");
        put("tm", "tm");
        put("tn", "tn");
        put("to", "to");
        put("tr", "tr");
        put("tt", "tt");
        put("tw", "tw");
        put("tz", "tz");
        put("ua", "ua");
        put("ug", "ug");
        put("us", "us");
        put("uy", "uy");
        put("uz", "uz");
        put("vc", "vc");
        put("ve", "ve");
        put("vg", "vg");
        put("vn", "vn");
        put("ws", "ws");
        put("ww", "ww");
        put("ye", "ye");
        put("za", "za");
        put("zw", "zw");
    }};
}
