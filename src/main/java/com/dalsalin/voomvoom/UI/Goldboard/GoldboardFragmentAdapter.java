/*
 * Supplies the three goldboard tabs to a ViewPager: the gold board, the daily top ten and the
 * weekly top ten. Titles, internal ids and icons are parallel arrays indexed by tab position.
 * getItem turns a position into an id and the id into a fragment class. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
 */
package com.dalsalin.voomvoom.UI.Goldboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalsalin.voomvoom.R;

public class GoldboardFragmentAdapter extends FragmentPagerAdapter {


    private int PAGE_COUNT;
    private String[] tabTitles;
    private int[] tabIds;

    private int[] imageResId = {
            R.drawable.ic_goldboard_nav,
            R.drawable.ic_top_ten_daily,
            R.drawable.ic_top_ten_weekly
    };
    private Context context;

    public GoldboardFragmentAdapter(FragmentManager fm, Context context) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;

        tabTitles = new String[]{context.getResources()
                .getString(R.string.gold_board_nav)
                , context.getResources().getString(R.string.top_10_daily_tab)
                , context.getResources().getString(R.string.top_10_weekly_tab)};

        // These ids act only as switch keys, and for the second and third tabs they differ from
        // the title resources. All three arrays must keep the same order and length, because
        // PAGE_COUNT comes from tabTitles alone.
        tabIds = new int[]{R.string.gold_board_nav, R.string.top_10_nav
                , R.string.top_10_weekly_nav};
        PAGE_COUNT = tabTitles.length;

    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        //receive the position that is being requested
        final int pattern = tabIds[position];
        return loadFrgmentByIntent(position, pattern);

    }


    private Fragment loadFrgmentByIntent(int position, int pattern) {
        Fragment goldBoardFragment;
        switch (pattern) {
            case R.string.gold_board_nav:
                goldBoardFragment = GoldFragment.newInstance(position);
                break;

            case R.string.top_10_nav:
                goldBoardFragment = Top10DailyFragment.newInstance(position);
                break;

            case R.string.top_10_weekly_nav:
                goldBoardFragment = Top10WeeklyFragment.newInstance(position);
                break;
            default:
                // An unknown id falls back to the gold board page.
                goldBoardFragment = GoldFragment.newInstance(position);
                break;
        }
        return goldBoardFragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        //return title for tab
        return tabTitles[position];
    }

    public View getTabView(int position) {
        // Builds a custom tab header from the title and icon at the same position; it is inflated
        // with no parent, so the caller attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.goldboard_tab_layout, null);
        TextView txtTitle = view.findViewById(R.id.text);
        txtTitle.setText(tabTitles[position]);
        ImageView imgTitle = view.findViewById(R.id.image);
        imgTitle.setImageResource(imageResId[position]);
        return view;
    }

}
