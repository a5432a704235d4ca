package com.server.auditor.ssh.client.views

import com.server.auditor.ssh.client.plans.PlanListItem
import com.server.auditor.ssh.client.plans.PlanPageItem
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for PlanOverviewView. Each method's tag is its name, so a later call replaces
 * the queued one of the same method (AddToEndSingle), and one-execution commands run once.
 */
class PlanOverviewViewState : MvpViewState<PlanOverviewView>(), PlanOverviewView {

    private fun apply(tag: String, strategy: Class<out StateStrategy>, block: (PlanOverviewView) -> Unit) {
        val command = object : ViewCommand<PlanOverviewView>(tag, strategy) {
            override fun apply(view: PlanOverviewView) = block(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(block)
        viewCommands.afterApply(command)
    }

    private fun single(tag: String, block: (PlanOverviewView) -> Unit) =
        apply(tag, AddToEndSingleTagStrategy::class.java, block)

    private fun once(tag: String, block: (PlanOverviewView) -> Unit) =
        apply(tag, OneExecutionStateStrategy::class.java, block)

    override fun initViews() = single("initViews") { it.initViews() }
    override fun showPlanPages(pages: List<PlanPageItem>) = single("showPlanPages") { it.showPlanPages(pages) }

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

    override fun showPlanFeatures(features: List<PlanListItem>) =
        single("showPlanFeatures") { it.showPlanFeatures(features) }
    override fun setFeaturesProgressVisible(visible: Boolean) =
        single("setFeaturesProgressVisible") { it.setFeaturesProgressVisible(visible) }
    override fun setFeaturesComparisonVisible(visible: Boolean) =
        single("setFeaturesComparisonVisible") { it.setFeaturesComparisonVisible(visible) }
    override fun setFeaturesContainerVisible(visible: Boolean) =
        single("setFeaturesContainerVisible") { it.setFeaturesContainerVisible(visible) }

    override fun loadPlanData() = once("loadPlanData") { it.loadPlanData() }
    override fun queryPrices() = once("queryPrices") { it.queryPrices() }
    override fun purchaseSubscription(sku: String) = once("purchaseSubscription") { it.purchaseSubscription(sku) }
    override fun restoreSubscription() = once("restoreSubscription") { it.restoreSubscription() }
    override fun showRestoreSubscriptionError() = once("showRestoreSubscriptionError") { it.showRestoreSubscriptionError() }
    override fun showSubscriptionAlreadyExistError() =
        once("showSubscriptionAlreadyExistError") { it.showSubscriptionAlreadyExistError() }
}
