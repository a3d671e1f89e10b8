/*
 * Shows the OBD subscription screen inside the home tab: a list of subscriptions to buy, a summary
 * of the active one, and buttons for the tutorial slides, the options screen and the OBD cars
 * screen. onCreateView builds the views. onActivityCreated then subscribes to three LiveData
 * streams of the activity-scoped MainShareViewModel, which feed the adapter, the subscription
 * summary and the cached user. Tapping a list item runs buySubscriptionFromDialog. It reads the
 * cached user and the view model's OBD device, then asks the view model to start a purchase, show
 * an error or start login.
 */
package com.dalsalin.voomvoom.UI.Home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.PurchaseSubscriptionDialogAdapter;
import com.dalsalin.voomvoom.UI.Main.MainHomeFragment;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeOBDSubFragment extends Fragment {
    private static final String TAG = HomeOBDSubFragment.class.getSimpleName();
    private MainShareViewModel mViewModel;
    private Button letsBtn;
    private TextView planSubText;
    private TextView dateSubText;
    private TextView priceSubText;
    private ConstraintLayout  subLayout;
    private User mCurrentUser;
    private PurchaseSubscriptionDialogAdapter mSubsAdapter;

    /**
     * Host context saved in onAttach; onCreateView uses it for the adapter and the layout manager,
     * so both need the fragment to be attached first.
     */
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static HomeOBDSubFragment newInstance() {
        return new HomeOBDSubFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_obd_sub,
                container, false);

        // Looked up through the activity's nav host rather than this view, because the freshly
        // inflated view is not attached to a hierarchy yet; the click lambda below captures it.
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        subLayout = view.findViewById(R.id.sub_layout);

        letsBtn = view.findViewById(R.id.lets_go);
        letsBtn.setOnClickListener(v -> {
            Logger.logDebug(TAG, " go to OBD cars: " + MainHomeFragment.MainHomeFragments.HOME_OBD_FRAGMENT.ordinal());

            // MainHomeFragment.getFragmentToShow reads these arguments. The home value 1
            // (HOME_OBD_SUB_FRAGMENT) selects tab position 1, the OBD tab. The OBD value 2
            // (HOME_OBD_FRAGMENT) sets obdToShow, so with a subscription the OBD cars screen
            // replaces this one.
            Bundle bundle = new Bundle();
            bundle.putInt("fragment_to_show_on_home", MainHomeFragment.MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal());
            bundle.putInt("fragment_to_show_on_home_obd", MainHomeFragment.MainHomeFragments.HOME_OBD_FRAGMENT.ordinal());
            navController.navigate(R.id.navigation_home, bundle);
        });

        planSubText = view.findViewById(R.id.plane_text);
        priceSubText = view.findViewById(R.id.price_text);
        dateSubText = view.findViewById(R.id.time_text);

        Button tutorial = view.findViewById(R.id.tutorial);
        tutorial.setOnClickListener(v -> startOBDSlidesActivity());

        ConstraintLayout optionsMenu = view.findViewById(R.id.tr);
        optionsMenu.setOnClickListener(
                v -> Navigation.findNavController(v).navigate(R.id.navigation_obd_tr));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // Starts with an empty list that updateSubsOnAdapter fills later; the click callback casts
        // each item to Subscriptions.
        mSubsAdapter = new PurchaseSubscriptionDialogAdapter(context,
                new ArrayList<>(),
                (itemView, item) -> buySubscriptionFromDialog((Subscriptions) item));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mSubsAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so this fragment and MainHomeFragment share one instance;
        // observers are tied to the view lifecycle, so they stop when the view is destroyed.
        mViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        mViewModel.getSubscriptionsLiveData().observe(getViewLifecycleOwner(), this::updateSubsOnAdapter);
        mViewModel.getSubscribedSubscrptionLiveData().observe(getViewLifecycleOwner(), this::handleSubscriptionEnabledDisabled);

        mViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
    }

    /**
     * Caches the user for buySubscriptionFromDialog; a failed response clears it to null instead
     * of keeping an older user.
     */
    private void handleUserDataResponse(Resource<User> response) {
        if (response.isSuccessful()){
            mCurrentUser = response.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
        } else {
            mCurrentUser = null;
            Logger.logWarn(TAG, "user is null");
        }
    }

    /**
     * On failure the adapter keeps its previous list and only the error is logged.
     */
    private void updateSubsOnAdapter(Resource<List<Subscriptions>> response) {
        if (response.isSuccessful()){
            mSubsAdapter.refreshDataList(response.data());
        } else {
            Logger.logError(TAG, "unable to fetch subscription on adapter", response.error());
        }
    }

    /**
     * What is shown follows the view model's hasOBDSubscription, not the response. When it is true
     * but the response failed, the views keep their current state. When it is false, the summary
     * is hidden and the button is greyed and disabled, whatever the response holds.
     */
    private void handleSubscriptionEnabledDisabled(Resource<Subscriptions> response) {
        if (mViewModel.hasOBDSubscription()) {
            if (response.isSuccessful()) {
                Subscriptions subscriptions = response.data();
                planSubText.setText(String.format(
                        getString(R.string.obd_config_plan_text), subscriptions.getTitle()));

                // Formats the subscription date with the pattern yyyy-MM-dd, as year, month and
                // day.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String date = formatter.format(subscriptions.getSubscriptionDate());

                dateSubText.setText(String.format(
                        getString(R.string.obd_config_sub_date), date));

                letsBtn.setBackgroundTintList(ColorStateList.valueOf(
                        getResources().getColor(R.color.spotify_color)));
                letsBtn.setEnabled(true);
                subLayout.setVisibility(View.VISIBLE);

                // Only this exact product id selects the lifetime price text; every other product
                // uses the plain price string.
                if (subscriptions.getProductId().equals("lifetime_all_cars_subscription")) {
                    priceSubText.setText(String.format(
                            getString(R.string.obd_config_sub_price_lifetime),
                            subscriptions.getPriceText()));
                } else {
                    priceSubText.setText(String.format(
                            getString(R.string.obd_config_sub_price),
                            subscriptions.getPriceText()));
                }
            }
        } else {
            subLayout.setVisibility(View.GONE);
            letsBtn.setBackgroundTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.DarkGray)));
            letsBtn.setEnabled(false);
        }
    }

    /**
     * Checks run in order: login, then a registered OBD device, then device validity. Only when
     * all three pass is a purchase launched; otherwise an error message or the login flow is
     * shown. The debug log runs after every branch. Any exception thrown on the way, such as from
     * a user that was never loaded, is logged instead of propagating.
     */
    private void buySubscriptionFromDialog(Subscriptions subscriptions) {
        try {
            if (mCurrentUser.isLoggedIn()) {
                if (mViewModel.getOBDDevice() != null) {
                    if (mViewModel.getOBDDevice().isValid()) {
                        mViewModel.lunchPurchaseSub(subscriptions);
                    } else {
                        mViewModel.showOBDErrorMessage(getString(R.string.obd_config_invalid_error_message));
                        Logger.logWarn(TAG, " OBD is not valid");
                    }
                } else {
                    mViewModel.showOBDErrorMessage(getString(R.string.obd_config_register_before_drive_message));
                }
            } else {
                mViewModel.startLogInFlow();
            }

            Logger.logDebug(TAG, "buy Subscriptiom: " + subscriptions.getProductId());
        } catch (Exception e) {
            Logger.logError(TAG, "crash on buySubscriptionFromDialog", e);
        }
    }

    private void startOBDSlidesActivity() {
        Intent intentF = new Intent(getActivity(), OBDSlidesActivity.class);
        // REORDER_TO_FRONT brings an existing slides activity forward instead of stacking another
        // copy.
        intentF.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intentF);
    }
}
