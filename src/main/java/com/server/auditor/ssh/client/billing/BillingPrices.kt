/*
 * Holds plan prices ready for display. The companion gives access to PriceCalculator through
 * BillingPrices.
 */
package com.server.auditor.ssh.client.billing

/**
 * Prices are held as already formatted text; only the discount stays numeric so it can be
 * compared with zero.
 */
data class BillingPrices(
    val currencySymbol: String,
    val yearlyPrice: String,
    val monthlyPrice: String,
    val discountPercent: Int,
    val annuallyPrice: String
) {
    companion object {
        val priceCalculator = PriceCalculator
    }
}
