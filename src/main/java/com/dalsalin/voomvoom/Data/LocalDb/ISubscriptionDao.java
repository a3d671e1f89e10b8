/*
 * Declares subscription operations: listing, getting the subscribed one or one by product id,
 * inserting a purchase, creating defaults, retitling for a Context, updating one from a key-value
 * map and deleting all.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Subscriptions;

import java.util.List;
import java.util.Map;

public interface ISubscriptionDao {

    List<Subscriptions> getAllSubscriptions();

    Subscriptions getSubscribedSubscription();

    Subscriptions insertSubscriptions(Subscriptions purchased);

    Subscriptions getSubscriptionByID(String productId);

    void updateSubscriptionTitlesLanguage(Context context);

    void createSubscriptions();

    void updateSubscriptionDetails(String productId ,Map<String, Object> purchasedSubscriptionData);

    void deleteAllSubscriptions();

}
