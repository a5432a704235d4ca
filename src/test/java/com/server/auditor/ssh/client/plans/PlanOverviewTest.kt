/*
 * Robolectric tests of the purchase plan overview opened through the navigation router: page
 * count, prices in the overview, comparison and purchase sections, the feature comparison list,
 * buying, restoring and how price updates are applied. The billing stub's state (service
 * availability, approval) is set before the screen opens or before a click. Polling comes from the
 * waitUntil helper in this package.
 */
package com.server.auditor.ssh.client.plans

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.billing.PlayBillingClient
import com.server.auditor.ssh.client.fragments.PurchasePlan
import com.server.auditor.ssh.client.fragments.PurchasePlanArgs
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlanOverviewTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Starts the plan overview the way the drawer does and waits for the comparison. */
    private fun openPlanOverview(): NavigationRouterActivity {
        // The args carry the LEARN_MORE action name as the purchase source.
        val intent = Intent(context, NavigationRouterActivity::class.java)
            .setAction("purchasePlanOverviewFlow")
            .putExtras(PurchasePlanArgs.Builder(AnalyticsTypes.PurchaseSubscriptionAction.LEARN_MORE.name).build().toBundle())
        val activity = Robolectric.buildActivity(NavigationRouterActivity::class.java, intent).setup().get()
        waitUntil { activity.isShown(R.id.features_container) }
        return activity
    }

    /**
     * Counts pages through the adapter, not through laid-out views.
     */
    private fun NavigationRouterActivity.pages() =
        (findViewById<ViewPager2>(R.id.plan_pages).adapter as PlanPagesAdapter).itemCount

    @Test
    fun showsPagesBillingPricesInThreeSectionsAndTheComparison() {
        val activity = openPlanOverview()

        // A free user gets two pages, while a paid user (tested below) gets only one.
        assertEquals(2, activity.pages())
        for (section in listOf("overview", "comparison", "purchase")) {
            // Every section repeats the price views under ids prefixed with the section name, such
            // as purchase_monthly_price, so the ids are looked up by name.
            fun id(name: String) = activity.resources.getIdentifier("${section}_$name", "id", context.packageName)
            assertEquals("€10.99/month", activity.text(id("monthly_price")))
            assertEquals("€99.99/year", activity.text(id("yearly_price")))
            // 99.99 / 12 = 8.3325 appears as €8.33, and 1 − 99.99 / (10.99 × 12) ≈ 24.2% appears
            // as "Save 24%".
            assertEquals("€8.33/month billed annually", activity.text(id("annually_price")))
            assertEquals("Save 24%", activity.text(id("discount")))
            assertTrue(activity.isShown(id("discount")))
        }

        val comparison = activity.findViewById<RecyclerView>(R.id.features_comparison)
        assertTrue(activity.isShown(R.id.features_comparison))
        // The comparison list has seven rows; position 0 is a section header and position 3 is the
        // serial row.
        assertEquals(7, comparison.adapter!!.itemCount)
        // The list is measured and laid out by hand so view holders exist for positions 0 and 3;
        // the 1000 × 5000 area is tall enough to hold all rows.
        comparison.measure(0, 0)
        comparison.layout(0, 0, 1000, 5000)
        val header = comparison.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Connections", header.findViewById<android.widget.TextView>(R.id.section_name).text.toString())
        assertEquals("Pro", header.findViewById<android.widget.TextView>(R.id.second_plan_name).text.toString())
        val serial = comparison.findViewHolderForAdapterPosition(3)!!.itemView
        // Availability is asserted through content descriptions, not through text.
        assertEquals("Not included", serial.findViewById<android.view.View>(R.id.first_plan_availability).contentDescription)
        assertEquals("Included", serial.findViewById<android.view.View>(R.id.second_plan_availability).contentDescription)
    }

    @Test
    fun aPaidUserGetsNoHeaderPage() {
        // Set before opening, because the page count is fixed when the screen is built.
        AppSettings.getInstance().setProModeActive(true)

        assertEquals(1, openPlanOverview().pages())
    }

    @Test
    fun aFailedPriceQueryShowsTheFallbackPrices() {
        // With billing unavailable, the price query fails and the USD fallback applies: 1 − 99.99
        // / 119.88 ≈ 16.6% appears as "Save 16%".
        PlayBillingClient.setServiceAvailable(context, false)

        val activity = openPlanOverview()

        assertEquals("$9.99/month", activity.text(R.id.purchase_monthly_price))
        assertEquals("$99.99/year", activity.text(R.id.purchase_yearly_price))
        assertEquals("Save 16%", activity.text(R.id.purchase_discount))
    }

    @Test
    fun buyingGoesToBillingAndCompletesOnlyWhenPaid() {
        val activity = openPlanOverview()

        // Before approval, neither buy click records a purchase or closes the screen; waitUntil {
        // true } only runs the looper once.
        activity.findViewById<android.view.View>(R.id.buy_monthly_button).performClick()
        activity.findViewById<android.view.View>(R.id.buy_yearly_button).performClick()
        waitUntil { true }
        assertFalse(activity.isFinishing)
        assertTrue(PlayBillingClient(context).queryPurchases().isEmpty())

        // After approval, a yearly buy finishes the screen and leaves exactly one purchase, with
        // sku "yearly".
        PlayBillingClient.approvePurchases(context)
        activity.findViewById<android.view.View>(R.id.buy_yearly_button).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("yearly", PlayBillingClient(context).queryPurchases().single().sku)
    }

    @Test
    fun restoreWithNothingToRestoreShowsItsMessage() {
        val activity = openPlanOverview()

        activity.findViewById<android.view.View>(R.id.restore_button).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == "There is no subscription to restore." }
    }

    @Test
    fun anUnknownCurrencyKeepsThePricesAndANonPositiveDiscountIsHidden() {
        val activity = openPlanOverview()
        // The presenter is taken from the fragment in the router container so prices can be fed to
        // it directly.
        val presenter = (activity.supportFragmentManager.findFragmentById(R.id.navigation_router_container) as PurchasePlan).presenter

        // An unknown currency code leaves the prices already shown unchanged.
        presenter.onObtainBillingPriceSuccess("NOPE", 1.0, 2.0)
        waitUntil { true }
        assertEquals("€10.99/month", activity.text(R.id.overview_monthly_price))

        // 120 / 12 = 10.00, so the yearly plan saves nothing, and a discount of zero or less is
        // hidden in all three sections.
        presenter.onObtainBillingPriceSuccess("USD", 10.0, 120.0)
        waitUntil { !activity.isShown(R.id.purchase_discount) }
        assertEquals("$10.00/month", activity.text(R.id.purchase_monthly_price))
        assertFalse(activity.isShown(R.id.overview_discount))
        assertFalse(activity.isShown(R.id.comparison_discount))
    }
}
