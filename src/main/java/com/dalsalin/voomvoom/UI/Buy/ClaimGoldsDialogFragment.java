/*
 * Shows a full-width, title-less reward popup that displays the reward string passed in the
 * arguments under CLAIM_GOLDS_KEY, plays a short sound, fills a progress bar over four seconds and
 * then closes itself. One countdown timer drives both the progress bar and the final dismissal.
 * The sound player releases itself once playback completes. The fragment also observes user data
 * from the activity-scoped MainShareViewModel, but only logs the user id on success. Callers must
 * supply an arguments bundle, because onCreateView reads it directly.
 */
package com.dalsalin.voomvoom.UI.Buy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class ClaimGoldsDialogFragment extends DialogFragment {

    private static final String TAG = ClaimGoldsDialogFragment.class.getSimpleName();

    /**
     * Argument key for the reward string; if the key is missing the reward becomes an empty
     * string, so both texts show no number.
     */
    public static final String CLAIM_GOLDS_KEY = "PREF_CLAIM_GOLDS_KEY";

    /**
     * Kept from onAttach and used to create the MediaPlayer.
     */
    private Context context;
    private String mUserReward;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static ClaimGoldsDialogFragment newInstance() {
        return new ClaimGoldsDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A no-title request has to come before the dialog's content is set, so it is made here,
        // before the view exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The size is applied in onStart, once the dialog window exists: full width, with
            // height fitted to the layout. The transparent background leaves only the layout's own
            // drawing visible.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_claim_reward, container);
        mUserReward = getArguments().getString(CLAIM_GOLDS_KEY, "");
        Logger.logDebug(TAG, "reward pass: "+ mUserReward);
        ProgressBar progressDialog = view.findViewById(R.id.progress_dialog);
        AppCompatTextView numberText = view.findViewById(R.id.claim_g);
        TextView rewardText = view.findViewById(R.id.reward_text);
        numberText.setText(mUserReward);
        // The reward string is inserted into the localized top_10_reward template to form the
        // sentence under the number.
        String r = String.format(getString(R.string.top_10_reward), mUserReward);
        rewardText.setText(r);

        // fills the progress bar over 4 seconds, then closes the dialog
        new CountDownTimer(4000,30) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed share of the 4000 ms as a percentage. With 1000 ms left,
                // 100 * (1 - 0.25) = 75. Ticks arrive about every 30 ms.
                int progress = (int) (100 * (1.0-millisUntilFinished/4000.0));
                // Animated setProgress exists only from API 24 (N); older devices jump straight to
                // the new value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressDialog.setProgress(progress, true);
                } else {
                    progressDialog.setProgress(progress);
                }
                numberText.setText(mUserReward);
            }

            @Override
            public void onFinish() {
                // The state-loss variant keeps the close from throwing if the timer ends after the
                // host has saved its state.
                dismissAllowingStateLoss();
            }
        }.start();
        playCoinSound();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainShareViewModel mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        // The ViewModel comes from the activity's scope, so every dialog shares one instance and
        // its LiveData. It is also registered as an observer of the activity lifecycle.
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
    }

    private void handleUserDataResponse(Resource<User> userResource) {
        if (userResource.isSuccessful()) {
            User user = userResource.data();
            Logger.logInfo(TAG, "user is ok with: "+ user.getUId());
        }
    }

    private void playCoinSound(){
        // Plays at a tenth of full volume on both channels. On completion, reset and release are
        // posted to a Handler on the callback's thread, so they run after the completion callback
        // has returned rather than inside it.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.revv_start);
        mp.setVolume(0.1f,0.1f);
        mp.start();
        Log.d(TAG, "play");
        mp.setOnCompletionListener( (player)-> {
            Log.d(TAG, "finish");
            Handler handler = new Handler();
            handler.post( ()->{
                if(player != null){
                    player.reset();
                    player.release();
                    Log.d(TAG, "release");
                }
            });
        });
    }

    @Override
    public void onStop() {
        // Any stop, such as leaving the app, closes the dialog. The state-loss variant is used
        // because onStop can run after state has been saved, when a plain dismiss would throw.
        dismissAllowingStateLoss();
        super.onStop();
    }
}
