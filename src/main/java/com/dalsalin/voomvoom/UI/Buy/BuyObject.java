/*
 * Carries one offer's id, title, price and flags between shop screens as a Serializable. Every
 * field can be set after construction through the IBuyProduct setters.
 */
package com.dalsalin.voomvoom.UI.Buy;

import java.io.Serializable;

/**
 * A car or skin offered for golds, passed between the shop screens in a Bundle under KEY.
 * balance is the user's gold balance when the object was built.
 */
public class BuyObject implements IBuyProduct, Serializable {

    /**
     * The Bundle key under which the object is passed.
     */
    public static final String KEY = "BUY_OBJECT_KEY";

    private String productId;
    private String title;
    private int balance;
    /**
     * A double, while balance is a whole number of golds.
     */
    private double price;
    private boolean isSkin;
    private boolean isFree;
    /**
     * Never set by either constructor, so it starts false until setHasPaid.
     */
    private boolean hasPaid;

    /**
     * Leaves every field at its default: null strings, zero numbers, false flags.
     */
    public BuyObject() {
    }

    /**
     * Sets every field except hasPaid.
     */
    public BuyObject(String productId, String title, int balance, double price, boolean isSkin, boolean isFree) {
        this.productId = productId;
        this.title = title;
        this.balance = balance;
        this.price = price;
        this.isSkin = isSkin;
        this.isFree = isFree;
    }

    @Override
    public double getPrice() {
        return price;
    }

    @Override
    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public boolean isFree() {
        return isFree;
    }

    @Override
    public void setFree(boolean free) {
        isFree = free;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public boolean isSkin() {
        return isSkin;
    }

    @Override
    public void setSkin(boolean skin) {
        isSkin = skin;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getBalance() {
        return balance;
    }

    @Override
    public void setBalance(int balance) {
        this.balance = balance;
    }

    @Override
    public boolean isHasPaid() {
        return hasPaid;
    }

    @Override
    public void setHasPaid(boolean hasPaid) {
        this.hasPaid = hasPaid;
    }
}
