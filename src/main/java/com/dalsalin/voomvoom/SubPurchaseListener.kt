package com.dalsalin.voomvoom

import com.anjlab.android.iab.v3.BillingProcessor
import com.dalsalin.voomvoom.Utils.Logger

/**
 * INIT SUBSCRIPTIONS PURCHASES DASHBOARD
 */

class SubPurchaseListener :  BillingProcessor.IPurchasesResponseListener {

        /**
         * fetch complete ok
         */
        override fun onPurchasesSuccess() {
            // purchases fetch from google okay
            Logger.logInfo(MainActivity.TAG, "unable to fetch purchases from google")
        }

        /**
         * error fetching from google
         */
        override fun onPurchasesError() {
            // Both outcomes only log. The new Exception gives logError a throwable to record.
            Logger.logError(MainActivity.TAG, "onPurchasesError", Exception("PurchasesError during fetching purchses"))
        }

    }
