/*
 * Runs the one-time in-app purchase of the remove_ads product and records the result.
 * initiatePurchaseFlow asks the billing client for the product's details and opens checkout over
 * the activity. The outcome comes back through onPurchasesUpdated, which marks preferences as
 * purchased, acknowledges new purchases and shows a snackbar message. billingClient must be
 * assigned before either path runs.
 */
package app.billing

import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.tornerel.chemnotes.R
import com.tornerel.chemnotes.activities.DashboardActivity

class RemoveAdsPurchaseListener(
    val activity: DashboardActivity,
    val preferences: AppPreferences,
    val messageCallback: SnackbarHelper
) : PurchasesUpdatedListener {

    /**
     * The activity is reused as the Context for resolving message strings.
     */
    val context: Context = activity
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, both in the
     * query and in acknowledgement.
     */
    lateinit var billingClient: BillingClient

    fun initiatePurchaseFlow() {
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build())

        val params: QueryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // The callback runs later and launches one billing flow per returned details entry. One
        // product ID is requested, so there is at most one launch. An empty list or a non-OK
        // result does nothing and shows no message.
        billingClient.queryProductDetailsAsync(
            params
        ) { billingResult: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (productDetails in productDetailsList) {
                    val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(listOf(productDetailsParams))
                        .build())
                }
            }
        }
    }

    /**
     * This is set at construction, before any method can run. The same ID is used for the query
     * and for matching purchases.
     */
    val productId = "remove_ads"

    override fun onPurchasesUpdated(billingResult: BillingResult, maybePurchases: MutableList<Purchase>?) {
        // Codes other than these two, such as a cancellation, are ignored.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (maybePurchases != null) {
                        for (purchase in maybePurchases) {
                            // A purchase can list several product IDs, so each one is checked
                            // against productId.
                            val skuList: ArrayList<String> = purchase.skus
                            for (sku in skuList) {
                                if (sku == productId) {
                                    // Pending purchases grant nothing. Only a completed purchase
                                    // unlocks the feature.
                                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                        // The local flag is set before acknowledgement, so it does
                                        // not depend on whether the acknowledgement succeeds.
                                        preferences.markPurchased()

                                        if (!purchase.isAcknowledged) {
                                            val purchaseToken = purchase.purchaseToken
                                            val acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchaseToken)
                                                    .build();
                                            // The empty callback means a failed acknowledgement is
                                            // neither reported nor retried.
                                            billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                                            }
                                        }
                                        // This is shown for every matching purchased entry,
                                        // including ones that were already acknowledged.
                                        messageCallback.showMessage(context.resources.getString(R.string.purchase_done))
                                    }
                                }
                            }
                        }
                }
            }
            // The purchase is granted straight from the response code, without checking any
            // purchase list.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                preferences.markPurchased()
                messageCallback.showMessage(context.resources.getString(R.string.premium_user))
            }
        }
    }

}
