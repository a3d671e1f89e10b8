package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the anjlab in-app billing library's BillingProcessor (2.x API). The real one talks
 * to Google Play billing, a host that is not here, so this one answers as a store where nothing has
 * been paid:
 * - nothing is owned (isPurchased/isSubscribed false, getPurchaseInfo null, owned lists empty);
 * - purchase/subscribe/updateSubscription end with IBillingHandler.onBillingError(
 *   Constants.BILLING_RESPONSE_RESULT_USER_CANCELED, null), as when the user leaves Google Play's
 *   purchase sheet, and never with onProductPurchased;
 * - consumePurchaseAsync answers onPurchasesError (nothing owned to consume);
 * - loadOwnedPurchasesFromGoogleAsync answers onPurchasesSuccess (the empty list loaded);
 * - listing details come from the plain catalogue below (the app's product ids with a title and
 *   a price), so that price screens can show.
 * Every answer is posted to the main looper, as Google Play's answers arrive.
 * Nothing can make it answer "paid".
 */
public class BillingProcessor {

    /** Receives the results of the purchase flows; the app's activity implements it. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Result of loading or consuming owned purchases. */
    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    /** Result of a listing-details request. */
    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }

    private static final String TYPE_IN_APP = "inapp";
    private static final String TYPE_SUBSCRIPTION = "subs";

    /** Product id -> Google Play style listing JSON (in-app packs and the lifetime item, subscriptions). */
    private static final Map<String, JSONObject> CATALOG = new LinkedHashMap<>();

    static {
        inApp("low_cost_package", "Low cost package", 990000);
        inApp("profitable_package", "Profitable package", 1990000);
        inApp("all_in_muscle_car_package", "All in muscle car package", 4990000);
        inApp("all_in_mix_car_package", "All in mix car package", 6990000);
        inApp("all_in_mix_car_package_30_percent_off", "All in mix car package 30% off", 4890000);
        inApp("all_in_mix_car_package_50_percent_off", "All in mix car package 50% off", 3490000);
        inApp("all_in_mix_car_package_70_percent_off", "All in mix car package 70% off", 2090000);
        inApp("all_in_sports_car_package", "All in sports car package", 9990000);
        inApp("all_in_sports_car_package_30_percent_off", "All in sports car package 30% off", 6990000);
        inApp("all_in_sports_car_package_50_percent_off", "All in sports car package 50% off", 4990000);
        inApp("all_in_sports_car_package_70_percent_off", "All in sports car package 70% off", 2990000);
        inApp("all_in_one_package", "All in one package", 14990000);
        inApp("all_in_one_package_30_percent_off", "All in one package 30% off", 10490000);
        inApp("all_in_one_package_50_percent_off", "All in one package 50% off", 7490000);
        inApp("all_in_one_package_70_percent_off", "All in one package 70% off", 4490000);
        // A one-time product (Google Play subscriptions can't be lifetime).
        inApp("lifetime_all_cars_subscription", "Lifetime all cars", 49990000);

        subscription("kids_cars_subscription", "Kids cars subscription", 1990000);
        subscription("muscle_cars_subscription_2", "Muscle cars subscription", 2990000);
        subscription("sports_cars_subscription", "Sports cars subscription", 3990000);
        subscription("all_cars_subscription", "All cars subscription", 4990000);
        subscription("obd_subscription_monthly", "OBD monthly subscription", 2990000);
        subscription("obd_subscription_yearly", "OBD yearly subscription", 19990000);
    }


    private final Context context;
    private final String licenseKey;
    private final IBillingHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;

    /** Builds and initializes the processor. */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this(context, licenseKey, handler, true);
    }

    private BillingProcessor(Context context, String licenseKey, IBillingHandler handler, boolean init) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.licenseKey = licenseKey;
        this.handler = handler;
        if (init) {
            initialize();
        }
    }

    /** Builds a processor that the caller initializes with {@link #initialize()}. */
    public static BillingProcessor newBillingProcessor(Context context, String licenseKey,
                                                       IBillingHandler handler) {
        return new BillingProcessor(context, licenseKey, handler, false);
    }

    /** Connects to the (stand-in) store and reports onBillingInitialized. */
    public void initialize() {
        initialized = true;
        post(() -> {
            if (handler != null) {
                handler.onBillingInitialized();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        initialized = false;
    }

    // Nothing is owned in the unpaid store.

    public boolean isPurchased(String productId) {
        return false;
    }

    public boolean isSubscribed(String productId) {
        return false;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>();
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>();
    }

    public PurchaseInfo getPurchaseInfo(String productId) {
        return null;
    }

    public PurchaseInfo getSubscriptionPurchaseInfo(String productId) {
        return null;
    }

    /** Loads the owned purchases: the empty list loads fine once connected. */
    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        final boolean ok = initialized;
        post(() -> {
            if (listener == null) {
                return;
            }
            if (ok) {
                listener.onPurchasesSuccess();
            } else {
                listener.onPurchasesError();
            }
        });
    }

    /** Starts the purchase flow of a one-time product; returns false when it can't start. */
    public boolean purchase(Activity activity, String productId) {
        return startFlow(activity, productId, TYPE_IN_APP, null);
    }

    /** Starts the purchase flow of a subscription; returns false when it can't start. */
    public boolean subscribe(Activity activity, String productId) {
        return startFlow(activity, productId, TYPE_SUBSCRIPTION, null);
    }

    /** Starts the flow that replaces subscription oldProductId with productId. */
    public boolean updateSubscription(Activity activity, String oldProductId, String productId) {
        return startFlow(activity, productId, TYPE_SUBSCRIPTION, oldProductId);
    }

    /** Consumes an owned one-time product so that it can be bought again. */
    public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onPurchasesError();
            }
        });
    }

    public void getPurchaseListingDetailsAsync(String productId, ISkuDetailsResponseListener listener) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(productId);
        getListingDetails(ids, TYPE_IN_APP, listener);
    }

    public void getPurchaseListingDetailsAsync(ArrayList<String> productIds, ISkuDetailsResponseListener listener) {
        getListingDetails(productIds, TYPE_IN_APP, listener);
    }

    public void getSubscriptionListingDetailsAsync(String productId, ISkuDetailsResponseListener listener) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(productId);
        getListingDetails(ids, TYPE_SUBSCRIPTION, listener);
    }

    public void getSubscriptionsListingDetailsAsync(ArrayList<String> productIds, ISkuDetailsResponseListener listener) {
        getListingDetails(productIds, TYPE_SUBSCRIPTION, listener);
    }

    private void getListingDetails(List<String> productIds, String type, ISkuDetailsResponseListener listener) {
        if (listener == null) {
            return;
        }
        if (!initialized) {
            post(() -> listener.onSkuDetailsError("Failed to call getSkuDetails. Service may not be connected"));
            return;
        }
        if (productIds == null || productIds.isEmpty()) {
            post(() -> listener.onSkuDetailsError("Empty products list"));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String id : productIds) {
                JSONObject listing = CATALOG.get(id);
                if (listing != null && type.equals(listing.getString("type"))) {
                    details.add(new SkuDetails(listing));
                }
            }
        } catch (JSONException e) {
            post(() -> listener.onSkuDetailsError(e.getMessage()));
            return;
        }
        post(() -> listener.onSkuDetailsResponse(details));
    }

    private boolean startFlow(Activity activity, String productId, String type, String oldProductId) {
        if (!initialized || activity == null || productId == null || productId.isEmpty()) {
            return false;
        }
        // The unpaid store: the purchase sheet closes without a purchase.
        post(() -> {
            if (handler != null) {
                handler.onBillingError(Constants.BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            }
        });
        return true;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void inApp(String productId, String title, long priceMicros) {
        list(productId, TYPE_IN_APP, title, priceMicros);
    }

    private static void subscription(String productId, String title, long priceMicros) {
        list(productId, TYPE_SUBSCRIPTION, title, priceMicros);
    }

    private static void list(String productId, String type, String title, long priceMicros) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("type", type);
            json.put("title", title);
            json.put("description", title);
            json.put("price_currency_code", "USD");
            json.put("price_amount_micros", priceMicros);
            json.put("price", String.format(java.util.Locale.US, "$%.2f", priceMicros / 1000000d));
            CATALOG.put(productId, json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
