/*
 * Provides the navigation action from the user settings screen to the profile destination,
 * carrying no arguments; the class cannot be instantiated.
 */
package com.dalsalin.voomvoom.UI.Settings;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class UserSettingsFragmentDirections {
  private UserSettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationUserSettingsToNavigationProfile() {
    return new ActionOnlyNavDirections(R.id.action_navigation_user_settings_to_navigation_profile);
  }
}
