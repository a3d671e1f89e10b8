/*
 * Seeds, localizes and updates the subscription products kept in local storage.
 * createSubscriptions replaces any stored rows with seven fixed entries, sorted by their own
 * ordering, and updateSubscriptionTitlesLanguage later rewrites their titles and descriptions from
 * a given Context. Purchases are recorded on the seeded row that getSubscriptionByID finds, either
 * through insertSubscriptions or through a key-value map in updateSubscriptionDetails.
 * getSubscribedSubscription reports the first row whose subscription flag is set. Updates only
 * touch rows that already exist, so seeding has to happen first.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import android.content.Context;

import com.dalsalin.voomvoom.Data.Entity.Subscriptions;
import com.dalsalin.voomvoom.R;
import com.dalsalin.voomvoom.Utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SubscriptionLocalDb implements ISubscriptionDao {
    private final static String TAG = SubscriptionLocalDb.class.getSimpleName();

    /**
     * Used only when building the seed list; updateSubscriptionTitlesLanguage takes its own
     * Context.
     */
    private Context context;

    public SubscriptionLocalDb(Context context) {
        this.context = context;
    }

    @Override
    public void createSubscriptions() {
        try {


            // Wiping first means reseeding replaces the rows instead of appending duplicates.
            if (getAllSubscriptions().size() > 0)
                deleteAllSubscriptions();
            List<Subscriptions> list = getSubscriptionsList();
            // Save order follows Subscriptions' own compareTo, not the order of the seed list.
            Collections.sort(list);

            for (Subscriptions subscription : list) {
                subscription.save();
            }


            Logger.logInfo(TAG, "Subscriptions created Succefully");
        } catch (Exception ex) {
            Logger.logError(TAG, "Crash on creating new Subscriptions", ex);
        }
    }

    @Override
    public void updateSubscriptionTitlesLanguage(Context context) {
        List<Subscriptions> list = Subscriptions.listAll(Subscriptions.class);

        // The first four ids form an else-if chain and the last three are separate if blocks.
        // Because ids are distinct in the seed data, at most one block applies to each row. Rows
        // with other ids are saved unchanged, and there is no try, so errors propagate.
        for (Subscriptions pack : list) {
            if (pack.getProductId().equalsIgnoreCase("kids_cars_subscription")) {
                pack.setTitle(context.getString(R.string.dialog_sub_kids_title));
                pack.setDesc(context.getString(R.string.dialog_sub_title));
            } else if (pack.getProductId().equalsIgnoreCase("muscle_cars_subscription_2")) {
                pack.setTitle(context.getString(R.string.dialog_sub_muscle_title));
                pack.setDesc(context.getString(R.string.dialog_sub_title));


            } else if (pack.getProductId().equalsIgnoreCase("sports_cars_subscription")) {
                pack.setTitle(context.getString(R.string.dialog_sub_sports_title));
                pack.setDesc(context.getString(R.string.dialog_sub_title));


            } else if (pack.getProductId().equalsIgnoreCase("all_cars_subscription")) {
                pack.setTitle(context.getString(R.string.dialog_sub_all_title));
                pack.setDesc(context.getString(R.string.dialog_sub_title));


            }
            if (pack.getProductId().equalsIgnoreCase("lifetime_all_cars_subscription")) {
                pack.setTitle(context.getString(R.string.dialog_lifetime_all_cars_obd_title));
                pack.setDesc(context.getString(R.string.dialog_lifetime_all_cars_obd_desc));
            }
            if (pack.getProductId().equalsIgnoreCase("obd_subscription_monthly")) {
                pack.setTitle(context.getString(R.string.dialog_monthly_obd_title));
                pack.setDesc(context.getString(R.string.dialog_sub_title));

            }
            if (pack.getProductId().equalsIgnoreCase("obd_subscription_yearly")) {
                pack.setTitle(context.getString(R.string.dialog_yearly_obd_title));
                pack.setDesc(context.getString(R.string.dialog_sub_title));

            }
            pack.save();
        }
        Logger.logInfo(TAG, "updateLangSubscriptionTitles sucess");

    }

    @Override
    public void updateSubscriptionDetails(String productId, Map<String, Object> map) {
        // An unknown, empty or null id gives null, and the update is skipped with a warning.
        Subscriptions sub = getSubscriptionByID(productId);
        if (sub == null) {
            Logger.logWarn(TAG, "subscriptions is null warning...");
            return;
        }
        // Only the AUTORENEW and HAS_SUBSCRIPTION keys are used, matched case-insensitively, and
        // any other key is ignored. Values are cast to Boolean with no try, so a value of another
        // type throws out of this method. Example: a map holding only AUTORENEW mapped to false
        // turns auto-renew off and leaves the subscription flag as it was.
        for (Map.Entry<String, Object> pair : map.entrySet()) {
            String key = pair.getKey();
            Object value = pair.getValue();
            if (key.equalsIgnoreCase(Subscriptions.AUTORENEW))
                sub.setAutoRenew((Boolean) value);
            if (key.equalsIgnoreCase(Subscriptions.HAS_SUBSCRIPTION))
                sub.setHasSubscription((Boolean) value);

        }
        sub.save();
    }

    @Override
    public void deleteAllSubscriptions() {
        Subscriptions.deleteAll(Subscriptions.class);
    }

    @Override
    public List<Subscriptions> getAllSubscriptions() {
        return Subscriptions.listAll(Subscriptions.class);
    }

    @Override
    public Subscriptions getSubscriptionByID(String productId) {
        List<Subscriptions> subAllList;
        Subscriptions sub = null;
        try {
            // A null productId throws inside the try and is logged, so the result is null, just as
            // for an empty id.
            if (!productId.isEmpty()) {
                subAllList = getAllSubscriptions();
                for (Subscriptions pack : subAllList) {
                    if (pack.getProductId().equalsIgnoreCase(productId)) {
                        sub = pack;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on getSubscriptionByID", e);
        }
        return sub;

    }

    @Override
    public Subscriptions insertSubscriptions(Subscriptions subscription) {
        // If no seeded row has this id, the lookup returns null and the next line throws a
        // NullPointerException.
        Subscriptions subscriptions1 = getSubscriptionByID(subscription.getProductId());
        subscriptions1.setAutoRenew(subscription.isAutoRenew());
        subscriptions1.setSubscriptionDate(subscription.getSubscriptionDate());
        subscriptions1.setPackageName(subscription.getPackageName());
        subscriptions1.setPurchaseToken(subscription.getPurchaseToken());
        // The flag is set to true no matter what the incoming object holds.
        subscriptions1.setHasSubscription(true);

        Logger.logInfo(TAG, "insert sub with: " + subscription.getProductId());
        subscriptions1.save();

        return subscriptions1;
    }

    @Override
    public Subscriptions getSubscribedSubscription() {
        try {
            List<Subscriptions> SubList = Subscriptions.listAll(Subscriptions.class);
            // The first flagged row in listing order wins, so if several rows are flagged only one
            // is reported.
            for (Subscriptions sub : SubList) {
                if (sub.isHasSubscription()) {
                    Logger.logInfo(TAG, "database: has sub: " + sub.getProductId());
                    return sub;
                }

            }
        } catch (Exception e) {
            Logger.logError(TAG, "crash on getSubscribedSubscription", e);
        }
        Logger.logInfo(TAG, "database: has no sub");

        return null;
    }

    private List<Subscriptions> getSubscriptionsList() {
        // The first argument numbers the entries 0 to 6, and the final boolean is true only for
        // the two OBD entries.
        List<Subscriptions> subscriptions = new ArrayList<>();

        try {
            subscriptions.add(new Subscriptions(0, "kids_cars_subscription", context.getString(R.string.dialog_sub_kids_title), context.getString(R.string.dialog_sub_title), false, false));
            subscriptions.add(new Subscriptions(1, "muscle_cars_subscription_2", context.getString(R.string.dialog_sub_muscle_title), context.getString(R.string.dialog_sub_title), false, false));
            subscriptions.add(new Subscriptions(2, "sports_cars_subscription", context.getString(R.string.dialog_sub_sports_title), context.getString(R.string.dialog_sub_title), false, false));
            subscriptions.add(new Subscriptions(3, "all_cars_subscription", context.getString(R.string.dialog_sub_all_title), context.getString(R.string.dialog_sub_title), false,  false));
            subscriptions.add(new Subscriptions(4, "lifetime_all_cars_subscription", context.getString(R.string.dialog_lifetime_all_cars_obd_title), context.getString(R.string.dialog_lifetime_all_cars_obd_desc), false,  false));
            subscriptions.add(new Subscriptions(5, "obd_subscription_monthly", context.getString(R.string.dialog_monthly_obd_title), context.getString(R.string.dialog_sub_title), false, true));
            subscriptions.add(new Subscriptions(6, "obd_subscription_yearly", context.getString(R.string.dialog_yearly_obd_title), context.getString(R.string.dialog_sub_title), false, true));

        } catch (Exception ex) {
            // If a string lookup throws, the entries added before it are still returned.
            Logger.logError(TAG, "Crash on get Subscriptions List", ex);
        }
        return subscriptions;
    }
}
