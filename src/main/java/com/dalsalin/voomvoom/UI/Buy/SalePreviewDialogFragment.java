/*
 * Shows a discount popup with a live countdown to the end of a sale. The sale arrives first from
 * the arguments and later from the shared view model's sale LiveData, and both go through
 * handleSale. handleSale stores the sale flag and discount in SharedDataManager, works out the
 * remaining milliseconds and posts startSaleTimer to the handler. Each tick refreshes the time
 * text and leftSaleTimeInMili; pausing saves the left and end values, while stopping zeroes them
 * and clears sale_enabled. Both buttons dismiss the popup, set sale_pop_up to false and notify the
 * view model, and the buy button also navigates with the user's gold balance.
 */
package com.dalsalin.voomvoom.UI.Buy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.SaleModel;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SalePreviewDialogFragment extends DialogFragment {

    private static final String TAG = "SalePreviewDialogFragment";
    private Context context;
    private MainShareViewModel mainShareViewModel;
    private User mCurrentUser;
    private SaleModel saleModel;
    /**
     * Bound to the looper of the thread that builds the fragment; timer start, pause and cancel
     * are all posted through it, so they run one after another in posting order on that thread.
     */
    private Handler mSaleHandler = new Handler();
    private TextView timeValue;
    private CountDownTimer mSaleTimer;
    /**
     * Absolute end time in epoch milliseconds, copied from the sale model.
     */
    private long endSaleTimeInMili;
    /**
     * Remaining milliseconds, refreshed on every tick so that a pause can save the latest value.
     */
    private long leftSaleTimeInMili;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        // Posted rather than called directly, so the pause runs after any start that handleSale
        // has already posted; the dialog is then dismissed so it is not kept after the screen
        // stops.
        if (mSaleHandler != null) {
            mSaleHandler.post(this::pauseSaleTimer);
        }
        dismissAllowingStateLoss();
        super.onStop();
    }

    @Override
    public void onDetach() {
        // May repeat the pause posted from onStop; cancelling twice has no further effect, and the
        // same two values are saved again.
        if (mSaleHandler != null) {
            mSaleHandler.post(this::pauseSaleTimer);
        }
        super.onDetach();
    }

    public static SalePreviewDialogFragment newInstance() {
        SalePreviewDialogFragment fragment = new SalePreviewDialogFragment();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which is why it happens here,
        // before the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setLayout(width, height);

            // A transparent window background lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_sale_discount, container);
        // The dialog's window is outside the activity's NavHost, so the controller is taken from
        // the activity and then attached to the button layout.
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        // The arguments must hold a SaleModel under SaleModel.KEY; otherwise this line throws.
        saleModel = (SaleModel) getArguments().getSerializable(SaleModel.KEY);

        TextView precValue = root.findViewById(R.id.prec_value);
        timeValue = root.findViewById(R.id.time_text);
        ConstraintLayout buttonLayout = root.findViewById(R.id.rel_button);
        ImageView close = root.findViewById(R.id.close);
        Navigation.setViewNavController(buttonLayout, navController);
        precValue.setText(String.format(getString(R.string.sale_prec_value),
                String.valueOf(saleModel.getDiscount())));

        // Uses mCurrentUser, so it relies on handleUserDataResponse having stored a user first.
        buttonLayout.setOnClickListener(v -> {
            dismiss();
            BuyObject buyObject = new BuyObject();
            buyObject.setBalance(mCurrentUser.getGolds());
            Bundle bundle = new Bundle();
            bundle.putSerializable(BuyObject.KEY, buyObject);
            navController.navigate(R.id.navigation_sale_dialog, bundle);
            // An absent key reads as true; the flag is written only while it is still true, so it
            // flips to false once and stays there.
            if (SharedDataManager.get().getBoolean("sale_pop_up",
                    true)) {
                SharedDataManager.get().putBoolean("sale_pop_up",
                        false);
            }
            mainShareViewModel.windowDismissed();
        });
        close.setOnClickListener(v -> {
            dismiss();
            if (SharedDataManager.get().getBoolean("sale_pop_up",
                    true)) {
                SharedDataManager.get().putBoolean("sale_pop_up",
                        false);
            }
            mainShareViewModel.windowDismissed();
        });
        // Runs the argument's sale through the same path as live updates, so the countdown starts
        // before the LiveData emits anything.
        handleSale(new Resource<>(saleModel));
        return root;
    }

    /**
     * Truncates to int; values under 1000 (negatives included) stay plain digits, and larger ones
     * get locale grouping, e.g. 12345.9 becomes 12345 and then "12,345" in an English locale.
     */
    private String getNumberFormat(double num) {
        int someNumber = (int) num;
        String number = String.valueOf(someNumber);
        if (someNumber >= 1000) {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            formatter.applyPattern("#0,000");
            number = formatter.format(someNumber);
        }
        return number;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the same instance is shared with other screens; the observers
        // below are tied to the view lifecycle and removed when the view is destroyed.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);

        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
        mainShareViewModel.getSaleData().observe(getViewLifecycleOwner(), this::handleSale);
    }

    private void handleUserDataResponse(Resource<User> response) {
        if (response.isSuccessful()) {
            User user = response.data();
            mCurrentUser = user;
            Logger.logInfo(TAG, "user is ok with: " + user.getUId());
        } else {
            // A failed response clears the cached user.
            mCurrentUser = null;
        }
    }

    /**
     * For an enabled sale with end 1,000,000 and now 400,000, the remaining time is 600,000 ms
     * (ten minutes). An end already passed gives zero or less, which CountDownTimer finishes at
     * once, calling stopSaleTimer. A failed resource changes nothing.
     */
    private void handleSale(Resource<SaleModel> saleModelResource) {
        if (saleModelResource.isSuccessful()) {
            if (saleModelResource.data().isEnabled()) {
                SharedDataManager.get().putBoolean("sale_enabled",
                        true);
                Logger.logDebug(TAG, "sale model: " + saleModelResource.data().toString());
                SharedDataManager.get().putInt("sale_key",
                        saleModelResource.data().getDiscount());
                saleModel = saleModelResource.data();
                endSaleTimeInMili = saleModel.getEndInMili();
                leftSaleTimeInMili = endSaleTimeInMili - System.currentTimeMillis();
                mSaleHandler.post(this::startSaleTimer);
            } else {
                // A disabled sale clears the stored sale state and cancels any running countdown.
                stopSaleTimer();
                Logger.logDebug(TAG, " sale model not enabled");
            }
        } else {
            Logger.logDebug(TAG, " unable to fetch eta");
        }
    }

    private void startSaleTimer() {
        // Cancels the previous timer so that repeated sale emissions never leave two timers
        // writing to the same text.
        if (mSaleTimer != null) {
            mSaleTimer.cancel();
        }
        Logger.logDebug(TAG, "sale left start timer: " + leftSaleTimeInMili);
        // Ticks once a second from the current remaining time; onTick needs timeValue, which
        // onCreateView has set by then.
        mSaleTimer = new CountDownTimer(leftSaleTimeInMili, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftSaleTimeInMili = millisUntilFinished;
                timeValue.setText(String.format(context.getString(R.string.sale_time),
                        getTimerFormat(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                stopSaleTimer();
            }
        }.start();
    }

    /**
     * Keeps the remaining and end times under their keys so that they can be read back after the
     * countdown is cancelled.
     */
    private void pauseSaleTimer() {
        if (mSaleTimer != null) {
            mSaleTimer.cancel();
        }
        SharedDataManager.get().putLong("sale_left_mili",
                leftSaleTimeInMili);
        SharedDataManager.get().putLong("sale_end_mili",
                endSaleTimeInMili);
    }

    /**
     * Zeroes the stored times and clears sale_enabled at once, but posts the cancel so it comes
     * after any start still waiting in the handler.
     */
    private void stopSaleTimer() {
        Logger.logDebug(TAG, "timer finish");
        SharedDataManager.get().putBoolean("sale_enabled",
                false);
        SharedDataManager.get().putLong("sale_left_mili",
                0L);
        SharedDataManager.get().putLong("sale_end_mili",
                0L);
        mSaleHandler.post(() -> {
            if (mSaleTimer != null) {
                mSaleTimer.cancel();
            }
        });
    }

    /**
     * Hours are not wrapped at 24; for example, 90,061,000 ms is 90,061 s, which formats as
     * 25:01:01.
     */
    private String getTimerFormat(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
    }

}
