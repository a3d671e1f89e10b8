/*
 * Forwards user identity, custom events and purchases to Firebase Analytics, the Facebook app
 * events logger and Crashlytics. Each method wraps its SDK calls in a try block, so an exception
 * is logged through Logger instead of reaching the caller, and success is logged at info level.
 * The three SDK handles are fetched once when the object is built and reused by every call.
 */
package com.dalsalin.voomvoom.Controller.Analytics

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalsalin.voomvoom.Utils.Logger
import java.math.BigDecimal
import java.util.Currency

class EventAnalytics(context: Context) : IEventAnalytics {

    private val firebaseAnalytics: FirebaseAnalytics =  FirebaseAnalytics.getInstance(context)

    private val facebookAnalytics: AppEventsLogger =  AppEventsLogger.newLogger(context)

    /**
     * Unlike the two handles above, the Crashlytics instance is obtained without a Context.
     */
    private val firebaseCrashlytics: FirebaseCrashlytics =   FirebaseCrashlytics.getInstance()

    companion object {
        private const val TAG: String = "EventAnalytics"

    }

    /**
     * Sets the same identifier in all three SDKs in this order; if one throws, the later ones are
     * skipped and only the error is logged.
     */
    override fun setUserIdentifier(userIdentifier: String) {
        try {
            firebaseAnalytics.setUserId(userIdentifier)
            AppEventsLogger.setUserID(userIdentifier)
            firebaseCrashlytics.setUserId(userIdentifier)
            Logger.logInfo(TAG, "settings user identifier: $userIdentifier")
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on setting user identfier: $userIdentifier", e)
        }
    }

    override fun firebasePushEvent(eventName: String, bundle: Bundle) {
        try {
            firebaseAnalytics.logEvent(eventName, bundle)
            Logger.logInfo(TAG, "Push event :" + eventName + " succefully..")
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on sending : $eventName", e)
        }
    }


    override fun facebookPushEvent(eventName: String, bundle: Bundle) {
        try {
            facebookAnalytics.logEvent(eventName, bundle)
            Logger.logInfo(TAG, "Push event :" + eventName + " succefully..")
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on sending : $eventName", e)
        }
    }



    /**
     * Sends the purchase to Facebook only; nothing goes to Firebase.
     */
    override fun facebookPushPurchase(amount: BigDecimal, currency: Currency, bundle: Bundle) {
        try {
            facebookAnalytics.logPurchase(amount, currency, bundle)
            Logger.logInfo(TAG, "Push purchase event successfully with: $amount, $currency")
        } catch (e: Exception) {
            Logger.logError(TAG, "crash on sending  purchase", e)
        }

    }



}
