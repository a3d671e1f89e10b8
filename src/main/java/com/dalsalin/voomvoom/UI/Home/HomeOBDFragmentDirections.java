/*
 * Static holder for one navigation action that takes no arguments; the private constructor
 * prevents instances outside the class.
 */
package com.dalsalin.voomvoom.UI.Home;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class HomeOBDFragmentDirections {
  private HomeOBDFragmentDirections() {
  }

  public static NavDirections actionNavigationProToNavigationObdTr() {
    return new ActionOnlyNavDirections(R.id.action_navigation_pro_to_navigation_obd_tr);
  }
}
