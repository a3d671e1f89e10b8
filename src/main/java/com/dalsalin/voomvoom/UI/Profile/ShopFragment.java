/*
 * Displays an in-app shop with three lists: packs in a grid, cars in a horizontal row and skins in
 * a grid. It also shows the user's gold balance, an optional sale banner and a button that opens
 * the pro-driver activity. onCreateView builds the adapters with empty lists. onActivityCreated
 * then subscribes to the activity-scoped MainShareViewModel, whose LiveData fill the lists, set
 * the balance and background, and cache the current user. The public buyPack and buyGeneric
 * methods use that cached user to choose between purchase, login, gold checkout or the buy dialog,
 * and they send analytics events through the same ViewModel.
 */
package com.dalsalin.voomvoom.UI.Profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Car;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.Skin;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.ListCarShopAdapter;
import com.dalsalin.voomvoom.UI.Adapters.ListPackShopAdapter;
import com.dalsalin.voomvoom.UI.Adapters.ListSkinShopAdapter;
import com.dalsalin.voomvoom.UI.Buy.BuyObject;
import com.dalsalin.voomvoom.UI.Buy.IBuyProduct;
import com.dalsalin.voomvoom.UI.GridRecyclerView;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopFragment extends Fragment {

    /**
     * Latest user from the user LiveData. It stays null until the first successful response and is
     * reset to null after a failed one. While it is null, buyGeneric does nothing and buyPack
     * starts the login flow.
     */
    private User mCurrentUser;
    private static final String TAG = ShopFragment.class.getSimpleName();
    /**
     * Column count shared by the packs grid and the skins grid.
     */
    private static final int SPAN_COUNT = 3;
    private ConstraintLayout proButton;
    private ListSkinShopAdapter mAdapterSkin;
    private ListCarShopAdapter mAdapterCar;
    private ListPackShopAdapter mPacksAdapter;
    private MainShareViewModel mMainShareViewModel;
    private Context context;
    /**
     * Scroll view whose background is replaced with the resource of the selected skin.
     */
    private NestedScrollView mLayout;
    /**
     * The car and skin cards start out visible and are hidden when their list arrives empty.
     */
    private CardView mCarShopCard;
    private CardView mSkinShopCard;
    private TextView mCurrentBalanceText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static ShopFragment newInstance() {
        ShopFragment fragment = new ShopFragment();
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        mLayout = view.findViewById(R.id.layout);
        mCarShopCard = view.findViewById(R.id.recycle_card_cars);
        mSkinShopCard = view.findViewById(R.id.recycle_card_skins);
        mCurrentBalanceText = view.findViewById(R.id.balance);
        ConstraintLayout bannerGoTo = view.findViewById(R.id.banner_go_to);
        ConstraintLayout offLayout = view.findViewById(R.id.off_lay);
        TextView precValueText = view.findViewById(R.id.prec_value);
        // The same sale flag is read again in removeWithSale, so the banner and the pack filter
        // follow one setting.
        boolean saleBool = SharedDataManager.get().getBoolean("sale_enabled", false);

        if (saleBool) {
            offLayout.setVisibility(View.VISIBLE);
            // Falls back to 0 here when no value is stored, while removeWithSale falls back to 30.
            int prec = SharedDataManager.get().getInt("sale_key", 0);
            // For example, a stored sale_key of 30 reaches the format string as the text "30".
            precValueText.setText(String.format(getString(R.string.sale_prec_value), String.valueOf(prec)));
        } else {
            offLayout.setVisibility(View.GONE);
        }
        bannerGoTo.setOnClickListener(v -> Navigation.findNavController(v).navigate(R.id.navigation_skins));
        proButton = view.findViewById(R.id.pro_driver_btn);
        proButton.setOnClickListener(v -> startProfDriverActivity());
        // The adapters must exist before onActivityCreated registers the observers, because the
        // update handlers call them without null checks.
        initHashPacks(view);
        initListCarsAdapter(view);
        initSkinsListOnAdapter(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the ViewModel to the activity gives this fragment the same instance and data as
        // other fragments of that activity.
        mMainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mMainShareViewModel);

        // Observing with the view lifecycle owner stops callbacks once the view is destroyed, so
        // the handlers only touch live views. LiveData also delivers its current value on
        // subscription, so data loaded earlier fills the lists at once.
        mMainShareViewModel.getCloseCarsLiveData().observe(getViewLifecycleOwner(), this::updateCarDataOnAdapter);
        mMainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mMainShareViewModel.getSkinLiveData().observe(getViewLifecycleOwner(), this::loadBackgroundSkin);
        mMainShareViewModel.getPacksLiveData().observe(getViewLifecycleOwner(), this::updatePacksDataOnAdapter);
        mMainShareViewModel.getCloseSkinsLiveData().observe(getViewLifecycleOwner(), this::updateSkinsOnAdapter);
    }

    /**
     * Caches the user for the buy methods, hides the pro button for OBD subscribers and shows the
     * formatted gold balance. A failed response clears the cached user and leaves the balance text
     * unchanged.
     */
    private void handleUserDataResponse(Resource<User> userResource) {

        if (userResource.isSuccessful()) {
            mCurrentUser = userResource.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
            if (mCurrentUser.hasOBDSubscription()) {
                proButton.setVisibility(View.GONE);
            }
            mCurrentBalanceText.setText(getNumberFormat(mCurrentUser.getGolds()));
        } else {
            mCurrentUser = null;
            Logger.logError(TAG, getString(R.string.error_message_fetching_user), userResource.error());
        }
    }

    /**
     * Truncates the gold amount to an int. Only values of 1000 and up get grouping separators,
     * which follow the default locale: 1234.9 becomes 1234, shown as "1,234" in an English locale,
     * and 999.5 shows as "999".
     */
    private String getNumberFormat(double data) {
        int goldNum = (int) data;
        String goldsValue = String.valueOf(goldNum);

        // The pattern demands four integer digits, so without this check smaller values would be
        // zero-padded, for example 5 would print as "0,005".
        if (goldNum >= 1000) {
            String pattern = "#0,000";
            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            df.applyPattern(pattern);
            StringBuilder sb = new StringBuilder();
            sb.append(df.format(goldNum));
            goldsValue = sb.toString();
        }
        return goldsValue;
    }

    /**
     * Uses the skin's background image as a drawable resource id for the whole scroll view. A
     * failed response only logs, and the catch also covers a null skin.
     */
    private void loadBackgroundSkin(Resource<Skin> skinResource) {
        try {

            if (skinResource.isSuccessful()) {
                Skin skin = skinResource.data();
                mLayout.setBackgroundResource(skin.getBackgroundImage());
                Logger.logDebug(TAG, " load skin succfull");
            } else {
                Logger.logError(TAG, "unable to fetch  loadBackgroundSkin ", skinResource.error());
            }

        } catch (Exception e) {
            Logger.logError(TAG, "Crash on loadBackgroundSkin ", e);
        }
    }

    /**
     * The packs grid starts empty, and updatePacksDataOnAdapter later fills it with the filtered
     * list.
     */
    private void initHashPacks(View root) {
        try {

            GridRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
            List<Packs> pksList = new ArrayList<>();
            mPacksAdapter = new ListPackShopAdapter(context, pksList, this);
            recyclerView.setLayoutManager(new GridLayoutManager(this.context, SPAN_COUNT));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mPacksAdapter);
        } catch (Exception e) {
            Logger.logError(TAG, " Crash on initHashPacks", e);
        }
    }

    private void updatePacksDataOnAdapter(Resource<List<Packs>> listResource) {
        try {
            if (listResource.isSuccessful()) {

                List<Packs> data = listResource.data();
                // The pack list is filtered for the current sale mode before the adapter sees it.
                mPacksAdapter.refreshDataList(removeWithSale(data));

                Logger.logDebug(TAG, "updatePacksDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update Packs adapter", listResource.error());
            }
        } catch (Exception e) {
            Logger.logError(TAG, " crash on updatePacksDataOnAdapter", e);
        }
    }

    /**
     * With the sale flag on and a sale_key of 30, packs with discounts [0, 30, -1, 50] become [30,
     * -1]. With the flag off they become [0, -1]. Packs with discount -1 appear in both modes, and
     * an empty input returns an empty list.
     */
    private List<Packs> removeWithSale(List<Packs> data) {

        List<Packs> list = new ArrayList<>();

        boolean saleBool = SharedDataManager.get().getBoolean("sale_enabled", false);

        if (saleBool) {
            for (Packs p : data) {

                // Read again for each pack. Here it falls back to 30 when no value is stored.
                int prec = SharedDataManager.get().getInt("sale_key", 30);

                if (p.getDiscount() == prec || p.getDiscount() == -1) {
                    list.add(p);
                }
            }
        } else {
            for (Packs p : data) {
                if (p.getDiscount() == 0 || p.getDiscount() == -1) {

                    list.add(p);
                    Logger.logDebug(TAG, "packk to add: " + p.getProductId());

                }
            }

        }
        return list;
    }


    /**
     * Launches the pack purchase only for a cached, logged-in user. Otherwise it starts the login
     * flow and does not retry the purchase afterwards.
     */
    public void buyPack(Packs pack) {
        try {


            if (mCurrentUser != null && mCurrentUser.isLoggedIn()) {
                mMainShareViewModel.lunchPurchasePack(pack);
            } else {
                mMainShareViewModel.startLogInFlow();
            }
            Logger.logDebug(TAG, "PACK: " + pack.getProductId());
        } catch (Exception e) {
            Logger.logError(TAG, "crash on buyPack", e);
        }
    }

    /**
     * The car card is shown here and is hidden later only if the car list arrives empty.
     */
    private void initListCarsAdapter(View root) {
        try {

            RecyclerView recyclerView = root.findViewById(R.id.recycler_view_cars);
            BuyObject object = new BuyObject();

            mCarShopCard.setVisibility(View.VISIBLE);
            mAdapterCar = new ListCarShopAdapter(this.context, this, object, new ArrayList<>());
            // A single horizontal row, unlike the packs and skins grids.
            recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapterCar);
            Logger.logDebug(TAG, "initListOfSportsCar");
        } catch (Exception e) {
            Logger.logError(TAG, " crash on initListOfSportsCar", e);
        }
    }

    private void updateCarDataOnAdapter(Resource<List<Car>> listResource) {
        try {
            if (listResource.isSuccessful()) {

                List<Car> data = listResource.data();
                // notifyDataSetChanged redraws every row after the adapter's list is replaced.
                mAdapterCar.refreshDataList(data);
                mAdapterCar.notifyDataSetChanged();
                if (data.isEmpty()) {
                    mCarShopCard.setVisibility(View.GONE);
                }
                Logger.logDebug(TAG, "updateSportsCarDataOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update sports car adapter", listResource.error());
            }
        } catch (Exception e) {
            Logger.logError(TAG, " crash on updateSportsCarDataOnAdapter", e);
        }
    }


    /**
     * Chooses the route by comparing the user's gold with the product price. With 500 gold and a
     * price of 300, it opens the checkout destination with the gold message and logs a
     * begin-checkout event. With 200 gold, or with no cached user, it opens the buy dialog. The
     * cast to BuyObject throws for any other IBuyProduct type, and the catch logs that.
     */
    private void showPacks(View v, IBuyProduct mBuyProduct) {

        try {

            if (mCurrentUser != null && mCurrentUser.getGolds() >= mBuyProduct.getPrice()) {
                //buy with Golds
                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY, (BuyObject) mBuyProduct);
                bundle.putString("checkout_message", context.getString(R.string.dialog_checkout_yes_golds));
                navigateToFragment(v, R.id.navigation_checkout_product, bundle);
                appInitiateCheckoutEvent(mBuyProduct.getProductId());
            } else {
                //show buy dialog
                Bundle bundle = new Bundle();
                bundle.putSerializable(BuyObject.KEY, (BuyObject) mBuyProduct);
                navigateToFragment(v, R.id.navigation_buy_dialog, bundle);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on show packs", e);
        }

    }


    /**
     * The bundle, which may be null, becomes the arguments of the destination that the view's
     * NavController opens.
     */
    private void navigateToFragment(View v, @IdRes int id, @Nullable Bundle b) {
        Navigation.findNavController(v)
                .navigate(id, b);
    }

    /**
     * Acts only when a user is cached and the product is neither paid for nor free. Before
     * showPacks serializes the product, it copies the user's current gold into it so the
     * destination receives the balance.
     */
    public void buyGeneric(View view, IBuyProduct buyObject) {
        if (mCurrentUser != null
                && !buyObject.isHasPaid()
                && !buyObject.isFree()) {
            buyObject.setBalance(mCurrentUser.getGolds());
            showPacks(view, buyObject);
            appClickedLockedEvent(buyObject);
        }

    }


    /**
     * Same setup as the packs grid, but with the skins adapter, and the skin card is made visible
     * first.
     */
    private void initSkinsListOnAdapter(View root) {
        try {
            GridRecyclerView recyclerView = root.findViewById(R.id.recycler_view_skins);

            BuyObject object = new BuyObject();
            mSkinShopCard.setVisibility(View.VISIBLE);
            mAdapterSkin = new ListSkinShopAdapter(this.context, this, object, new ArrayList<>());
            recyclerView.setLayoutManager(new GridLayoutManager(this.context, SPAN_COUNT));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapterSkin);
        } catch (Exception e) {
            Logger.logError(TAG, "crash on initSkinsListOnAdapter", e);
        }
    }


    /**
     * Mirrors updateCarDataOnAdapter: the list is replaced, every row is redrawn, and the skin
     * card is hidden when the list is empty.
     */
    private void updateSkinsOnAdapter(Resource<List<Skin>> listResource) {
        try {
            if (listResource.isSuccessful()) {

                List<Skin> data = listResource.data();

                mAdapterSkin.refreshDataList(data);
                mAdapterSkin.notifyDataSetChanged();
                if (data.isEmpty()) {
                    mSkinShopCard.setVisibility(View.GONE);
                }
                Logger.logDebug(TAG, "updateSkinsOnAdapter");
            } else {
                Logger.logError(TAG, "unable to update skins adapter", listResource.error());
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on updateSkinsOnAdapter", e);
        }

    }
    //Firebase and Facebook analytics

    private void appClickedLockedEvent(IBuyProduct product) {
        // Sends the click_on_locked_car event with the product id and title for every product that
        // reaches buyGeneric's checks.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, product.getProductId());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, product.getTitle());
        mMainShareViewModel.pushFirebaseEvent("click_on_locked_car", params);
    }

    /**
     * Runs only on the gold-checkout path. It sends the same product id to Firebase as
     * begin_checkout and to Facebook as initiated checkout.
     */
    private void appInitiateCheckoutEvent(String productId) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            mMainShareViewModel.pushFirebaseEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
            // Send events to AppEventsLogger.
            Bundle fbParams = new Bundle();
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productId);
            mMainShareViewModel.pushFacebookEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, fbParams);

        } catch (Exception e) {
            Logger.logError(TAG, "crash on appInitiateCheckoutEvent", e);
        }
    }

    private void startProfDriverActivity() {
        Intent intent = new Intent(getActivity(), OBDSlidesActivity.class);
        // REORDER_TO_FRONT brings an existing OBDSlidesActivity in this task to the front instead
        // of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }


}
