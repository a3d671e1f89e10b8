package com.dalsalin.voomvoom

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.dalsalin.voomvoom.Utils.Logger

/**
 * ISkuDetailsResponseListener class
 *
 * @param mainActivity main activity handle
 * @param subscriptions subscriptions list
 */
class SubscriptionSkuDetailsListener(private val mainActivity: MainActivity, subscriptions: List<SkuDetails>) : BillingProcessor.ISkuDetailsResponseListener {
        private val subscriptions: List<SkuDetails> = subscriptions

    /**
     * On Bill response callback
     *
     * @param products success callback products
     */
    override fun onSkuDetailsResponse(products: List<SkuDetails>?) {

            // A null or empty response only logs a warning, and the view model keeps its current
            // prices.
            if (products != null && products.isNotEmpty()) {
                Logger.logDebug(MainActivity.TAG, "list sku size " + products.size)

                // first() throws NoSuchElementException when the response has no
                // "lifetime_all_cars_subscription" entry. Only that one entry is passed on,
                // together with the constructor's subscriptions.
                mainActivity.mMainShareViewModel.updateSubscriptionsProductsPricesFromGooglePlay(subscriptions, products.filter { skuDetail: SkuDetails -> skuDetail.productId == "lifetime_all_cars_subscription" }.asIterable().first())

            } else {
                Logger.logWarn(MainActivity.TAG, " sku subs is null or empty")
            }
        }

    /**
     * on Bill Response Error @param message
     *
     * @param message error message
     */
    override fun onSkuDetailsError(message: String){

            Logger.logWarn(MainActivity.TAG, "unable to fetch sku details due too :$message")
        }

    }
