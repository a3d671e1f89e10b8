/*
 * Shows a full-screen, title-less menu of ways to get more golds. Each option first dismisses the
 * dialog and then acts: it starts the share flow through MainShareViewModel, shows a toast for
 * driving, navigates to the shop or demo screen, or starts OBDSlidesActivity. The activity's
 * NavController is attached to the buy and demo views so their clicks can navigate from the dialog
 * window. User data from the activity-scoped MainShareViewModel is kept in mCurrentUser, and for
 * subscribers it hides the pro driver button. The share option uses the ViewModel assigned in
 * onViewCreated, which runs before any click can happen.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class EarnMoreGoldsDialogFragment extends DialogFragment {

    private static final String TAG = EarnMoreGoldsDialogFragment.class.getSimpleName();

    /**
     * Kept as a field because handleUserDataResponse may hide it after the view is built.
     */
    private ConstraintLayout proBtn;

    private Context context;
    /**
     * Holds the latest successful user, or null after a failed response.
     */
    private User mCurrentUser;
    private MainShareViewModel mainShareViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static EarnMoreGoldsDialogFragment newInstance() {
        return new EarnMoreGoldsDialogFragment();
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
        View view = inflater.inflate(R.layout.dialog_earn_more_golds, container);
        //need this for start the other pages, after the buttons are pressed
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        ConstraintLayout share = view.findViewById(R.id.rel_share);
        ConstraintLayout buy = view.findViewById(R.id.rel_buy);
        ConstraintLayout demo = view.findViewById(R.id.rel_demo);
        // Dialog views live in their own window, outside the nav host's view hierarchy.
        // Navigation.findNavController(v) in the buy and demo listeners works only because the
        // controller is attached to those two views here.
        Navigation.setViewNavController(buy, navController);
        Navigation.setViewNavController(demo, navController);
        ConstraintLayout drive = view.findViewById(R.id.rel_drive);
        proBtn = view.findViewById(R.id.pro_driver_btn);
        ImageView close = view.findViewById(R.id.close);
        // Every option dismisses before it acts, so the dialog is already closing when the next
        // screen or toast appears.
        proBtn.setOnClickListener( (v)-> {
            dismiss();
            startProfDriverActivity();
        });
        share.setOnClickListener( (v)-> {
            dismiss();
            mainShareViewModel.shareToGetCoinsFlow();
        });
        drive.setOnClickListener( (v)-> {
            dismiss();
            Toast.makeText(context, context.getText(R.string.dialog_drive_toast), Toast.LENGTH_SHORT).show();
        });
        buy.setOnClickListener( (v) -> {
            dismiss();
            Navigation.findNavController(v).navigate(R.id.navigation_shop);
        });
        demo.setOnClickListener( (v) -> {
            dismiss();
            Navigation.findNavController(v).navigate(R.id.navigation_demo);
        });
        close.setOnClickListener( (v) -> dismiss());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
    }


    private void handleUserDataResponse(Resource<User> userResource) {
        if (userResource.isSuccessful()) {
            mCurrentUser = userResource.data();
            Logger.logInfo(TAG, "user is ok with: "+ mCurrentUser.getUId());
            // For a user with an OBD subscription, the pro driver button is removed, and GONE also
            // frees its space in the layout. Nothing here makes it visible again if a later update
            // lacks the subscription.
            if (mCurrentUser.hasOBDSubscription()) {
                proBtn.setVisibility(View.GONE);
            }
        } else {
            mCurrentUser = null;
        }
    }

    private void startProfDriverActivity(){
        Intent intent = new Intent(getActivity(), OBDSlidesActivity.class);
        // REORDER_TO_FRONT brings an OBDSlidesActivity already in the task to the front instead of
        // starting a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        // Stopping closes the dialog. dismissAllowingStateLoss avoids the exception that a plain
        // dismiss raises after state has been saved.
        dismissAllowingStateLoss();
        super.onStop();
    }
}
