/*
 * Shows a full-screen dialog that offers packs for the item described by the BuyObject argument,
 * with its price, the user's balance and an optional sale banner. onCreateView builds the views
 * and an initially empty adapter. onViewCreated then subscribes to the activity-scoped view
 * model's user and pack streams. Each non-empty pack update is filtered by removeWithSale and
 * paired with getPriceOffMaps before it reaches the adapter. The adapter receives this fragment
 * and can call buyPackFromDialog, which starts either the login flow or a purchase depending on
 * the last user received.
 */
package com.dalsalin.voomvoom.UI.Buy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.PurchaseDialogAdapter;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * BuyDialogFragment to offer packs to user
 */
public class BuyDialogFragment extends DialogFragment {

    private static final String TAG = "BuyDialogFragment";
    /**
     * Captured in onAttach and used to build the adapter and the layout manager, so it is set
     * before onCreateView runs.
     */
    private Context context;
    private ConstraintLayout proBtn;
    /**
     * Assigned only in onViewCreated, which runs after onCreateView, so the click handlers and
     * buyPackFromDialog rely on the view having been created first.
     */
    private MainShareViewModel mainShareViewModel;
    /**
     * Null until the first successful user update and reset to null on a failed one;
     * buyPackFromDialog treats null the same as a user who is not logged in.
     */
    private User mCurrentUser;
    private PurchaseDialogAdapter mAdapter;

    @Override public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static BuyDialogFragment newInstance() {
        return new BuyDialogFragment();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The only reason you might override this method when using onCreateView() is
        // to modify any dialog characteristics. For example, the dialog includes a
        // title by default, but your custom layout might not need it. So here you can
        // remove the dialog title, but you must call the superclass to get the Dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Stretches the window to the whole screen and makes its background transparent so
            // only the inflated layout's own drawing is visible; this has to run in onStart, once
            // the dialog window exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_packs_prices, container);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // The nav controller comes from the activity's host fragment because this dialog's views
        // live in their own window, outside the host's view tree.
        NavController navControllerInstance =
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // Callers must put a BuyObject under BuyObject.KEY in the arguments; without it this cast
        // and the calls that follow fail.
        BuyObject buyObject = (BuyObject) getArguments().getSerializable(BuyObject.KEY);
        String price = getNumberFormat(buyObject.getPrice());
        String balance = getNumberFormat(buyObject.getBalance());
        String carName = buyObject.getTitle();
        ConstraintLayout offLayout = view.findViewById(R.id.off_lay);
        TextView prec_value = view.findViewById(R.id.prec_value);
        // The banner percentage comes from the stored sale_key, which defaults to 0 here;
        // removeWithSale reads the same key with a default of 30.
        if (SharedDataManager.get().getBoolean("sale_enabled", false)) {
            offLayout.setVisibility(View.VISIBLE);
            int saleKey = SharedDataManager.get().getInt("sale_key", 0);
            prec_value.setText(String.format(getString(R.string.sale_prec_value), String.valueOf(saleKey)));
        } else {
            offLayout.setVisibility(View.GONE);
        }
        TextView carTitle = view.findViewById(R.id.car_title_buy);
        carTitle.setText(carName);
        proBtn = view.findViewById(R.id.pro_driver_btn);

        AppCompatTextView balanceText = view.findViewById(R.id.item_balance_text);
        AppCompatTextView priceText = view.findViewById(R.id.item_price_text);
        ConstraintLayout ernGoldsRel = view.findViewById(R.id.ern_golds_rel);
        // Attaching the activity's nav controller to this view lets
        // Navigation.findNavController(view1) in the click handler resolve, since the dialog's
        // view tree is not under the nav host.
        Navigation.setViewNavController(ernGoldsRel, navControllerInstance);
        ernGoldsRel.setOnClickListener(view1 -> {
            // Pops the current back stack entry first and then opens the earn-golds destination,
            // so the new screen takes the place of that entry.
            Navigation.findNavController(view1).popBackStack();
            Navigation.findNavController(view1).navigate(R.id.navigation_earn_more_golds);
            mainShareViewModel.pushFirebaseEvent("earn_more_golds_event",
                    new Bundle());
        });
        ImageView close = view.findViewById(R.id.close);

        balanceText.setText(balance);
        priceText.setText(price);

        // Starts with an empty list; the packs arrive later through handlePacksListResponse and
        // refreshDataList.
        mAdapter = new PurchaseDialogAdapter(context, this, buyObject, new ArrayList<>());
        RecyclerView.LayoutManager listLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Dismisses the dialog before launching the slides activity, so the dialog is not left on
        // screen underneath it.
        proBtn.setOnClickListener(view1 -> {
            dismiss();
            startProfDriverActivity();
        });

        close.setOnClickListener(view1 -> {
            dismiss();
        });
        return view;
    }

    /**
     * Truncates toward zero and groups thousands with the default locale's separator only from
     * 1000 upward; for example 12345.9 becomes 12345, which a US locale prints as "12,345", while
     * 999.9 becomes the plain "999".
     */
    private String getNumberFormat(double price) {
        int number = (int) price;
        String result = String.valueOf(number);
        if (number >= 1000) {
            DecimalFormat numberFormat =
                    (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            numberFormat.applyPattern("#0,000");
            result = numberFormat.format(number);
        }
        return result;
    }

    @Override public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this dialog shares the same instance, and the same user and
        // pack data, with the activity's other screens.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        // Observers are bound to the view lifecycle and registered after onCreateView, so proBtn
        // and mAdapter already exist when the first callback arrives.
        mainShareViewModel.getUserLiveData()
                .observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getPacksLiveData()
                .observe(getViewLifecycleOwner(), this::handlePacksListResponse);
    }

