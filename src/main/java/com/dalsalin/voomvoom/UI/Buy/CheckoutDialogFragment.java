/*
 * Shows a full-screen confirmation dialog for buying one item, described by the BuyObject
 * argument, with golds. It displays the item's name, price, the user's balance and a
 * caller-supplied message. onViewCreated subscribes to the activity-scoped view model's user
 * stream and caches the latest user. The checkout button closes the dialog and either starts the
 * login flow or asks the view model to buy the item when the cached balance covers its price.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Dialog to offer buying car skins to user
 */
public class CheckoutDialogFragment extends DialogFragment {

  private static final String TAG = "CheckoutDialogFragment";
  /**
   * Set in onAttach; not read elsewhere in this class.
   */
  private Context context;
  private MainShareViewModel mainShareViewModel;
  /**
   * Null until the first successful user update and reset to null on a failure; a checkout tapped
   * before any update arrives is treated as not logged in.
   */
  private User mCurrentUser;

  @Override public void onAttach(@NonNull final Context context) {
    super.onAttach(context);
    this.context = context;
  }

  public static CheckoutDialogFragment newInstance() {
    return new CheckoutDialogFragment();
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
      // Fills the screen with a transparent window background so only the layout's own drawing
      // shows; this needs the dialog window, which exists by onStart.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_checkout_buy_car_skin, container);
    TextView carTitle = view.findViewById(R.id.car_title_buy);

    // Callers must supply a BuyObject under BuyObject.KEY and may add a "checkout_message" string;
    // a missing message just leaves the title empty.
    BuyObject buyObject = (BuyObject) getArguments().getSerializable(BuyObject.KEY);
    String finalMessage = getArguments().getString("checkout_message");
    String price = getNumberFormat(buyObject.getPrice());
    String balance = getNumberFormat(buyObject.getBalance());
    String carName = buyObject.getTitle();
    carTitle.setText(carName);

    AppCompatTextView balanceText = view.findViewById(R.id.item_balance_text);
    AppCompatTextView priceText = view.findViewById(R.id.item_price_text);
    ImageView close = view.findViewById(R.id.close);

    balanceText.setText(balance);
    priceText.setText(String.valueOf(price));

    AppCompatTextView checkoutTitle = view.findViewById(R.id.checkout_title);

    checkoutTitle.setText(finalMessage);
    AppCompatImageView checkoutBtn = view.findViewById(R.id.button_buy_golds);
    // The BuyObject itself is passed on as the IBuyProduct to buy.
    checkoutBtn.setOnClickListener(view1 -> {
      dismiss();
      buyProductFromDialog(buyObject);
    });

    close.setOnClickListener(view1 -> {
      dismiss();
    });
    return view;
  }

  /**
   * Same formatting as in the pack dialog: the value is truncated to an int and grouped by
   * thousands only from 1000 up, so for example 2500.0 becomes "2,500" in a US locale.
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
    // The view model is scoped to the activity, so the user seen here is the same one the
    // activity's other screens observe.
    mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
    getActivity().getLifecycle().addObserver(mainShareViewModel);
    mainShareViewModel.getUserLiveData()
        .observe(getViewLifecycleOwner(), this::handleUserDataResponse);
  }

  // ################################### Data observers ##########################################

  /**
   * Handle User data updates
   */
  private void handleUserDataResponse(@NonNull final Resource<User> resource) {
    if (resource.isSuccessful()) {
      mCurrentUser = resource.data();
      Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId());
      return;
    }
    mCurrentUser = null;
  }

  /**
   * Buy any product with golds, when user has enough golds
   */
  private void buyProductFromDialog(IBuyProduct proProduct) {
    try {
      if (mCurrentUser == null || !mCurrentUser.isLoggedIn()) {
        /**
         * Start log in flow in order to complete purchase
         */
        mainShareViewModel.startLogInFlow();
        Logger.logDebug(TAG, " user is anon - log in");
      } else {
        if (mCurrentUser.getGolds() >= proProduct.getPrice()) {
          mainShareViewModel.lunchPurchaseProduct(proProduct);
          Logger.logDebug(TAG, " lunchPurchaseProduct");
        } else {
          Logger.logDebug(TAG, "user balance is less then product, somthing went wrong");
        }
      }
      dismiss();
      Logger.logDebug(TAG, " buy pro: " + proProduct.getProductId());
    } catch (Exception e) {
      Logger.logError(TAG, "crash on buyProductFromDialog", e);
    }
  }

  @Override public void onStop() {
    dismissAllowingStateLoss();
    super.onStop();
  }
}
