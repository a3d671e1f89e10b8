/*
 * Shows the current user ranking for the day in a swipe-refreshable list, with a countdown of
 * hours left and a per-user detail dialog. onCreateView builds the views and adapter and shows the
 * last saved countdown. onActivityCreated then gets an activity-scoped view model and observes its
 * user-list and countdown streams; their handlers switch the screen between loading, list and
 * empty layouts. Tapping a row opens a dialog with car art, distance in km or miles, golds, level
 * and a country flag. swipeContainer is assigned in onCreateView and used in onActivityCreated, so
 * that order is required; the scroll listener's first-row flag is read by onBackPressed.
 */
package com.dalsalin.voomvoom.UI.Goldboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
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
import com.dalsalin.voomvoom.ViewModel.TopTenDailyViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Daily top ten users fragment
 */
public class Top10DailyFragment extends Fragment implements IBackPressedFragment {

    private static final String TAG = "Top10DailyFragment";
    /**
     * Key for the saved countdown. dailyETAReady writes it, and both onCreateView and
     * dailyETAError read it back.
     */
    private static final String DAY_HOURS_LEFT_SHRED = "day_hours_left_shared";
    /**
     * Countdown fallback as {hours, minutes}, shown as 24:00 when nothing is stored; its length
     * (2) is also the count of values requested from SharedDataManager.
     */
    private int[] defTimer = {24,0};
    private NavController navController;
    private TopTenDailyViewModel mTopTenDailyViewModel;
    private TopTenDayAdapter mTopTenAdapter;
    private RecyclerView recyclerView;
    private FirebaseUser firebaseUser;
    /**
     * Screen states as this class sets them: loading shows the progress layout and bar with the
     * list gone; data shows the list with the progress layout gone; empty or error hides the list
     * and shows the progress layout with its bar invisible and noDriverLayout visible.
     */
    private ConstraintLayout  progresBarLayout , recycleViewLayout , noDriverLayout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Saved in onAttach and used for the adapter, string lookups, animations, flag drawables and
     * the dialog builder.
     */
    private Context context;
    /**
     * Written by scrollListener and read by onBackPressed; stays false until the first scroll
     * callback.
     */
    private boolean isRecyclePosFirst = false;
    private TextView hoursLeftText;
    /**
     * Maps each known country code to itself, so a non-null get() means the code has a flag; built
     * in initCountryHashDrive.
     */
    private HashMap<String,String> countryHashMap;
    /**
     * Flag code used when a user's location is empty, null or not in countryHashMap.
     */
    private static final String DEFAULT_STRING_FLAG = "us";

    /**
     * Kilometre to mile factor, e.g. 10 km becomes 6.21371 and is shown as "6.2".
     */
    private static final double MILE_UNITS = 0.621371;

    /**
     * Pull-to-refresh is enabled only while row 0 is fully visible, so a downward drag in the
     * middle of the list scrolls instead of refreshing.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
            // row is fully visible, which also gives false here.
            boolean pos = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
            swipeContainer.setEnabled(pos);
            isRecyclePosFirst = pos;
        }
    };

    public Top10DailyFragment() {
        // Required empty public constructor
    }

    /**
     * The page number goes into the arguments bundle under "ARG_PAGE", which Android keeps when it
     * recreates the fragment.
     */
    public static Top10DailyFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        Top10DailyFragment fragment = new Top10DailyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so swipeContainer and the other views used
        // below already exist.
        super.onActivityCreated(savedInstanceState);
        //ViewModel is scoped to the activity, not the fragment
        mTopTenDailyViewModel = new ViewModelProvider(getActivity()).get(TopTenDailyViewModel.class);
        //Let the viewmodel observe the activity lifecycle
        getActivity().getLifecycle().addObserver(mTopTenDailyViewModel);

        // The view lifecycle owner drops these observers when the view is destroyed. Because the
        // view model outlives the view, a new view immediately receives the latest value LiveData
        // holds.
        mTopTenDailyViewModel.fetchDailyTopTen().observe(getViewLifecycleOwner(),this::handleDailyTopUsersStatus);
        mTopTenDailyViewModel.getDailyTopTenETA().observe(getViewLifecycleOwner(),this::handleDailyETA);

