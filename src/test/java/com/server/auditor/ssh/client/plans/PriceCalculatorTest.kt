package com.server.auditor.ssh.client.plans

import com.server.auditor.ssh.client.billing.PriceCalculator
import java.util.Currency
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class PriceCalculatorTest {

    @Test
    fun theDiscountIsTheWholePercentSavedOnTwelveMonths() {
        assertEquals(16, PriceCalculator.getDiscountPercent(99.99, 9.99))
        assertEquals(0, PriceCalculator.getDiscountPercent(120.0, 10.0))
        assertEquals(10, PriceCalculator.getDiscountPercent(108.0, 10.0))
        assertEquals(-20, PriceCalculator.getDiscountPercent(144.0, 10.0))
        assertEquals(0, PriceCalculator.getDiscountPercent(99.99, 0.0))
        assertEquals(8.3325, PriceCalculator.getAnnuallyPrice(99.99), 1e-9)
    }

    @Test
    fun theFormatterFollowsTheLocaleAndLeavesTheSymbolOut() {
        val german = PriceCalculator.getCurrencyFormatter(Currency.getInstance("EUR"), Locale.GERMANY)
        assertEquals("1.234,50", german.format(1234.5).trim())

        val yen = PriceCalculator.getCurrencyFormatter(Currency.getInstance("JPY"), Locale.US)
        assertEquals("1,235", yen.format(1234.6).trim())
    }
}
