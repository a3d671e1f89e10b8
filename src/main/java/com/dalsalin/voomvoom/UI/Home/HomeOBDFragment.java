/*
 * Shows a looping horizontal carousel of sport cars and fills the name, detail texts, drive button
 * and audio preview for the centred car. Data arrives from an activity-scoped MainShareViewModel
 * through LiveData observers that onActivityCreated registers: the car list, car information,
 * preview URLs, the user and the skin, each stored in fields that later taps read. Every selection
 * goes through onCarItemChanged, which sets mSelectedCar, refreshes the texts, schedules a player
 * reset and recolours the drive button. The drive button sends a locked car into the purchase
 * flow; an unlocked car goes through the permission check, the location settings check and the OBD
 * device check before the view model starts the OBD activity. One MediaPlayer is created with the
 * views, toggled through mLoadUrl, and released in onDetach.
 */
package com.dalsalin.voomvoom.UI.Home;

import android.Manifest;
import android.app.Activity;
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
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
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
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
import com.dalsalin.voomvoom.UI.Adapters.HorizontalOBDPagerAdapter;
import com.dalsalin.voomvoom.UI.Buy.BuyObject;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.UI.Main.MainHomeFragment;
import com.dalsalin.voomvoom.Utils.Logger;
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
import java.util.Map;

public class HomeOBDFragment extends Fragment {

    /**
     * Adapter wrapped by mInfiniteSports; refreshDataList replaces its data whenever the car list
     * LiveData delivers.
     */
    private HorizontalOBDPagerAdapter mSportsCarAdapter;
    /**
     * Sorted list whose indices are the real positions reported by the infinite adapter, so
     * mSportsCarAdapterPosition indexes it directly.
     */
    private List<SportCar> mCarsList;
    /**
     * Set only by onCarItemChanged, and read by the play, purchase, drive and event code; null
     * until the first car is shown.
     */
    private SportCar mSelectedCar;
    private CoordinatorLayout mBackView;

    private DiscreteScrollView mSportsCarRecycleView;
    /**
     * Wraps the adapter so scrolling loops; its raw adapter positions must go through
     * getRealPosition before they index mCarsList.
     */
    private InfiniteScrollAdapter mInfiniteSports;
    private MainShareViewModel mainShareViewModel;
    private NavController navController;


    /**
     * Real index of the centred car, reused after a list refresh to pick the car to show again.
     */
    private int mSportsCarAdapterPosition;

    /**
     * When true, carousel changes and list refreshes leave the selection and detail views as they
     * are.
     */
    private boolean isKidsMode;
    /**
     * Null when the user response fails, and purchaseCar then returns without opening anything.
     */
    private User mCurrentUser;

    private static final String TAG = HomeOBDFragment.class.getSimpleName();
    /**
     * Carousel transition time in milliseconds.
     */
    private static final int TRANSITION_TIME = 400;
    /**
     * Request code given to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS_PRO = 1345;

    private TextView mCurrentCarName;
    private TextView mCarManuText,mCarOriginText,mCarProText,mCarEngineText,mCarBodyText,mCarSpeedText;

    /**
     * Built from the settings repository in initCarsList; turns each delivered Car list into the
     * SportCar list shown here.
     */
    private CarStore mCarStore;

    private ConstraintLayout mDriveBtn;

    /**
     * Single player for all previews: created in initViews, reset on every car change, released in
     * onDetach.
     */
    private MediaPlayer mPlayer;
    private ProgressBar mPlayerProgressBar;
    private ImageView mPlay;


    /**
     * Product ID to preview URL; the keys are seeded from the local car database, and later
     * updates only replace values for those keys.
     */
    private HashMap<String,String> mHashCarsPreviews;
    /**
     * Product ID to CarInformation; populateView leaves the detail texts unchanged for a car with
     * no entry.
     */
    private HashMap<String,CarInformation> mHashCarsInfo;

    /**
     * True once the current URL has been prepared and started; it decides whether a play tap
     * streams anew or toggles pause and resume.
     */
    private boolean mLoadUrl;

    /**
     * Captured in onAttach, which runs before onCreateView, so initViews and initCarsList can load
     * assets and the database.
     */
    private Context context;

