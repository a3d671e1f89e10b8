/*
 * Describes a purchasable skin as a SugarRecord that is also Serializable. Its product id decides
 * which three drawable resources it uses: the constructor and setProductId both pass the id to
 * setImageDrawable, which sets the skin, background and plate images together. ToMap exports only
 * the product and pricing fields, and removeSkinFromTitle gives a shortened title.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;
import com.dalsalin.voomvoom.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Skin extends SugarRecord implements Serializable {

    private String productId;

    private String title;

    private String type;

    private String skinName;

    private int skinImage;

    private int backgroundImage;

    private int plateImage;

    private boolean hasApplied;

    private boolean isFree;

    private boolean isPaid;

    private double price;

    public String getType() {
        return type;
    }


    public String getSkinName() {
        return skinName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public Skin() {

    }

    /**
     * skinImage is assigned here and then replaced by setImageDrawable, so the image always
     * follows productId rather than the skinImage argument; any unknown id ends with the metal
     * set.
     */
    public Skin(String productId, String title, String skinName, String type, boolean hasApplied, boolean isFree, boolean isPaid, double price, int skinImage) {
        this.productId = productId;
        this.title = title;
        this.hasApplied = hasApplied;
        this.isFree = isFree;
        this.isPaid = isPaid;
        this.skinName = skinName;
        this.type = type;
        this.price = price;
        this.skinImage = skinImage;
        setImageDrawable(productId);
    }


    public String getProductId() {
        return productId;
    }

    /**
     * Re-derives all three images, so any image set earlier through the image setters is
     * overwritten.
     */
    public void setProductId(String productId) {
        this.productId = productId;
        setImageDrawable(productId);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Removes only the first literal "Skin" and keeps the surrounding spaces, so "Metal Skin"
     * becomes "Metal "; a null title throws NullPointerException.
     */
    public String removeSkinFromTitle() {
        return (title.replaceFirst("Skin", ""));
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public boolean isHasApplied() {
        return hasApplied;
    }

    public void setHasApplied(boolean hasApplied) {
        this.hasApplied = hasApplied;
    }

    public int getSkinImage() {
        return skinImage;
    }

    public void setSkinImage(int skinImage) {
        this.skinImage = skinImage;
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(int backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getPlateImage() {
        return plateImage;
    }

    public void setPlateImage(int plateImage) {
        this.plateImage = plateImage;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public double getPrice() {
        return price;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * A switch on a String throws NullPointerException for a null id, and that includes the
     * constructor when productId is null.
     */
    public void setImageDrawable(String id) {

        switch (id) {
            case "skin_wood_dark":

                setSkinImage(R.drawable.skin_wood_dark);

                setBackgroundImage(R.drawable.background_wood_dark);
                setPlateImage(R.drawable.wood_dark_plate);
                break;
            case "skin_leather_dark":

                setSkinImage(R.drawable.skin_leather_dark);
                setBackgroundImage(R.drawable.background_leather_dark);
                setPlateImage(R.drawable.leather_dark_plate);
                break;
            case "skin_metal":

                setSkinImage(R.drawable.skin_metal);
                setBackgroundImage(R.drawable.background_metal);
                setPlateImage(R.drawable.metal_plate);
                break;
            case "skin_flames":

                setSkinImage(R.drawable.skin_flames);
                setBackgroundImage(R.drawable.background_flames);
                setPlateImage(R.drawable.flames_plate);
                break;
            // Any other id, including a differently cased one, falls back to the metal images, the
            // same as skin_metal.
            default:
                setSkinImage(R.drawable.skin_metal);
                setBackgroundImage(R.drawable.background_metal);
                setPlateImage(R.drawable.metal_plate);
                break;
        }

    }


    /**
     * Returns the raw title, so it may be null and still contains "Skin".
     */
    @Override
    public String toString() {
        return title;
    }


    /**
     * Leaves out type, skinName, hasApplied and the image ids, which setImageDrawable can rebuild
     * from productId; price is stored as a Double.
     */
    public Map<String, Object> ToMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put("productId" , productId);
        map.put("title",title);
        map.put("isFree", isFree);
        map.put("isPaid", isPaid);
        map.put("price",price);
        return map;
    }
}
