/*
 * Holds one factory for the argument-free navigation action from the about screen to the
 * open-source screen. The private constructor stops anyone from creating instances.
 */
package com.dalsalin.voomvoom.UI.Profile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class AboutFragmentDirections {
  private AboutFragmentDirections() {
  }

  public static NavDirections actionNavigationAboutToNavigationOpenSource() {
    return new ActionOnlyNavDirections(R.id.action_navigation_about_to_navigation_open_source);
  }
}
