package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's OnSeekChangeListener (the library is not served):
 * hears the changes of an IndicatorSeekBar and the start and end of the user's drag.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
