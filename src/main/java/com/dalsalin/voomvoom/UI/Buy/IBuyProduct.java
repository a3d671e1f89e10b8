/*
 * Declares a contract for a purchasable item as getter and setter pairs for price, free flag,
 * product id, skin flag, title, balance and paid flag.
 */
package com.dalsalin.voomvoom.UI.Buy;

public interface IBuyProduct {

    double getPrice();

    void setPrice(double price);

    boolean isFree();

    void setFree(boolean free);

    String getProductId();

    void setProductId(String productId);

    boolean isSkin();

    void setSkin(boolean skin);

    String getTitle();

    void setTitle(String title);

    int getBalance();

    void setBalance(int balance);

    boolean isHasPaid();

    void setHasPaid(boolean hasPaid);
}
