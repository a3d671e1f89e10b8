/*
 * Shows a dialog offering a golds reward to a returning user, with the amount taken as a string
 * from the CHURN_USER_KEY argument. Claiming credits the amount to the cached user, saves it,
 * reports it through the shared view model and opens the claim-golds screen. Both claiming and
 * closing record whether the user engaged on the stored notification document. The user comes from
 * the activity-scoped view model's stream registered in onViewCreated, and the claim button does
 * nothing until that user and a non-empty reward are present.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.SharedDataManager;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog offering a golds reward to a churned user
 */
public class ChurnUserDialogFragment extends DialogFragment {

  private static final String TAG = "ChurnUserDialogFragment";
  private Context context;
  private MainShareViewModel mainShareViewModel;
  /**
   * Captured in onCreateView from the activity's nav host and reused by handleReward after this
   * dialog has been dismissed.
   */
  private NavController navController;
  /**
   * Argument key for the reward amount, read as a string and later parsed as an int.
   */
  public static final String CHURN_USER_KEY = "CHURN_USER_KEY";
  public static final String CHURN_USER_POP_UP = "CHURN_USER_POP_UP";
  /**
   * Preference key under which the notification document id is stored; an empty or missing id
   * skips the engagement update.
   */
  public static final String CHURN_USER_DOC_ID = "CHURN_USER_DOC_ID";
  private User mCurrentUser;
  /**
   * Kept as the raw string so it can be shown in the text, sent in the event bundle and passed to
   * the claim dialog unchanged.
   */
  private String mChurnUserReward;

  @Override public void onAttach(@NonNull final Context context) {
    super.onAttach(context);
    this.context = context;
  }

  public static ChurnUserDialogFragment newInstance() {
    return new ChurnUserDialogFragment();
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
      // Full width but only as tall as its content, over a transparent background, unlike the
      // full-screen buy dialogs.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_special_offer, container);
    navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
    mChurnUserReward = getArguments().getString(CHURN_USER_KEY, "");
    TextView buttonText = view.findViewById(R.id.button_buy_text);
    TextView totalValue = view.findViewById(R.id.total_value);
    ConstraintLayout relButton = view.findViewById(R.id.rel_button);

    ImageView close = view.findViewById(R.id.close);

    // Lets Navigation.findNavController resolve from this view even though the dialog's window
    // lies outside the nav host's view tree.
    Navigation.setViewNavController(relButton, navController);

    buttonText.setText(getString(R.string.top_10_claim));
    totalValue.setText(String.format(getString(R.string.top_10_winner_golds), mChurnUserReward));

    relButton.setOnClickListener(view1 -> {
      // Ignores taps until the user data has arrived and a reward was supplied, so the button can
      // safely be pressed early.
      if (mCurrentUser == null || mChurnUserReward == null || mChurnUserReward.isEmpty()) {
        Logger.logDebug(TAG, "claim reward not available yet");
        return;
      }
      dismiss();
      Logger.logDebug(TAG, "claim reward");
      handleReward("special_offer_reward",
          "special_offer_claim_event", mChurnUserReward);

      // Marks the notification document as engaged after the reward has been credited, and only
      // when a document id was stored.
      Map<String, Object> packsCountUpdater = new HashMap<>();
      packsCountUpdater.put("engaged", true);
      String notifictionId = SharedDataManager.get().getString(CHURN_USER_DOC_ID, "");
      if (notifictionId != null && !notifictionId.isEmpty()){
        mainShareViewModel.uploadNotificationFields(packsCountUpdater, notifictionId);
      }

    });

    close.setOnClickListener(view1 -> {
      dismiss();
      // Closing records the same notification field as false, so both outcomes are reported.
      Map<String, Object> packsCountUpdater = new HashMap<>();
      packsCountUpdater.put("engaged", false);
      String notifictionId = SharedDataManager.get().getString(CHURN_USER_DOC_ID, "");
      if (notifictionId != null && !notifictionId.isEmpty()){
        mainShareViewModel.uploadNotificationFields(packsCountUpdater, notifictionId);
      }
    });
    return view;
  }

  @Override public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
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
   * Credit the reward to the user, report it and open the claim golds dialog
   */
  private void handleReward(String key, String eventType, String rewardAmount) {
    try {
      int reward = Integer.parseInt(rewardAmount);
      mCurrentUser.setGolds(mCurrentUser.getGolds() + reward);
      mCurrentUser.save();

      mainShareViewModel.appEarnVirtualGoldsEvent(key, reward);
      mainShareViewModel.uploadTransacationGold(mCurrentUser, key, reward);
      Bundle eventBundle = new Bundle();
      eventBundle.putString("value", rewardAmount);
      mainShareViewModel.pushFacebookEvent(eventType, eventBundle);
      Bundle bundle = new Bundle();
      bundle.putSerializable("PREF_CLAIM_GOLDS_KEY", rewardAmount);
      navController.navigate(R.id.navigation_claim_golds_dialog, bundle);
      Logger.logInfo(TAG, " handleReward was successfully");
    } catch (Exception e) {
      Logger.logError(TAG, "crash on handleReward", e);
    }
  }
}
