/*
 * Wraps PlayBillingClient for prices and purchases, and SubscriptionServer for registering them. A
 * purchase and a restore both end in registerPurchases. It sends every purchase the store returns
 * to SubscriptionServer and picks the callback from how many were accepted. The callback is
 * optional and held until replaced; results that come before setCallback reach no one.
 */
package com.server.auditor.ssh.client.billing

import android.app.Activity
import android.content.Intent
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes

/**
 * The app's side of store billing: subscription prices, purchases and restores. A completed or
 * restored purchase is sent to the account backend before the callback hears of it.
 */
class BillingHelper(private val activity: Activity) {

    private val client = PlayBillingClient(activity)
    private val subscriptionServer = SubscriptionServer(activity)
    private var callback: BillingCallback? = null

    fun setCallback(callback: BillingCallback) {
        this.callback = callback
        // A callback set after the client is ready hears onBillingReady at once.
        if (client.isReady) {
            callback.onBillingReady()
        }
    }

    fun isBillingAvailable(): Boolean = client.isReady

    /**
     * Answers later with the currency and the monthly and yearly prices, or onFailed when the
     * store has none.
     */
    fun queryPrices(
        onSuccess: (currencyCode: String, monthlyPrice: Double, yearlyPrice: Double) -> Unit,
        onFailed: () -> Unit
    ) {
        client.queryProducts(listOf(MONTHLY, YEARLY)) { products ->
            val monthly = products?.firstOrNull { it.sku == MONTHLY }
            val yearly = products?.firstOrNull { it.sku == YEARLY }
            // Both products must be found and share one currency. For example, a monthly price in
            // USD and a yearly one in EUR goes to onFailed, and a null product list fails too.
            if (monthly == null || yearly == null || monthly.currencyCode != yearly.currencyCode) {
                onFailed()
            } else {
                onSuccess(monthly.currencyCode, monthly.price, yearly.price)
            }
        }
    }

    /**
     * A purchase the user does not complete reports nothing.
     */
    fun purchaseSubscription(sku: String, source: AnalyticsTypes.SubscriptionSource) {
        // Any other result of the flow reaches no callback.
        when (client.launchPurchaseFlow(activity, sku)) {
            PlayBillingClient.OK -> registerPurchases()
            PlayBillingClient.ITEM_ALREADY_OWNED -> callback?.onSubscriptionAlreadyExist()
        }
    }

    fun restoreSubscription() {
        registerPurchases()
    }

    /**
     * The store's purchase flow reports through launchPurchaseFlow's result, so no activity
     * result is awaited.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun registerPurchases() {
        // count calls registerPurchase for every purchase, so all of them are sent even after one
        // succeeds.
        val registered = client.queryPurchases().count { subscriptionServer.registerPurchase(it.sku, it.token) }
        // One accepted purchase is enough for onSubscriptionPurchased. None accepted, including an
        // empty store list, gives onNothingToRestore.
        if (registered > 0) {
            callback?.onSubscriptionPurchased()
        } else {
            callback?.onNothingToRestore()
        }
    }

    companion object {
        const val MONTHLY = "monthly"
        const val YEARLY = "yearly"
    }
}
