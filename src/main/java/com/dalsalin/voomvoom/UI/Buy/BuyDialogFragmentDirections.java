/*
 * Supplies the navigation action that leads from the buy dialog to the earn-more-golds
 * destination, as a NavDirections with no arguments.
 */
package com.dalsalin.voomvoom.UI.Buy;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class BuyDialogFragmentDirections {
  private BuyDialogFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionNavigationBuyDialogToNavigationEarnMoreGolds() {
    return new ActionOnlyNavDirections(R.id.action_navigation_buy_dialog_to_navigation_earn_more_golds);
  }
}
