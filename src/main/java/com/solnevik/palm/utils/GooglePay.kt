/*
 * Runs one Google Play purchase of goodsId. start() connects the BillingClient; on a good
 * connection the product is queried as a subscription, and as a one-time product if none is found.
 * A found product opens the billing flow, and onPurchasesUpdated reports the outcome. setListener
 * must be called before start(), or results reach only the empty default callbacks.
 */
package com.solnevik.palm.utils

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

/**
 * Google Play 支付: 连接 -> 查询商品 (订阅, 否则一次性商品) -> 拉起支付 -> 确认购买
 */
class GooglePay(private val activity: Activity, private val goodsId: String?) :
    PurchasesUpdatedListener, BillingClientStateListener {

    private var onSuccess: (Purchase) -> Unit = {}
    private var onError: () -> Unit = {}

    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    fun setListener(onSuccess: (Purchase) -> Unit, onError: () -> Unit) {
        this.onSuccess = onSuccess
        this.onError = onError
    }

    fun start() {
        // A missing id fails at once, without connecting.
        if (goodsId.isNullOrEmpty()) {
            onError()
            return
        }
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        log_d("google pay setup == ${result.responseCode} ${result.debugMessage}")
        // A failed setup reports an error. A later disconnect is only logged and not retried.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            onError()
            return
        }
        querySku(BillingClient.SkuType.SUBS)
    }

    override fun onBillingServiceDisconnected() {
        log_d("google pay disconnected")
    }

    private fun querySku(type: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(goodsId)).setType(type).build()
        billingClient.querySkuDetailsAsync(params) { result, list ->
            val sku = list?.firstOrNull()
            when {
                // The first product found opens the purchase screen; the outcome arrives later in
                // onPurchasesUpdated.
                sku != null -> billingClient.launchBillingFlow(
                    activity, BillingFlowParams.newBuilder().setSkuDetails(sku).build()
                )
                // An OK but empty subscription query is tried once more as a one-time product. The
                // type check stops a second retry, and any other failure reports an error.
                result.responseCode == BillingClient.BillingResponseCode.OK && type == BillingClient.SkuType.SUBS ->
                    querySku(BillingClient.SkuType.INAPP)
                else -> onError()
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // Only a purchase in the PURCHASED state counts, so a pending one, a cancel or an error
        // all go to onError.
        val purchase = purchases?.find { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
            log_d("google pay result == ${result.responseCode} ${result.debugMessage}")
            onError()
            return
        }
        // Acknowledging runs asynchronously and its result is only logged. onSuccess is called
        // without waiting for it.
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { log_d("google pay acknowledge == ${it.responseCode}") }
        }
        onSuccess(purchase)
    }
}
