/*
 * Connects billing client setup to the remove-ads purchase: when setup reports OK, it starts the
 * product query and checkout through the given RemoveAdsPurchaseListener.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Starts the product details query once the billing client is connected.
 */
class ProductDetailsBillingListener(
    val removeAdsListener: RemoveAdsPurchaseListener) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Any other setup result leaves the purchase unstarted, with no retry or message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            removeAdsListener.initiatePurchaseFlow()
        }
    }

    override fun onBillingServiceDisconnected() {
    }
}
