package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's SeekParams (the library is not served): what an
 * OnSeekChangeListener hears on each change of an IndicatorSeekBar.
 */
public class SeekParams {
    /** The new progress. */
    public int progress;
    /** Whether the user moved the thumb (false for a change made by code). */
    public boolean fromUser;
    /** Text of the tick nearest to the progress, or the progress as text when there are no tick texts. */
    public String tickText;

    SeekParams(int progress, boolean fromUser, String tickText) {
        this.progress = progress;
        this.fromUser = fromUser;
        this.tickText = tickText;
    }
}
