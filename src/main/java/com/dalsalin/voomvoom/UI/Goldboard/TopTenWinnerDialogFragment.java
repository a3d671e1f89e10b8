/*
 * Shows a popup with the result of a top-ten ranking, read from the fragment arguments under
 * "TOP_TEN_DATA_KEY". A rank of 10 or less shows the winner layout with the gold total and a claim
 * button; any higher rank shows a weekly or daily losing message. onCreateView reads the data and
 * wires both buttons, and onViewCreated then gets the activity-scoped MainShareViewModel and keeps
 * the latest successful user in mCurrentUser. A claim adds the golds to that user, saves it,
 * reports the earn through the view model and opens the claim-golds dialog. For daily results, the
 * main button and the close icon also upload an "engaged" flag, true or false, to the notification
 * document named by docUId.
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
import com.dalsalin.voomvoom.Data.Entity.TopTenData;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

import java.util.HashMap;
import java.util.Map;

public class TopTenWinnerDialogFragment extends DialogFragment {
     private final static String TAG = "TopTenWinnerDialogFragment";
    private MainShareViewModel mainShareViewModel;
    private NavController navController;
    private TopTenData topTenData;
    /**
     * Set only by handleUserDataResponse: it holds the user after a successful emission and is
     * reset to null after a failed one.
     */
    private User mCurrentUser;
    /**
     * Captured in onAttach.
     */
    private Context context;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public TopTenWinnerDialogFragment() {
        // Required empty public constructor
    }

    public static TopTenWinnerDialogFragment newInstance() {
        return new TopTenWinnerDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Called here, before the fragment's view becomes the dialog content, because
        // requestFeature must run before content is set; it removes the title bar.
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
            // Done in onStart, once the dialog window exists: full screen width, height fitted to
            // the content, and a transparent window so only the inflated layout draws.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View theView =  inflater.inflate(R.layout.dialog_winner_loser_top_10, container);
        // Kept in a field because the claim path and handleReward both navigate with it after the
        // dialog is dismissed.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // The arguments must carry this key; getPos must hold an integer string, because parseInt
        // below throws on anything else.
        topTenData = (TopTenData) getArguments().getSerializable("TOP_TEN_DATA_KEY");
        TextView topTenTextTV = theView.findViewById(R.id.top_ten_text);
        TextView rankTextTV = theView.findViewById(R.id.rank_text);
        TextView buttonTextTV = theView.findViewById(R.id.button_buy_text);
        TextView totalTV = theView.findViewById(R.id.total_value);
        ConstraintLayout wonLayout = theView.findViewById(R.id.won);
        wonLayout.setVisibility(View.GONE);
        ConstraintLayout btnClaimCl = theView.findViewById(R.id.rel_button);
        ImageView dismissIv = theView.findViewById(R.id.close);
        boolean isWon = false;
        int pos = Integer.parseInt(topTenData.getPos());
        // For example, pos "3" shows the winner layout and "11" keeps it gone; zero or a negative
        // rank would also count as a win.
        if(pos<=10){
            isWon = true;
            wonLayout.setVisibility(View.VISIBLE);
        }
        if(isWon){
            topTenTextTV.setText(getString(R.string.top_10_winner));
            buttonTextTV.setText(getString(R.string.top_10_claim));
            totalTV.setText(String.format(getString(R.string.top_10_winner_golds), topTenData.getGolds()));
        }else{
            if(topTenData.isWeekly()){
                topTenTextTV.setText(getString(R.string.top_10_lose_weekly));
                buttonTextTV.setText(getString(R.string.dialog_ok));
            }else{
                topTenTextTV.setText(getString(R.string.top_10_lose));
                buttonTextTV.setText(getString(R.string.top_10_view));
            }
        }
        // The rank line uses the raw pos string in every case, whether the user won or lost.
        rankTextTV.setText(String.format(getString(R.string.top_10_rank), topTenData.getPos()));
        Logger.logDebug(TAG, "notification inflate message pop up winner: "+isWon);
        // Attaches the controller to the button view so that view-based navigation lookups from it
        // resolve to the same graph.
        Navigation.setViewNavController(btnClaimCl, navController);
        btnClaimCl.setOnClickListener((view)->{
            // handleReward reads mCurrentUser, so a winner's tap does nothing until the user has
            // loaded.
            if(pos<=10 && mCurrentUser==null){
                Logger.logDebug(TAG, "claim tapped before user is loaded");
                return;
            }
            // Dismisses before any navigation so the next dialog is not stacked over this one.
            dismiss();
            if(pos<=10){
                Logger.logDebug(TAG, "claim reward");
                if(topTenData.isWeekly()){
                    handleReward("top10_reward", "top_10_received_weekly_reward_event", topTenData.getGolds());
                }else{
                    handleReward("top10_reward", "top_10_received_daily_reward_event", topTenData.getGolds());
                }
            }else{
                if(topTenData.isWeekly()) {
                    Logger.logDebug(TAG, " click ok");
                }else {
                    Logger.logDebug(TAG, "show yesterday list of top ten");
                    navController.navigate(R.id.navigation_top_ten_yesterday_dialog);
                    // The daily view-rank event is sent with an empty parameter bundle.
                    mainShareViewModel.pushFirebaseEvent("top_10_daily_view_rank_event", new Bundle());
                }
            }
            // The engaged flag is written only for daily results and only when a document id is
            // present, so weekly results and a null or empty docUId skip the upload.
            if(!topTenData.isWeekly()){
                Map<String, Object> notificationFields = new HashMap<>();
                notificationFields.put("engaged", true);
                String docUId = topTenData.getDocUId();
                if(docUId!=null&&!docUId.isEmpty()){
                    mainShareViewModel.uploadNotificationFields(notificationFields, docUId);
                }
            }
        });
        // The close icon records the opposite flag (engaged false), under the same daily and
        // docUId conditions as the main button.
        dismissIv.setOnClickListener((view)->{
            dismiss();
            if(!topTenData.isWeekly()){
                Map<String, Object> notificationFields = new HashMap<>();
                notificationFields.put("engaged", false);
                String docUId = topTenData.getDocUId();
                if(docUId!=null&&!docUId.isEmpty()){
                    mainShareViewModel.uploadNotificationFields(notificationFields, docUId);
                }
            }
        });



        return theView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this dialog shares the same view model instance and user data
        // as the activity's other screens.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        getActivity().getLifecycle().addObserver(mainShareViewModel);
        // mCurrentUser stays null until the first successful emission; a claim tapped before that
        // leaves the dialog open so it can be tapped again.
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);

    }

    private void handleUserDataResponse(@NonNull Resource<User> mCurrentUserResource){
        if (mCurrentUserResource.isSuccessful()){
            mCurrentUser = mCurrentUserResource.data();
            Logger.logInfo(TAG, "user is ok with: "+mCurrentUser.getUId());
        }else{
            mCurrentUser = null;
        }
    }
    /**
     * Parses golds first, so a non-numeric value reaches the catch before the user is changed. For
     * example, a user with 100 golds and golds "50" is saved with 150, the earn and transaction
     * are reported with 50, and the claim dialog receives "50" under PREF_CLAIM_GOLDS_KEY. If a
     * later step throws, the steps before it stay done.
     */
    private void handleReward(@NonNull String whichReward, String facebookEventStr, String golds){
        try{
            int goldsInt = Integer.valueOf(golds);
            mCurrentUser.setGolds(mCurrentUser.getGolds()+goldsInt);
            mCurrentUser.save();
            mainShareViewModel.appEarnVirtualGoldsEvent(whichReward, goldsInt);
            mainShareViewModel.uploadTransacationGold(mCurrentUser, whichReward, goldsInt);
            Bundle params = new Bundle();
            params.putString("value", golds);
            mainShareViewModel.pushFacebookEvent(facebookEventStr, params);
            Bundle sendData = new Bundle();
            sendData.putString("PREF_CLAIM_GOLDS_KEY", golds);
            navController.navigate(R.id.navigation_claim_golds_dialog, sendData);
            Logger.logInfo(TAG, " handleReward was successfully with : "+golds);
        }catch (Exception e){
            Logger.logError(TAG , "crash on handleReward", e);
        }
    }

}
