/*
 * Holds one factory for the argument-free navigation action from the open-source screen back to
 * the about screen. The private constructor stops anyone from creating instances.
 */
package com.dalsalin.voomvoom.UI.Profile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class OpenSourceFragmentDirections {
  private OpenSourceFragmentDirections() {
  }

  public static NavDirections actionNavigationOpenSourceToNavigationAbout() {
    return new ActionOnlyNavDirections(R.id.action_navigation_open_source_to_navigation_about);
  }
}
