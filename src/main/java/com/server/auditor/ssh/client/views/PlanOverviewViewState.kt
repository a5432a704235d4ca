/*
 * Implements PlanOverviewView by forwarding each command to the attached view through
 * CommandViewState's helpers. Every display and visibility command goes through single, and the
 * four actions and two error messages go through once, matching the interface's AddToEndSingle and
 * OneExecution annotations. Each helper is given the method's own name as its key. The arguments
 * are captured in the lambda, so the view receives the values from this call.
 */
package com.server.auditor.ssh.client.views

import com.server.auditor.ssh.client.plans.PlanListItem
import com.server.auditor.ssh.client.plans.PlanPageItem
import com.server.auditor.ssh.client.view.CommandViewState

/**
 * Kotlin requires an override here for every PlanOverviewView method, so a command added to the
 * interface does not compile until it is forwarded here.
 */
class PlanOverviewViewState : CommandViewState<PlanOverviewView>(), PlanOverviewView {

    /**
     * Every key is distinct. When a line is copied for a new command, its key must change to the
     * new method's name, or two commands would be passed the same key.
     */
    override fun initViews() = single("initViews") { it.initViews() }
    override fun showPlanPages(pages: List<PlanPageItem>) = single("showPlanPages") { it.showPlanPages(pages) }

    /**
     * The overview block covers three prices, a discount and its visibility. The currency symbol
     * and price strings are passed through as given, with no formatting here.
     */
    override fun showOverviewAnnuallyPrice(currencySymbol: String, price: String) =
        single("showOverviewAnnuallyPrice") { it.showOverviewAnnuallyPrice(currencySymbol, price) }
    override fun showOverviewMonthlyPrice(currencySymbol: String, price: String) =
        single("showOverviewMonthlyPrice") { it.showOverviewMonthlyPrice(currencySymbol, price) }
    override fun showOverviewYearlyPrice(currencySymbol: String, price: String) =
        single("showOverviewYearlyPrice") { it.showOverviewYearlyPrice(currencySymbol, price) }
    override fun showOverviewDiscount(discountPercent: Int) =
        single("showOverviewDiscount") { it.showOverviewDiscount(discountPercent) }
    override fun setOverviewDiscountVisible(visible: Boolean) =
        single("setOverviewDiscountVisible") { it.setOverviewDiscountVisible(visible) }

    /**
     * The comparison section has the same shape as the overview block, with keys of its own.
     */
    override fun showComparisonAnnuallyPrice(currencySymbol: String, price: String) =
        single("showComparisonAnnuallyPrice") { it.showComparisonAnnuallyPrice(currencySymbol, price) }
    override fun showComparisonMonthlyPrice(currencySymbol: String, price: String) =
        single("showComparisonMonthlyPrice") { it.showComparisonMonthlyPrice(currencySymbol, price) }
    override fun showComparisonYearlyPrice(currencySymbol: String, price: String) =
        single("showComparisonYearlyPrice") { it.showComparisonYearlyPrice(currencySymbol, price) }
    override fun showComparisonDiscount(discountPercent: Int) =
        single("showComparisonDiscount") { it.showComparisonDiscount(discountPercent) }
    override fun setComparisonDiscountVisible(visible: Boolean) =
        single("setComparisonDiscountVisible") { it.setComparisonDiscountVisible(visible) }

    /**
     * The purchase section repeats the same five commands, forwarded to the purchase views.
     */
    override fun showPurchaseAnnuallyPrice(currencySymbol: String, price: String) =
        single("showPurchaseAnnuallyPrice") { it.showPurchaseAnnuallyPrice(currencySymbol, price) }
    override fun showPurchaseMonthlyPrice(currencySymbol: String, price: String) =
        single("showPurchaseMonthlyPrice") { it.showPurchaseMonthlyPrice(currencySymbol, price) }
    override fun showPurchaseYearlyPrice(currencySymbol: String, price: String) =
        single("showPurchaseYearlyPrice") { it.showPurchaseYearlyPrice(currencySymbol, price) }
    override fun showPurchaseDiscount(discountPercent: Int) =
        single("showPurchaseDiscount") { it.showPurchaseDiscount(discountPercent) }
    override fun setPurchaseDiscountVisible(visible: Boolean) =
        single("setPurchaseDiscountVisible") { it.setPurchaseDiscountVisible(visible) }

    /**
     * The feature list and the three visibility flags around it are each forwarded under their own
     * key.
     */
    override fun showPlanFeatures(features: List<PlanListItem>) =
        single("showPlanFeatures") { it.showPlanFeatures(features) }
    override fun setFeaturesProgressVisible(visible: Boolean) =
        single("setFeaturesProgressVisible") { it.setFeaturesProgressVisible(visible) }
    override fun setFeaturesComparisonVisible(visible: Boolean) =
        single("setFeaturesComparisonVisible") { it.setFeaturesComparisonVisible(visible) }
    override fun setFeaturesContainerVisible(visible: Boolean) =
        single("setFeaturesContainerVisible") { it.setFeaturesContainerVisible(visible) }

    /**
     * These six use once rather than single. They are the requests to load data, query prices, buy
     * the given sku and restore, plus the two error messages.
     */
    override fun loadPlanData() = once("loadPlanData") { it.loadPlanData() }
    override fun queryPrices() = once("queryPrices") { it.queryPrices() }
    override fun purchaseSubscription(sku: String) = once("purchaseSubscription") { it.purchaseSubscription(sku) }
    override fun restoreSubscription() = once("restoreSubscription") { it.restoreSubscription() }
    override fun showRestoreSubscriptionError() = once("showRestoreSubscriptionError") { it.showRestoreSubscriptionError() }
    override fun showSubscriptionAlreadyExistError() =
        once("showSubscriptionAlreadyExistError") { it.showSubscriptionAlreadyExistError() }
}
