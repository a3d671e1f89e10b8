package com.dalsalin.voomvoom

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.SkuDetails
import com.dalsalin.voomvoom.Utils.Logger

/**
 * Product purchase listener
 */
class ProductPurchasedSkuListener(private val productId: String, val mainActivity: MainActivity, private val purchaseInfo: PurchaseInfo) : BillingProcessor.ISkuDetailsResponseListener {

        /**
         * get product details for server db upload
         *
         * @param products purchased product
         */
        override fun onSkuDetailsResponse(products: List<SkuDetails>?) {
            Logger.logInfo(MainActivity.TAG, "pack purchase :$productId")

            // products!! throws on a null response, and first throws when no entry matches
            // productId. In either case nothing is uploaded. this.productId refers to the
            // listener's id, not the lambda's SkuDetails.
            mainActivity.mMainShareViewModel.uploadPurchaseProductToDb(

                    productId, purchaseInfo, products!!.asIterable().first { skuDetails: SkuDetails ->
                skuDetails.productId == this.productId
            })
        }

        /**
         * error trying to get product details for server upload
         *
         * @param message error message
         */
        override fun onSkuDetailsError(message: String){

            // A lookup error is only logged, and the purchase is not uploaded.
            Logger.logWarn(MainActivity.TAG, "unable to fetch sku details due too :$message, of product: $productId")
        }
    }
