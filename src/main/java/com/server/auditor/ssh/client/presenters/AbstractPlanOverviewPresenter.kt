/*
 * Drives a plan-overview screen for a Moxy view: it builds plan pages, formats subscription prices
 * and turns feature-comparison data into list rows. Prices live in one mutable billingPrices value
 * that starts with placeholder figures. onObtainBillingPriceSuccess replaces that value, and
 * showPricing pushes it to the overview, comparison and purchase sections alike. On first attach
 * the presenter shows pages, initialises views, formats a USD price pair, then asks the view to
 * load plan data. Subclasses supply the feature, price and plan-selection handlers, and feature
 * results come back through three comparison callbacks, each of which reveals the features
 * container.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.billing.BillingPrices
import com.server.auditor.ssh.client.billing.PriceCalculator
import com.server.auditor.ssh.client.models.PlanFeatureGroup
import com.server.auditor.ssh.client.plans.PlanComparisonHeader
import com.server.auditor.ssh.client.plans.PlanComparisonItem
import com.server.auditor.ssh.client.plans.PlanHeaderItem
import com.server.auditor.ssh.client.plans.PlanListItem
import com.server.auditor.ssh.client.plans.PlanPageItem
import com.server.auditor.ssh.client.plans.ProPlanOverviewPageModel
import com.server.auditor.ssh.client.views.PlanOverviewView
import java.util.ArrayList
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

abstract class AbstractPlanOverviewPresenter<V : PlanOverviewView>(
        val isPaidUser: Boolean
) : MvpPresenter<V>() {

    /**
     * Resolved on first use, so the default locale at that moment governs currency symbols and
     * number formatting for the rest of the presenter's life.
     */
    private val locale: Locale by lazy { Locale.getDefault() }

    // Placeholder prices shown until the billing prices are obtained
    private var billingPrices = BillingPrices(
        "\$",
        "99.99",
        "9.99",
        PriceCalculator.getDiscountPercent(99.99, 9.99),
        PriceCalculator.getAnnuallyPrice(99.99).toString()
    )

    abstract fun onPlanFeaturesRequested()

    abstract fun onPlanPricesRequested()

    fun onRestoreSubscriptionFailed() {
        presenterScope.launch {
            viewState.showRestoreSubscriptionError()
        }
    }

    fun onRestoreButtonClicked() {
        presenterScope.launch {
            viewState.restoreSubscription()
        }
    }

    abstract fun onMonthlyPlanSelected()

    abstract fun onYearlyPlanSelected()
    abstract fun onAnnuallyPlanSelected()

    fun onSubscriptionAlreadyExistError() {
        presenterScope.launch {
            viewState.showSubscriptionAlreadyExistError()
        }
    }

    /**
     * Rebuilds the plan pages from the current billingPrices and sends the same symbol and price
     * strings to all three price sections. Each discount badge is shown only when the percent is
     * above zero, so a yearly price that saves nothing hides all three badges.
     */
    protected fun showPricing() {
        val planItems = createPlanItems()
        viewState.showPlanPages(planItems)

        viewState.showOverviewAnnuallyPrice(billingPrices.currencySymbol, billingPrices.annuallyPrice)
        viewState.showOverviewMonthlyPrice(billingPrices.currencySymbol, billingPrices.monthlyPrice)
        viewState.showOverviewYearlyPrice(billingPrices.currencySymbol, billingPrices.yearlyPrice)
        viewState.showOverviewDiscount(billingPrices.discountPercent)
        viewState.setOverviewDiscountVisible(billingPrices.discountPercent > 0)

        viewState.showComparisonAnnuallyPrice(billingPrices.currencySymbol, billingPrices.annuallyPrice)
        viewState.showComparisonMonthlyPrice(billingPrices.currencySymbol, billingPrices.monthlyPrice)
        viewState.showComparisonYearlyPrice(billingPrices.currencySymbol, billingPrices.yearlyPrice)
        viewState.showComparisonDiscount(billingPrices.discountPercent)
        viewState.setComparisonDiscountVisible(billingPrices.discountPercent > 0)

        viewState.showPurchaseAnnuallyPrice(billingPrices.currencySymbol, billingPrices.annuallyPrice)
        viewState.showPurchaseMonthlyPrice(billingPrices.currencySymbol, billingPrices.monthlyPrice)
        viewState.showPurchaseYearlyPrice(billingPrices.currencySymbol, billingPrices.yearlyPrice)
        viewState.showPurchaseDiscount(billingPrices.discountPercent)
        viewState.setPurchaseDiscountVisible(billingPrices.discountPercent > 0)
    }

    /**
     * Formats raw prices for the current locale and stores them before redisplaying. For example,
     * code USD with 9.99 monthly and 99.99 yearly yields the locale's symbol for USD and formatted
     * texts for both prices. It also yields an annual figure derived by PriceCalculator from 99.99
     * and a discount percent computed from the pair.
     */
    fun onObtainBillingPriceSuccess(currencyCode: String, monthlyPrice: Double, yearlyPrice: Double) {
        presenterScope.launch {
            try {
                val currency = Currency.getInstance(currencyCode)
                val currencySymbol = currency.getSymbol(locale)

                val numberFormat = PriceCalculator.getCurrencyFormatter(currency, locale)
                val annuallyPriceValue = PriceCalculator.getAnnuallyPrice(yearlyPrice)

                val monthlyPriceText = numberFormat.format(monthlyPrice).trim()
                val yearlyPriceText = numberFormat.format(yearlyPrice).trim()
                val annuallyPriceText = numberFormat.format(annuallyPriceValue).trim()
                // Yearly is passed first here, the same argument order the placeholder uses.
                val discountPercent = PriceCalculator.getDiscountPercent(yearlyPrice, monthlyPrice)
                billingPrices = BillingPrices(
                    currencySymbol,
                    yearlyPriceText,
                    monthlyPriceText,
                    discountPercent,
                    annuallyPriceText
                )
                showPricing()
            } catch (ignored: NullPointerException) {
                // An unknown currency code makes Currency.getInstance throw
                // IllegalArgumentException. On either caught failure the previous billingPrices
                // stay unchanged and are shown as they are.
                onObtainBillingPriceFailed()
            } catch (ignored: IllegalArgumentException) {
                onObtainBillingPriceFailed()
            }
        }
    }

    /**
     * Shows whatever prices are already stored, which are the placeholders unless an earlier
     * success replaced them.
     */
    fun onObtainBillingPriceFailed() {
        presenterScope.launch {
            showPricing()
        }
    }

    open fun onPlanFeaturesComparisonObtained(features: List<PlanFeatureGroup>) {
        presenterScope.launch {
            val planItems = convertPlanFeaturesModel(features)
            viewState.showPlanFeatures(planItems)
            viewState.setFeaturesProgressVisible(false)
            viewState.setFeaturesComparisonVisible(true)
            viewState.setFeaturesContainerVisible(true)
        }
    }

    /**
     * Hides the progress indicator and the comparison table but still shows the container, so the
     * rest of the features area appears.
     */
    open fun onPlanFeaturesComparisonError() {
        presenterScope.launch {
            viewState.setFeaturesProgressVisible(false)
            viewState.setFeaturesComparisonVisible(false)
            viewState.setFeaturesContainerVisible(true)
        }
    }

    /**
     * Gives exactly the same view state as the error case above.
     */
    open fun onPlanFeaturesComparisonNotFound() {
        presenterScope.launch {
            viewState.setFeaturesProgressVisible(false)
            viewState.setFeaturesComparisonVisible(false)
            viewState.setFeaturesContainerVisible(true)
        }
    }

    /**
     * A free user gets a header page ahead of the pro overview, and the last flag passed to the
     * overview model is true only for free users. A paid user gets a single page.
     */
    private fun createPlanItems(): List<PlanPageItem> {
        val items = ArrayList<PlanPageItem>()
        if (!isPaidUser) {
            items.add(PlanHeaderItem())
        }
        items.add(ProPlanOverviewPageModel(
            billingPrices.currencySymbol,
            billingPrices.monthlyPrice,
            billingPrices.yearlyPrice,
            billingPrices.annuallyPrice,
            billingPrices.discountPercent,
            !isPaidUser
        ))
        return items
    }

    /**
     * Pages are shown with the current prices before initViews. The fixed USD pair is then
     * formatted through the normal success path, after which the view is asked to load plan data.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            val planItems = createPlanItems()
            viewState.showPlanPages(planItems)
            viewState.initViews()

            onObtainBillingPriceSuccess("USD", 9.99, 99.99)
            viewState.loadPlanData()
        }
    }

    /**
     * Flattens groups into one list: each group becomes a header row naming the group and both
     * plans, followed by one row per feature with its availability in the first and second plan.
     * An empty input gives an empty list.
     */
    private fun convertPlanFeaturesModel(featureGroups: List<PlanFeatureGroup>): List<PlanListItem> {
        val items = ArrayList<PlanListItem>()
        val context = TermiusApplication.getTermiusAppContext()

        featureGroups.forEach { group: PlanFeatureGroup ->
            val header = PlanComparisonHeader(
                group.name,
                context.getString(R.string.hobby_plan_name),
                context.getString(R.string.pro_plan_name)
            )
            items.add(header)

            val content = group.features.map { feature ->
                PlanComparisonItem(
                    feature.name,
                    feature.availableInFirstPlan,
                    feature.availableInSecondPlan
                )
            }
            items.addAll(content)
        }

        return items
    }

    companion object
}