        // A refresh result arrives through the same observer above, which also stops the spinner.
        swipeContainer.setOnRefreshListener(() ->{
            mTopTenDailyViewModel.refreshTopTenDailyUsers();
        });
        // The dialog reads this map, and it can only open after a row click, once this method has
        // run.
        initCountryHashDrive();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_top_ten, container, false);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // The uid is passed to the adapter and used to find the current user's row after each
        // load.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Tapping this layout navigates to the yesterday dialog destination.
        ConstraintLayout todayUserListBtn = rootView.findViewById(R.id.yesterday_list);
        todayUserListBtn.setOnClickListener(v ->{
            navController.navigate(R.id.navigation_top_ten_yesterday_dialog);
        });

        // get eta from shared data manager
        hoursLeftText = rootView.findViewById(R.id.eta);
        // For {24,0} this builds "24,0,", the fallback text handed to getIntArray.
        String defaultTimerStr = convertIntArrayToString(defTimer);
        // Asks for two ints (hours, minutes) under the shared key, falling back to
        // defaultTimerStr.
        int[] currentETA = SharedDataManager.get().getIntArray(DAY_HOURS_LEFT_SHRED,defaultTimerStr,defTimer.length);
         // The pair is shown as HH:MM inside the string resource, e.g. 5 and 7 give "05:07".
         hoursLeftText.setText(String.format(context.getString(R.string.top_10_hours_left),getTimeFormat(currentETA[0],currentETA[1])));

        progresBarLayout = rootView.findViewById(R.id.lay_pr);
        recycleViewLayout = rootView.findViewById(R.id.lay_recy);
        progressBar = rootView.findViewById(R.id.seekBar);
        noDriverLayout = rootView.findViewById(R.id.no_driver_lay);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);

        // Start in the loading state until the first list result arrives.
        progresBarLayout.setVisibility(View.VISIBLE);
        recycleViewLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noDriverLayout.setVisibility(View.INVISIBLE);
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        // The adapter starts empty and is filled in handleDailyTopTenUsersData; row taps call
        // onItemClick.
        mTopTenAdapter = new TopTenDayAdapter(context,new ArrayList<>(), firebaseUser.getUid(), this::onItemClick);

        // scrollListener casts this manager to LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mTopTenAdapter);
        return rootView;
    }

    private void onItemClick(View view , Object data) {

        // The adapter hands back the clicked row's item, which is always cast as a TopTenUser
        // here.
        TopTenUser user = (TopTenUser) data;
        inflateDriverInfo(user);

    }

    /**
     * Everything runs inside try so that any failure while filling the dialog is logged instead of
     * ending the app.
     */
    private void inflateDriverInfo(TopTenUser user){
        try {
            androidx.appcompat.app.AlertDialog.Builder builder =
                    new androidx.appcompat.app.AlertDialog.Builder(context);
            View view = getLayoutInflater().inflate(R.layout.dialog_top_10_driver_info, null);

            ImageView carImage = view.findViewById(R.id.car_image);
            TextView driverName = view.findViewById(R.id.driver_name_value);
            ImageView countryImage = view.findViewById(R.id.counry_image);
            TextView carTitle = view.findViewById(R.id.car_title);
            TextView earnDistance = view.findViewById(R.id.earn_distance);
            TextView distanceValue = view.findViewById(R.id.distance_value);
            TextView totalValue = view.findViewById(R.id.total_value);
            TextView levelValue = view.findViewById(R.id.level_value);

            AppCompatImageView dialogButton = view.findViewById(R.id.buttonOk);

            builder.setView(view)
                    .create();
            // show() returns the dialog that is now displayed; its window is resized next.
            AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();
            if (window != null) {

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // The window is set to 90% of the screen in each direction, e.g. 1080x2340 pixels
                // gives 972x2106.
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = (int) (width * 0.90f);
                layoutParams.height = (int) (height * 0.90f);
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
                window.setLayout(layoutParams.width, layoutParams.height);
                window.setGravity(Gravity.CENTER);
                // Clearing the window background leaves only the inflated layout's own drawing
                // visible.
                window.setBackgroundDrawableResource(android.R.color.transparent);

            }

            // Transparent while the image loads and red if it fails; gray is Glide's fallback for
            // a null model.
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.TRANSPARENT))
                    .error(new ColorDrawable(Color.RED))
                    .fallback(new ColorDrawable(Color.GRAY));
            Glide.with(context)
                    .load(getCarDrawableById(user.getCarID()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Logger.logError(TAG," cant apply car image on driver info",e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(carImage);
            // The title comes from the same car id mapping as the image, so both switch statements
            // must list the same ids.
            carTitle.setText(getString(getCarTitleDrawableById(user.getCarID())));
            // dis is the summed distance used in the summary line; curr is the distance shown in
            // the value field.
            double dis = user.getSumDistance();
            double curr = user.getDistance();
            String displayUnit;
            String km;
            String day;
            Settings settings = new UserSettingsLocalDb(context).getUserSettings();
            // Miles are used only when stored settings exist and say non-metric; missing settings
            // fall back to km.
            if(settings != null && !settings.isMetricUnits()){
                displayUnit = getString(R.string.text_mile);
               // "#.#" keeps at most one decimal and drops a trailing zero, e.g. 12.34 km becomes
               // 7.66772 mi and prints as "7.7", while 5.0 prints as "5".
               km = new DecimalFormat("#.#").format(dis*MILE_UNITS);
               day = new DecimalFormat("#.#").format(curr*MILE_UNITS);
            }else {
                displayUnit = getString(R.string.text_km);
               km = new DecimalFormat("#.#").format(dis);
               day = new DecimalFormat("#.#").format(curr);
            }
            // displayUnit is itself a format string that takes the number, so it is applied before
            // being placed in the outer string.
            earnDistance.setText(String.format(getString(R.string.today_sum_distance),String.format(displayUnit,km)));
            distanceValue.setText(String.format(displayUnit,day));

            totalValue.setText(String.valueOf(user.getGolds()));
            levelValue.setText(Level.getUserLevelToString(user.getLevel()));
            driverName.setText(user.getName());
            // Lowercasing with Locale.US turns "US" into "us" and avoids locale-specific case
            // rules; an unknown code falls back to the default flag.
            if(user.getLocation() != null && !user.getLocation().isEmpty()){

                if(countryHashMap.get(user.getLocation().toLowerCase(Locale.US)) != null) {
                    countryImage.setImageDrawable(FlagKit.drawableWithFlag(context,countryHashMap.get(user.getLocation().toLowerCase(Locale.US))));
                } else {
                    countryImage.setImageDrawable(FlagKit.drawableWithFlag(context,DEFAULT_STRING_FLAG));
                }
            }else{
                countryImage.setImageDrawable(FlagKit.drawableWithFlag(context,DEFAULT_STRING_FLAG));
            }

            // The close icon dismisses the dialog that show() returned.
            dialogButton.setOnClickListener(v ->{
                dialog.dismiss();
            });
        }catch (Exception e){
            Logger.logError(TAG,"crash on inflate Drive Summery",e);
        }

    }

    /**
     * Maps a car id to its artwork; any unlisted id gets the default drawable. Switching on a null
     * String throws NullPointerException, which the try in inflateDriverInfo catches and logs.
     */
    private int getCarDrawableById(String carId){
        switch (carId){
            case "chevrolet_camaro_zl1":
                return R.drawable.camaro_zl1;
            case "agera_koenigsegg":
                return R.drawable.koenigsegg_agera;
            case "lamborghini_huracan":
                return R.drawable.huracan;
            case "dodge_challenger_1971":
                return R.drawable.dodg_challenger_v2;
            case "dodge_viper_gts":
                return R.drawable.viper;
            case "ferrari_458_db9":
                return R.drawable.ferrari_458;
            case "alfa_romeo_c4":
                return R.drawable.alfa_romeo_4c;
            case "jetmobile":
                return R.drawable.jetmobile_bat;
            case "lamborghini_huracan_spyder":
                return R.drawable.lamborghini_spyder;
            case "ford_mustang_gt":
                return R.drawable.ford_mustang;
            case "airplane":
                return R.drawable.plane;
            case "tractor_farm_puma":
                return R.drawable.tractor_farm;
            case "tractor_puma":
                return R.drawable.tractor;
            case "aston_martin_db9":
                return R.drawable.aston_martin_db9;
            case "mazda_rx_7":
                return R.drawable.mazda_rx_7;
            case "porsche_911":
                return R.drawable.porsche_911;
            default:
                return R.drawable.dodge_srt_hellcat;
        }
    }

    /**
     * Maps a car id to its title string with the same keys and default as getCarDrawableById.
     */
    private int getCarTitleDrawableById(String carId){
        switch (carId){
            case "chevrolet_camaro_zl1":
                return R.string.car_title_camaro_zl;
            case "agera_koenigsegg":
                return R.string.car_title_agera;
            case "lamborghini_huracan":
                return R.string.car_title_lamb;
            case "dodge_challenger_1971":
                return R.string.car_title_dodge;
            case "dodge_viper_gts":
                return R.string.car_title_viper;
            case "ferrari_458_db9":
                return R.string.car_title_ferrari_458;
            case "alfa_romeo_c4":
                return R.string.car_string_alfa;
            case "jetmobile":
                return R.string.car_title_bat;
            case "lamborghini_huracan_spyder":
                return R.string.car_title_spyder;
            case "ford_mustang_gt":
                return R.string.car_title_mustang_gt;
            case "airplane":
                return R.string.car_title_plane;
            case "tractor_farm_puma":
                return R.string.car_body_tr_fr;
            case "tractor_puma":
                return R.string.car_title_tr;
            case "aston_martin_db9":
                return R.string.car_title_aston;
            case "mazda_rx_7":
                return R.string.car_title_mazda_rx7;
            case "porsche_911":
                return R.string.car_title_porsche;
            default:
                return R.string.car_title_dodge_hellcat;
        }
    }

    /**
     * Resource carries either data or an error; isSuccessful picks which handler runs.
     */
    private void handleDailyTopUsersStatus(Resource<List<TopTenUser>> status){
        if(status.isSuccessful()){
            handleDailyTopTenUsersData(status.data());
            Logger.logDebug(TAG, "Success load daily");
        }else{
            handleDailyTopTenUsersError(status.error());
            Logger.logDebug(TAG, "error load daily");
        }
    }

    private void handleDailyTopTenUsersData(List<TopTenUser> topTenList){
        // The spinner and the old rows are cleared before either branch runs, so an empty result
        // leaves no stale rows behind.
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);
        mTopTenAdapter.clearDataList();

        // An empty list shows the empty state with the progress bar hidden.
        if(topTenList.isEmpty()){

            recycleViewLayout.setVisibility(View.GONE);
            progresBarLayout.setVisibility(View.VISIBLE);
            noDriverLayout.setVisibility(View.VISIBLE);

        } else {

            recycleViewLayout.setVisibility(View.VISIBLE);
            progresBarLayout.setVisibility(View.GONE);

            // The animation is set again and scheduled after the new data, so rows slide in on
            // every successful load, including refreshes.
            LayoutAnimationController slide_bottom_animation = AnimationUtils.loadLayoutAnimation(context,
                    R.anim.layout_animation_slide_bottom);

            recyclerView.setLayoutAnimation(slide_bottom_animation);

            mTopTenAdapter.refreshDataList(topTenList);

            recyclerView.scheduleLayoutAnimation();

            // The view model returns the current user's index in the list, or -1 when the user is
            // absent; only a real index scrolls the list.
            int pos = mTopTenDailyViewModel.getCurrentUserPositionToUi(topTenList,firebaseUser.getUid());
            if(pos != -1){
                recyclerView.smoothScrollToPosition(pos);
            }
            Logger.logDebug(TAG,"pos of user in list " + pos);
        }
    }

    /**
     * An error shows the same empty state as an empty list, but the adapter keeps its previous
     * rows behind the hidden list.
     */
    private void handleDailyTopTenUsersError(Throwable throwable){

        swipeContainer.setRefreshing(false);
        recycleViewLayout.setVisibility(View.GONE);
        progresBarLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        noDriverLayout.setVisibility(View.VISIBLE);

        Logger.logError(TAG,"unable to fetch daily top ten users",throwable);

    }

    /**
     * The countdown result uses the same Resource pattern as the user list.
     */
    private void handleDailyETA(Resource<TopTenETA> status){
        if(status.isSuccessful()){
            dailyETAReady(status.data());
            Logger.logDebug(TAG, " fetch eta success");
        }else{
            dailyETAError(status.error());
            Logger.logDebug(TAG, " unable to fetch eta");
        }
    }

    /**
     * The server countdown is saved so that later views and fetch failures show the last known
     * value.
     */
    private void dailyETAReady(TopTenETA topTenETA){
        int[] timerArray = {topTenETA.getHour(), topTenETA.getMin()};
        // save eta to shared data manager
        SharedDataManager.get().putIntArray(DAY_HOURS_LEFT_SHRED,timerArray);
        hoursLeftText.setText(String.format(context.getString(R.string.top_10_hours_left),getTimeFormat(timerArray[0],timerArray[1])));
    }

    /**
     * On failure the last saved countdown is shown, or 24:00 if none was ever saved.
     */
    private void dailyETAError(Throwable throwable){
        String defaultTimerStr = convertIntArrayToString(defTimer);
        int[] currentETA = SharedDataManager.get().getIntArray(DAY_HOURS_LEFT_SHRED,defaultTimerStr,defTimer.length);
        hoursLeftText.setText(String.format(context.getString(R.string.top_10_hours_left),getTimeFormat(currentETA[0],currentETA[1])));
        Logger.logError(TAG,"unable to fetch daily eta ",throwable);
    }

    /**
     * Both fields are zero-padded to two digits, e.g. 9 and 3 give "09:03"; digit shapes follow
     * the device locale.
     */
    private String getTimeFormat(int hours , int mins){
        return String.format(Locale.getDefault(), "%02d:%02d", hours, mins);
    }

    /**
     * Joins the values with a comma after each one, e.g. {24,0} gives "24,0,".
     */
    private String convertIntArrayToString(int[] data){
        StringBuilder sb = new StringBuilder();
        for (int value : data) {
            sb.append(value).append(",");
        }
        return sb.toString();
    }

    /**
     * Builds the set of codes for which a flag is requested. A code listed twice just rewrites the
     * same entry.
     */
    private void initCountryHashDrive(){
        String[] countryList = new String[]{
                "ad",
                "ae",
                "af",
                "ag",
                "ai",
                "al",
                "am",
                "ao",
                "ar",
                "at",
                "au",
                "ax",
                "az",
                "ba",
                "bb",
                "bd",
                "be",
                "bf",
                "bg",
                "bh",
                "bi",
                "bj",
                "bm",
                "bn",
                "bo",
                "br",
                "bs",
                "bt",
                "bw",
                "by",
                "bz",
                "ca",
                "caf",
                "cas",
                "cd",
                "ceu",
                "cf",
                "cg",
                "ch",
                "ch",
                "ci",
                "cl",
                "cm",
                "cn",
                "cna",
                "co",
                "coc",
                "cr",
                "csa",
                "cu",
                "cv",
                "cy",
                "cz",
                "de",
                "dj",
                "dk",
                "dm",
                "dz",
                "ec",
                "ee",
                "eg",
                "er",
                "es",
                "et",
                "eu",
                "fi",
                "fj",
                "fm",
                "fr",
                "ga",
                "gb",
                "gd",
                "ge",
                "gh",
                "gm",
                "gn",
                "gq",
                "gr",
                "gt",
                "gw",
                "gy",
                "hk",
                "hn",
                "hr",
                "ht",
                "hu",
                "id",
                "ie",
                "il",
                "in",
                "iq",
                "ir",
                "is",
                "it",
                "jm",
                "jo",
                "jp",
                "ke",
                "kg",
                "kh",
                "km",
                "kn",
                "kp",
                "kr",
                "kw",
                "ky",
                "kz",
                "la",
                "lb",
                "lc",
                "li",
                "lk",
                "lr",
                "ls",
                "lt",
                "lu",
                "lv",
                "ly",
                "ma",
                "mc",
                "md",
                "me",
                "mg",
                "mk",
                "ml",
                "mm",
                "mn",
                "mo",
                "mr",
                "ms",
                "mt",
                "mu",
                "mv",
                "mw",
                "mx",
                "my",
                "mz",
                "na",
                "ne",
                "ng",
                "ni",
                "nl",
                "no",
                "np",
                "nz",
                "om",
                "pa",
                "pe",
                "pg",
                "ph",
                "pk",
                "pl",
                "pr",
                "pt",
                "pw",
                "py",
                "qa",
                "ro",
                "rs",
                "ru",
                "rw",
                "sa",
                "sb",
                "sc",
                "sd",
                "se",
                "sg",
                "si",
                "sk",
                "sl",
                "sm",
                "sn",
                "so",
                "sr",
                "st",
                "sv",
                "sy",
                "sz",
                "tc",
                "td",
                "tg",
                "th",
                "tj",
                "tl",
                "tm",
                "tn",
                "to",
                "tr",
                "tt",
                "tw",
                "tz",
                "ua",
                "ug",
                "us",
                "uy",
                "uz",
                "vc",
                "ve",
                "vg",
                "vn",
                "ws",
                "ww",
                "ye",
                "za",
                "zw"

        };
        // Key and value are the same code, so a lookup returns the code itself when it is known.
        countryHashMap = new HashMap<>();
        for (String s : countryList) {
            countryHashMap.put(s, s);
        }

    }

    @Override
    public boolean onBackPressed() {
      // Returns true while the first row is not fully visible, including before any scroll, and
      // false once it is.
      return !isRecyclePosFirst;
    }
}
