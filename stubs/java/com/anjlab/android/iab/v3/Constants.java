package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab in-app billing library's Constants (Google Play billing is a host that
 * is not here; see BillingProcessor). The error code that BillingProcessor hands to
 * IBillingHandler.onBillingError when a purchase flow ends without a purchase.
 */
public class Constants {
    /** Google Play's response code for a purchase flow that the user left. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
}
