package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Stand-in for the anjlab in-app billing library's SkuDetails (Google Play billing is a host that
 * is not here; see BillingProcessor). The listing of one product, parsed from a JSON object with
 * Google Play's keys (productId, title, description, type, price, price_currency_code,
 * price_amount_micros).
 */
public class SkuDetails {

    public final String productId;
    public final String title;
    public final String description;
    public final boolean isSubscription;
    public final String currency;
    public final Double priceValue;
    public final String priceText;

    public SkuDetails(JSONObject source) throws JSONException {
        productId = source.getString("productId");
        title = source.optString("title");
        description = source.optString("description");
        isSubscription = "subs".equalsIgnoreCase(source.optString("type"));
        currency = source.optString("price_currency_code");
        long micros = source.optLong("price_amount_micros");
        priceValue = micros / 1000000d;
        priceText = source.optString("price");
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s: %s(%s) %f in %s (%s)", productId, title, description,
                priceValue, currency, priceText);
    }
}
