/*
 * Holds one demo record of a product, its time and its coins, and turns it into a map for
 * Firestore. The first constructor leaves demoDate null, and the second fixes coins at 0. ToMap
 * never sends demoDate, only a server timestamp in its place.
 */
package com.dalsalin.voomvoom.Model

import com.google.firebase.firestore.FieldValue

import java.util.Date
import java.util.HashMap

class DemoHistory: Comparable<Date> {
    var productId: String
    var time: Double
    var coins: Int
    private var demoDate: Date? = null


    constructor(productId: String, time: Double,coins:Int)
    {
        this.productId=productId
        this.time= time

        this.coins=coins
    }



    constructor(productId: String, demoDate: Date?, time: Double)
    {
        this.productId=productId
        this.demoDate= demoDate
        this.time= time

        this.coins=0}

    override fun toString(): String {
        return "DemoHistory{" +
                "productId='" + productId + '\''.toString() +
                ", demoDate=" + demoDate +
                ", time=" + time +
                '}'.toString()
    }

    /**
     * When demoDate is null, this returns 0, so the record counts as equal to any date.
     */
    override fun compareTo(other: Date):Int =demoDate?.compareTo(other)?:0

    fun ToMap(): Map<String, Any> {
        val demoHistoryMap: MutableMap<String, Any> = HashMap()
        // Firestore fills this field with the server's time at write, so the stored date is not
        // the local demoDate.
        demoHistoryMap[DATE] = FieldValue.serverTimestamp()
        demoHistoryMap[CAR] = productId
        demoHistoryMap[TIME] = time
        demoHistoryMap[COIN]=coins
        return demoHistoryMap
    }

    companion object {
        private val DATE = "date"
        private val CAR = "car"
        private val TIME = "time"
        private val COIN="coins"
    }
}
