package com.server.auditor.ssh.client.billing

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Price arithmetic shared by the plan screens. Prices are shown as a currency symbol and a
 * number, so the formatter leaves the symbol out.
 */
object PriceCalculator {

    /**
     * The whole percent saved by paying yearly instead of twelve months, rounded down; zero when
     * there is no monthly price.
     */
    fun getDiscountPercent(yearly: Double, monthly: Double): Int {
        if (monthly <= 0.0) return 0
        return ((1.0 - yearly / (monthly * 12)) * 100).toInt()
    }

    /**
     * The monthly amount of a yearly subscription.
     */
    fun getAnnuallyPrice(yearly: Double): Double = yearly / 12

    fun getCurrencyFormatter(currency: Currency, locale: Locale): NumberFormat {
        val format = NumberFormat.getCurrencyInstance(locale)
        format.currency = currency
        if (format is DecimalFormat) {
            val symbols = format.decimalFormatSymbols
            symbols.currencySymbol = ""
            format.decimalFormatSymbols = symbols
        }
        return format
    }
}
