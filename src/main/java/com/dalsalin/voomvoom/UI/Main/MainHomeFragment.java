/*
 * Shows the home screen as three tabs, standard, OBD and kids, and swaps a child fragment into the
 * container for the selected tab. onActivityCreated picks the starting tab from the fragment
 * arguments, restores a saved tab and registers a tab listener. Each of these paths goes through
 * loadFragmentByPosition and replaceFragment. The OBD tab may first start the tutorial slides. It
 * then shows the subscription screen or the OBD cars screen, depending on the shared view model's
 * subscription check and obdToShow.
 */
package com.dalsalin.voomvoom.UI.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.dalsalin.voomvoom.Controller.Common.Resource;
import com.dalsalin.voomvoom.Data.Entity.User;
import com.dalsalin.voomvoom.OBDSlidesActivity;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Home.HomeKidsFragment;
import com.dalsalin.voomvoom.UI.Home.HomeOBDFragment;
import com.dalsalin.voomvoom.UI.Home.HomeOBDSubFragment;
import com.dalsalin.voomvoom.UI.Home.HomeStandardFragment;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.ViewModel.MainShareViewModel;

public class MainHomeFragment extends Fragment {

    /**
     * Ordinals double as argument values: for fragment_to_show_on_home they are tab positions, so
     * only 0 to 2 index tabIds; for fragment_to_show_on_home_obd, 1 and 2 choose the OBD child.
     */
    public enum MainHomeFragments {
        HOME_STANDARD_FRAGMENT, HOME_OBD_SUB_FRAGMENT, HOME_OBD_FRAGMENT, HOME_KIDS_FRAGMENT
    }

    private static final String TAG = MainHomeFragment.class.getSimpleName();

    private static String POSITION = "POSITION";
    private TabLayout tabLayout ;
    private int[] tabIds;
    /**
     * Which OBD child to show; only HOME_OBD_SUB_FRAGMENT's ordinal gives the subscription screen,
     * and any other value gives the OBD cars screen.
     */
    private int obdToShow;
    private MainShareViewModel mViewModel;

    /**
     * Last successfully loaded subscription flag of the user; the tab listener reads it, while
     * loadFragmentByPosition asks the view model instead.
     */
    private boolean hasOBDSubscription;
    private Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static MainHomeFragment newInstance() {
        return new MainHomeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        String toolbarText1 = context.getResources().getString(R.string.standard_mode);
        String toolbarText2 = context.getResources().getString(R.string.obd_title);
        String toolbarText3 = context.getResources().getString(R.string.kids_mode);
        // Resource ids in the same order as the tabs added below; loadFragmentByPosition switches
        // on them, so tab position p maps to tabIds[p].
        tabIds = new int[] { R.string.standard_mode, R.string.obd_title, R.string.kids_mode};

        obdToShow = MainHomeFragment.MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal();

        tabLayout = view.findViewById(R.id.home_sliding_tabs);
        ViewGroup layout = view.findViewById(R.id.fragment_container);

        tabLayout.addTab(tabLayout.newTab().setText(
                context.getResources().getString(R.string.standard_mode)));
        tabLayout.addTab(tabLayout.newTab().setText(
                context.getResources().getString(R.string.obd_title)));
        tabLayout.addTab(tabLayout.newTab().setText(
                context.getResources().getString(R.string.kids_mode)));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = new ViewModelProvider(getActivity()).get(MainShareViewModel.class);
        // Lets the shared view model receive the activity's lifecycle events.
        getActivity().getLifecycle().addObserver(mViewModel);

        mViewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleUserOBDSubscription);

