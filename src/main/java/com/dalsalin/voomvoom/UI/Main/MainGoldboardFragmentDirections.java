/*
 * Static holder for the one navigation action from the gold board to home, wrapping its action id
 * with no arguments.
 */
package com.dalsalin.voomvoom.UI.Main;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class MainGoldboardFragmentDirections {
  private MainGoldboardFragmentDirections() {
  }

  public static NavDirections actionNavigationGoldboardToNavigationHome() {
    return new ActionOnlyNavDirections(R.id.action_navigation_goldboard_to_navigation_home);
  }
}
