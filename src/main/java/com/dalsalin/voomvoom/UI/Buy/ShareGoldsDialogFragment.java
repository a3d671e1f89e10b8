/*
 * Shows a four-second dialog where a progress bar fills toward 100 next to the gold count passed
 * in the arguments, plays a short coin sound once, and dismisses itself when the countdown ends or
 * the fragment stops. The shared view model's user LiveData is observed only to log the user id.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class ShareGoldsDialogFragment extends DialogFragment {

    /**
     * Argument key for the int gold amount; when it is absent, 0 is shown.
     */
    public static final String SHARE_GOLDS_KEY = "SHARE_GOLDS_KEY";
    private static final String TAG = "ShareGoldsDialogFragment";
    private Context context;
    private int mUserGolds;

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static ShareGoldsDialogFragment newInstance() {
        ShareGoldsDialogFragment fragment = new ShareGoldsDialogFragment();
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Full screen width, height of the content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setLayout(width, height);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_share_coin, container);
        mUserGolds = getArguments().getInt(SHARE_GOLDS_KEY, 0);

        ProgressBar progressBar = root.findViewById(R.id.progress_dialog);
        TextView number = root.findViewById(R.id.num);

        // A 4000 ms countdown ticking every 30 ms; with 1000 ms left, progress is (1 - 0.25) * 100
        // = 75.
        new CountDownTimer(4000, 30) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progress = (int) ((1.0 - (millisUntilFinished / 4000.0)) * 100.0);
                // The animated setProgress overload exists only from API 24 (N).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);

                }
                // The gold value never changes during the countdown, so each tick writes the same
                // text.
                number.setText(String.valueOf(mUserGolds));
            }

            @Override
            public void onFinish() {
                // Uses the state-loss variant because the timer can finish after the host has
                // saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        }.start();
        playCoinSound();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainShareViewModel mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);

        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
    }

    private void handleUserDataResponse(Resource<User> response) {
        if (response.isSuccessful()) {
            User user = response.data();
            Logger.logInfo(TAG, "user is ok with: " + user.getUId());
        }
    }

    private void playCoinSound() {
        // The player is held only by this method and its listener, and is released once playback
        // completes.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.revv_start);
        // Plays at one tenth volume on both channels.
        mediaPlayer.setVolume(0.1f, 0.1f);
        // create() returns an already prepared player, so start it right away
        mediaPlayer.start();
        Log.d(TAG, "play");

        mediaPlayer.setOnCompletionListener(mediaPlayerTmp -> {
            Log.d(TAG, "finish");
            // Posted so that the release runs after the completion callback has returned rather
            // than inside it.
            new Handler().post(() -> {
                if (mediaPlayerTmp != null) {
                    mediaPlayerTmp.reset();
                    mediaPlayerTmp.release();
                    Log.d(TAG, "release");
                }
            });
        });
    }

    @Override
    public void onStop() {
        // Dismisses on stop so that the dialog is not shown again when the screen returns.
        dismissAllowingStateLoss();
        super.onStop();
    }

}
