/*
 * Declares the analytics operations: setting a user identifier, logging named events to Firebase
 * or Facebook, and logging purchases to Facebook.
 */
package com.dalsalin.voomvoom.Controller.Analytics

import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

interface IEventAnalytics {
    fun setUserIdentifier(userIdentifier : String)
    fun firebasePushEvent(eventName : String, bundle: Bundle)
    fun facebookPushEvent(eventName: String, bundle: Bundle)
    fun facebookPushPurchase(amount: BigDecimal, currency: Currency, bundle: Bundle)
}
