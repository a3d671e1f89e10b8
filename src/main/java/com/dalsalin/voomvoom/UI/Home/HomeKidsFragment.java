/*
 * Shows a swipeable carousel of kids' cars. Car data, ratings, details, preview URLs, user, skin
 * and sale state arrive as LiveData from the activity-scoped MainShareViewModel and are merged
 * into local maps and the adapter list. Each time the centered item changes, onCarItemChanged
 * records the selected SportCar, fills the detail texts, resets the audio preview and recolors the
 * drive button. Tapping drive either starts a purchase for a locked car or checks permissions and
 * location settings before navigating on, and the settings-dialog outcome returns through
 * onActivityResult keyed by request code. A CountDownTimer drives the sale banner, and its state
 * is written to SharedDataManager when it pauses or stops.
 */
package com.dalsalin.voomvoom.UI.Home;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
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

public class HomeKidsFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = "HomeKidsFragment";
    /**
     * Duration in milliseconds of the carousel's item-to-item transition animation.
     */
    private final static int TRANSITION_TIME = 400;

    /**
     * Request codes passed to the location-settings resolution dialog; onActivityResult branches
     * on them to choose between starting the OBD activity (PRO) and navigating to the tips screen
     * (REGULAR).
     */
    private static final int REQUEST_CHECK_SETTINGS_PRO = 1345;
    private static final int REQUEST_CHECK_SETTINGS_REGULAR = 2500;

    // sale banner
    private ConstraintLayout banner;
    private SaleModel saleModel;
    private CountDownTimer mSaleTimer;
    private TextView saleTime;
    /**
     * Bound to the main looper so timer start, pause and cancel run on the UI thread whichever
     * callback triggers them.
     */
    private Handler mSaleHandler = new Handler(Looper.getMainLooper());
    /**
     * Remaining and absolute end time of the sale in milliseconds; the remaining value is
     * refreshed on every tick so pauseSaleTimer can persist it.
     */
    private long leftSaleTimeInMili, endSaleTimeInMili;

    private CarStore mCarStore;
    private DiscreteScrollView mKidsRecycleView;
    /**
     * Starts empty and is replaced by sorted CarStore output each time the cars LiveData succeeds.
     */
    private List<SportCar> mKidsList;
    private HorizontalPagerAdapter mKidsAdapter;
    private InfiniteScrollAdapter mInfiniteKids;
    private TextView mCurrentCarName;
    /**
     * Index into mKidsList, already mapped from the infinite adapter's virtual position; reused to
     * re-select the same car after data or rating refreshes.
     */
    private int mKidsAdapterPosition;
    private SportCar mSelectedCar;
    private User mCurrentUser;
    private MainShareViewModel mainShareViewModel;

    private ConstraintLayout mDriveBtn;
    private CoordinatorLayout mBackView;
    private TextView mCarManuText;
    private TextView mCarOriginText;
    private TextView mCarProText;
    private TextView mCarEngineText;
    private TextView mCarBodyText;
    private TextView mCarSpeedText;

    private ImageView mPlay;
    private MediaPlayer mPlayer;
    /**
     * True once the current car's preview has been given a data source and started; playCarPreview
     * uses it to choose between loading, pausing and resuming.
     */
    private boolean mLoadUrl;
    private ProgressBar mPlayerProgressBar;

    /**
     * Keyed by product id; filled from the car-info LiveData and read by populateView.
     */
    private HashMap<String, CarInformation> mHashCarsInfo;
    /**
     * Product id to preview URL; keys are seeded from the local database and values replaced when
     * previews arrive.
     */
    private HashMap<String, String> mHashCarsPreviews;

    /**
     * Saved at attach time and used for fonts, the local database, permission checks and the sale
     * text.
     */
    private Context context;
    private ConstraintLayout saleView;

    public HomeKidsFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so view setup and onActivityCreated work can reach assets and resources before any
        // view-based context is available.
        this.context = context;
    }

    @Override
    public void onStop() {
        if(mSaleHandler != null){
            // Pausing is posted to the main handler so the timer is cancelled and its remaining
            // time saved on the UI thread.
            mSaleHandler.post(this::pauseSaleTimer);
        }
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Only a player that is currently playing is stopped and released; mLoadUrl is cleared
        // whenever a player exists, so a later tap would try to load the URL again.
        if(mPlayer != null) {
            if(mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
            }
            mLoadUrl = false;
        }
        super.onDetach();
    }

    public static HomeKidsFragment newInstance(int position) {
        // Builds the fragment with an empty argument Bundle; the position parameter is not stored.
        Bundle args = new Bundle();
        HomeKidsFragment fragment = new HomeKidsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_kids, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The maps, list and adapter are built before the observers below are registered, because
        // the LiveData callbacks write into them and refresh the adapter.
        initCarsList();
        initListKidsOnAdapter();

        // The ViewModel is scoped to the activity, so these observers see the same data as other
        // fragments of that activity; observing with the view lifecycle owner detaches them when
        // the view is destroyed.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        mainShareViewModel.getCarPreviewsLiveData().observe(getViewLifecycleOwner(), this::updateCarPreviewsList);
        mainShareViewModel.getCarInfoLiveData().observe(getViewLifecycleOwner(), this::updateCarInfoHash);
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getCarsListObservable().observe(getViewLifecycleOwner(), this::updateKidsDataOnAdapter);
        mainShareViewModel.getSkinLiveData().observe(getViewLifecycleOwner(), this::loadBackgroundSkin);
        mainShareViewModel.getCarsRatingListObservable().observe(getViewLifecycleOwner(), ratingResource -> {
            if(ratingResource.isSuccessful()) {
                Map<String, CarRating> hash = new HashMap<>();
                // Ratings are indexed by product id; with duplicate ids, the later rating in the
                // list wins.
                for(CarRating rating : ratingResource.data()) {
                    hash.put(rating.getProductId(), rating);
                }

                mKidsAdapter.refreshCarRating(hash);
                mInfiniteKids.notifyDataSetChanged();

                // Re-runs the selection for the current index so the shown car reflects the
                // refreshed rating data.
                if(!mKidsList.isEmpty()) {
                    onCarItemChanged(mKidsList.get(mKidsAdapterPosition));
                }

                Logger.logDebug(TAG, "update cars rating: " + ratingResource.data().size() + "hash : " +hash.values().size());
            }
        });
        mainShareViewModel.getSaleData().observe(getViewLifecycleOwner(), this::handleSale);
    }

    private void initViews(View root) {
        // The whole setup sits in one try block, so a missing view stops the remaining assignments
        // and leaves those fields null, with only a log entry.
        try {
            Typeface typefaceMy = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            // The listeners read mainShareViewModel when clicked, after onActivityCreated has
            // assigned it, not while this method runs.
            root.findViewById(R.id.driver_settings).setOnClickListener(view -> {
                navigateToFragment(view, R.id.navigation_driver_settings, new Bundle());
                mainShareViewModel.pushFirebaseEvent("settings_driver_event",new Bundle());
            });
            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

            banner = root.findViewById(R.id.ern_more_gold);
            banner.setOnClickListener(view -> {
                navigateToFragment(view, R.id.navigation_earn_more_golds, new Bundle());
                appEarnGoldsEvent();
            });

            saleView = root.findViewById(R.id.sale);
            saleView.setOnClickListener(view -> {
                if(saleModel != null){
                    mainShareViewModel.showSaleDialog(saleModel);
                }
            });
            saleTime = root.findViewById(R.id.sale_time);

            mCurrentCarName = root.findViewById(R.id.car_name);
            mCurrentCarName.setTypeface(typefaceMy);

            mBackView = root.findViewById(R.id.coordinatorLayout);

            mKidsRecycleView = root.findViewById(R.id.recycler_view_kids);
            mDriveBtn = root.findViewById(R.id.bottom_layout);
            // Attaches the host's NavController to the drive button so navigateToFragment can
            // resolve it from that view.
            Navigation.setViewNavController(mDriveBtn, navController);

            mDriveBtn.setOnClickListener(this::checkIfUserCanVoomVoomRegular);

            mCarManuText = root.findViewById(R.id.car_manu_text);
            mCarManuText.setTypeface(typefaceMy);

            mCarOriginText = root.findViewById(R.id.car_origin_text);
            mCarOriginText.setTypeface(typefaceMy);

            mCarProText = root.findViewById(R.id.car_prod_text);
            mCarProText.setTypeface(typefaceMy);

            mCarEngineText = root.findViewById(R.id.car_engine_text);
            mCarEngineText.setTypeface(typefaceMy);

            mCarBodyText = root.findViewById(R.id.car_body_text);
            mCarBodyText.setTypeface(typefaceMy);

            mCarSpeedText = root.findViewById(R.id.car_speed_text);
            mCarSpeedText.setTypeface(typefaceMy);

            // One MediaPlayer is created per view and reused for every car; populateView resets it
            // before another preview is loaded.
            mPlayer = new MediaPlayer();
            // Media usage, music content and the legacy music stream, so previews follow the media
            // volume.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            mPlayer.setAudioAttributes(audioAttributes);

            mPlayerProgressBar = root.findViewById(R.id.seekBar);

            mPlay = root.findViewById(R.id.play);
            // mSelectedCar is read at tap time, so the preview belongs to whichever car is
            // centered at that moment.
            mPlay.setOnClickListener((v -> playCarPreview(mSelectedCar.getProductId(), mSelectedCar.getTitle())));
        } catch (Exception e) {
            Logger.logError(TAG,"crash on initViews",e);
        }
    }

    private void loadBackgroundSkin(Resource<Skin> skinResource) {
        try {
            if (skinResource.isSuccessful()) {
                Skin skin = skinResource.data();
                // The skin supplies a drawable resource id that becomes the background of the
                // coordinator layout.
                mBackView.setBackgroundResource(skin.getBackgroundImage());
                Logger.logDebug(TAG," load skin succfull");
            } else {
                Logger.logError(TAG, "unable to fetch  loadBackgroundSkin ", skinResource.error());
            }
        }catch (Exception e){
            Logger.logError(TAG,"Crash on loadBackgroundSkin ",e);
        }
    }

    /**
     * Toggles playback in three states: not yet loaded starts streaming, loaded and playing
     * pauses, loaded and paused resumes.
     */
    private void playCarPreview(String productId, String carName) {
        String url = mHashCarsPreviews.get(productId);
        // A null URL means the product id has no entry in the previews map, so the user is told no
        // preview exists and nothing is played.
        if(url == null) {
            showSnackbar(String.format(getString(R.string.preview_url_error), carName));
            Logger.logDebug(TAG, "url not found: " + productId);
            return;
        }
        if(mPlayer != null) {
            if (!mLoadUrl) {
                showSnackbar(String.format(getString(R.string.car_playing_preview), carName));
                showPreviewProgress();
                // The pause icon is set before streaming starts, so the button already reflects
                // the pending playback.
                mPlay.setImageResource(R.drawable.ic_action_pause);
                streamCarPreview(url);
                appPreviewEvent();
            } else if (mPlayer.isPlaying()) {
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

    private void handleUserDataResponse(Resource<User> userResource) {
        // A failed response clears the user, which makes purchaseCar and showPacks do nothing
        // until a successful update arrives.
        if(userResource.isSuccessful()) {
            mCurrentUser = userResource.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
        } else {
            Logger.logWarn(TAG, "user is null");
            mCurrentUser = null;
        }
    }

    private void initCarsList() {
        // maintain car info here
        mHashCarsInfo = new HashMap<>();
        mKidsList = new ArrayList<>();
        mHashCarsPreviews = new HashMap<>();

        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        // Local car rows seed the preview map with placeholder values so updateCarPreviewsList has
        // keys to fill.
        ICarDao localDb = new CarLocalDb(context);
        ICarSettingsRepository carSettingsRepository = new CarSettingsRepository(localDb, carSettingsLocalDb);
        List<Car> cars = localDb.getAllCars();
        for(Car car : cars) {
            mHashCarsPreviews.put(car.getProductId(), "");
        }
        // Called on the same repository before the CarStore is built from it.
        carSettingsRepository.getLatestCarSettings();
        mCarStore = new CarStore(carSettingsRepository);
    }

    private void initListKidsOnAdapter() {
        try {
            // The list is empty at this point, so the initial selection further down is skipped
            // and the first selection comes from updateKidsDataOnAdapter.
            Collections.sort(mKidsList);
            mKidsAdapter = new HorizontalPagerAdapter(context, mKidsList, (view, object) -> clickToShowPacks(view));
            mKidsRecycleView.setOrientation(DSVOrientation.HORIZONTAL);
            mKidsRecycleView.addOnItemChangedListener((viewHolder, adapterPosition) -> {
                // The infinite wrapper reports virtual positions; getRealPosition maps them back
                // to an index inside mKidsList.
                mKidsAdapterPosition = mInfiniteKids.getRealPosition(adapterPosition);
                if (!mKidsList.isEmpty()) {
                    onCarItemChanged(mKidsList.get(mKidsAdapterPosition));
                    Log.d(TAG, "Kidsselected: " + mKidsList.get(mKidsAdapterPosition).toString());
                }
            });

            // mInfiniteKids is assigned here, before the change listener above can first fire,
            // because that listener only runs after the adapter is set.
            mInfiniteKids = InfiniteScrollAdapter.wrap(mKidsAdapter);
            mKidsRecycleView.setAdapter(mInfiniteKids);
            mKidsRecycleView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
            mKidsRecycleView.setItemTransitionTimeMillis(TRANSITION_TIME);
            // The centered card scales up to 1.05 and side cards shrink toward 0.8, pivoting at
            // the bottom center.
            mKidsRecycleView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.05f)
                    .setMinScale(0.8f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.BOTTOM)
                    .build());

            if (!mKidsList.isEmpty()) {
                mKidsAdapterPosition = 0;
                onCarItemChanged(mKidsList.get(0));
            }
            Logger.logDebug(TAG,"initListOfKids");
        }catch (Exception e){
            Logger.logError(TAG," crash on initListOfKids",e);
        }
    }

    private void updateCarInfoHash(Resource<List<CarInformation>> resource) {
        if(resource.isSuccessful()) {
            // Entries are added or overwritten per product id; ids missing from a later response
            // keep their earlier info.
            if(mHashCarsInfo != null) {
                for(CarInformation info : resource.data()) {
                    mHashCarsInfo.put(info.getProductId(), info);
                }
                Logger.logDebug(TAG,"update car info hash sucess..");
            }
        } else {
            Logger.logError(TAG, "unable to fetch car info list", resource.error());
        }
    }

    private void updateCarPreviewsList(Resource<CarsPreviews> resource) {
        if(resource.isSuccessful()) {
            if(mHashCarsPreviews != null) {
                CarsPreviews previews = resource.data();
                // Only existing keys are replaced, which is not a structural change, so updating
                // the map during this iteration is allowed; products not seeded from the local
                // database never get a URL.
                for(Map.Entry<String, String> entry : mHashCarsPreviews.entrySet()) {
                    String productId = entry.getKey();
                    mHashCarsPreviews.put(productId, previews.getCarPreviewsByID(productId));
                }
                Logger.logInfo(TAG,"add cars url preview");
            }
        } else {
            Logger.logError(TAG, "unable to fetch car previews list", resource.error());
        }
    }

    private void updateKidsDataOnAdapter(Resource<List<Car>> carsResource) {
        try {
            if (carsResource.isSuccessful()) {
                List<Car> carList = carsResource.data();
                // CarStore builds the kids SportCar list from the raw cars, and sorting keeps the
                // order consistent with initListKidsOnAdapter.
                mKidsList = mCarStore.getDriveKidsCarData(carList);
                Collections.sort(mKidsList);
                mKidsAdapter.refreshDataList(mKidsList);
                mInfiniteKids.notifyDataSetChanged();
                // Re-selects the car at the remembered index; if the new list is shorter or empty,
                // get throws and the catch below logs it.
                onCarItemChanged(mKidsList.get(mKidsAdapterPosition));
                Logger.logDebug(TAG, "updateKidsDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update sports car adapter", carsResource.error());
            }
        }
        catch (Exception e){
            Logger.logError(TAG," crash on updateKidsDataOnAdapter",e);
        }

    }

    //show enable gps dialog

    private void showSettingDialog(final View view,int location) {
        LocationRequest locationRequest = LocationRequest.create();
        // The tiny intervals and high-accuracy priority only shape the settings check, so it
        // requires the device's high-accuracy location mode.
        locationRequest.setInterval(1);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Always showing the dialog presents the enable prompt without a way to dismiss it
        // permanently.
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build());
        task.addOnCompleteListener(task1 -> {
            try {
                // getResult rethrows the task's failure as ApiException, which moves unresolved
                // settings into the catch branch.
                LocationSettingsResponse response = task1.getResult(ApiException.class);
                // All location settings are satisfied. The client can initialize location requests here
                if(location == REQUEST_CHECK_SETTINGS_REGULAR){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(SportCar.KEY, mSelectedCar);
                    navigateToFragment(view,R.id.navigation_tips_before_drive,bundle);
                }
                else {
                   mainShareViewModel.startOBDctivity(mSelectedCar);
                }

                Log.d(TAG, "GPS OK- from dialog");

            } catch (ApiException exception) {
                // Only RESOLUTION_REQUIRED is handled; other status codes, such as settings that
                // cannot be changed, end silently.
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied But could be fixed by showing the
                        // user a dialog.
                        try {

                            // Cast to a resolvable exception.
                            Logger.logInfo(TAG,"Showing location dialog");
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            resolvable.startResolutionForResult(getActivity(), location);

                        } catch (IntentSender.SendIntentException e) {
                            Logger.logError(TAG,"crash on startResolutionForResult gps",e);
                        } catch (ClassCastException e) {
                            // Should be an impossible error.
                            Logger.logError(TAG,"crash on startResolutionForResult gps-ClassCastException",e);
                        }
                        break;

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success starts the OBD activity for the selected car; cancellation shows a snackbar
        // whose action reopens the settings dialog for the same flow.
        if (requestCode== REQUEST_CHECK_SETTINGS_PRO){
            if(resultCode == RESULT_OK) {
                Logger.logDebug(TAG, "Pro settings");
                mainShareViewModel.startOBDctivity(mSelectedCar);
            } else if (resultCode == RESULT_CANCELED) {
                // The snackbar is anchored above the bottom navigation view so it does not cover
                // it.
                Snackbar snackbar =  Snackbar.make(getActivity().findViewById(R.id.container), R.string.snake_message_gps,Snackbar.LENGTH_LONG);
                TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                text.setMaxLines(3);  // show multiple line
                snackbar.setAction(getString(R.string.snake_message_permissions_enable), v -> showSettingDialog(v,REQUEST_CHECK_SETTINGS_PRO))
                        .setAnchorView(getActivity().findViewById(R.id.nav_view)).show();

                Logger.logInfo(TAG,"result Gps settings - close - regular");
            }
        }
        else if(requestCode == REQUEST_CHECK_SETTINGS_REGULAR){
            // Success navigates to the tips screen with the selected car; cancellation shows the
            // retry snackbar and also a toast with the same message.
            if(resultCode == RESULT_OK){
                Logger.logDebug(TAG, "Regular settings");
                Bundle bundle = new Bundle();
                bundle.putSerializable(SportCar.KEY, mSelectedCar);
                // Uses the activity's nav host instead of a view because no view comes with the
                // activity result.
                final NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                navController.navigate(R.id.navigation_tips_before_drive,bundle);
            }
            else   if (resultCode == RESULT_CANCELED) {
                Snackbar snackbar =  Snackbar.make(getActivity().findViewById(R.id.container), R.string.snake_message_gps,Snackbar.LENGTH_LONG);
                TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                text.setMaxLines(3);  // show multiple line
                snackbar.setAction(getString(R.string.snake_message_permissions_enable), v -> showSettingDialog(v,REQUEST_CHECK_SETTINGS_REGULAR))
                        .setAnchorView(getActivity().findViewById(R.id.nav_view)).show();

                Toast.makeText(context, R.string.snake_message_gps, Toast.LENGTH_LONG).show();
                Logger.logInfo(TAG,"result Gps settings - close - regular");

            }
        }
    }

    private void navigateToFragment(View view , int destination, Bundle bundle) {
        // The controller is resolved from the clicked view's hierarchy, so the view must sit
        // inside a navigation host or carry one set by setViewNavController.
        NavController navController = Navigation.findNavController(view);
        navController.navigate(destination, bundle);
    }

    private void streamCarPreview(String url) {
        Handler mainHanlder = new Handler(Looper.getMainLooper());
        // Player setup is posted to the main thread; prepare() is synchronous, so start() runs
        // only after the stream is ready.
        mainHanlder.post(() -> {
            try {
                if(mPlayer != null) {

                    mPlayer.setDataSource(url);
                    mPlayer.prepare();
                    mPlayer.start();
                    showPreviewProgress();
                    mPlay.setImageResource(R.drawable.ic_action_pause);

                    // On completion the icon returns to play and the buffering bar clears, but
                    // mLoadUrl stays true, so the next tap resumes the same source instead of
                    // reloading it.
                    mPlayer.setOnCompletionListener(mediaPlayer -> {
                        mPlay.setImageResource(R.drawable.ic_action_play);
                        dismissPreviewProgress();
                        mPlayerProgressBar.setSecondaryProgress(0);
                    });
                    mPlayer.setOnBufferingUpdateListener((mediaPlayer, i) -> {
                        // Buffering updates report a percentage; values above the bar's maximum
                        // are ignored instead of being clamped.
                        if(i <= mPlayerProgressBar.getMax()) {
                            mPlayerProgressBar.setSecondaryProgress(i);
                        }
                    });
                    // Set only after a successful start; if setDataSource or prepare throws, it
                    // stays false and the error is logged.
                    mLoadUrl = true;
                    Logger.logDebug(TAG, "fetched sound");
                }
            }catch (Exception e) {
                Logger.logError(TAG, " crash on play car preview", e);
            }
        });
    }

    private void showPreviewProgress() {
        // Does nothing once the fragment has no activity, which protects late callbacks after
        // detach.
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // An indeterminate bar is shown because playback progress is not tracked, only
                // buffering as secondary progress.
                mPlayerProgressBar.setIndeterminate(true);
                mPlayerProgressBar.setVisibility(View.VISIBLE);
            });
        }
    }

    private void dismissPreviewProgress() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                mPlayerProgressBar.setVisibility(View.INVISIBLE);
            });
        }
    }

    private void checkIfUserCanVoomVoomRegular(View view) {
        // Does nothing until a car has been selected.
        if(mSelectedCar == null){
            return;
        }
        // Owned or free cars need location permissions first; without them the ViewModel asks for
        // permission and the settings dialog is not shown in that tap.
        if(mSelectedCar.isHasPaid() || mSelectedCar.isFree()) {
            if(checkPermission()){
                showSettingDialog(view,REQUEST_CHECK_SETTINGS_REGULAR);
            }
            else mainShareViewModel.requestForPermissions();
        } else if(!mSelectedCar.isHasPaid()){
            purchaseCar(view);
        }
    }

    /**
     * Tapping a carousel item buys a locked car and otherwise opens rating for it.
     */
    private void clickToShowPacks(View view) {
        if(!mSelectedCar.isHasPaid() && !mSelectedCar.isFree()) {
            purchaseCar(view);
        } else {
            mainShareViewModel.rateCar(mSelectedCar.getProductId());
        }
    }

    private void onCarItemChanged(SportCar car) {
        // The selected car is stored before the views are filled, because click handlers and
        // analytics read this field later.
        mSelectedCar = car;
        populateView(car);
        changeView(car);
    }

    // show car info
    private void populateView(SportCar car) {
        Car selectedCar;
        selectedCar = car.getBaseCar();
        mCurrentCarName.setText(selectedCar.getTitle());

        // The player reset below lives inside this check, so it depends on the map having been
        // created in initCarsList.
        if(mHashCarsInfo != null) {
            CarInformation carInfo = mHashCarsInfo.get(selectedCar.getProductId());
            if(carInfo != null) {
                // CarInformation holds string resource ids, which are resolved here into the
                // displayed text.
                mCarManuText.setText(getResources().getString(carInfo.getManufacturer()));
                mCarOriginText.setText(getResources().getString(carInfo.getOrigin()));
                mCarProText.setText(getResources().getString(carInfo.getProduction()));
                mCarEngineText.setText(getResources().getString(carInfo.getEngine()));
                mCarBodyText.setText(getResources().getString(carInfo.getBody()));
                mCarSpeedText.setText(getResources().getString(carInfo.getSpeed()));
            }

            // Cleared right away so a tap after the swipe loads the new car's URL instead of
            // resuming the old one.
            mLoadUrl = false;
            // The stop and reset run 300 ms later on this thread's looper, after the carousel has
            // settled on the new item.
            new Handler().postDelayed(() -> {
                try {
                    if(mPlayer != null) {
                        if(mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        // the next preview loads a new data source, so the player has to be idle
                        mPlayer.reset();
                        Logger.logDebug(TAG, "stop & reset player");

                        dismissPreviewProgress();
                        mPlayerProgressBar.setSecondaryProgress(0);
                        mPlay.setImageResource(R.drawable.ic_action_play);
                    }
                } catch (Exception e) {
                    // The fallback repeats the reset and UI cleanup so a failed stop still leaves
                    // the player ready for a new source.
                    Logger.logError(TAG, "unable to stop player", e);
                    if(mPlayer != null) {
                        mPlayer.reset();
                    }
                    dismissPreviewProgress();
                    mPlayerProgressBar.setSecondaryProgress(0);
                    mPlay.setImageResource(R.drawable.ic_action_play);
                }
            } , 300);
        }
    }

    private void changeView(SportCar car) {
        // Owned or free cars get the red drive button and no preview button; locked cars get the
        // grey button and a visible preview button, so previews are offered only for locked cars.
        if(car.isFree() || car.isHasPaid()) {
            mDriveBtn.setBackground(getResources().getDrawable(R.drawable.shape_rec_red));
            mPlay.setVisibility(View.INVISIBLE);
        } else {
            mDriveBtn.setBackground(getResources().getDrawable(R.drawable.shape_rec_grey));
            mPlay.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Returns whether drive can proceed without a permission request; on Android 10 and above it
     * fails when both fine and background location are denied, or when activity recognition is
     * denied.
     */
    private boolean checkPermission() {
        int checkResultForLocation = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int checkResultForBackground = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            int checkResultForActivityRecognition = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACTIVITY_RECOGNITION);

            // Both results must be denied for this branch to reject, so either location grant is
            // enough to pass it.
            if (checkResultForLocation != PackageManager.PERMISSION_GRANTED
                    && checkResultForBackground != PackageManager.PERMISSION_GRANTED
            ) {
                Logger.logInfo(TAG, "Permission to location/background location is disabled, make request");
                return false;
            }
            if (checkResultForActivityRecognition != PackageManager.PERMISSION_GRANTED
            ) {
                Logger.logInfo(TAG, "Permission to activity recognition is disabled, make request");
                return false;
            }
        } else {
            if (checkResultForLocation != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "Permission to location is disabled, make request");
                return false;
            }

        }
        return true;
    }

    private void showSnackbar(final int messageResId) {
        getActivity().runOnUiThread(() -> {
            Snackbar.make(getActivity().findViewById(R.id.container), getString(messageResId), Snackbar.LENGTH_LONG)
                    .setAnchorView(getActivity().findViewById(R.id.nav_view)).show();
        });
    }

    /**
     * Posted to the UI thread so it is usable from player and network callbacks; it uses
     * getActivity() without a null check, so it needs an attached fragment.
     */
    private void showSnackbar(final String message) {
        getActivity().runOnUiThread(() -> {
            Snackbar.make(getActivity().findViewById(R.id.container), message, Snackbar.LENGTH_LONG)
                    .setAnchorView(getActivity().findViewById(R.id.nav_view)).show();
        });
    }

    private void purchaseCar(View view) {
        // Needs a loaded user, since the user's gold balance decides which purchase screen opens.
        if(mCurrentUser != null) {
            if(!mSelectedCar.isHasPaid() && !mSelectedCar.isFree()) {
                // Packs product id, title, the user's current golds, price and the free flag into
                // the object handed to the purchase screens.
                BuyObject buyObject = new BuyObject(mSelectedCar.getProductId(), mSelectedCar.getTitle(), mCurrentUser.getGolds(),
                        mSelectedCar.getPrice(), false, mSelectedCar.isFree());
                showPacks(view, buyObject);
                appClickedLockedEvent();
            }
        }
    }

    /**
     * With enough golds, for example 500 against a price of 300, the checkout screen opens with a
     * confirmation message and a checkout event is sent; with 200 the buy dialog opens instead.
     */
    private void showPacks(View view,IBuyProduct buyProduct) {
        try {
            if (mCurrentUser != null && mCurrentUser.getGolds() >= buyProduct.getPrice()) {
                Bundle bundle = new Bundle();
                // The cast requires the product to be a BuyObject; any other IBuyProduct throws
                // here and the catch logs it.
                bundle.putSerializable(BuyObject.KEY, (BuyObject) buyProduct);
                bundle.putString("checkout_message", context.getString(R.string.dialog_checkout_yes_golds));
                navigateToFragment(view, R.id.navigation_checkout_product, bundle);
                appInitiateCheckoutEvent(buyProduct.getProductId());
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY, (BuyObject) buyProduct);
                navigateToFragment(view,R.id.navigation_buy_dialog,bundle);
            }
        }
        catch (Exception e){
            Logger.logError(TAG,"crash on show packs",e);
        }
    }

    private void handleSale(Resource<SaleModel> saleResource) {
        if(saleResource.isSuccessful()){
            // An enabled sale stores its flag and discount, hides the earn-golds banner, shows the
            // sale view and starts counting down to the end time.
            if(saleResource.data().isEnabled()){
                SharedDataManager.get().putBoolean("sale_enabled",true);
                SharedDataManager.get().putInt("sale_key",saleResource.data().getDiscount());
                saleModel = saleResource.data();
                banner.setVisibility(View.GONE);
                saleView.setVisibility(View.VISIBLE);
                endSaleTimeInMili = saleModel.getEndInMili();
                // Remaining time is measured against the device clock, e.g. an end two hours ahead
                // gives 7,200,000 ms, which shows as 02:00:00.
                leftSaleTimeInMili = endSaleTimeInMili - System.currentTimeMillis();
                // A non-positive remaining time makes CountDownTimer finish at once, which runs
                // stopSaleTimer and restores the banner.
                mSaleHandler.post(this::startSaleTimer);
            }else {
                stopSaleTimer();
                Logger.logDebug(TAG," sale model not enabled");
            }
        }
        else {
            Logger.logDebug(TAG, " unable to fetch eta");
        }
    }

    private void startSaleTimer(){
        // Cancels any earlier timer so repeated sale updates never leave two timers ticking.
        if(mSaleTimer != null){
            mSaleTimer.cancel();
        }
        Logger.logDebug(TAG,"sale left start timer: " + leftSaleTimeInMili);
        // Ticks every second; each tick stores the remaining time and shows it formatted.
        mSaleTimer =new CountDownTimer(leftSaleTimeInMili, 1000) {

            public void onTick(long millisUntilFinished) {
                leftSaleTimeInMili = millisUntilFinished;
                saleTime.setText(String.format(context.getString(R.string.sale_time_hpme), getTimeFormat(millisUntilFinished)));
            }

            public void onFinish() {
                stopSaleTimer();
            }
        }.start();
    }
    /**
     * Saves the remaining and end times without clearing the sale flag, so the sale state survives
     * the stop.
     */
    private void pauseSaleTimer(){
        if(mSaleTimer != null){
            mSaleTimer.cancel();
        }
        SharedDataManager.get().putLong("sale_left_mili",leftSaleTimeInMili);
        SharedDataManager.get().putLong("sale_end_mili",endSaleTimeInMili);
    }
    /**
     * Clears the stored sale flag and times, cancels the timer on the main thread and swaps the
     * sale view back to the earn-golds banner.
     */
    private void stopSaleTimer(){
        Logger.logDebug(TAG,"timer finish");
        SharedDataManager.get().putBoolean("sale_enabled",false);
        SharedDataManager.get().putLong("sale_left_mili",0);
        SharedDataManager.get().putLong("sale_end_mili",0);
        mSaleHandler.post(() -> {
            if(mSaleTimer != null){
                mSaleTimer.cancel();
            }
        });
        banner.setVisibility(View.VISIBLE);
        saleView.setVisibility(View.GONE);

    }

    private String getTimeFormat(long millis){
        // Hours are not wrapped into days, so 3,725,000 ms formats as 01:02:05 and 90,000,000 ms
        // as 25:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

    /**
     * Reports a tap on a locked car with its product id and title; mSelectedCar must be set.
     */
    private void appClickedLockedEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.getProductId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("click_on_locked_car", bundle);
    }

    /**
     * Sends a standard begin-checkout event and a second initiated-checkout event through
     * pushFacebookEvent, both carrying the product id.
     */
    private void appInitiateCheckoutEvent(String productId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            mainShareViewModel.pushFirebaseEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

            Bundle fb = new Bundle();
            fb.putString("fb_content_id", productId);
            mainShareViewModel.pushFacebookEvent("fb_mobile_initiated_checkout", fb);
        }catch (Exception e){
            Logger.logError(TAG,"crash on appInitiateCheckoutEvent",e);
        }
    }

    private void appEarnGoldsEvent() {
        try {

            Bundle bundle = new Bundle();
            mainShareViewModel.pushFirebaseEvent("click_main_earn_golds", bundle);
        }catch (Exception e){
            Logger.logError(TAG,"crash on appEarnGoldsEvent",e);
        }
    }
    /**
     * Reports a preview request with the selected car's id and title, sent only when a new preview
     * starts loading.
     */
    private void appPreviewEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.getProductId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("press_car_preview_event",bundle);
    }

}
