/*
 * Implements TrialExpiredView on CommandViewState. Display methods go through single and actions
 * through once, each tagged by its method name. A view gets the same calls whether it is attached
 * now or later.
 */
package com.server.auditor.ssh.client.view

import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository

class TrialExpiredViewState : CommandViewState<TrialExpiredView>(), TrialExpiredView {

    /**
     * A later status call replaces the queued one, so a reattached view sees only the latest
     * status.
     */
    override fun showSubscriptionStatus(status: TrialStateRepository.Status) =
        single("showSubscriptionStatus") { it.showSubscriptionStatus(status) }
    override fun showMonthlyPrice(currencySymbol: String, price: String) =
        single("showMonthlyPrice") { it.showMonthlyPrice(currencySymbol, price) }
    override fun showYearlyPrice(currencySymbol: String, price: String) =
        single("showYearlyPrice") { it.showYearlyPrice(currencySymbol, price) }
    override fun showDiscountPercent(discountPercent: Int) =
        single("showDiscountPercent") { it.showDiscountPercent(discountPercent) }
    /**
     * The same rule holds for each price and the discount: only the last value per method is
     * replayed.
     */
    override fun setDiscountVisible(visible: Boolean) = single("setDiscountVisible") { it.setDiscountVisible(visible) }

    /**
     * Purchase calls run once: after a view has run one, reattaching does not start it again.
     */
    override fun startBuyMonthly() = once("startBuyMonthly") { it.startBuyMonthly() }
    override fun startBuyYearly() = once("startBuyYearly") { it.startBuyYearly() }
    override fun startRestore() = once("startRestore") { it.startRestore() }
    override fun openLearnMore() = once("openLearnMore") { it.openLearnMore() }
    override fun showRestoreSubscriptionFailed() = once("showRestoreSubscriptionFailed") { it.showRestoreSubscriptionFailed() }
    override fun showSubscriptionAlreadyExist() = once("showSubscriptionAlreadyExist") { it.showSubscriptionAlreadyExist() }
    override fun closeView() = once("closeView") { it.closeView() }
}
