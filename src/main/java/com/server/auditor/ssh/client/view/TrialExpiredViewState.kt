package com.server.auditor.ssh.client.view

import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for TrialExpiredView. Each method's tag is its name, so a later call replaces
 * the queued one of the same method (AddToEndSingle), and one-execution commands run once.
 */
class TrialExpiredViewState : MvpViewState<TrialExpiredView>(), TrialExpiredView {

    private fun apply(tag: String, strategy: Class<out StateStrategy>, block: (TrialExpiredView) -> Unit) {
        val command = object : ViewCommand<TrialExpiredView>(tag, strategy) {
            override fun apply(view: TrialExpiredView) = block(view)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(block)
        viewCommands.afterApply(command)
    }

    private fun single(tag: String, block: (TrialExpiredView) -> Unit) =
        apply(tag, AddToEndSingleTagStrategy::class.java, block)

    private fun once(tag: String, block: (TrialExpiredView) -> Unit) =
        apply(tag, OneExecutionStateStrategy::class.java, block)

    override fun showSubscriptionStatus(status: TrialStateRepository.Status) =
        single("showSubscriptionStatus") { it.showSubscriptionStatus(status) }
    override fun showMonthlyPrice(currencySymbol: String, price: String) =
        single("showMonthlyPrice") { it.showMonthlyPrice(currencySymbol, price) }
    override fun showYearlyPrice(currencySymbol: String, price: String) =
        single("showYearlyPrice") { it.showYearlyPrice(currencySymbol, price) }
    override fun showDiscountPercent(discountPercent: Int) =
        single("showDiscountPercent") { it.showDiscountPercent(discountPercent) }
    override fun setDiscountVisible(visible: Boolean) = single("setDiscountVisible") { it.setDiscountVisible(visible) }

    override fun startBuyMonthly() = once("startBuyMonthly") { it.startBuyMonthly() }
    override fun startBuyYearly() = once("startBuyYearly") { it.startBuyYearly() }
    override fun startRestore() = once("startRestore") { it.startRestore() }
    override fun openLearnMore() = once("openLearnMore") { it.openLearnMore() }
    override fun showRestoreSubscriptionFailed() = once("showRestoreSubscriptionFailed") { it.showRestoreSubscriptionFailed() }
    override fun showSubscriptionAlreadyExist() = once("showSubscriptionAlreadyExist") { it.showSubscriptionAlreadyExist() }
    override fun closeView() = once("closeView") { it.closeView() }
}
