/*
 * Builds the profile menu screen: every card either navigates to a destination through the
 * NavController, starts an activity, opens a web page, or hands off to the activity-scoped
 * MainShareViewModel for feedback, sharing and log-in or log-out, and some clicks also push an
 * analytics event. The click listeners are wired in onCreateView, before onActivityCreated assigns
 * mainShareViewModel, so they read that field only when a card is tapped. The user LiveData then
 * fills the header texts and switches the last card's label, and it caches the user in
 * mCurrentUser so the logout card can decide which flow to start.
 */
package com.dalsalin.voomvoom.UI.Main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.MainIntroActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.RemindMeActivity;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class ProfileFragment extends Fragment {

    private static final String TAG = "ProfileFragment";
    /**
     * Opened by the tutorial video card through openUrl, in whatever app handles the view intent.
     */
    private static final String videoTutorialUrl = "https://www.youtube.com/watch?v=8ZUFUDZo-Gk";

    private MainShareViewModel mainShareViewModel;
    private TextView displayNameTextView;
    private TextView mailTextView;
    private AppCompatTextView logoutTextView;
    /**
     * Set only by a successful user response; a failed response leaves the previous user in place.
     */
    private User mCurrentUser;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        displayNameTextView = rootView.findViewById(R.id.display_name_text);
        mailTextView = rootView.findViewById(R.id.mail_text);
        logoutTextView = rootView.findViewById(R.id.nav_logout);
        // Cards navigate by destination id with an empty argument set, not through the generated
        // action directions.
        rootView.findViewById(R.id.tutorial_card).setOnClickListener(view -> startMainIntroActivity());
        rootView.findViewById(R.id.tutorial_video_card).setOnClickListener(view -> {
                    appTutEvent();
                    openUrl(videoTutorialUrl);
        });
        rootView.findViewById(R.id.skins_card).setOnClickListener(view -> navigateToFragment(view, R.id.navigation_skins));
        rootView.findViewById(R.id.shop_card).setOnClickListener(view -> {
            navigateToFragment(view, R.id.navigation_shop);
            shopEvent();
        });
        rootView.findViewById(R.id.reminder_card).setOnClickListener(view -> startReminderActivity());
        // The view model is read at click time; it is assigned in onActivityCreated, which runs
        // after this method.
        rootView.findViewById(R.id.feedback_card).setOnClickListener(view -> mainShareViewModel.showFeedback(0L));
        rootView.findViewById(R.id.share_card).setOnClickListener(view -> mainShareViewModel.shareFlow());
        rootView.findViewById(R.id.tips_card).setOnClickListener(view -> {
            navigateToFragment(view, R.id.navigation_tips);
            mainShareViewModel.pushFirebaseEvent("app_tips_event", new Bundle());
        });
        rootView.findViewById(R.id.about_card).setOnClickListener(view -> navigateToFragment(view, R.id.navigation_about));
        rootView.findViewById(R.id.settings_card).setOnClickListener(view -> {
            navigateToFragment(view, R.id.navigation_user_settings);
            mainShareViewModel.pushFirebaseEvent("settings_event", new Bundle());
        });
        rootView.findViewById(R.id.logout_card).setOnClickListener(view -> {
            // This uses the same test as handleUserDataResponse, so the action matches the label
            // shown: log out a signed-in, non-anonymous user, otherwise start log-in. It depends
            // on a successful user response having set mCurrentUser; until then it starts log-in.
            if (mCurrentUser != null && mCurrentUser.isLoggedIn() && !mCurrentUser.isAnonymous()) {
                mainShareViewModel.startLogOutFlow();
            } else {
                mainShareViewModel.startLogInFlow();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the provider to the activity returns the same MainShareViewModel instance that
        // other fragments of the activity get, so user state and flows are shared.
        mainShareViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // and the latest user value is delivered again when a new view starts.
        mainShareViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserDataResponse);
    }

    private void handleUserDataResponse(Resource<User> resource) {
        // Failed responses are ignored, so the header keeps whatever text it showed before.
        if (resource.isSuccessful()) {
            mCurrentUser = resource.data();
            Logger.logInfo(TAG, "user is ok with: " + mCurrentUser.getUId() + " is logged in: " + mCurrentUser.isLoggedIn() + " is anon: " + mCurrentUser.isAnonymous() );
            if (mCurrentUser.isLoggedIn() && !mCurrentUser.isAnonymous()) {
                displayNameTextView.setText(mCurrentUser.getDisplayName());
                mailTextView.setText(mCurrentUser.getEmail());
                logoutTextView.setText(R.string.nav_logout);
            } else {
                displayNameTextView.setText(R.string.nav_voom_voom);
                mailTextView.setText(R.string.nav_voom_voom_url);
                logoutTextView.setText(R.string.nav_login);
            }
        }
    }

    private void navigateToFragment(View view, int navigationFragmentId) {
        // findNavController walks up from the clicked view to the hosting navigation controller.
        NavController nav = Navigation.findNavController(view);
        nav.navigate(navigationFragmentId);
    }

    private void openUrl(String url) {
        Uri website = Uri.parse(url);
        Intent startBrowser = new Intent(Intent.ACTION_VIEW, website);
        // The viewing app opens in its own task rather than on top of this activity's back stack.
        startBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startBrowser);
    }

    private void startMainIntroActivity() {
        final Intent intent = new Intent(getActivity(), MainIntroActivity.class);
        // Brings an existing intro activity instance to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Passes a boolean extra under a fixed key to the started activity.
        intent.putExtra("2534", true);
        startActivity(intent);
    }

    private void startReminderActivity() {
        final Intent intent = new Intent(getActivity(), RemindMeActivity.class);
        startActivity(intent);
    }

    private void shopEvent() {
        // Logging failures here keeps an analytics problem from crashing the shop click after
        // navigation has already started.
        try {
            Bundle bundle = new Bundle();
            mainShareViewModel.pushFirebaseEvent("click_menu_shop", bundle);
        } catch (Exception ex) {
            Logger.logError(TAG, "crash on shopEvent", ex);
        }
    }

    private void appTutEvent() {
        Bundle bundle = new Bundle();
        mainShareViewModel.pushFirebaseEvent("click_tutorial_video", bundle);
    }

}
