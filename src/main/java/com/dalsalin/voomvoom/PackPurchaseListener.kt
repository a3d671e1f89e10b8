/*
 * Callback for one pack's purchase-history request: on success it starts billing for that pack's
 * productId, and on error it shows a snackbar and logs.
 */
package com.dalsalin.voomvoom

import com.anjlab.android.iab.v3.BillingProcessor
import com.dalsalin.voomvoom.Data.Entity.Packs
import com.dalsalin.voomvoom.Utils.Logger

/***
 *
 * PackPurchaseListener calback
 * @param pack
 */
class PackPurchaseListener(private val pack: Packs, private val mainActivity: MainActivity) : BillingProcessor.IPurchasesResponseListener {
        override fun onPurchasesSuccess() {
            Logger.logInfo(MainActivity.TAG, "product: ${pack.productId}, can be purchased again")
            // Relies on MainActivity's mBillingProcessor being ready when this callback fires.
            mainActivity.mBillingProcessor.purchase(mainActivity, pack.productId)
            Logger.logDebug(MainActivity.TAG, "purchase  ${pack.productId}")
        }

        override fun onPurchasesError() {
            mainActivity.showSnackbar(R.string.buying_error)
            Logger.logError(MainActivity.TAG, "onPurchasesError", Exception("PurchasesError during consume purchses"))
        }
    }