        // The restore runs before the listener is added, so selectTab here does not replace the
        // child; the explicit replaceFragment call does. The argument-driven selection below still
        // runs afterwards.
        if (savedInstanceState != null) {
            tabLayout.selectTab(tabLayout.getTabAt(savedInstanceState.getInt(POSITION)));
            replaceFragment(loadFragmentByPosition(savedInstanceState.getInt(POSITION),
                    tabIds[savedInstanceState.getInt(POSITION)]));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Once the user has an OBD subscription, selecting any tab switches obdToShow to
                // the cars screen, and this listener never sets it back.
                if (hasOBDSubscription) {
                    obdToShow = MainHomeFragments.HOME_OBD_FRAGMENT.ordinal();
                }

                replaceFragment(loadFragmentByPosition(position, tabIds[position]));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Each getFragmentToShow call reloads obdToShow from the arguments. Example: arguments 1
        // and 2 from the subscription screen give tab 1, tabIds[1] is obd_title and obdToShow is
        // 2, so with a subscription the cars screen appears. Selecting a tab other than the
        // current one then fires the listener and replaces the child again.
        replaceFragment(loadFragmentByPosition(getFragmentToShow(), tabIds[getFragmentToShow()]));
        tabLayout.selectTab(tabLayout.getTabAt(getFragmentToShow()));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabLayout != null) {
            outState.putInt(POSITION, tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Without arguments it returns the standard tab and leaves obdToShow unchanged; a missing home
     * key also falls back to the standard tab.
     */
    private int getFragmentToShow() {

        if (getArguments() != null) {
            obdToShow = getArguments().getInt(
                    "fragment_to_show_on_home_obd",
                    MainHomeFragment.MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal());
            Logger.logDebug(TAG, "OBD To show: " + obdToShow);

            int selectedFragment = getArguments().getInt(
                    "fragment_to_show_on_home", MainHomeFragment.MainHomeFragments.HOME_STANDARD_FRAGMENT.ordinal());

            return selectedFragment;
        }

        return MainHomeFragments.HOME_STANDARD_FRAGMENT.ordinal();
    }

    @SuppressLint("NonConstantResourceId")
    private Fragment loadFragmentByPosition(int position, int tabTitle) {
        Logger.logDebug(TAG, "State: "+tabTitle);

        Fragment homeFragment = null;

        switch (tabTitle) {
            case R.string.obd_title:
                if (!mViewModel.canSkipOBDSlide()) {
                    startOBDSlidesActivity();
                }
                if (mViewModel.hasOBDSubscription()) {
                    if (obdToShow == MainHomeFragments.HOME_OBD_SUB_FRAGMENT.ordinal()) {
                        homeFragment = HomeOBDSubFragment.newInstance();
                        Logger.logInfo(TAG, "to show obd sub");
                    } else {
                        homeFragment = HomeOBDFragment.newInstance(position);
                        Logger.logInfo(TAG, "to show obd cars");
                    }
                } else {
                    homeFragment = HomeOBDSubFragment.newInstance();
                }

                break;
            case R.string.kids_mode:
                homeFragment = HomeKidsFragment.newInstance(position);
                break;
            default:
                homeFragment = HomeStandardFragment.newInstance(position);
        }

        return homeFragment;
    }

    private void replaceFragment(Fragment fragment) {
        // Uses this fragment's child fragment manager. commit() is asynchronous and throws if called
        // after state has been saved.
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.replace(R.id.fragment_container, fragment);
        tr.commit();
    }

    /**
     * A failed response only logs, so the flag keeps its previous value.
     */
    private void handleUserOBDSubscription(Resource<User> response) {
        if (response.isSuccessful()) {
            User user = response.data();

            hasOBDSubscription = user.hasOBDSubscription();
            Logger.logInfo(TAG, "user is ok with: " + user.getUId());

            Logger.logDebug(TAG, "check if have sub: " + mViewModel.hasOBDSubscription());
        } else {
            Logger.logWarn(TAG, "user is null");
        }
    }

    private void startOBDSlidesActivity() {
        Intent intentF = new Intent(getActivity(), OBDSlidesActivity.class);
        intentF.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intentF);
    }
}
