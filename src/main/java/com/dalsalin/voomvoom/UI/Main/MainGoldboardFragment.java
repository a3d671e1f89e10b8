/*
 * Hosts the gold board pages in a ViewPager linked to a TabLayout, with a toolbar whose title
 * follows the selected page. When the view is created, the fragment arguments choose the starting
 * page and, for one notification id, cancel that notification. A position saved in
 * onSaveInstanceState then overrides that page in onActivityCreated.
 */
package com.dalsalin.voomvoom.UI.Main;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.UI.Goldboard.GoldboardFragmentAdapter;
import com.dalsalin.voomvoom.Utils.Logger;
import com.dalsalin.voomvoom.Utils.NotificationsConstants;

public class MainGoldboardFragment extends Fragment {

    /**
     * Ordinals are used as page indices: 0 gold board, 1 daily top ten, 2 weekly top ten.
     */
    public enum GoldboardFragments {
        GOLDBOARD_FRAGMENT, DAILY_TOP_TEN_FRAGMENT, WEEKLY_TOP_TEN_FRAGMENT
    }

    private static final String TAG = MainGoldboardFragment.class.getSimpleName();

    /**
     * Key for the selected tab position in the saved state bundle.
     */
    private static String POSITION = "POSITION";
    private Context context;
    private String[] resStringArray;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static MainGoldboardFragment newInstance() {
        return new MainGoldboardFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_goldboard, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        // onPageSelected indexes this by page position, so it needs one title per adapter page;
        // the two top ten pages share a title.
        resStringArray = new String[]{
                getString(R.string.gold_board_nav),
                getString(R.string.top_10_toolbar),
                getString(R.string.top_10_toolbar)};

        viewPager = view.findViewById(R.id.viewpager);
        GoldboardFragmentAdapter adapter = new GoldboardFragmentAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
            @Override public void onPageScrollStateChanged(int state) {}
            @Override public void onPageSelected(int position) {
                toolbar.setTitle(resStringArray[position]);
            }
        });

        tabLayout = view.findViewById(R.id.sliding_tabs);
        // Links tabs and pages so their selection stays in step; onSaveInstanceState relies on
        // this to save the page through the tab position.
        tabLayout.setupWithViewPager(viewPager);

        // Runs on every view creation, so the notification cancel in getExtras repeats each time
        // the view is rebuilt with the same arguments.
        loadFragmentByIntent(getExtras());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so a restored position replaces the page chosen from the
        // arguments.
        if (savedInstanceState != null) {
            viewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
        }
    }

    /**
     * Missing arguments use the defaults. Defaults are page 0 and notification id -12. Only id 112 causes
     * a cancel.
     */
    private int getExtras() {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int fragmentToShow = args.getInt(
                "fragment_to_show_on_goldboard", GoldboardFragments.GOLDBOARD_FRAGMENT.ordinal());

        int notificationId = args.getInt(
                "intent_key_notification_id", -12);

        if (notificationId == NotificationsConstants.NOTIFICATION_TOP_TEN_WEEKLY_REQUEST_CODE) {
            cancelNotification(notificationId);
        }

        return fragmentToShow;
    }

    /**
     * Uses the context from onAttach; if the notification service is unavailable, nothing is
     * cancelled.
     */
    private void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when the view was never created, which leaves no position to restore.
        if (tabLayout != null) {
            outState.putInt(POSITION, tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Passing true animates the move to the chosen page.
     */
    private void loadFragmentByIntent(int goldboardSelectedFragment) {
        viewPager.setCurrentItem(goldboardSelectedFragment, true);
        Logger.logDebug(TAG, "State changed:  "+ goldboardSelectedFragment);
    }
}
