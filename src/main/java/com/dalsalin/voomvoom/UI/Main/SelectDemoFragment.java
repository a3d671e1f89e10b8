/*
 * Shows the demo car screen: horizontal lists of sports and kids demo cars, a three-column grid of
 * the user's open cars, a top-rated strip, a shop banner and a pro driver button. Data arrives
 * through LiveData from two activity-scoped view models, MainShareViewModel and RateViewModel; a
 * single car list feeds both demo adapters, the open-cars feed is filtered to paid or free cars,
 * and car info plus preview URLs collect in mHashCarsInfo for showCarInfo. Tapping a demo car
 * starts DemoActivity when the car is free or paid, otherwise it opens checkout or the buy dialog
 * depending on the user's gold. The top-rated strip appears once after a shared flag is set,
 * checked on resume and by a listener while resumed.
 */
package com.dalsalin.voomvoom.UI.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.CarInformation;
import com.dalsalin.voomvoom.Data.Entity.CarsPreviews;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.TopRatedCar;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.Data.LocalDb.CarLocalDb;
import com.dalsalin.voomvoom.Data.LocalDb.CarSettingsLocalDb;
import com.dalsalin.voomvoom.DemoActivity;
import com.dalsalin.voomvoom.Domain.DemoModeUseCase;
import com.dalsalin.voomvoom.Model.CarStore;
import com.dalsalin.voomvoom.Model.SportCar;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Repository.CarSettingsRepository;
import com.dalsalin.voomvoom.UI.Adapters.ListCarsDemoAdapter;
import com.dalsalin.voomvoom.UI.Adapters.ListMyCarDemoAdapter;
import com.dalsalin.voomvoom.UI.Adapters.ListTopRatedCarsAdapter;
import com.dalsalin.voomvoom.UI.Buy.BuyObject;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.UI.GridRecyclerView;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;
import com.dalsalin.voomvoom.ViewModel.RateViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDemoFragment extends Fragment {

    private static final String TAG = "SelectDemoFragment";
    /**
     * Kept from onAttach and used for adapters, layout managers, preferences and the checkout
     * message string.
     */
    private Context context;
    private SportCar mSelectedCar;
    private MainShareViewModel mainShareViewModel;
    private List<SportCar> mCarsList;
    private List<SportCar> mCarsOpenList;
    private List<SportCar> mKidsList;
    private CarStore mCarStore;
    private ListCarsDemoAdapter mDemoSportsCarsAdapter;
    private ListCarsDemoAdapter mDemoKidsCarsAdapter;
    private ListMyCarDemoAdapter mMyCarsAdapter;
    /**
     * Car information keyed by product id; filled by updateCarInfoHash, given preview URLs by
     * updateCarPreviewsList, read by showCarInfo.
     */
    private HashMap<String, CarInformation> mHashCarsInfo;
    private NestedScrollView mLayout;
    private ConstraintLayout proButton;
    private User mCurrentUser;
    private RateViewModel rateViewModel;
    private ListTopRatedCarsAdapter mTopRatedAdapter;
    private View mTopRatedLayout;
    // A left demo sets the flag in its onStop, after this tab has resumed.
    private final SharedPreferences.OnSharedPreferenceChangeListener topRatedFlagListener = (prefs, key) -> {
        if (DemoModeUseCase.SHOW_TOP_RATED_CARS.equals(key)) showTopRatedCars();
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static SelectDemoFragment newInstance() {
        return new SelectDemoFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_demo, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        TextView kidsText = rootView.findViewById(R.id.kids_text);
        Spannable finalText = new SpannableString("Kids");
        // Each span covers one letter of "Kids": [0,1) K blue, [1,2) i gold, [2,3) d green, [3,4)
        // s red; exclusive-exclusive keeps text inserted at a boundary outside the span.
        finalText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mb_blue)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gold_coin_color)), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mb_green)), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mb_red)), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        kidsText.setText(finalText);
        mLayout = rootView.findViewById(R.id.layout);
        rootView.findViewById(R.id.banner_buy_cars).setOnClickListener(v -> navigateToFragment(v, R.id.navigation_shop, new Bundle()));
        proButton = rootView.findViewById(R.id.pro_driver_btn);
        proButton.setOnClickListener(v -> startProfDriverActivity());
        mTopRatedLayout = rootView.findViewById(R.id.top_rated_layout);
        RecyclerView topRatedRecyclerView = rootView.findViewById(R.id.recycler_view_top_rated);
        // Starts empty; updateTopRatedCarsOnAdapter swaps in the loaded list.
        mTopRatedAdapter = new ListTopRatedCarsAdapter(this.context, new ArrayList<>());
        topRatedRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        topRatedRecyclerView.setAdapter(mTopRatedAdapter);
        // rateViewModel is assigned in onActivityCreated, after this method, so it is read only on
        // click; the resulting show-shop event is observed there and performs the navigation.
        rootView.findViewById(R.id.top_rated_shop_btn).setOnClickListener(v -> rateViewModel.showShop());
        // Must run before the adapters receive data: it creates the lists, the info hash and the
        // CarStore that every update callback uses.
        initCarsList();
        initListCarsAdapter(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        // Lets the view model react to the activity's lifecycle, not just this fragment's view.
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        // One car list feeds both demo adapters; CarStore picks the sports and kids subsets
        // separately.
        mainShareViewModel.getCarsListObservable().observe(getViewLifecycleOwner(), carsResource -> {
            updateSportsCarDataOnAdapter(carsResource);
            updateKidsDataOnAdapter(carsResource);
        });
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getSkinLiveData().observe(getViewLifecycleOwner(), this::loadBackgroundSkin);
        mainShareViewModel.getCarPreviewsLiveData().observe(getViewLifecycleOwner(), this::updateCarPreviewsList);
        mainShareViewModel.getCarInfoLiveData().observe(getViewLifecycleOwner(), this::updateCarInfoHash);
        mainShareViewModel.getAllOpenCarsLiveData().observe(getViewLifecycleOwner(), this::updateOpenCarsDataOnAdapter);
        rateViewModel = new ViewModelProvider(getActivity()).get(RateViewModel.class);
        getActivity().getLifecycle().addObserver(rateViewModel);
        rateViewModel.getTopRatedCarsLiveData().observe(getViewLifecycleOwner(), this::updateTopRatedCarsOnAdapter);
        rateViewModel.getShowTopRatedLiveData().observe(getViewLifecycleOwner(), event -> {
            // Only a non-null content makes the strip visible; nothing in this class hides it
            // again.
            if (event.getContentIfNotHandled() != null) mTopRatedLayout.setVisibility(View.VISIBLE);
        });
        rateViewModel.getShowShopLiveData().observe(getViewLifecycleOwner(), event -> {
            // mTopRatedLayout serves only as an anchor view inside the navigation host for finding
            // the controller.
            if (event.getContentIfNotHandled() != null) navigateToFragment(mTopRatedLayout, R.id.navigation_shop, new Bundle());
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is held in a field because default SharedPreferences keeps listeners only
        // weakly; registering here and unregistering in onPause limits flag reactions to the
        // resumed state, and the direct call below catches a flag set while paused.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(topRatedFlagListener);
        showTopRatedCars();
    }

    @Override
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(topRatedFlagListener);
        super.onPause();
    }

    /**
     * After a demo was left: loads the top-rated cars and shows them once, then clears the flag.
     */
    private void showTopRatedCars() {
        // Clearing the flag before loading makes the strip show once per set: true leads to clear,
        // load and show, and the next resume reads false and does nothing.
        if (SharedDataManager.get().getBoolean(DemoModeUseCase.SHOW_TOP_RATED_CARS, false)) {
            SharedDataManager.get().putBoolean(DemoModeUseCase.SHOW_TOP_RATED_CARS, false);
            rateViewModel.loadTopRatedCars();
            rateViewModel.showTopRated();
        }
    }

    private void updateTopRatedCarsOnAdapter(Resource<List<TopRatedCar>> resource) {
        if (resource.isSuccessful()) {
            mTopRatedAdapter.refreshDataList(resource.data());
        } else {
            Logger.logError(TAG, "unable to load top rated cars", resource.error());
        }
    }

    private void handleUserDataResponse(Resource<User> resource) {
        if (resource.isSuccessful()) {
            mCurrentUser = resource.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
            // The button is only ever hidden here, never shown again, so a later user without the
            // subscription still sees it hidden.
            if (mCurrentUser.hasOBDSubscription()) {
                proButton.setVisibility(View.GONE);
            }
        } else {
            // Clearing the user makes purchaseCar do nothing until a successful user response
            // arrives.
            mCurrentUser = null;
            Logger.logError(TAG, getString(R.string.error_message_fetching_user), resource.error());
        }
    }

    private void loadBackgroundSkin(Resource<Skin> resource) {
        try {
            if (resource.isSuccessful()) {
                Skin skin = resource.data();
                // The skin supplies a drawable resource id for the scrolling layout's background;
                // any exception is logged instead of crashing.
                mLayout.setBackgroundResource(skin.getBackgroundImage());
                Logger.logDebug(TAG, " load skin succfull");
            } else {
                Logger.logError(TAG, "unable to fetch  loadBackgroundSkin ", resource.error());
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on loadBackgroundSkin ", ex);
        }
    }

    private void initCarsList() {
        mHashCarsInfo = new HashMap<>();
        mCarsList = new ArrayList<>();
        mCarsOpenList = new ArrayList<>();
        mKidsList = new ArrayList<>();
        CarSettingsLocalDb carSettingsLocalDb = new CarSettingsLocalDb();
        CarLocalDb carLocalDb = new CarLocalDb(this.context);
        CarSettingsRepository carSettingsRepository = new CarSettingsRepository(carLocalDb, carSettingsLocalDb);
        // CarStore turns Car entities into SportCar items through a repository over the car and
        // car settings local stores.
        mCarStore = new CarStore(carSettingsRepository);
    }

    private void initListCarsAdapter(View rootView) {
        try {
            RecyclerView gridRecyclerView = rootView.findViewById(R.id.recycler_view_open_sports_cars);
            // Both demo lists use checkCarPurchase as their click callback, while the my-cars grid
            // below opens car info instead.
            mDemoSportsCarsAdapter = new ListCarsDemoAdapter(this.context, new ArrayList<>(), this::checkCarPurchase);
            gridRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
            gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
            gridRecyclerView.setAdapter(mDemoSportsCarsAdapter);
            RecyclerView gridKidsRecyclerView = rootView.findViewById(R.id.recycler_view_open_kids_cars);
            mDemoKidsCarsAdapter = new ListCarsDemoAdapter(this.context, new ArrayList<>(), this::checkCarPurchase);
            gridKidsRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
            gridKidsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            gridKidsRecyclerView.setAdapter(mDemoKidsCarsAdapter);
            GridRecyclerView gridRecyclerViewMyCars = rootView.findViewById(R.id.recycler_view_my_cars);
            mMyCarsAdapter = new ListMyCarDemoAdapter(this.context, this, new ArrayList<>(), this::showCarInfo);
            gridRecyclerViewMyCars.setLayoutManager(new GridLayoutManager(this.context, 3));
            gridRecyclerViewMyCars.setItemAnimator(new DefaultItemAnimator());
            gridRecyclerViewMyCars.setAdapter(mMyCarsAdapter);
            Logger.logDebug(TAG, "initListOfSportsCar");
        } catch (Exception ex) {
            Logger.logError(TAG, " crash on initListOfSportsCar", ex);
        }
    }

    private void updateCarInfoHash(Resource<List<CarInformation>> resource) {
        if (resource.isSuccessful()) {
            List<CarInformation> carsInfo = resource.data();
            if (mHashCarsInfo != null) {
                for (CarInformation car : carsInfo) {
                    // Entries are keyed by product id, so a repeated id replaces the earlier
                    // entry.
                    mHashCarsInfo.put(car.getProductId(), car);
                }
                Logger.logDebug(TAG, "update car info hash sucess..");
            }
        } else {
            Logger.logError(TAG, "unable to fetch car info list", resource.error());
        }
    }

    private void updateCarPreviewsList(Resource<CarsPreviews> resource) {
        if (resource.isSuccessful()) {
            if (mHashCarsInfo != null) {
                CarsPreviews carsPreviews = resource.data();
                // Putting an existing key back does not change the map's structure, so this
                // iteration raises no ConcurrentModificationException; the value object is updated
                // in place.
                for (Map.Entry<String, CarInformation> hashEntry : mHashCarsInfo.entrySet()) {
                    String key = hashEntry.getKey();
                    CarInformation value = hashEntry.getValue();
                    // Only entries already in the hash get a URL, so preview URLs depend on car
                    // info having arrived first; info added later keeps no URL until previews are
                    // delivered again.
                    String url = carsPreviews.getCarPreviewsByID(key);
                    value.setUrl(url);
                    mHashCarsInfo.put(key, value);
                }
            }
        } else {
            Logger.logError(TAG, "unable to fetch car previews list", resource.error());
        }
    }

    private void updateSportsCarDataOnAdapter(Resource<List<Car>> resource) {
        try {
            if (resource.isSuccessful()) {
                List<Car> carList = resource.data();
                // The list is replaced on each delivery and sorted by SportCar's natural ordering
                // before the adapter refresh.
                mCarsList = mCarStore.getDemoSportCarDataFrom(carList);
                Collections.sort(mCarsList);
                mDemoSportsCarsAdapter.refreshDataList(mCarsList);
                Logger.logDebug(TAG, "updateSportsCarDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update sports car adapter", resource.error());
            }
        } catch (Exception ex) {
            Logger.logError(TAG, " crash on updateSportsCarDataOnAdapter", ex);
        }
    }

    private void updateKidsDataOnAdapter(Resource<List<Car>> resource) {
        try {
            if (resource.isSuccessful()) {
                List<Car> carList = resource.data();
                // Uses the same delivered car list as the sports update, selecting kids cars
                // instead.
                mKidsList = mCarStore.getDemoKidsDataFrom(carList);
                Collections.sort(mKidsList);
                mDemoKidsCarsAdapter.refreshDataList(mKidsList);
                Logger.logDebug(TAG, "updateKidsDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update sports car adapter", resource.error());
            }
        } catch (Exception ex) {
            Logger.logError(TAG, " crash on updateKidsDataOnAdapter", ex);
        }
    }


    private void updateOpenCarsDataOnAdapter(Resource<List<Car>> resource) {
        try {
            if (resource.isSuccessful()) {
                List<Car> carList = resource.data();
                // Open cars reuse the sports conversion, then keep only paid or free ones.
                List<SportCar> sportCarsList = mCarStore.getDemoSportCarDataFrom(carList);
                mCarsOpenList = prepareOpenCarsData(sportCarsList);
                Logger.logDebug(TAG, "cars sizr: " + carList.size());
                Collections.sort(mCarsOpenList);
                mMyCarsAdapter.refreshDataList(mCarsOpenList);
                Logger.logDebug(TAG, "updateOpenCarsDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update sports car adapter", resource.error());
            }
        } catch (Exception ex) {
            Logger.logError(TAG, " crash on updateOpenCarsDataOnAdapter", ex);
        }
    }

    // keeps only the cars that were paid for or are free
    private List<SportCar> prepareOpenCarsData(List<SportCar> carList) {
        List<SportCar> finalCarList = new ArrayList<>();
        // If an exception stops the loop, the cars collected so far are still returned.
        try {
            for (SportCar car : carList) {
                if (car.isHasPaid() || car.isFree()) {
                    finalCarList.add(car);
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, " Crash on prepareOpenCarsData", ex);
        }
        return finalCarList;
    }

    private void showCarInfo(View view, Object data) {
        try {
            mSelectedCar = (SportCar) data;
            Bundle bundle = new Bundle();
            bundle.putSerializable(SportCar.KEY, (SportCar) data);
            // Missing info for the product id puts null under this key.
            bundle.putSerializable("car_information", mHashCarsInfo.get(mSelectedCar.getProductId()));
            navigateToFragment(view, R.id.navigation_car_info, bundle);
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on showCarInfo", ex);
        }
    }

    public void playDemo(View view, Object data) {
        try {
            // Same as a demo card tap, with any exception logged.
            checkCarPurchase(view, data);
        } catch (Exception ex) {
            Logger.logError(TAG, " Crash on playDemo: " + mSelectedCar.getProductId(), ex);
        }
    }

    private void checkCarPurchase(View view, Object data) {
        mSelectedCar = (SportCar) data;
        // Free or paid cars go straight to the demo, passing the car as an extra under a fixed
        // key; any other car goes to the purchase path.
        if (mSelectedCar.isFree() || mSelectedCar.isHasPaid()) {
            Intent intent = new Intent(getActivity(), DemoActivity.class);
            intent.putExtra("7899", mSelectedCar);
            startActivity(intent);
            Log.d(TAG, "start demo mode with :" + mSelectedCar.getTitle());
        } else {
            purchaseCar(view);
        }
    }

    private void navigateToFragment(View view, int navigationFragmentId, Bundle bundle) {
        NavController nav = Navigation.findNavController(view);
        nav.navigate(navigationFragmentId, bundle);
    }

    private void purchaseCar(View view) {
        // Without a loaded user the tap does nothing; the paid and free checks repeat the caller's
        // test so purchase runs only for locked cars.
        if (mCurrentUser != null && !mSelectedCar.isHasPaid() && !mSelectedCar.isFree()) {
            BuyObject buyObject = new BuyObject(mSelectedCar.getProductId(), mSelectedCar.getTitle(), mCurrentUser.getGolds(), mSelectedCar.getPrice(), false, mSelectedCar.isFree());
            showPacks(view, buyObject);
            appClickedLockedEvent();
        }
    }

    private void showPacks(View view, IBuyProduct iBuyProduct) {
        try {
            // Having at least the price counts as enough: with 50 gold a price of 40 or 50 opens
            // checkout with the have-gold message, while 30 gold opens the buy dialog.
            if (mCurrentUser != null && mCurrentUser.getGolds() >= iBuyProduct.getPrice()) {
                Bundle b = new Bundle();
                // The cast requires a BuyObject; purchaseCar always passes one.
                b.putSerializable(BuyObject.KEY, (BuyObject) iBuyProduct);
                b.putString("checkout_message", context.getString(R.string.dialog_checkout_yes_golds));
                navigateToFragment(view, R.id.navigation_checkout_product, b);
                appInitiateCheckoutEvent(iBuyProduct.getProductId());
            } else {
                Bundle b = new Bundle();
                b.putSerializable(BuyObject.KEY, (BuyObject) iBuyProduct);
                navigateToFragment(view, R.id.navigation_buy_dialog, b);
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on show packs", ex);
        }
    }

    private void appClickedLockedEvent() {
        Bundle bundle = new Bundle();
        // Reports which locked car was tapped by product id and title.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, mSelectedCar.getProductId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mSelectedCar.getTitle());
        mainShareViewModel.pushFirebaseEvent("click_on_locked_car", bundle);
    }

    private void appInitiateCheckoutEvent(String productId) {
        try {
            // The same checkout start goes to Firebase and, with its own parameter name, to
            // Facebook app events.
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            mainShareViewModel.pushFirebaseEvent("begin_checkout", firebaseBundle);
            Bundle facebookBundle = new Bundle();
            facebookBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            mainShareViewModel.pushFacebookEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, facebookBundle);
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on appInitiateCheckoutEvent", ex);
        }
    }

    private void startProfDriverActivity() {
        final Intent intent = new Intent(getActivity(), OBDSlidesActivity.class);
        // Brings an existing instance of the slides activity forward instead of starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

}
