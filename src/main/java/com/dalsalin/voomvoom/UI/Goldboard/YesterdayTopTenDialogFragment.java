/*
 * Shows yesterday's daily top-ten list in a dialog. onCreateView inflates the layout, puts it in
 * the loading state and builds the adapter. onViewCreated then gets the activity-scoped
 * TopTenDailyViewModel and observes fetchYesterdayTopTen. Each emission switches the view to the
 * list, the empty message or the error message, and the last two look the same. On success the
 * rows replace the adapter data, slide in, and scroll to the signed-in user's row when the view
 * model finds one. The dialog closes itself in onStop, using dismissAllowingStateLoss because
 * onStop can run after state has been saved.
 */
package com.dalsalin.voomvoom.UI.Goldboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.TopTenUser;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Adapters.TopTenDayYesterdayAdapter;
import com.dalsalin.voomvoom.UI.LinearLayoutManagerWithSmoothScroller;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.TopTenDailyViewModel;

import java.util.ArrayList;
import java.util.List;

public class YesterdayTopTenDialogFragment extends DialogFragment {
    private final static String TAG = "YesterdayTopTenDialogFragment";
    private TopTenDailyViewModel mTopTenDailyViewModel;

    private FirebaseUser firebaseUser;
    private Context context;
    private RecyclerView recyclerViewYesterday;
    private TopTenDayYesterdayAdapter mTopTenAdapterYesterday;
    /**
     * Their visibility, together with the progress bar, encodes the state. While loading, pr and
     * the progress bar are visible, rec is gone and noDriver is invisible. With a list, rec is
     * visible and pr is gone. When empty or on error, pr and noDriver are visible, rec is gone and
     * progress is invisible.
     */
    private ConstraintLayout prLayoutYesterday, recLayoutYesterday, noDriverLayoutYesterday;
    private ProgressBar progressBarYesterday;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public YesterdayTopTenDialogFragment() {
        // Required empty public constructor
    }

    public static YesterdayTopTenDialogFragment newInstance() {
        return new YesterdayTopTenDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog!=null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theView =  inflater.inflate(R.layout.dialog_top_ten_yesterday, container);
        prLayoutYesterday = theView.findViewById(R.id.lay_pr);
        recLayoutYesterday = theView.findViewById(R.id.lay_recy);
        progressBarYesterday = theView.findViewById(R.id.seekBar);
        noDriverLayoutYesterday = theView.findViewById(R.id.no_driver_lay);
        prLayoutYesterday.setVisibility(View.VISIBLE);
        recLayoutYesterday.setVisibility(View.GONE);
        progressBarYesterday.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the message's space reserved while the progress bar
        // shows.
        noDriverLayoutYesterday.setVisibility(View.INVISIBLE);
        ImageView dismissIcon = theView.findViewById(R.id.close);
        dismissIcon.setOnClickListener((view)->{
            dismiss();
        });
        // Built here, before onViewCreated starts observing, so the first emission finds the
        // adapter and recycler view ready.
        initTopTenAdapterYesterday(theView);
        return theView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity scope means the view model, and the fetch it holds, is shared with the activity
        // rather than tied to this dialog.
        mTopTenDailyViewModel = new ViewModelProvider(getActivity()).get(TopTenDailyViewModel.class);

        getActivity().getLifecycle().addObserver(mTopTenDailyViewModel);
        mTopTenDailyViewModel.fetchYesterdayTopTen()
                .observe(getViewLifecycleOwner(), this::handleYesterdayTopUsersStatus);

    }

    private void handleYesterdayTopUsersStatus(@NonNull Resource<List<TopTenUser>> topTenYesterdayResource){
        if (topTenYesterdayResource.isSuccessful()){
            handleYesterdayTopTenUsersData(topTenYesterdayResource.data());
            Logger.logDebug(TAG, "success yesterday");
        }else{
            handleYesterdayTopTenUsersError(topTenYesterdayResource.error());
            Logger.logDebug(TAG, "failed yesterday");
        }
    }
    private void handleYesterdayTopTenUsersData(@NonNull List<TopTenUser> topTenUserList){
        try{
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            progressBarYesterday.setVisibility(View.INVISIBLE);
            // Cleared before the branch so that an empty result also leaves no rows from an
            // earlier emission.
            mTopTenAdapterYesterday.clearDataList();
            if(topTenUserList.isEmpty()){
                recLayoutYesterday.setVisibility(View.GONE);
                prLayoutYesterday.setVisibility(View.VISIBLE);
                noDriverLayoutYesterday.setVisibility(View.VISIBLE);
                Logger.logDebug(TAG, "yesterday empty");
            }else{
                recLayoutYesterday.setVisibility(View.VISIBLE);
                prLayoutYesterday.setVisibility(View.GONE);
                // The animation is loaded and scheduled only after the new data is set, so every
                // successful refresh slides the rows in again.
                LayoutAnimationController controller          = AnimationUtils.loadLayoutAnimation(context,R.anim.layout_animation_slide_bottom);
                recyclerViewYesterday.setLayoutAnimation(controller);
                Logger.logDebug(TAG, "update yesterday list");
                mTopTenAdapterYesterday.refreshDataList(topTenUserList);
                recyclerViewYesterday.scheduleLayoutAnimation();
                // -1 means the signed-in user's uid is not in the list, and then no scroll
                // happens; a user found at index 4 scrolls to row 4.
                int pos = mTopTenDailyViewModel.getCurrentUserPositionToUi(topTenUserList, firebaseUser.getUid());
                if(pos!=-1) {
                    recyclerViewYesterday.smoothScrollToPosition(pos);
                }
                Logger.logDebug(TAG, "pos of user in list "+pos);
            }
        }catch (Exception e){
            Logger.logError(TAG, "error on onTopTenUsersYesterdayReady", e);
        }
    }
    /**
     * The error state shows the same layouts as an empty result, so a failed fetch looks like a
     * day with no drivers.
     */
    private void handleYesterdayTopTenUsersError(Throwable topTenYesterdayError){
        Logger.logError(TAG, "unable to fetch yesterday top ten users", topTenYesterdayError);
        try{
            recLayoutYesterday.setVisibility(View.GONE);
            prLayoutYesterday.setVisibility(View.VISIBLE);
            progressBarYesterday.setVisibility(View.INVISIBLE);
            noDriverLayoutYesterday.setVisibility(View.VISIBLE);
        }catch (Exception e){
            Logger.logError(TAG, "error on onFailureYesterday", e);
        }
    }

    private void initTopTenAdapterYesterday(@NonNull View v) {
        try {
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            recyclerViewYesterday = v.findViewById(R.id.recycler_view);
            // The adapter receives the current uid and an item click handler that does nothing.
            mTopTenAdapterYesterday = new TopTenDayYesterdayAdapter(context, new ArrayList<TopTenUser>(), firebaseUser.getUid(), (view, item) -> {
            });
            // A custom layout manager is set so that smoothScrollToPosition in the data handler
            // scrolls to the user's row.
            recyclerViewYesterday.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(context));
            recyclerViewYesterday.setItemAnimator(new DefaultItemAnimator());
            recyclerViewYesterday.setAdapter(mTopTenAdapterYesterday);
        } catch (Exception e) {
            Logger.logError(TAG, " crash on initTopTenAdapter", e);
        }
    }

    @Override
    public void onStop() {
        dismissAllowingStateLoss();
        super.onStop();
    }
}