    // ################################### Data observers ##########################################

    /**
     * Handle User data updates, hides the pro driver button for OBD subscribers
     */
    private void handleUserDataResponse(@NonNull final Resource<User> resource) {
        // An OBD subscriber has the pro driver button hidden; for any other user the button keeps
        // its current visibility.
        if (resource.isSuccessful()) {
            mCurrentUser = resource.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
            if (mCurrentUser.hasOBDSubscription()) {
                proBtn.setVisibility(View.GONE);
                return;
            }
            return;
        }
        // A failed update clears the cached user, so a later purchase attempt goes to the login
        // flow.
        mCurrentUser = null;
        Logger.logWarn(TAG, "unable to fetch user data");
    }

    private void handlePacksListResponse(@NonNull final Resource<List<Packs>> resource) {
        // Failed updates and empty lists leave the adapter's current contents unchanged.
        if (resource.isSuccessful()) {
            // Notify adapter with new packs data if need!
            if (resource.data().size() > 0) {
                // The adapter receives the filtered list together with a map built from the full,
                // unfiltered list.
                mAdapter.refreshDataList(removeWithSale(resource.data()), getPriceOffMaps(resource.data()));
                Logger.logInfo(TAG, "packs uodate on updateter size: " + resource.data().size());
            } else {
                Logger.logInfo(TAG, "packs empty..");
            }
            return;
        }
    }

    /**
     * Maps each discounted product id to its full-price pack (discount 0) for three known package
     * ids, compared without regard to case. For example, a full-price "all_in_one_package" fills
     * three keys (30, 50 and 70 percent off) with that same pack, so all three packages at full
     * price give nine entries. Packs with any other discount or id add nothing.
     */
    private Map<String, Packs> getPriceOffMaps(List<Packs> packsList) {
        Map<String, Packs> map = new HashMap<>();
        for (Packs packs : packsList) {
            if (packs.getDiscount() == 0) {
                if (packs.getProductId().equalsIgnoreCase("all_in_mix_car_package")) {
                    map.put("all_in_mix_car_package_30_percent_off", packs);
                    map.put("all_in_mix_car_package_50_percent_off", packs);
                    map.put("all_in_mix_car_package_70_percent_off", packs);
                }
                if (packs.getProductId().equalsIgnoreCase("all_in_sports_car_package")) {
                    map.put("all_in_sports_car_package_30_percent_off", packs);
                    map.put("all_in_sports_car_package_50_percent_off", packs);
                    map.put("all_in_sports_car_package_70_percent_off", packs);
                }
                if (packs.getProductId().equalsIgnoreCase("all_in_one_package")) {
                    map.put("all_in_one_package_30_percent_off", packs);
                    map.put("all_in_one_package_50_percent_off", packs);
                    map.put("all_in_one_package_70_percent_off", packs);
                }
            }
        }
        Logger.logInfo(TAG, "map size: " + map.size());
        return map;
    }

    /**
     * When a sale is enabled, it keeps packs whose discount equals sale_key or is -1; otherwise it
     * keeps packs with discount 0 or -1. For example, with sale_key 50 and discounts 0, 50, 70 and
     * -1, only the 50 and -1 packs remain. Input order is preserved.
     */
    private List<Packs> removeWithSale(List<Packs> packs) {
        List<Packs> list = new ArrayList<>();
        if (SharedDataManager.get().getBoolean("sale_enabled", false)) {
            for (Packs pack : packs) {
                // This is read once per pack, and defaults to 30 when the key is missing.
                int i = SharedDataManager.get().getInt("sale_key", 30);
                Logger.logDebug(TAG, "pack: " + pack.getProductId() +" discount: " + pack.getDiscount() + " sale: " + i);
                if (pack.getDiscount() == i || pack.getDiscount() == -1) {
                    list.add(pack);
                    Logger.logDebug(TAG, "packk to add: " + pack.getProductId());

                }
            }
        } else {
            for (Packs pack : packs) {
                if (pack.getDiscount() == 0 || pack.getDiscount() == -1) {
                    list.add(pack);
                    Logger.logDebug(TAG, "packk to add: " + pack.getProductId());

                }
            }
        }
        return list;
    }

    /**
     * Called through the adapter, which receives this fragment in its constructor. The pack passed
     * in is what gets purchased; proProduct is used only in the log line.
     */
    public void buyPackFromDialog(Packs packs, IBuyProduct proProduct) {
        try {
            if (mCurrentUser == null || !mCurrentUser.isLoggedIn()) {
                /**
                 * Start log in flow in order to complete purchase
                 */
                mainShareViewModel.startLogInFlow();
            } else {
                mainShareViewModel.lunchPurchasePack(packs);
            }
            // The dialog closes whether the login flow or the purchase was started. Any exception,
            // such as a null view model or null argument, is caught and logged rather than thrown.
            dismiss();
            Logger.logInfo(TAG, "PACK: " + packs.getProductId() + " buy pro: " + proProduct.getProductId());
        } catch (Exception e) {
            Logger.logError(TAG, "crash on buyPackFromDialog", e);
        }
    }

    private void startProfDriverActivity() {
        Intent intent = new Intent(getActivity(), OBDSlidesActivity.class);
        // Brings an existing instance of the slides activity to the front instead of stacking a
        // new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override public void onStop() {
        // The dialog never survives going to the background. Allowing state loss avoids the
        // exception a plain dismiss() raises once the instance state has been saved.
        dismissAllowingStateLoss();
        super.onStop();
    }
}