    /**
     * Public no-argument constructor so the framework can recreate the fragment.
     */
    public HomeOBDFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        // Stops the player if it is playing, then releases it. Clearing mLoadUrl makes the
        // next tap load from scratch.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
            mLoadUrl = false;
        }
        super.onDetach();
    }

    /**
     * Returns a fragment whose arguments bundle is empty.
     */
    public static HomeOBDFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        HomeOBDFragment fragment = new HomeOBDFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews wires every view here, before onActivityCreated builds the adapter and
        // observers that use them.
        View root = inflater.inflate(R.layout.fragment_home_obd, container, false);
        initViews(root);
        return root;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Creates the maps, the empty car list and mCarStore before the adapter and observers,
        // because the observer callbacks write into those maps and call mCarStore.
        initCarsList();
        initListSportsCarAdapter();
        // Scoped to the activity, so this fragment shares one instance with any other fragment of
        // the same activity.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        // Observers are bound to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        mainShareViewModel.getCarPreviewsLiveData().observe(getViewLifecycleOwner(),this::updateCarPreviewsList);
        mainShareViewModel.getCarInfoLiveData().observe(getViewLifecycleOwner(),this::updateCarInfoHash);
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getCarsListObservable().observe(getViewLifecycleOwner(),this::updateSportsCarDataOnAdapter);
        mainShareViewModel.getSkinLiveData().observe(getViewLifecycleOwner(),this::loadBackgroundSkin);
    }

    private void initViews(View root){
        // The whole setup is one try block; an exception at any step is logged and leaves the
        // views after it unassigned.
        try{
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/myriad_pro_italic.ttf");
            navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            ImageView driverSettings = root.findViewById(R.id.driver_settings);
            driverSettings.setOnClickListener(v -> navigateToFragment(v,R.id.navigation_obd_driver_settings,new Bundle()));
            ConstraintLayout manageWidget = root.findViewById(R.id.manage_subs);
            manageWidget.setOnClickListener(v -> {
                Logger.logDebug(TAG," go to Sub OBD cars ");
                Bundle bundle = new Bundle();
                // The ordinal of HOME_OBD_SUB_FRAGMENT is put under both keys when navigating back
                // to the home destination.
                bundle.putInt("fragment_to_show_on_home",MainHomeFragment.MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal());
                bundle.putInt("fragment_to_show_on_home_obd",MainHomeFragment.MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal());
                navController.navigate(R.id.navigation_home,bundle);

            });

            mCurrentCarName = root.findViewById(R.id.car_name);
            mCurrentCarName.setTypeface(typeface);

            mBackView = root.findViewById(R.id.coordinatorLayout);
            mSportsCarRecycleView = root.findViewById(R.id.recycler_view_sports_cars);

            mDriveBtn = root.findViewById(R.id.bottom_layout);
            // Attaches the controller to the drive button so Navigation.findNavController(view) in
            // navigateToFragment resolves for taps routed through this view.
            Navigation.setViewNavController(mDriveBtn,navController);
            mDriveBtn.setOnClickListener(this::checkIfUserCanVoomVoomPRO);

            mCarManuText = root.findViewById(R.id.car_manu_text);
            mCarManuText.setTypeface(typeface);

            mCarOriginText = root.findViewById(R.id.car_origin_text);
            mCarOriginText.setTypeface(typeface);

            mCarProText = root.findViewById(R.id.car_prod_text);
            mCarProText.setTypeface(typeface);


            mCarEngineText = root.findViewById(R.id.car_engine_text);
            mCarEngineText.setTypeface(typeface);

            mCarBodyText = root.findViewById(R.id.car_body_text);
            mCarBodyText.setTypeface(typeface);

            mCarSpeedText = root.findViewById(R.id.car_speed_text);
            mCarSpeedText.setTypeface(typeface);

            // Media usage with the music content type, plus the legacy music stream type for older
            // audio routing.
            mPlayer = new MediaPlayer();
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            mPlayer.setAudioAttributes(audioAttributes);

            mPlayerProgressBar = root.findViewById(R.id.seekBar);
            mPlay = root.findViewById(R.id.play);
            // Plays the preview of whichever car is selected at tap time.
            mPlay.setOnClickListener(view -> playCarPreview(mSelectedCar.getProductId(), mSelectedCar.getTitle()));
        }catch (Exception e){
            Logger.logError(TAG,"crash on initViews",e);
        }
    }

    private void loadBackgroundSkin(Resource<Skin> skinResource){
        try{
            // Applies the skin's background resource to the root coordinator layout; a failed
            // resource only logs.
            if(skinResource.isSuccessful()){
                Skin currentSkin = skinResource.data();
                mBackView.setBackgroundResource(currentSkin.getBackgroundImage());
                Logger.logDebug(TAG," load skin succfull");
            }else{
                Logger.logError(TAG,"unable to fetch  loadBackgroundSkin ",skinResource.error());
            }
        }catch (Exception e){
            Logger.logError(TAG,"Crash on loadBackgroundSkin ",e);
        }

    }

    /**
     * Chooses one of three paths: no URL shows an error snackbar; nothing loaded starts a stream;
     * a loaded stream toggles. Example: first tap on car A streams it and, once prepared, mLoadUrl
     * becomes true; a second tap while playing pauses; a third resumes. After scrolling to car B,
     * populateView clears mLoadUrl, so the next tap streams B's URL.
     */
    private void playCarPreview(String productId, String carTitle){
        String mCarPreviewUrl  = mHashCarsPreviews.get(productId);
        if(mCarPreviewUrl == null){
            showSnackbar(String.format(getString(R.string.preview_url_error),carTitle));
            Logger.logDebug(TAG,"url not found: " + productId);
            return;
        }
        if (mPlayer != null   ) {
            // The pause icon is shown right away, before preparation finishes, so the button
            // reflects the request immediately.
            if(!mLoadUrl){
                showSnackbar(String.format(getString(R.string.car_playing_preview),carTitle));
                showPreviewProgress();
                mPlay.setImageResource(R.drawable.ic_action_pause);
                streamCarPreview(mCarPreviewUrl);
                appPreviewEvent();
            }else{
                if(mPlayer.isPlaying()){
                    dismissPreviewProgress();
                    mPlayer.pause();
                    mPlay.setImageResource(R.drawable.ic_action_play);
                }else{
                    showPreviewProgress();
                    mPlayer.start();
                    mPlay.setImageResource(R.drawable.ic_action_pause);
                }
            }
        }
    }

    private void handleUserDataResponse(Resource<User> userResource) {
        // A failed response clears the user, so later purchase taps do nothing until a successful
        // response arrives.
        if(userResource.isSuccessful()){
            mCurrentUser = userResource.data();
            Logger.logInfo(TAG,"user is ok with: " + mCurrentUser.getUId());
        }else{
            Logger.logWarn(TAG,"user is null");
            mCurrentUser = null;
        }

    }

    private void initCarsList(){
        // The car list starts empty, so the carousel shows nothing until the car list LiveData
        // delivers.
        mHashCarsInfo = new HashMap<>();
        mHashCarsPreviews = new HashMap<>();
        mCarsList = new ArrayList<>();
        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        ICarDao carDao = new CarLocalDb(context);
        ICarSettingsRepository repository = new CarSettingsRepository(carDao,carSettingsLocalDb);
        List<Car> defaultList = carDao.getAllCars();
        // One placeholder entry per local car fixes the set of product IDs that
        // updateCarPreviewsList can fill.
        for(Car car : defaultList){
            mHashCarsPreviews.put(car.getProductId(),"");
        }
        repository.getLatestCarSettings();
        mCarStore = new CarStore(repository);
    }


    private void initListSportsCarAdapter() {
        try{
            Collections.sort(mCarsList);
            mSportsCarRecycleView.setOrientation(DSVOrientation.HORIZONTAL);
            mSportsCarRecycleView.addOnItemChangedListener((viewHolder, adapterPosition) -> {
                // getRealPosition maps the looping adapter position back to an index in mCarsList.
                mSportsCarAdapterPosition = mInfiniteSports.getRealPosition(adapterPosition);
                if(!isKidsMode){
                    if(!mCarsList.isEmpty()){
                        onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
                        Log.d(TAG,"Sports car selected: " + mCarsList.get(mSportsCarAdapterPosition).toString());
                    }
                }
            });
            // Without an item animator, refreshDataList swaps the items in place.
            mSportsCarRecycleView.setItemAnimator(null);
            mSportsCarAdapter = new HorizontalOBDPagerAdapter(
                    context, mCarsList, (view, item) -> clickToShowPacks(view));
            mInfiniteSports = InfiniteScrollAdapter.wrap(mSportsCarAdapter);
            mSportsCarRecycleView.setAdapter(mInfiniteSports);
            mSportsCarRecycleView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            mSportsCarRecycleView.setItemTransitionTimeMillis(TRANSITION_TIME);
            // The centred car grows to 1.05 and side cars shrink towards 0.8, scaled around the
            // bottom centre so the cars stay on a common baseline.
            mSportsCarRecycleView.setItemTransformer(new ScaleTransformer.Builder()
                    .setMaxScale(1.05f)
                    .setMinScale(0.8f)
                    .setPivotX(Pivot.X.CENTER)
                    .setPivotY(Pivot.Y.BOTTOM) // CENTER is a default one
                    .build());

            if(!mCarsList.isEmpty()){
                mSportsCarAdapterPosition = 0;
                onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
            }
            Logger.logDebug(TAG,"initListOfSportsCar");
        }catch (Exception e){
            Logger.logError(TAG," crash on initListOfSportsCar",e);
        }

    }

    private void updateCarInfoHash(Resource<List<CarInformation>> carInformationListResource){
        // Merges into the map: a repeated product ID overwrites the older entry, and entries
        // missing from the new list are kept. The displayed texts change only on the next
        // populateView.
        if(carInformationListResource.isSuccessful()){
            if(mHashCarsInfo != null){
                for(CarInformation carInfo : carInformationListResource.data()){
                    mHashCarsInfo.put(carInfo.getProductId(),carInfo);
                }
                Logger.logDebug(TAG,"update car info hash sucess..");
            }
        }else{
            Logger.logError(TAG,"unable to fetch car info list",carInformationListResource.error());
        }
    }

    private void updateCarPreviewsList(Resource<CarsPreviews> carsPreviewsResource){
        if(carsPreviewsResource.isSuccessful()){
            if(mHashCarsPreviews != null){
                CarsPreviews carsPreviews = carsPreviewsResource.data();
                // Only values of existing keys are replaced, so the map's structure does not
                // change during the entrySet loop and no ConcurrentModificationException arises.
                for(Map.Entry<String,String> entry : mHashCarsPreviews.entrySet()){
                    String productId = entry.getKey();
                    mHashCarsPreviews.put(productId,carsPreviews.getCarPreviewsByID(productId));
                }
                Logger.logInfo(TAG,"add cars url preview");
            }
        }else{
            Logger.logError(TAG,"unable to fetch car previews list",carsPreviewsResource.error());
        }
    }

    private void updateSportsCarDataOnAdapter(Resource<List<Car>> resource){
        try{
            if(resource.isSuccessful()){
                List<Car> carsList = resource.data();
                // The new list replaces the field, but the previous index is kept. Example: at
                // index 2 of five cars, a refresh with five cars re-selects index 2 of the newly
                // sorted list, which may be another car if the order changed.
                mCarsList = mCarStore.getDriveSportCarData(carsList);
                Collections.sort(mCarsList);
                mSportsCarAdapter.refreshDataList(mCarsList);
                mInfiniteSports.notifyDataSetChanged();
                // If the index is out of range for the new list, get throws and the catch logs it,
                // leaving the previous selection shown.
                if(!isKidsMode){
                    onCarItemChanged(mCarsList.get(mSportsCarAdapterPosition));
                }
                Logger.logDebug(TAG,"updateSportsCarDataOnAdapter");
            }else{
                Logger.logError(TAG,"unable to update sports car adapter",resource.error());
            }
        }catch (Exception e){
            Logger.logError(TAG," crash on updateSportsCarDataOnAdapter",e);
        }

    }

    private void showSettingDialog() {
        // The request only describes what the settings check must support; no location updates are
        // requested here.
        LocationRequest locationRequest = LocationRequest.create();
        long UPDATE_LOCATION_INTERVAL = 1;
        long FASTEST_LOCATION_INTERVAL = 0;
        locationRequest.setInterval(UPDATE_LOCATION_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_LOCATION_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Marks location as required to continue, for the settings dialog.
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(builder.build());
        result.addOnCompleteListener(task -> {
            try {
                // getResult rethrows the check's failure as an ApiException, so reaching the next
                // line means the settings are satisfied.
                LocationSettingsResponse response = task.getResult(ApiException.class);
                if(isOBDExistBeforeDrive()){
                    Logger.logDebug(TAG,"start OBD activity from  location response");
                    mainShareViewModel.startOBDctivity(mSelectedCar);
                }
                Log.d(TAG,"GPS OK- from dialog");
            } catch (ApiException exception) {
                // Only RESOLUTION_REQUIRED is handled, by showing the system dialog; other status
                // codes end the flow without any message.
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Logger.logInfo(TAG,"Showing location dialog");
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Started with the activity; its result comes back under
                            // REQUEST_CHECK_SETTINGS_PRO.
                            resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS_PRO);
                        } catch (IntentSender.SendIntentException e) {
                            Logger.logError(TAG,"crash on startResolutionForResult gps",e);
                        } catch (ClassCastException e) {
                            Logger.logError(TAG,"crash on startResolutionForResult gps-ClassCastException",e);
                        }
                        break;
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the settings-resolution request; RESULT_OK continues to the OBD check, and
        // RESULT_CANCELED shows a snackbar whose action runs the settings check again.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_PRO:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        // Start the OBD activity if a valid OBD device exists
                        if(isOBDExistBeforeDrive()){
                            Logger.logDebug(TAG,"start OBD activity from  Pro settings");
                            mainShareViewModel.startOBDctivity(mSelectedCar);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.container),
                                R.string.snake_message_gps, Snackbar.LENGTH_LONG)
                                .setDuration(0);
                        //noinspection ConstantConditions
                        ((TextView) snackbar.getView()
                                .findViewById(R.id.snackbar_text))
                                .setMaxLines(3);
                        snackbar.setAction(getString(R.string.snake_message_permissions_enable), view -> showSettingDialog())
                                .setActionTextColor(context.getColor(R.color.red_banner))
                                .setAnchorView(getActivity().findViewById(R.id.nav_view))
                                .show();
                        Logger.logInfo(TAG,"result Gps settings - close - regular");
                        break;
                }
            default:
        }
    }

    private void navigateToFragment(View view,int frgId,Bundle bundle){
        // Looks up the controller from the view, so the view must sit in a hierarchy with a
        // NavController, or carry one as mDriveBtn does.
        Navigation.findNavController(view).navigate(frgId,bundle);
    }

    /**
     * Runs on the main looper. setDataSource needs the player to be idle, which is why
     * populateView resets it before another URL is loaded. Preparation runs asynchronously, and
     * mLoadUrl is set only after prepare and start succeed. If they fail, the error is logged and
     * the next tap tries to stream again.
     */
    private void streamCarPreview(String audioUrl){
        // Posting to the main looper runs setDataSource and the listeners on the UI thread, even
        // when the caller is already on it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try{
                if (mPlayer != null) {
                    mPlayer.setDataSource(audioUrl);
                    mPlayer.setOnPreparedListener(mediaPlayer -> {
                        mediaPlayer.start();
                        showPreviewProgress();
                        mPlay.setImageResource(R.drawable.ic_action_pause);
                        mLoadUrl = true;
                        Logger.logDebug(TAG,"fetched sound");
                    });

                    mPlayer.setOnCompletionListener(mediaPlayer -> {
                        mPlay.setImageResource(R.drawable.ic_action_play);
                        dismissPreviewProgress();
                        mPlayerProgressBar.setSecondaryProgress(0);
                    });

                    // The buffering percentage is shown as secondary progress only while it does
                    // not exceed the bar's maximum.
                    mPlayer.setOnBufferingUpdateListener((mediaPlayer, i) -> {
                        if(i <= mPlayerProgressBar.getMax()){
                            mPlayerProgressBar.setSecondaryProgress(i);
                        }
                    });
                    // Returns at once; the prepared listener starts playback and sets mLoadUrl. If
                    // preparation fails, mLoadUrl stays false.
                    mPlayer.prepareAsync();
                }
            }catch (Exception e){
                Logger.logError(TAG," crash on play car preview",e);
            }
        });


    }

    private void showPreviewProgress(){
        // Skips the update when the fragment has no activity, for example after detach;
        // runOnUiThread lets callbacks from any thread call this.
        if(getActivity() != null){
            getActivity().runOnUiThread(() -> {
                mPlayerProgressBar.setIndeterminate(true);
                mPlayerProgressBar.setVisibility(View.VISIBLE);
            });
        }
    }

    private void dismissPreviewProgress(){
        if(getActivity() != null){
            getActivity().runOnUiThread(() -> mPlayerProgressBar.setVisibility(View.INVISIBLE));
        }
    }



    private void clickToShowPacks(View view){
        // Only a car that is neither paid nor free opens the purchase flow; taps on unlocked cars
        // do nothing here.
        if( !mSelectedCar.isHasPaid() && !mSelectedCar.isFree()){
            purchaseCar(view);
        }
    }

    private void checkIfUserCanVoomVoomPRO(View view){
        // The drive button does nothing until a car has been selected.
        if(mSelectedCar == null){
            return;
        }
        // A locked car goes to purchase and never reaches the location checks.
        if( !mSelectedCar.isHasPaid() && !mSelectedCar.isFree()){
            if(!mSelectedCar.isHasPaid() ){
                purchaseCar(view);
            }
            return;
        }
        // Permissions first, then location settings, then the OBD check inside showSettingDialog;
        // missing permissions are handed to the view model to request.
        if(checkPermission()){
            showSettingDialog();
        }else{
            mainShareViewModel.requestForPermissions();
        }
    }

    private boolean isOBDExistBeforeDrive(){
        // Three outcomes: no device or an invalid device each show their own error message through
        // the view model and return false; only a valid device returns true.
        if(mainShareViewModel.getOBDDevice() != null){
            if(mainShareViewModel.getOBDDevice().isValid()){
                Logger.logDebug(TAG,"start OBD activity ");
                return true;
            }else{
                mainShareViewModel.showOBDErrorMessage(getString(R.string.obd_config_invalid_error_message));
                Logger.logWarn(TAG," OBD is not valid");
                return false;
            }
        }else{
            mainShareViewModel.showOBDErrorMessage(getString(R.string.obd_config_register_before_drive_message));
            Logger.logWarn(TAG," OBD not found");
            return false;
        }
    }


    // region [UI]
    private void onCarItemChanged(SportCar item) {
        // Single entry point for a new selection, so mSelectedCar, the texts, the player state and
        // the button colours change together.
        mSelectedCar = item;
        populateView(item);
        changeView(item);
    }

    private void populateView(SportCar item){
        Car car = item.getBaseCar();
        mCurrentCarName.setText(car.getTitle());
        if(mHashCarsInfo != null){
            CarInformation carInformation = mHashCarsInfo.get(car.getProductId());
            if(carInformation != null){
                // CarInformation holds string resource IDs, which are resolved here against the
                // fragment's resources.
                mCarManuText.setText(getResources().getString(carInformation.getManufacturer()));
                mCarOriginText.setText(getResources().getString(carInformation.getOrigin()));
                mCarProText.setText(getResources().getString(carInformation.getProduction()));
                mCarEngineText.setText(getResources().getString(carInformation.getEngine()));
                mCarBodyText.setText(getResources().getString(carInformation.getBody()));
                mCarSpeedText.setText(getResources().getString(carInformation.getSpeed()));
            }
            // Cleared at once, before the delayed reset, so the next play tap streams the new
            // car's URL instead of resuming the old one.
            mLoadUrl = false;

            // Stops and resets the player 300 ms after the car changes. Only a player that is
            // still playing gets stopped, and every player is reset. Either way the bar and play
            // icon go back to idle, including on the error path.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try{
                    if (mPlayer != null) {
                        if(mPlayer.isPlaying()){
                            mPlayer.stop();// stop current song
                        }
                        mPlayer.reset();
                        Logger.logDebug(TAG,"stop & reset player");
                        dismissPreviewProgress();
                        mPlayerProgressBar.setSecondaryProgress(0);
                        mPlay.setImageResource(R.drawable.ic_action_play);
                    }

                }catch (Exception e){
                    Logger.logError(TAG,"unable to stop player",e);
                    if (mPlayer != null) {
                        mPlayer.reset();
                    }
                    dismissPreviewProgress();
                    mPlayerProgressBar.setSecondaryProgress(0);
                    mPlay.setImageResource(R.drawable.ic_action_play);
                }
            },300);
        }
    }


    private void changeView(SportCar item){
        // Free or paid cars get the red drive button and no preview button; locked cars get the
        // grey button and a visible preview button.
        if(item.isFree() || item.isHasPaid() ){
            mDriveBtn.setBackground(getResources().getDrawable(R.drawable.shape_rec_red));
            mPlay.setVisibility(View.INVISIBLE);
        }
        else {
            mDriveBtn.setBackground(getResources().getDrawable(R.drawable.shape_rec_grey));
            mPlay.setVisibility(View.VISIBLE);
        }
    }

    private boolean checkPermission() {
        // On Android 10 and above, the check fails when neither fine nor background location is
        // granted, and otherwise when activity recognition is missing. Example: fine granted,
        // background denied and recognition granted returns true. Below Android 10 only fine
        // location counts.
        int permissionFineLocationApproved =
                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int permissionBackgroundLocationApproved =
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            int permissionRecognitionLocationApproved =
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACTIVITY_RECOGNITION);

            if (permissionFineLocationApproved != PackageManager.PERMISSION_GRANTED && permissionBackgroundLocationApproved != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "Permission to location/background location is disabled, make request");
                return false;
            } else if (permissionRecognitionLocationApproved != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "Permission to activity recognition is disabled, make request");
                return false;
            }
        } else {
            if (permissionFineLocationApproved != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "Permission to location is disabled, make request");
                return false;
            }
        }
        return true;
    }

    /**
     * Posts through runOnUiThread so callers on other threads can show it; both overloads anchor
     * above the navigation view.
     */
    private void showSnackbar(@StringRes int stringID){
        //noinspection ConstantConditions
        getActivity().runOnUiThread(() -> Snackbar.make(getActivity().findViewById(R.id.container), getString(stringID), Snackbar.LENGTH_LONG)
                .setAnchorView(getActivity().findViewById(R.id.nav_view))
                .show());
    }

    private void showSnackbar(String str){
        //noinspection ConstantConditions
        getActivity().runOnUiThread(() -> Snackbar.make(getActivity().findViewById(R.id.container), str, Snackbar.LENGTH_LONG)
                .setAnchorView(getActivity().findViewById(R.id.nav_view))
                .show());
    }
    // endregion

    // region [Payment and Subs]

    private void purchaseCar(View view){
        // Without a loaded user, there is no gold balance to build the purchase from.
        if(mCurrentUser == null ){
            return;
        }
        if(mSelectedCar.isHasPaid() || mSelectedCar.isFree()){
            return;
        }
        // The purchase object carries the car's ID, its title, the user's gold balance, the car's
        // price, a false flag and the car's free flag.
        BuyObject itemToBuy = new BuyObject(
                mSelectedCar.getProductId(),
                mSelectedCar.getTitle(),
                mCurrentUser.getGolds(),
                mSelectedCar.getPrice(), // get car price
                false,
                mSelectedCar.isFree());
        showPacks(view, itemToBuy);
        appClickedLockedEvent();
    }

    private void showPacks(View view , IBuyProduct item){
        try{
            // Enough gold opens checkout directly; otherwise the buy dialog opens. Example: 500
            // golds for a 300-gold car goes to checkout, while 200 golds goes to the buy dialog.
            if(mCurrentUser != null && mCurrentUser.getGolds() >= item.getPrice()){
                Bundle bundle = new Bundle();
                // The cast requires a BuyObject; any other IBuyProduct throws, and the catch below
                // logs it.
                bundle.putSerializable(BuyObject.KEY,(BuyObject)item);
                bundle.putString("checkout_message",context.getString(R.string.dialog_checkout_yes_golds));
                navigateToFragment(view,R.id.navigation_checkout_product,bundle);
                appInitiateCheckoutEvent(item.getProductId());
            }else{
                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY,(BuyObject)item);
                navigateToFragment(view,R.id.navigation_buy_dialog,bundle);
            }
        }catch (Exception e){
            Logger.logError(TAG,"crash on show packs",e);
        }
    }

    // endregion

    // region [Events]
    private void appClickedLockedEvent(){
        // Logged each time a locked car's purchase flow opens, with the car's ID and title.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID,mSelectedCar.getProductId());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("click_on_locked_car",params);
    }

    private void appInitiateCheckoutEvent(String productId){
        try{
            // The same checkout start is reported twice, once as a Firebase event and once as a
            // Facebook event, each keyed by the product ID.
            Bundle values = new Bundle();
            values.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            mainShareViewModel.pushFirebaseEvent("begin_checkout", values);

            Bundle valuesFB = new Bundle();
            valuesFB.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            mainShareViewModel.pushFacebookEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, valuesFB);
        }catch (Exception e){
            Logger.logError(TAG,"crash on appInitiateCheckoutEvent",e);
        }

    }

    private void appPreviewEvent(){
        // Logged only when a new stream starts, not on pause or resume.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID,mSelectedCar.getProductId());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("press_car_preview_event",params);
    }
    // endregion

}
