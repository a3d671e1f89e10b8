/*
 * The constructor fills only the catalog side of a record: position, product id, title,
 * description and the subscribed and enabled flags. Renewal, purchase date, package name, token
 * and the price fields keep their defaults (false or null) until setters fill them, so a record
 * not yet matched with a purchase carries a null token and date. Records sort by position through
 * compareTo.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.util.Date;

/**
 * Subscription of the catalog, persisted through SugarRecord, together with the user's current
 * purchase state of it. The price fields stay null until Google Play answers.
 */
public class Subscriptions extends SugarRecord implements Comparable<Subscriptions> {

    /**
     * Keys of the map given to ISubscriptionDao.updateSubscriptionDetails.
     */
    public static final String AUTORENEW = "autoRenew";
    /**
     * Both key strings equal the names of the fields they stand for, autoRenew and
     * hasSubscription.
     */
    public static final String HAS_SUBSCRIPTION = "hasSubscription";

    /**
     * Set only by the constructor and read only by compareTo; no getter or setter exposes it.
     */
    private int position;
    private String productId;
    private String title;
    private String desc;
    private boolean hasSubscription;
    /**
     * Whether the subscription is offered to the user (see hasEnabled).
     */
    private boolean enabled;
    private boolean autoRenew;
    private Date subscriptionDate;
    private String packageName;
    private String purchaseToken;
    private String currency;
    /**
     * Boxed Double, so a missing price stays null instead of reading as 0.0.
     */
    private Double priceValue;
    private String priceText;

    /**
     * Sugar ORM needs a no-argument constructor to build records it loads.
     */
    public Subscriptions() {
    }

    /**
     * Leaves autoRenew false and the date, package, token and price fields null.
     */
    public Subscriptions(int position, String productId, String title, String desc, boolean hasSubscription, boolean enabled) {
        this.position = position;
        this.productId = productId;
        this.title = title;
        this.desc = desc;
        this.hasSubscription = hasSubscription;
        this.enabled = enabled;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isHasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    /**
     * The enabled flag has no setter, so it changes only through the constructor or a record
     * loaded by Sugar ORM.
     */
    public boolean hasEnabled() {
        return enabled;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPriceValue(Double priceValue) {
        this.priceValue = priceValue;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    /**
     * Integer.compare keeps the result right for any two ints, where subtracting could overflow;
     * positions 2 and 5 give a negative value, so position 2 sorts first, and equal positions give
     * 0.
     */
    @Override
    public int compareTo(Subscriptions subscriptions) {
        // Natural order: by catalog position, as for Car.
        return Integer.compare(position, subscriptions.position);
    }
}
