/*
 * Computes the yearly discount and the monthly equivalent, and builds a number formatter for one
 * currency.
 */
package com.server.auditor.ssh.client.billing

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.floor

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
        val twelveMonths = monthly * 12
        // Example: monthly 10 and yearly 100 give (120 - 100) * 100 / 120 = 16.67, floored to 16.
        // A yearly price above twelve months gives a negative value.
        return floor((twelveMonths - yearly) * 100 / twelveMonths).toInt()
    }

    /**
     * The monthly amount of a yearly subscription.
     */
    fun getAnnuallyPrice(yearly: Double): Double = yearly / 12

    fun getCurrencyFormatter(currency: Currency, locale: Locale): NumberFormat {
        val format = NumberFormat.getCurrencyInstance(locale)
        // This must come before the symbol is blanked, because setting a currency rewrites the
        // format's currency symbol.
        format.currency = currency
        // A negative value marks a currency with no fraction digits of its own, and then the
        // locale's setting stays. Otherwise JPY gets 0 digits and USD 2, whatever the locale.
        if (currency.defaultFractionDigits >= 0) {
            format.minimumFractionDigits = currency.defaultFractionDigits
            format.maximumFractionDigits = currency.defaultFractionDigits
        }
        if (format is DecimalFormat) {
            // getDecimalFormatSymbols returns a copy, so the edited copy must be set back.
            val symbols = format.decimalFormatSymbols
            symbols.currencySymbol = ""
            format.decimalFormatSymbols = symbols
        }
        return format
    }
}
