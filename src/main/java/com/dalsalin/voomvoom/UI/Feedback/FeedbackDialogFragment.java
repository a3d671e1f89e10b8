/*
 * Shows a feedback dialog with five checkboxes, a star rating and a free-text box, and on send
 * turns the choices into one text report. The send handler reads the captured views, builds the
 * report and dismisses the dialog. It then sets at most one flag on a fresh MyFeedbackResults,
 * chosen by a fixed priority, and hands both to the activity-scoped MainShareViewModel. That view
 * model is fetched in onViewCreated, which runs before any tap can reach the send handler. onStop
 * closes the dialog, so it never stays open across a trip to the background.
 */
package com.dalsalin.voomvoom.UI.Feedback;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalsalin.voomvoom.Domain.MyFeedbackResults;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class FeedbackDialogFragment extends DialogFragment {

    private MainShareViewModel mMainShareViewModel;
    private MyFeedbackResults myFeedbackResults;
    /**
     * Set by the change listener whatever the source of the change. While false, the rating is
     * left out of the report and out of every rating test in the flag choice, even though the bar
     * still holds a value.
     */
    private boolean mRatingChanged;
    private Context context;
    private static final String TAG = "FeedbackDialogFragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public FeedbackDialogFragment() {
    }

    public static FeedbackDialogFragment newInstance() {
        return new FeedbackDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Feature requests must come before the dialog gets its content, which the base class adds
        // later, so the title bar is dropped here rather than in onStart.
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
            // This runs after super.onStart has shown the dialog, so the full-width, wrap-height
            // size applies to the live window. The transparent background leaves only the inflated
            // layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The two-argument inflate attaches the layout to container when container is non-null;
        // for a dialog it is normally null, so the layout root comes back.
        View view = inflater.inflate(R.layout.dialog_feedback, container);
        // A new results object is made each time the view is built, so flags never carry over from
        // an earlier showing.
        myFeedbackResults = new MyFeedbackResults();
        CheckBox q1CheckBox = view.findViewById(R.id.q1);
        CheckBox q3CheckBox = view.findViewById(R.id.q3);
        CheckBox q4CheckBox = view.findViewById(R.id.q4);
        CheckBox q5CheckBox = view.findViewById(R.id.q5);
        CheckBox q6CheckBox = view.findViewById(R.id.q6);
        AppCompatRatingBar ratingBar = view.findViewById(R.id.rating);
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            mRatingChanged = true;
            Log.d(TAG, "Rating changed to: " + rating);
        });
        CardView sendFeedback = view.findViewById(R.id.send_questions);
        ImageView close = view.findViewById(R.id.close_feedback);
        EditText typeMessage = view.findViewById(R.id.editText_tell);


        sendFeedback.setOnClickListener(v -> {

            try {
                // Example: q3 checked, rating touched to 4 and text "slow" give "
                // Questions:\n\n<q3 label>\n Rating:4.0\n\n Tell us more: \n\nslow". getRating is
                // a float, so it prints as "4.0".
                StringBuilder sb = new StringBuilder();
                sb.append(" Questions:");
                sb.append("\n");
                sb.append("\n");

                if (q1CheckBox.isChecked()) {
                    sb.append(q1CheckBox.getText().toString());
                    sb.append("\n");
                }
                if (q3CheckBox.isChecked()) {
                    sb.append(q3CheckBox.getText().toString());
                    sb.append("\n");
                }
                if (q4CheckBox.isChecked()) {
                    sb.append(q4CheckBox.getText().toString());
                    sb.append("\n");
                }
                if (q5CheckBox.isChecked()) {
                    sb.append(q5CheckBox.getText().toString());
                    sb.append("\n");
                }
                if (q6CheckBox.isChecked()) {
                    sb.append(q6CheckBox.getText().toString());
                    sb.append("\n");
                }

                if (mRatingChanged) {
                    sb.append(" Rating:");
                    sb.append(ratingBar.getRating());
                    sb.append("\n");
                    Log.d(TAG, "rating: " + ratingBar.getRating());
                }
                // Only an empty box is skipped; whitespace-only text is still appended.
                if (!typeMessage.getText().toString().isEmpty()) {
                    sb.append("\n");
                    sb.append(" Tell us more: ");
                    sb.append("\n");
                    sb.append("\n");
                    sb.append(typeMessage.getText().toString());
                }

                // The dialog closes before the flag choice, but the lambda still holds the
                // checkbox and rating views, so their states stay readable below.
                dismiss();

                // && binds tighter than ||, so this reads q5 || (rating touched && rating < 3).
                // The first matching branch wins, so at most one flag is set and one report is
                // sent. If no branch matches, for example only a rating of 3 or 3.5, the report
                // is sent with no flag set.
                if (q5CheckBox.isChecked() || mRatingChanged
                        && ratingBar.getRating() < 3) {
                    myFeedbackResults.setTutorialVideo(true);
                    mMainShareViewModel.sendFeedback(sb.toString(), myFeedbackResults);


                } else if (q3CheckBox.isChecked()) {
                    myFeedbackResults.setWarningBt(true);
                    mMainShareViewModel.sendFeedback(sb.toString(), myFeedbackResults);

                } else if ((mRatingChanged && ratingBar.getRating() >= 4) || q1CheckBox.isChecked()) {
                    //rate
                    myFeedbackResults.setRate(true);
                    mMainShareViewModel.sendFeedback(sb.toString(), myFeedbackResults);

                    // Only this branch logs the extra analytics event, after the report has been
                    // handed over, with an empty Bundle.
                    mMainShareViewModel.pushFirebaseEvent("feedback_5_stars_event"
                            , new Bundle());
                } else if (q4CheckBox.isChecked()) {
                    //car setting
                    myFeedbackResults.setCarSettings(true);
                    mMainShareViewModel.sendFeedback(sb.toString(), myFeedbackResults);
                } else {
                    mMainShareViewModel.sendFeedback(sb.toString(), myFeedbackResults);
                }
            } catch (Exception e) {
                // Any exception while building or sending still closes the dialog, and the report
                // is dropped after being logged.
                dismiss();
                Logger.logError(TAG, "crash inside send feedback", e);
            }
        });

        close.setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this is the same instance other screens of that activity get.
        // Its lifecycle observer follows the activity, not this dialog.
        mMainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        //lifecycle observer
        getActivity().getLifecycle().addObserver(mMainShareViewModel);
    }

    @Override
    public void onStop() {
        // Called before super.onStop and allowing state loss, so closing works even after the
        // activity state has been saved.
        dismissAllowingStateLoss();
        super.onStop();
    }
}
