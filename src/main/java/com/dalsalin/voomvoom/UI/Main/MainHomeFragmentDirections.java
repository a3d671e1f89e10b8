/*
 * Static factories for the four navigation actions that leave the home destination, each wrapping
 * an action id with no arguments in ActionOnlyNavDirections; the private constructor prevents
 * instances outside the class.
 */
package com.dalsalin.voomvoom.UI.Main;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class MainHomeFragmentDirections {
  private MainHomeFragmentDirections() {
  }

  /**
   * A new directions object is built on every call.
   */
  public static NavDirections actionNavigationHomeToNavigationCarSettings() {
    return new ActionOnlyNavDirections(R.id.action_navigation_home_to_navigation_car_settings);
  }

  public static NavDirections actionNavigationHomeToNavigationTipsBeforeDrive() {
    return new ActionOnlyNavDirections(R.id.action_navigation_home_to_navigation_tips_before_drive);
  }

  public static NavDirections actionNavigationHomeToNavigationBuyDialog() {
    return new ActionOnlyNavDirections(R.id.action_navigation_home_to_navigation_buy_dialog);
  }

  public static NavDirections actionNavigationHomeToNavigationEarnMoreGolds() {
    return new ActionOnlyNavDirections(R.id.action_navigation_home_to_navigation_earn_more_golds);
  }
}
