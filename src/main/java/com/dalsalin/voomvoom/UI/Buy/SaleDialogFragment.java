/*
 * Shows a full-screen price list of packs along with the user's balance. When SharedDataManager
 * has a sale enabled, it also shows a banner with the sale percentage. The adapter starts empty
 * and is refilled each time the activity-scoped MainShareViewModel emits packs: the list is
 * sorted, its first pack becomes the default, packs are filtered by discount to match the sale
 * state, and each full-price bundle is mapped to its 30 and 70 percent off product ids.
 * buyPackFromDialog either launches a purchase or, without a logged-in user, starts the login
 * flow, and it closes the dialog in both cases. The arguments must hold a BuyObject under
 * BuyObject.KEY.
 */
package com.dalsalin.voomvoom.UI.Buy;

import android.app.Dialog;
import android.content.Context;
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
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.Packs;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.SaleDialogAdapter;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SaleDialogFragment extends DialogFragment {

    private static final String TAG = SaleDialogFragment.class.getSimpleName();

    private Context context;
    /**
     * Created empty in onCreateView and refilled by handlePacksListResponse; it is also given a
     * reference to this fragment.
     */
    private SaleDialogAdapter mAdapter;
    /**
     * Stays null until a successful user response arrives, so a purchase attempted before then
     * goes to the login flow.
     */
    private User mCurrentUser;
    private MainShareViewModel mainShareViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static SaleDialogFragment newInstance() {
        return new SaleDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_sale_prices, container);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        String balance = getNumberFormat(((BuyObject)getArguments().getSerializable(BuyObject.KEY)).getBalance());
        ConstraintLayout sale = view.findViewById(R.id.off_lay);
        TextView off = view.findViewById(R.id.prec_value);
        // With sale_enabled set, the banner shows sale_key as a percent, falling back to 0 if the
        // key is unset; removeWithSale uses 30 as its fallback.
        if (SharedDataManager.get().getBoolean("sale_enabled", false)) {
            sale.setVisibility(View.VISIBLE);
            int per = SharedDataManager.get().getInt("sale_key", 0);
            off.setText(String.format(getString(R.string.sale_prec_value), String.valueOf(per)));
        } else {
            sale.setVisibility(View.GONE);
        }

        AppCompatTextView t = view.findViewById(R.id.item_balance_text);
        ImageView close = view.findViewById(R.id.close);
        t.setText(balance);

        // A blank default Packs and an empty list let the list render before the packs LiveData
        // delivers data.
        mAdapter = new SaleDialogAdapter(context, this, new ArrayList<>(), new Packs());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        close.setOnClickListener( (v) -> dismiss());
        return view;
    }

    /**
     * The cast drops the fraction toward zero, and thousands grouping in the default locale
     * applies only from 1000 up. For example, 12500.7 prints as 12,500 in an English locale, while
     * 999.9 prints as 999. The threshold also keeps the pattern's four zeros from padding shorter
     * values.
     */
    private String getNumberFormat(double balance) {
        int b = (int) balance;
        String bal = String.valueOf(b);
        if (b >= 1000) {
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            decimalFormat.applyPattern("#0,000");
            bal = decimalFormat.format(b);
        }
        return bal;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getPacksLiveData().observe(getViewLifecycleOwner(), this::handlePacksListResponse);
    }


    private void handleUserDataResponse(Resource<User> userResource) {
        if (userResource.isSuccessful()) {
            mCurrentUser = userResource.data();
            Logger.logInfo(TAG, "user is ok with: "+ mCurrentUser.getUId());
        } else {
            mCurrentUser = null;

        }
    }

    private void handlePacksListResponse(Resource<List<Packs>> packsResponse) {
        if (packsResponse.isSuccessful()) {
            if (packsResponse.data().size() > 0) {
                List<Packs> temp = packsResponse.data();
                // Sorting uses Packs' natural order and works in place; the first element after
                // sorting is passed to the adapter as the default pack.
                Collections.sort(temp);
                Packs defaultPack = temp.get(0);
                mAdapter.refreshDataList(removeWithSale(packsResponse.data()), defaultPack, getPriceOffMaps(packsResponse.data()));
                Logger.logInfo(TAG, "packs uodate on updateter size: " + packsResponse.data().size());
            } else {
                // An empty list leaves the adapter unchanged, and an unsuccessful response is
                // ignored entirely.
                Logger.logInfo(TAG, "packs empty..");
            }
        }
    }

    /**
     * Maps discounted product ids to their full-price pack, using only packs with discount 0 and
     * one of three bundle ids, compared ignoring case. With only all_in_one_package present, the
     * map holds 2 entries that point to the same pack; with all three bundles it holds 6. A
     * repeated bundle id overwrites the earlier entries.
     */
    private Map<String, Packs> getPriceOffMaps(List<Packs> packs) {
        Map<String, Packs> map = new HashMap<>();
        for (Packs p: packs) {
            if (p.getDiscount() == 0) {
                if (p.getProductId().equalsIgnoreCase("all_in_mix_car_package")) {
                    map.put("all_in_mix_car_package_30_percent_off", p);
                    map.put("all_in_mix_car_package_70_percent_off", p);
                }
                if (p.getProductId().equalsIgnoreCase("all_in_sports_car_package")) {
                    map.put("all_in_sports_car_package_30_percent_off", p);
                    map.put("all_in_sports_car_package_70_percent_off", p);
                }
                if (p.getProductId().equalsIgnoreCase("all_in_one_package")) {
                    map.put("all_in_one_package_30_percent_off", p);
                    map.put("all_in_one_package_70_percent_off", p);
                }
            }
        }
        Logger.logInfo(TAG, "map size: "+ map.size());
        return map;
    }

    private List<Packs> removeWithSale(List<Packs> packs) {
        List<Packs> temp = new ArrayList<>();
        // During a sale, only packs whose discount equals sale_key are kept; for example, a
        // sale_key of 70 keeps only the 70 percent off packs. Otherwise packs with discount 0 or
        // -1 are kept and every other discount is dropped. The result is always a new list.
        if (SharedDataManager.get().getBoolean("sale_enabled", false)) {
            for (Packs p: packs) {
                int per = SharedDataManager.get().getInt("sale_key", 30);
                if (p.getDiscount() == per) {
                    temp.add(p);
                }
            }
        } else {
            for (Packs p: packs) {
                if (p.getDiscount() == 0 || p.getDiscount() == -1) {
                    temp.add(p);
                    Logger.logDebug(TAG, "packk to add: "+ p.getProductId());
                }
            }
        }
        return temp;
    }

    public void buyPackFromDialog(Packs pack) {
        try {
            // Without a loaded, logged-in user, no purchase starts and the login flow runs
            // instead; the dialog is dismissed in either case.
            if (mCurrentUser != null && mCurrentUser.isLoggedIn()) {
                mainShareViewModel.lunchPurchasePack(pack);
            } else {
                mainShareViewModel.startLogInFlow();
            }
            dismiss();
            Logger.logDebug(TAG, "PACK: "+ pack.getProductId());
        } catch (Exception e) {
            Logger.logError(TAG, "crash on buyPackFromDialog", e);
        }
    }

    @Override
    public void onStop() {
        // Stopping closes the dialog, using the state-loss variant because state may already have
        // been saved.
        dismissAllowingStateLoss();
        super.onStop();
    }
}
