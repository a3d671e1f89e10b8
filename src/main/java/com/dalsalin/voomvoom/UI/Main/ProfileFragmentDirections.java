/*
 * Generated-style helper: each static method wraps one fixed navigation action id from the profile
 * destination in an ActionOnlyNavDirections that carries no arguments, ready to pass to
 * NavController.navigate. The private constructor keeps the class from being instantiated;
 * ProfileFragment itself navigates by destination ids.
 */
package com.dalsalin.voomvoom.UI.Main;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class ProfileFragmentDirections {
  private ProfileFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationProfileToNavigationAbout() {
    return new ActionOnlyNavDirections(R.id.action_navigation_profile_to_navigation_about);
  }

  @NonNull
  public static NavDirections actionNavigationProfileToNavigationTips() {
    return new ActionOnlyNavDirections(R.id.action_navigation_profile_to_navigation_tips);
  }

  @NonNull
  public static NavDirections actionNavigationProfileToUserSettingsFragment() {
    return new ActionOnlyNavDirections(R.id.action_navigation_profile_to_userSettingsFragment);
  }

  @NonNull
  public static NavDirections actionNavigationProfileToNavigationShop() {
    return new ActionOnlyNavDirections(R.id.action_navigation_profile_to_navigation_shop);
  }

  @NonNull
  public static NavDirections actionNavigationProfileToNavigationHome() {
    return new ActionOnlyNavDirections(R.id.action_navigation_profile_to_navigation_home);
  }
}
