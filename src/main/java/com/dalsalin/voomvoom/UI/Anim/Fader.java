/*
 * Loads an animation resource and plays it on a TextView in the given activity after setting that
 * view's text and colour, and does nothing when the animation loads as null or the view is not
 * found.
 */
package com.dalsalin.voomvoom.UI.Anim;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Run Alpha Animation on active activity TextView
 */
public class Fader {

  public static void runAlphaAnimation(Activity activity, int textViewId, String message,
      int textColorId, int animationId) {
    Animation mAnimation =
        AnimationUtils.loadAnimation(activity.getApplicationContext(), animationId);
    if (mAnimation == null) {
      return;
    }
    mAnimation.reset();
    final TextView textView = activity.findViewById(textViewId);
    if (textView != null) {
      textView.setText(message);
      textView.setTextColor(ContextCompat.getColor(activity, textColorId));
      // Stops any animation still running on the view so that, together with reset(), the new one
      // starts from its first frame.
      textView.clearAnimation();
      textView.startAnimation(mAnimation);
    }
  }
}
