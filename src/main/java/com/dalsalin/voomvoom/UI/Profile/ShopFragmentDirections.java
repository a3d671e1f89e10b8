/*
 * Holds factories for the two argument-free navigation actions out of the shop, to the skins
 * screen and to the profile screen. The private constructor stops anyone from creating instances.
 */
package com.dalsalin.voomvoom.UI.Profile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class ShopFragmentDirections {
  private ShopFragmentDirections() {
  }

  public static NavDirections actionNavigationShopToNavigationSkins() {
    return new ActionOnlyNavDirections(R.id.action_navigation_shop_to_navigation_skins);
  }

  public static NavDirections actionNavigationShopToNavigationProfile() {
    return new ActionOnlyNavDirections(R.id.action_navigation_shop_to_navigation_profile);
  }
}
