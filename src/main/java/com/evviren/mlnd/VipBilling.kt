package com.evviren.mlnd

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * VIP subscriptions through Play Billing. [isVip] is true only while the store reports a
 * purchased VIP subscription; buying returns false when the store or the product is unavailable.
 */
class VipBilling(app: Application) : PurchasesUpdatedListener {

    private val vip = MutableStateFlow(false)
    val isVip: StateFlow<Boolean> = vip

    private val client = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    @Volatile private var products: Map<String, ProductDetails> = emptyMap()

    fun start() {
        client.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) refresh()
                    else Log.w(TAG, "billing setup: ${result.responseCode}")
                }

                override fun onBillingServiceDisconnected() {}
            },
        )
    }

    /** Reloads the two products and the user's subscriptions (also serves "restore"). */
    fun refresh() {
        if (!client.isReady) return start()
        val query = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(MONTHLY, YEARLY).map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                },
            )
            .build()
        client.queryProductDetailsAsync(query) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) products = details.associateBy { it.productId }
        }
        client.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
        ) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) handle(purchases)
        }
    }

    fun buyMonthly(activity: Activity): Boolean = buy(activity, MONTHLY)

    fun buyYearly(activity: Activity): Boolean = buy(activity, YEARLY)

    private fun buy(activity: Activity, productId: String): Boolean {
        if (!client.isReady) return false
        val details = products[productId] ?: return false
        val offer = details.subscriptionOfferDetails?.firstOrNull() ?: return false
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .setOfferToken(offer.offerToken)
                        .build(),
                ),
            )
            .build()
        return client.launchBillingFlow(activity, params).responseCode == BillingClient.BillingResponseCode.OK
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) handle(purchases)
    }

    /** Acknowledges new VIP purchases and publishes whether one is active. */
    private fun handle(purchases: List<Purchase>) {
        val owned = purchases.filter {
            it.purchaseState == Purchase.PurchaseState.PURCHASED && it.products.any { id -> id == MONTHLY || id == YEARLY }
        }
        owned.filterNot { it.isAcknowledged }.forEach { purchase ->
            client.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
            ) { Log.i(TAG, "acknowledge: ${it.responseCode}") }
        }
        vip.value = owned.isNotEmpty()
    }

    fun release() = client.endConnection()

    companion object {
        private const val TAG = "VipBilling"
        const val MONTHLY = "vip_monthly"
        const val YEARLY = "vip_yearly"
    }
}
