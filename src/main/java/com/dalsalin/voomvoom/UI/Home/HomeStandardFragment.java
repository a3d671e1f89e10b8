/*
 * Runs the main car-selection screen: an endless horizontal carousel of sport cars, a details
 * panel for the centred car, a streamed audio preview, a sale countdown banner, and the path to
 * drive or buy a car. Data arrives through MainShareViewModel LiveData observers registered in
 * onActivityCreated, which fill the shared maps and list that onCarItemChanged reads whenever the
 * carousel settles on a car. context must be set in onAttach and views built in onCreateView
 * before onActivityCreated runs, since the observers and initListSportsCarAdapter use both.
 * Tapping the drive button runs an ownership check, then a permission check, then a location
 * settings check, then navigation; locked cars go to checkout or the buy dialog depending on the
 * user's golds.
 */
package com.dalsalin.voomvoom.UI.Home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.facebook.appevents.AppEventsConstants;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Event;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarRating;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.ICarDao;
import com.dalsalin.voomvoom.Model.CarStore;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.Repository.ICarSettingsRepository;
import com.dalsalin.voomvoom.UI.Adapters.HorizontalPagerAdapter;
import com.dalsalin.voomvoom.UI.Buy.BuyObject;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.UI.GradientTextView;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HomeStandardFragment extends Fragment {

    private static final String TAG = HomeStandardFragment.class.getSimpleName();
    /**
     * Request code passed to startResolutionForResult in showSettingDialog and matched in
     * onActivityResult; both sides must use the same value.
     */
    private static final int REQUEST_CHECK_SETTINGS_REGULAR = 2511;
    /**
     * Milliseconds for the carousel item transition; populateView also resets the player after
     * TRANSITION_TIME - 100, which is 300 ms, so the preview stops just before a 400 ms slide
     * ends.
     */
    private static final int TRANSITION_TIME = 400;
    /**
     * Wraps mSportsCarAdapter so the carousel scrolls endlessly; adapter positions it reports must
     * go through getRealPosition before they can index mCarsList.
     */
    private InfiniteScrollAdapter mInfiniteSports;
    /**
     * Bound to the main looper so sale banner and timer work posted from any thread touches views
     * on the UI thread.
     */
    private Handler mSaleHandler = new Handler(Looper.getMainLooper());

    private DiscreteScrollView mSportsCarRecycleView;
    private HorizontalPagerAdapter mSportsCarAdapter;
    /**
     * Sorted list backing the carousel; starts empty and is replaced each time the cars LiveData
     * delivers, so code that indexes it checks isEmpty first.
     */
    private List<SportCar> mCarsList;

    //Car info on views
    private TextView mCurrentCarName;
    private TextView mCarManuText;
    private TextView mCarOriginText;
    private TextView mCarProText;
    private TextView mCarEngineText;
    private TextView mCarBodyText;
    private TextView mCarSpeedText;

    private ConstraintLayout mDriveBtn;

    /**
     * Car currently centred in the carousel, set only by onCarItemChanged; null until the first
     * car is shown, which is why the drive handler returns early on null.
     */
    private SportCar mSelectedCar;

    /**
     * Real index of the centred car in mCarsList, not the wrapped infinite position; it is kept
     * across list refreshes so the same slot stays selected.
     */
    private int mSportsCarAdapterPosition;

    private CoordinatorLayout mBackView;

    /**
     * One player reused across cars: it is reset on each car change, and mLoadUrl tells
     * playCarPreview whether a source is already loaded.
     */
    private MediaPlayer mPlayer;

    private ProgressBar mPlayerProgressBar;

    private CarStore mCarStore;

    /**
     * Product id to static car details; merged from LiveData and read by populateView.
     */
    private HashMap<String, CarInformation> mHashCarsInfo;

    /**
     * Product id to preview stream url; keys are seeded from the local car table and values are
     * filled by updateCarPreviewsList.
     */
    private HashMap<String, String> mHashCarsPreviews;

    private MainShareViewModel mainShareViewModel;

    private User mCurrentUser;

    /**
     * True once streamCarPreview has prepared a source; while true, the play button toggles pause
     * and resume instead of loading again.
     */
    private boolean mLoadUrl;
    /**
     * Two banners in the same slot: handleSale shows the sale banner and hides the earn banner,
     * and stopSaleTimer swaps them back.
     */
    private ConstraintLayout saleView, bannerern;
    private TextView saleTime;
    private CountDownTimer mSaleTimer;

    private ImageView mPlay;

    /**
     * Remaining sale time, refreshed on every countdown tick and saved by pauseSaleTimer;
     * endSaleTimeInMili is the absolute end time taken from the sale model.
     */
    private long leftSaleTimeInMili;
    private long endSaleTimeInMili;
    /**
     * Set only when an enabled sale arrives; the sale banner click does nothing while it is null.
     */
    private SaleModel saleModel;

    /**
     * Stored in onAttach so view setup, local DB construction and string lookups can use it before
     * getActivity is needed.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        // Posting defers the pause until onStop has returned; pauseSaleTimer cancels the countdown
        // and saves the remaining and end times to shared preferences.
        if (mSaleHandler != null) {
            mSaleHandler.post(this::pauseSaleTimer);
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
            }
            // Clearing the flag means a later play tap loads a fresh source instead of toggling
            // the old one.
            mLoadUrl = false;
        }
        super.onDetach();
    }

    public static HomeStandardFragment newInstance(int index) {
        Bundle args = new Bundle();
        HomeStandardFragment fragment = new HomeStandardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_standard, container, false);
        // Views and click handlers are built here, before onActivityCreated registers the
        // observers that write into them.
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initCarsList creates the maps, the list and the CarStore that the adapter
        // and every observer below rely on.
        initCarsList();
        // mCarsList is still empty here, so no car is selected until the cars LiveData delivers.
        initListSportsCarAdapter();
        // Scoped to the activity, so this fragment shares one view model instance with other
        // screens of that activity; the view model also observes the activity lifecycle.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle()
                .addObserver(mainShareViewModel);

        // Observers are bound to the view lifecycle, so they stop with the view and receive the
        // latest value again when a new view subscribes.
        mainShareViewModel.getCarInfoLiveData()
                .observe(getViewLifecycleOwner(), this::updateCarInfoHash);
        mainShareViewModel.getCarPreviewsLiveData()
                .observe(getViewLifecycleOwner(), this::updateCarPreviewsList);
        mainShareViewModel.getUserLiveData()
                .observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getCarsListObservable()
                .observe(getViewLifecycleOwner(), this::updateSportsCarDataOnAdapter);

        mainShareViewModel.getSkinLiveData()
                .observe(getViewLifecycleOwner(), this::loadBackgroundSkin);

        mainShareViewModel.getTutorialEvent()
                .observe(getViewLifecycleOwner(), this::startTutorial);

        mainShareViewModel.getCarsRatingListObservable()
                .observe(getViewLifecycleOwner(), carsRating -> {
                    // Builds a product id to rating map; if two ratings share an id, the later one
                    // wins.
                    if (carsRating.isSuccessful()) {
                        Map<String, CarRating> mapRatings = new HashMap<>();
                        for (CarRating rating : carsRating.data()) {
                            mapRatings.put(rating.getProductId(), rating);
                        }
                        // The adapter is refreshed and the current car re-selected so its details
                        // and button state reflect the new ratings.
                        mSportsCarAdapter.refreshCarRating(mapRatings);
                        mInfiniteSports.notifyDataSetChanged();
                        if (!mCarsList.isEmpty()) {
                            onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
                        }
                        Logger.logDebug(TAG, "update cars rating: " + carsRating.data()
                                .size() + "hash : " + mapRatings.values()
                                .size());
                    }
                });

        // Sale state drives the banner swap and the countdown in handleSale.
        mainShareViewModel.getSaleData()
                .observe(getViewLifecycleOwner(), this::handleSale);

    }

    private void initViews(View root) {
        // Everything runs in one try block, so an exception part way through leaves the later view
        // fields null with only a log entry.
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            // The NavController is looked up from the host container in the activity and attached
            // to the drive button below.
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

            ImageView driverSetting = root.findViewById(R.id.driver_settings);
            // These listeners read mainShareViewModel, which is assigned later in
            // onActivityCreated; they can only fire after the view is shown, by which point it is
            // set.
            driverSetting.setOnClickListener(v -> {
                navigateToFragment(v, R.id.navigation_driver_settings, new Bundle());
                mainShareViewModel.pushFirebaseEvent("settings_driver_event", new Bundle());
            });

            bannerern = root.findViewById(R.id.ern_more_gold);
            bannerern.setOnClickListener(v -> {
                navigateToFragment(v, R.id.navigation_earn_more_golds, new Bundle());
                appEarnGoldsEvent();
            });

            saleView = root.findViewById(R.id.sale);
            // The sale banner opens the sale dialog only after handleSale has stored a sale model.
            saleView.setOnClickListener(v -> {
                if (saleModel != null) {
                    mainShareViewModel.showSaleDialog(saleModel);
                    Logger.logDebug(TAG, "click sale from banner");
                }
            });
            saleTime = root.findViewById(R.id.sale_time);

            mCurrentCarName = root.findViewById(R.id.car_name);
            mCurrentCarName.setTypeface(customFont);

            mBackView = root.findViewById(R.id.coordinatorLayout);

            mSportsCarRecycleView = root.findViewById(R.id.recycler_view_sports_cars);

            mDriveBtn = root.findViewById(R.id.bottom_layout);
            // Setting the controller on the drive button lets Navigation.findNavController(v)
            // resolve from that view when showSettingDialog navigates with it.
            Navigation.setViewNavController(mDriveBtn, navController);
            mDriveBtn.setOnClickListener(this::checkIfUserCanVoomVoomRegular);

            GradientTextView driveTutorial = root.findViewById(R.id.tutorial_video_text);
            driveTutorial.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            driveTutorial.setTypeface(customFont);
            driveTutorial.setOnClickListener(v -> {
                openUrl("https://www.youtube.com/watch?v=8ZUFUDZo-Gk");
            });

            mCarManuText = root.findViewById(R.id.car_manu_text);
            mCarManuText.setTypeface(customFont);
            mCarOriginText = root.findViewById(R.id.car_origin_text);
            mCarOriginText.setTypeface(customFont);
            mCarProText = root.findViewById(R.id.car_prod_text);
            mCarProText.setTypeface(customFont);
            mCarEngineText = root.findViewById(R.id.car_engine_text);
            mCarEngineText.setTypeface(customFont);
            mCarBodyText = root.findViewById(R.id.car_body_text);
            mCarBodyText.setTypeface(customFont);
            mCarSpeedText = root.findViewById(R.id.car_speed_text);
            mCarSpeedText.setTypeface(customFont);

            // Created once with the view; populateView resets it on each car change and
            // streamCarPreview loads a source into it.
            mPlayer = new MediaPlayer();

            // Media usage with music content, also mapped onto the legacy music stream for volume
            // handling.
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            mPlayer.setAudioAttributes(attr);

            mPlayerProgressBar = root.findViewById(R.id.seekBar);

            mPlay = root.findViewById(R.id.play);
            // Plays the preview for the centred car, looked up in the previews map by its product
            // id.
            mPlay.setOnClickListener(v -> playCarPreview(mSelectedCar.getProductId(), mSelectedCar.getTitle()));

        } catch (Exception e) {
            Logger.logError(TAG, "crash on initViews", e);
        }

    }

    /**
     * Sets the coordinator background to the skin's drawable resource; on failure the error is
     * only logged and the current background stays.
     */
    private void loadBackgroundSkin(Resource<Skin> skinRes) {
        try {
            if (skinRes.isSuccessful()) {
                Skin skin = skinRes.data();
                mBackView.setBackgroundResource(skin.getBackgroundImage());
                Logger.logDebug(TAG, " load skin succfull");
            } else {
                Logger.logError(TAG, "unable to fetch  loadBackgroundSkin ", skinRes.error());
            }
        } catch (Exception e) {
            Logger.logError(TAG, "Crash on loadBackgroundSkin ", e);
        }
    }

    /**
     * Three-state toggle: no url gives an error snackbar, no loaded source starts streaming, and a
     * loaded source pauses or resumes. Example: the first tap with mLoadUrl false streams, the
     * next tap while playing pauses, the third resumes.
     */
    private void playCarPreview(String urlId, String carName) {
        String url = mHashCarsPreviews.get(urlId);

        // A null value means the id is absent from the map or the previews lookup returned no url
        // for it.
        if (url == null) {
            showSnackbar(String.format(getString(R.string.preview_url_error), carName));
            Logger.logDebug(TAG, "url not found: " + urlId);
            return;
        }
        if (mPlayer == null) {
            return;
        }
        if (!mLoadUrl) {
            showSnackbar(String.format(getString(R.string.car_playing_preview), carName));
            showPreviewProgress();
            mPlay.setImageResource(R.drawable.ic_action_pause);
            // streamCarPreview sets mLoadUrl to true only after prepare succeeds, so a failed load
            // makes the next tap try to load again.
            streamCarPreview(url);
            appPreviewEvent();
        } else {
            if (mPlayer.isPlaying()) {
                dismissPreviewProgress();
                mPlayer.pause();
                mPlay.setImageResource(R.drawable.ic_action_play);
            } else {
                showPreviewProgress();
                mPlayer.start();
                mPlay.setImageResource(R.drawable.ic_action_pause);
            }
        }
    }

    /**
     * Clearing the user on failure makes purchaseCar return early, so locked cars can't be bought
     * without user data.
     */
    private void handleUserDataResponse(Resource<User> userResponse) {
        if (userResponse.isSuccessful()) {
            mCurrentUser = userResponse.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
        } else {
            Logger.logWarn(TAG, "user is null");
            mCurrentUser = null;
        }
    }

    /**
     * Seeds the previews map with every product id in the local car table, so
     * updateCarPreviewsList fills urls only for those ids.
     */
    private void initCarsList() {
        mHashCarsInfo = new HashMap<>();
        mHashCarsPreviews = new HashMap<>();
        mCarsList = new ArrayList<>();
        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        ICarDao carLocalDb = new CarLocalDb(context);
        ICarSettingsRepository carSettingsRepository = new CarSettingsRepository(carLocalDb,
                carSettingsLocalDb);

        List<Car> carList = carLocalDb.getAllCars();
        for (Car car : carList) {
            mHashCarsPreviews.put(car.getProductId(), "");
        }
        // Called for its effect on the repository; its return value is not used here.
        carSettingsRepository.getLatestCarSettings();
        // CarStore later turns raw Car lists into the SportCar list shown in the carousel.
        mCarStore = new CarStore(carSettingsRepository);
    }

    private void initListSportsCarAdapter() {
        try {
            // Sorting uses SportCar's natural ordering; on this first call the list is still
            // empty.
            Collections.sort(mCarsList);
            mSportsCarRecycleView.setOrientation(DSVOrientation.HORIZONTAL);
            mSportsCarRecycleView.addOnItemChangedListener((viewHolder, adapterPosition) -> {
                // The listener receives the wrapped infinite position; getRealPosition folds it
                // back to an index into mCarsList.
                mSportsCarAdapterPosition = mInfiniteSports.getRealPosition(adapterPosition);
                if (!mCarsList.isEmpty()) {
                    onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
                    Log.d(TAG, "Sports car selected: " + mCarsList.get(
                            mSportsCarAdapterPosition).toString());
                }
            });
            mSportsCarRecycleView.setItemAnimator(null);

            // Item clicks go to clickToShowPacks, which acts on mSelectedCar rather than on the
            // clicked object.
            mSportsCarAdapter = new HorizontalPagerAdapter(context,
                    mCarsList,
                    (view, object) -> {
                        clickToShowPacks(view);
                    });

            mInfiniteSports = InfiniteScrollAdapter.wrap(mSportsCarAdapter);
            mSportsCarRecycleView.setAdapter(mInfiniteSports);
            mSportsCarRecycleView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            mSportsCarRecycleView.setItemTransitionTimeMillis(TRANSITION_TIME);
            // The centred item grows to 105% and side items shrink to 80%, pivoting at bottom
            // centre so the cars keep a shared baseline.
            mSportsCarRecycleView.setItemTransformer(new ScaleTransformer.Builder().setMaxScale(
                    1.05f)
                    .setMinScale(0.80f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.BOTTOM)
                    .build());
            // Selects the first car only when the list already has items; otherwise selection
            // waits for the cars LiveData.
            if (!mCarsList.isEmpty()) {
                mSportsCarAdapterPosition = 0;
                onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
            }
            Logger.logDebug(TAG, "initListOfSportsCar");
        } catch (Exception e) {
            Logger.logError(TAG, " crash on initListOfSportsCar", e);
        }

    }

    /**
     * Merges rather than replaces: each delivered entry overwrites its product id, and ids missing
     * from a later list keep their old details.
     */
    private void updateCarInfoHash(Resource<List<CarInformation>> carInfoResource) {
        if (carInfoResource.isSuccessful()) {
            if (mHashCarsInfo != null) {
                List<CarInformation> list = carInfoResource.data();
                for (CarInformation carInfo : list) {
                    mHashCarsInfo.put(carInfo.getProductId(), carInfo);
                    Logger.logInfo(TAG, "add update car info hash sucess..");
                }
                Logger.logInfo(TAG, "update car info hash sucess..");
            }
        } else {
            Logger.logError(TAG, "unable to fetch car info list", carInfoResource.error());
        }
    }

    /**
     * Only ids already keyed in the map are filled; each value becomes whatever getCarPreviewsByID
     * returns, and playCarPreview treats a null as a missing url.
     */
    private void updateCarPreviewsList(Resource<CarsPreviews> carPreviewsResource) {
        if (carPreviewsResource.isSuccessful()) {
            if (mHashCarsPreviews != null) {
                CarsPreviews carInfoList = carPreviewsResource.data();
                // Replacing values of existing keys is not a structural change, so writing into
                // the map while iterating its entry set is allowed.
                for (Map.Entry<String, String> entry : mHashCarsPreviews.entrySet()) {
                    String productId = entry.getKey();
                    mHashCarsPreviews.put(productId, carInfoList.getCarPreviewsByID(productId));
                }
                Logger.logInfo(TAG, "add cars url preview");
            }

        } else {
            Logger.logError(TAG, "unable to fetch car previews list", carPreviewsResource.error());
        }
    }

    /**
     * Replaces the carousel data and re-selects the car at the stored real index; any exception,
     * such as that index being out of range for the new list, is caught and logged.
     */
    private void updateSportsCarDataOnAdapter(Resource<List<Car>> carResource) {
        try {
            if (carResource.isSuccessful()) {
                List<Car> carList = carResource.data();
                mCarsList = mCarStore.getDriveSportCarData(carList);
                Collections.sort(mCarsList);
                mSportsCarAdapter.refreshDataList(mCarsList);
                mInfiniteSports.notifyDataSetChanged();
                onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
                Logger.logDebug(TAG, "updateSportsCarDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update sports car adapter", carResource.error());
            }
        } catch (Exception e) {
            Logger.logError(TAG, " crash on updateSportsCarDataOnAdapter", e);
        }
    }

    /**
     * Asks Play services whether device location settings meet a high-accuracy request; if so it
     * goes straight to the pre-drive tips with the selected car, and if a resolution is possible
     * it shows the system dialog whose answer comes back through onActivityResult.
     */
    private void showSettingDialog(View v) {
        LocationRequest locationRequest = LocationRequest.create();
        // These intervals only shape the settings check; no location updates are requested here.
        locationRequest.setInterval(1);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder locationRequestBuilder = new LocationSettingsRequest.Builder().addLocationRequest(
                locationRequest);
        // Asks for the settings dialog to be shown without a never option.
        locationRequestBuilder.setAlwaysShow(true);

        SettingsClient settingsClient = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> task =
                settingsClient.checkLocationSettings(locationRequestBuilder.build());

        task.addOnCompleteListener(task1 -> {
            try {
                // getResult rethrows a failed check as ApiException, which sends control to the
                // status switch below.
                LocationSettingsResponse response = task1.getResult(ApiException.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(SportCar.KEY, mSelectedCar);
                navigateToFragment(v, R.id.navigation_tips_before_drive, bundle);
                Log.d(TAG, "GPS OK- from dialog");

            } catch (ApiException exception) {
                // Only RESOLUTION_REQUIRED is handled; any other status code ends here with no
                // navigation and no message.
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            Logger.logInfo(TAG, "Showing location dialog");
                            resolvable.startResolutionForResult(getActivity(),
                                    REQUEST_CHECK_SETTINGS_REGULAR);
                        } catch (IntentSender.SendIntentException e) {
                            Logger.logError(TAG,
                                    "crash on startResolutionForResult gps",
                                    e);
                        } catch (ClassCastException e) {
                            Logger.logError(TAG,
                                    "crash on startResolutionForResult gps-ClassCastException",
                                    e);
                        }
                        break;
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_REGULAR:
                switch (resultCode) {
                    // Accepted: the same navigation as a passing check, with the selected car as
                    // argument.
                    case Activity.RESULT_OK:
                        Logger.logDebug(TAG, "Regular settings");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(SportCar.KEY, mSelectedCar);
                        NavController navController =
                                Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                        navController.navigate(R.id.navigation_tips_before_drive, bundle);
                        break;
                    // Declined: a snackbar whose action runs showSettingDialog again, plus a toast
                    // with the same message.
                    case Activity.RESULT_CANCELED:
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.container),
                                R.string.snake_message_gps,
                                BaseTransientBottomBar.LENGTH_LONG)
                                .setDuration(BaseTransientBottomBar.LENGTH_LONG);
                        TextView textView =
                                snackbar.getView().findViewById(R.id.snackbar_text);
                        // Lets the GPS message wrap to three lines instead of being cut short.
                        textView.setMaxLines(3);
                        snackbar.setAction(getString(R.string.snake_message_permissions_enable),
                                        this::showSettingDialog)
                                .setActionTextColor(context.getColor(R.color.red_banner))
                                .setAnchorView(getActivity().findViewById(R.id.nav_view))
                                .show();
                        Toast.makeText(context, R.string.snake_message_gps, Toast.LENGTH_LONG)
                                .show();
                        Logger.logInfo(TAG, "result Gps settings - close - regular");
                }
                break;
        }

    }

    /**
     * Finds the NavController from the given view's hierarchy, so the view must sit under the nav
     * host or carry a controller set with setViewNavController.
     */
    private void navigateToFragment(View v, int fragmentId, Bundle bundle) {
        Navigation.findNavController(v)
                .navigate(fragmentId, bundle);
    }

    /**
     * Posted to the calling thread's looper, so it runs after the current click handler returns.
     * prepare is synchronous, so the source is ready on that thread before start; completion
     * resets the icon and buffer bar, and buffering progress is shown as secondary progress.
     */
    private void streamCarPreview(final String url) {
        new Handler().post(() -> {
            try {
                if (mPlayer == null) {
                    return;
                }
                // setDataSource needs an idle player; the reset that populateView performs on each
                // car change provides that.
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
                showPreviewProgress();
                mPlay.setImageResource(R.drawable.ic_action_pause);
                // On completion the icon returns to play and the buffer bar is cleared, but
                // mLoadUrl stays true, so the next tap restarts the loaded source.
                mPlayer.setOnCompletionListener(mp -> {
                    mPlay.setImageResource(R.drawable.ic_action_play);
                    dismissPreviewProgress();
                    mPlayerProgressBar.setSecondaryProgress(0);
                });
                mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                    // Percent values above the bar's maximum are skipped, keeping the secondary
                    // progress in range.
                    if (percent <= mPlayerProgressBar.getMax()) {
                        mPlayerProgressBar.setSecondaryProgress(percent);
                    }
                });
                mLoadUrl = true;
                Logger.logDebug(TAG, "fetched sound");
            } catch (Exception e) {
                Logger.logError(TAG, " crash on play car preview", e);
            }
        });

    }

    /**
     * Posts to the UI thread, and does nothing once the fragment is detached, since getActivity is
     * then null.
     */
    private void showPreviewProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mPlayerProgressBar.setIndeterminate(true);
                mPlayerProgressBar.setVisibility(View.VISIBLE);
            });
        }
    }

    private void dismissPreviewProgress() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mPlayerProgressBar.setVisibility(View.INVISIBLE));
        }
    }

    /**
     * Shows the demo dialog only when getContentIfNotHandled yields a value; the first-time flag
     * is set false before showing and put back to true if showing throws.
     */
    private void startTutorial(Event<Boolean> show) {
        if (show.getContentIfNotHandled() != null) {
            try {
                SharedDataManager.get()
                        .putBoolean("PREF_KEY_FIRST_TIME_TUT_MAIN", false);
                showDemoModeDialogDialog();
            } catch (Exception e) {
                SharedDataManager.get()
                        .putBoolean("PREF_KEY_FIRST_TIME_TUT_MAIN", true);
                Logger.logError(TAG, " crash on start tutroaol ", e);
            }
        }
    }


    /**
     * The positive button navigates to the demo screen through the host controller; the neutral
     * button only closes the dialog.
     */
    private void showDemoModeDialogDialog() {
        new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).setIcon(R.drawable.ic_nav_demo_white)
                .setTitle(R.string.nav_demo)
                .setMessage(R.string.tap_banner_desc)
                .setPositiveButton(R.string.dialog_lets, (dialog, which) -> {
                    dialog.dismiss();
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                            .navigate(R.id.navigation_demo);
                })
                .setNeutralButton(R.string.dialog_message_demo_not, null)
                .show();
    }

    /**
     * Owned or free cars go through the permission check, then the location settings check, then
     * navigation; locked cars go to purchase.
     */
    private void checkIfUserCanVoomVoomRegular(View v) {
        if (mSelectedCar == null) {
            return;
        }
        if (mSelectedCar.isHasPaid() || mSelectedCar.isFree()) {
            if (checkPermission()) {
                showSettingDialog(v);
            } else {
                // Missing permissions are handed to the view model; nothing here retries the drive
                // flow after the request.
                mainShareViewModel.requestForPermissions();
            }
        } else {
            if (!mSelectedCar.isHasPaid()) {
                purchaseCar(v);
            }
        }
    }

    /**
     * Adapter item click: for an owned or free car it rates the centred car, otherwise it starts a
     * purchase.
     */
    private void clickToShowPacks(View view) {
        if (mSelectedCar.isHasPaid() || mSelectedCar.isFree()) {
            mainShareViewModel.rateCar(mSelectedCar.getProductId());
        } else {
            purchaseCar(view);
        }
    }

    /**
     * Single entry point for a new selection: it stores the car, fills the detail panel and sets
     * the drive and play button state.
     */
    private void onCarItemChanged(SportCar car) {
        mSelectedCar = car;
        populateView(car);
        changeView(car);
    }

    /**
     * Texts come from string resource ids held in CarInformation; a car without details keeps the
     * previous car's texts.
     */
    private void populateView(SportCar car) {
        Car baseCar = car.getBaseCar();
        mCurrentCarName.setText(baseCar.getTitle());

        if (mHashCarsInfo != null) {
            CarInformation carInfo = mHashCarsInfo.get(baseCar.getProductId());
            if (carInfo != null) {
                mCarManuText.setText(getResources().getString(carInfo.getManufacturer()));
                mCarOriginText.setText(getResources().getString(carInfo.getOrigin()));
                mCarProText.setText(getResources().getString(carInfo.getProduction()));
                mCarEngineText.setText(getResources().getString(carInfo.getEngine()));
                mCarBodyText.setText(getResources().getString(carInfo.getBody()));
                mCarSpeedText.setText(getResources().getString(carInfo.getSpeed()));
            }
            // Cleared immediately so the next play tap loads the new car's preview instead of
            // toggling the old one.
            mLoadUrl = false;
            // Handler on the calling thread's looper; it runs 300 ms later, near the end of the
            // 400 ms slide.
            new Handler().postDelayed(() -> {
                try {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                            mPlayer.reset();
                            Logger.logDebug(TAG, "stop & reset player");
                        } else {
                            // a paused or finished preview must be cleared before loading a new source
                            mPlayer.reset();
                        }
                        dismissPreviewProgress();
                        mPlayerProgressBar.setSecondaryProgress(0);
                        mPlay.setImageResource(R.drawable.ic_action_play);
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "unable to stop player", e);
                    if (mPlayer != null) {
                        mPlayer.reset();
                    }
                    dismissPreviewProgress();
                    mPlayerProgressBar.setSecondaryProgress(0);
                    mPlay.setImageResource(R.drawable.ic_action_play);
                }
            }, TRANSITION_TIME - 100);
        }
    }

    /**
     * Owned or free: red drive button and play hidden. Locked: grey drive button and play shown,
     * so previews are offered only for cars not yet owned.
     */
    private void changeView(SportCar car) {
        if (car.isFree() || car.isHasPaid()) {
            mDriveBtn.setBackground(this.getResources()
                    .getDrawable(R.drawable.shape_rec_red));
            mPlay.setVisibility(View.INVISIBLE);
        } else {
            mDriveBtn.setBackground(this.getResources()
                    .getDrawable(R.drawable.shape_rec_grey));
            mPlay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Below Android Q only fine location counts. From Q on it returns false when activity
     * recognition is denied or when fine and background location are both denied, and true
     * otherwise.
     */
    private boolean checkPermission() {
        boolean isAllGranted = false;
        int checkPermission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int checkPermission2 =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            int checkActivityPermission =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
            if (checkPermission1 != PackageManager.PERMISSION_GRANTED) {
                if (checkPermission2 != PackageManager.PERMISSION_GRANTED) {
                    Logger.logInfo(TAG, "Permission to location/background location is disabled, make request");
                    return false;
                }
            }

            if (checkActivityPermission != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "Permission to activity recognition is disabled, make request");
                return false;
            }
        } else {
            if (checkPermission1 != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "Permission to location is disabled, make request");

                return false;
            }
        }
        isAllGranted = true;
        return isAllGranted;
    }


    private void showSnackbar(int stringId) {
        getActivity().runOnUiThread(() -> Snackbar.make(getActivity().findViewById(R.id.container),
                getString(stringId),
                BaseTransientBottomBar.LENGTH_LONG)
                .setAnchorView(getActivity().findViewById(R.id.nav_view))
                .show());
    }

    /**
     * Posts to the UI thread and anchors the bar above the bottom navigation view so it isn't
     * hidden behind it.
     */
    private void showSnackbar(String msg) {
        getActivity().runOnUiThread(() -> Snackbar.make(getActivity().findViewById(R.id.container),
                msg,
                BaseTransientBottomBar.LENGTH_LONG)
                .setDuration(BaseTransientBottomBar.LENGTH_LONG)
                .setAnchorView(getActivity().findViewById(R.id.nav_view))
                .show());
    }

    /**
     * Returns without action until user data has arrived; otherwise it bundles the car id, title,
     * the user's golds and the price and hands off to showPacks.
     */
    private void purchaseCar(View v) {
        if (mCurrentUser == null) {
            return;
        }
        if (!mSelectedCar.isHasPaid() && !mSelectedCar.isFree()) {
            BuyObject carBuy = new BuyObject(mSelectedCar.getProductId(),
                    mSelectedCar.getTitle(),
                    mCurrentUser.getGolds(),
                    mSelectedCar.getPrice(),
                    false,
                    mSelectedCar.isFree());
            showPacks(v, carBuy);
            appClickedLockedEvent();
        }
    }

    /**
     * Chooses checkout or buy screen by balance: with 500 golds and a price of 300 the checkout
     * opens with the enough-golds message; with 200 golds the buy dialog opens. The cast needs a
     * BuyObject, and any exception is only logged.
     */
    private void showPacks(View v, IBuyProduct buyProduct) {
        try {
            if (mCurrentUser != null && mCurrentUser.getGolds() >= buyProduct.getPrice()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY, (BuyObject) buyProduct);
                bundle.putString("checkout_message", context.getString(R.string.dialog_checkout_yes_golds));
                navigateToFragment(v, R.id.navigation_checkout_product, bundle);
                appInitiateCheckoutEvent(buyProduct.getProductId());
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY, (BuyObject) buyProduct);
                navigateToFragment(v, R.id.navigation_buy_dialog, bundle);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on show packs", e);
        }
    }


    /**
     * An enabled sale saves its flag and discount to shared preferences, swaps the earn banner for
     * the sale banner and starts a countdown to the model's end time; a disabled sale stops the
     * timer and restores the earn banner.
     */
    private void handleSale(Resource<SaleModel> saleRes) {
        if (saleRes.isSuccessful()) {
            if (saleRes.data()
                    .isEnabled()) {
                SharedDataManager.get()
                        .putBoolean("sale_enabled", true);
                SharedDataManager.get()
                        .putInt("sale_key", saleRes.data()
                                .getDiscount());
                saleModel = saleRes.data();
                mSaleHandler.post(() -> {
                    bannerern.setVisibility(View.GONE);
                    saleView.setVisibility(View.VISIBLE);
                });
                endSaleTimeInMili = saleModel.getEndInMili();
                // Example: an end time 90,000 ms after now leaves 90,000 ms, shown as about
                // 00:01:30 on the first tick.
                leftSaleTimeInMili = endSaleTimeInMili - System.currentTimeMillis();
                mSaleHandler.post(this::startSaleTimer);
            } else {
                stopSaleTimer();
                Logger.logDebug(TAG, " sale model not enabled");
            }
        } else {
            Logger.logDebug(TAG, " unable to fetch eta");
        }

    }

    /**
     * Cancels any running countdown first, so repeated sale updates never leave two timers writing
     * the label.
     */
    private void startSaleTimer() {
        if (mSaleTimer != null) {
            mSaleTimer.cancel();
        }
        Logger.logDebug(TAG, "sale left start timer: " + leftSaleTimeInMili);
        // Ticks every second from the remaining time; each tick saves what is left and updates the
        // label through the main handler.
        mSaleTimer = new CountDownTimer(leftSaleTimeInMili, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftSaleTimeInMili = millisUntilFinished;
                mSaleHandler.post(() -> {
                    saleTime.setText(String.format(context.getString(R.string.sale_time_hpme),
                            getTimeFormat(millisUntilFinished)));
                });
            }

            @Override
            public void onFinish() {
                // Reaching zero clears the stored sale state and restores the earn banner.
                stopSaleTimer();
            }
        };
        mSaleTimer.start();
    }

    /**
     * Cancels without clearing the sale, and saves the remaining and end times to shared
     * preferences.
     */
    private void pauseSaleTimer() {
        if (mSaleTimer != null) {
            mSaleTimer.cancel();
        }
        SharedDataManager.get()
                .putLong("sale_left_mili", leftSaleTimeInMili);
        SharedDataManager.get()
                .putLong("sale_end_mili", endSaleTimeInMili);
    }

    /**
     * Resets the stored sale state to disabled with zero times, cancels the timer on the main
     * handler and shows the earn banner in place of the sale banner.
     */
    private void stopSaleTimer() {
        Logger.logDebug(TAG, "timer finish");
        SharedDataManager.get()
                .putBoolean("sale_enabled", false);
        SharedDataManager.get()
                .putLong("sale_left_mili", 0);
        SharedDataManager.get()
                .putLong("sale_end_mili", 0);
        mSaleHandler.post(() -> {
            if (mSaleTimer != null) {
                mSaleTimer.cancel();
            }
        });
        bannerern.setVisibility(View.VISIBLE);
        saleView.setVisibility(View.GONE);
    }

    /**
     * Hours are not wrapped; minutes and seconds are taken modulo 60. Example: 3,725,000 ms gives
     * 01:02:05, and 90,000,000 ms gives 25:00:00.
     */
    private String getTimeFormat(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Opens the link in an outside app; NEW_TASK starts it in its own task.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Logs a tap on a locked car with its id and title.
     */
    private void appClickedLockedEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.getProductId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("click_on_locked_car", bundle);
    }

    /**
     * Reports the start of a checkout to both Firebase and Facebook under their standard checkout
     * event names; failures are only logged.
     */
    private void appInitiateCheckoutEvent(String carId) {
        try {
            //firebase
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, carId);
            mainShareViewModel.pushFirebaseEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

            //facebook
            Bundle fbBundle = new Bundle();
            fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, carId);
            mainShareViewModel.pushFacebookEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, fbBundle);

        } catch (Exception e) {
            Logger.logError(TAG, "crash on appInitiateCheckoutEvent", e);
        }
    }

    /**
     * Sends the earn-golds tap with an empty parameter bundle.
     */
    private void appEarnGoldsEvent() {
        try {
            //firebase
            Bundle bundle = new Bundle();
            mainShareViewModel.pushFirebaseEvent("click_main_earn_golds", bundle);
        } catch (Exception e) {
            Logger.logError(TAG, "crash on appEarnGoldsEvent", e);
        }
    }

    /**
     * Logs a preview start with the car's id and title; it is called only when a new stream is
     * loaded, not on resume.
     */
    private void appPreviewEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.getProductId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("press_car_preview_event", bundle);
    }

}
