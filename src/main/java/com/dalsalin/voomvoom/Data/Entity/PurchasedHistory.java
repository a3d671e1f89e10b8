/*
 * Keeps two pairs of purchase counters, one for gold purchases and one for store purchases, each
 * pair being a count and a running total. The class extends SugarRecord so the record can be saved
 * as a database row. Callers raise the counters through the synchronized add methods and then
 * export one pair at a time with storeToMap or goldsToMap, whose keys come from the private
 * constants rather than from the field names.
 */
package com.dalsalin.voomvoom.Data.Entity;

import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.Map;

public class PurchasedHistory extends SugarRecord {

    /**
     * These are the map keys written by the two export methods, and they differ from the field
     * names: for example, the field numOfGoldsPurchase is exported under numOfGoldsPurchases.
     */
    private static final String N_GOLD_PURCHASE = "numOfGoldsPurchases";
    private static final String SUM_GOLD_PURCHASE = "sumOfGoldsPurchases";
    private static final String N_STORE_PURCHASE = "numOfPurchases";
    private static final String SUM_STORE_PURCHASE = "sumOfPurchases";

    private long numOfGoldsPurchase;
    private long numOfStorePurchase;
    private long sumOfGoldsPurchase;
    private long sumOfStorePurchase;

    public PurchasedHistory() {

    }

    public PurchasedHistory(long numOfGoldsPurchase, long numOfStorePurchase, long sumOfGoldsPurchase, long sumOfStorePurchase) {
        this.numOfGoldsPurchase = numOfGoldsPurchase;
        this.numOfStorePurchase = numOfStorePurchase;
        this.sumOfGoldsPurchase = sumOfGoldsPurchase;
        this.sumOfStorePurchase = sumOfStorePurchase;
    }

    public long getNumOfGoldsPurchase() {
        return numOfGoldsPurchase;
    }

    public void setNumOfGoldsPurchase(long numOfGoldsPurchase) {
        this.numOfGoldsPurchase = numOfGoldsPurchase;
    }

    public long getNumOfStorePurchase() {
        return numOfStorePurchase;
    }

    public void setNumOfStorePurchase(long numOfStorePurchase) {
        this.numOfStorePurchase = numOfStorePurchase;
    }

    public long getSumOfGoldsPurchase() {
        return sumOfGoldsPurchase;
    }

    public void setSumOfGoldsPurchase(long sumOfGoldsPurchase) {
        this.sumOfGoldsPurchase = sumOfGoldsPurchase;
    }

    public long getSumOfStorePurchase() {
        return sumOfStorePurchase;
    }

    public void setSumOfStorePurchase(long sumOfStorePurchase) {
        this.sumOfStorePurchase = sumOfStorePurchase;
    }

    /**
     * The add methods lock on this object so concurrent increments are not lost, but the plain
     * setters and getters take no lock.
     */
    public synchronized void addNumOfGoldsPurchase() {
        this.numOfGoldsPurchase++;
    }

    public synchronized void addNumOfStorePurchase() {
        this.numOfStorePurchase++;
    }

    /**
     * Adds the amount with no sign or overflow check, so a negative purchase lowers the total.
     */
    public synchronized void addSumOfGoldsPurchase(long purchase) {
        this.sumOfGoldsPurchase += purchase;
    }

    public synchronized void addSumOfStorePurchase(long purchase) {
        this.sumOfStorePurchase += purchase;
    }


    /**
     * Builds a fresh map holding only the store pair, with the values boxed as Long; the gold
     * counters are left out and go through goldsToMap instead.
     */
    public Map<String, Object> storeToMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(N_STORE_PURCHASE, numOfStorePurchase);
        result.put(SUM_STORE_PURCHASE, sumOfStorePurchase);
        return result;
    }


    public Map<String, Object> goldsToMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(N_GOLD_PURCHASE, numOfGoldsPurchase);
        result.put(SUM_GOLD_PURCHASE, sumOfGoldsPurchase);
        return result;
    }

}
