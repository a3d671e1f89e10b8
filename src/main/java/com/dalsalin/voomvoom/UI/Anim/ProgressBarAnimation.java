package com.dalsalin.voomvoom.UI.Anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

/**
 * Moves a RoundCornerProgressBar's progress from one value to another over the animation's
 * duration (GoldFragment: distance and level bars).
 */
public class ProgressBarAnimation extends Animation {

    private final RoundCornerProgressBar progressBar;
    private final float from;
    private final float to;

    public ProgressBarAnimation(RoundCornerProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress(value);
    }
}
