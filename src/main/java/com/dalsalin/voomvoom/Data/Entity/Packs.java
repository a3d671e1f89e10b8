package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

/**
 * Gold pack of the shop, persisted through SugarRecord. The price fields stay null until Google
 * Play answers with the pack's details.
 */
public class Packs extends SugarRecord implements Comparable<Packs> {

    private String productId;
    private String title;
    private int golds;
    /**
     * -1 for a pack without sale variants, 0 for the base pack of a family, 30/50/70 for the
     * "_percent_off" variants.
     */
    private int discount;
    private boolean visible;
    private String currency;
    private Double priceValue;
    private String priceText;

    /**
     * Sugar ORM needs a no-argument constructor to build records it loads.
     */
    public Packs() {
    }

    public Packs(String productId, String title, int golds, int discount, boolean visible) {
        this.productId = productId;
        this.title = title;
        this.golds = golds;
        this.discount = discount;
        this.visible = visible;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGolds() {
        return golds;
    }

    public void setGolds(int golds) {
        this.golds = golds;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getPriceValue() {
        return priceValue;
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

    @Override
    public int compareTo(Packs packs) {
        // Natural order: fewest golds first, so index 0 is the smallest (base) pack.
        return Integer.compare(golds, packs.getGolds());
    }
}
