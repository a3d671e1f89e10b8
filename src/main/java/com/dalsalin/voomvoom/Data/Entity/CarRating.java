/*
 * CarRating stores, through Sugar ORM, a rating value and a count of rating users for one
 * productId, and sorts by the rating value.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.io.Serializable;

public class CarRating extends SugarRecord implements Serializable, Comparable<CarRating> {

    private String productId;
    private double rating;
    private int ratingUsers;

    /**
     * Empty constructor used by Sugar ORM when loading rows.
     */
    public CarRating() {
    }


    public CarRating(String productId, double rating, int ratingUsers) {
        this.productId = productId;
        this.rating = rating;
        this.ratingUsers = ratingUsers;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {

        this.rating = rating;
    }

    public int getRatingUsers() {
        return ratingUsers;
    }

    public void setRatingUsers(int ratingUsers) {
        this.ratingUsers = ratingUsers;
    }

    @Override
    public int compareTo(CarRating rating) {
        // Ascending by rating through Double.compare, so sorting puts the lowest rating first;
        // e.g. 3.5 against 4.0 gives -1.
        return Double.compare(this.rating, rating.getRating());
    }
}
