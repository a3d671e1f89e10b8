/*
 * Shows the user's top-ten placement as a dialog, with a message and a rank read from a TopTenData
 * passed in the arguments. The main button navigates to the goldboard with the daily top-ten tab
 * requested and logs an analytics event. The close icon only dismisses. newInstance sets no
 * arguments, so the caller must attach a Bundle holding a Serializable TopTenData under
 * "TOP_TEN_DATA_KEY" before showing.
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

import com.dalsalin.voomvoom.Data.Entity.TopTenData;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Main.MainGoldboardFragment;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class TopTenRankDialogFragment extends DialogFragment {

    private MainShareViewModel mainShareViewModel;
    private static final String TAG = "TopTenRankDialogFragment";
    private Context context;
    private NavController navController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public TopTenRankDialogFragment() {
    }

    public static TopTenRankDialogFragment newInstance() {
        return new TopTenRankDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();

        if (dialog != null) {
            // ...set your own dialog width and height
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This is applied after super.onStart shows the dialog, so the full-width size and
            // transparent background take effect on the live window.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_rank, container);
        // The lookup goes through the host activity, which must contain a nav_host_fragment.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        TopTenData topTenData =
                (TopTenData) getArguments().getSerializable("TOP_TEN_DATA_KEY");

        TextView topTenText = view.findViewById(R.id.top_ten_text);
        TextView ranktext = view.findViewById(R.id.rank_text);
        ConstraintLayout relButton = view.findViewById(R.id.rel_button);
        ImageView close = view.findViewById(R.id.close);

        topTenText.setText(topTenData.getMessage());
        ranktext.setText(topTenData.getRank());

        relButton.setOnClickListener(v -> {
            Logger.logDebug(TAG, " show daily drivers..");
            Bundle res = new Bundle();
            // The enum's ordinal is sent as a plain int, so reordering GoldboardFragments changes
            // which tab this requests.
            res.putInt("fragment_to_show_on_goldboard", MainGoldboardFragment.GoldboardFragments.DAILY_TOP_TEN_FRAGMENT.ordinal());
            navController.navigate(R.id.navigation_goldboard, res);
            // The event is logged after navigate, with an empty Bundle.
            mainShareViewModel.pushFirebaseEvent("top_10_event", new Bundle());
        });

        close.setOnClickListener(v -> {
            dismiss();
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned after onCreateView has registered the click listener, but a tap can only come
        // once the view is shown, by which point this field is set.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        //lifecycle observer
        getActivity().getLifecycle().addObserver(mainShareViewModel);
    }
}
