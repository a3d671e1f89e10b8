/*
 * Contract for loading a user's subscription data, optionally refreshed, and for cancelling a
 * given subscription.
 */
package com.dalsalin.voomvoom.Data.Service;

import com.dalsalin.voomvoom.Data.Entity.Subscriptions;

import io.reactivex.Single;

public interface ISubscriptionService {
    Single<Subscriptions> getUserSubscriptionData(String uid, boolean isRefresh);

    Single<Subscriptions> cancelSubscription(Subscriptions currentSubscription);
}
