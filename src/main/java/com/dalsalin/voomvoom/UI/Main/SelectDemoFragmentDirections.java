/*
 * Wraps the demo-to-shop action id in argument-free NavDirections; SelectDemoFragment itself
 * reaches the shop by destination id.
 */
package com.dalsalin.voomvoom.UI.Main;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class SelectDemoFragmentDirections {
  private SelectDemoFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationDemoToNavigationShop() {
    return new ActionOnlyNavDirections(R.id.action_navigation_demo_to_navigation_shop);
  }
}
