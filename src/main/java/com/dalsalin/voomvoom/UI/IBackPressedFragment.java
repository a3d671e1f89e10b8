package com.dalsalin.voomvoom.UI;

/**
 * A fragment that wants a say when back is pressed (GoldFragment, Top10DailyFragment,
 * Top10WeeklyFragment).
 */
public interface IBackPressedFragment {
    /**
     * Returns true when the fragment wants to handle the back press itself.
     */
    boolean onBackPressed();
}
