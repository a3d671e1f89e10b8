package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab in-app billing library's PurchaseState (Google Play billing is a host
 * that is not here; see BillingProcessor). The state of one purchase as Google Play reports it.
 */
public enum PurchaseState {
    PurchasedSuccessfully,
    Canceled,
    Refunded,
    SubscriptionExpired
}
