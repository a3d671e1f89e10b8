/*
 * Supplies navigation directions from the tips screen, currently only the action that leads back
 * to the profile destination.
 */
package com.dalsalin.voomvoom.UI.Profile;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.dalsalin.voomvoom.R;

public class TipsFragmentDirections {
    /**
     * The private constructor blocks instances, so only the static factory is used.
     */
    private TipsFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionNavigationTipsToNavigationProfile() {
        return new ActionOnlyNavDirections(R.id.action_navigation_tips_to_navigation_profile);
    }
}
