/*
 * Fills in the hooks of AbstractPlanOverviewPresenter on the presenter's coroutine scope. Feature
 * comparison data comes from PlanFeaturesRepository and goes to the base class handlers. Price
 * queries and purchases are passed straight to the view, which owns the billing. Each purchase
 * hook names one of BillingHelper's subscription ids.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.repository.PlanFeaturesRepository
import com.server.auditor.ssh.client.views.PlanOverviewView
import kotlinx.coroutines.launch
import moxy.presenterScope

/**
 * The plan overview of the purchase flow. Prices, purchases and restores go through the view's
 * billing; the feature comparison comes from the repository.
 */
class PlanOverviewPresenter(
    isPaidUser: Boolean,
    private val planFeaturesRepository: PlanFeaturesRepository
) : AbstractPlanOverviewPresenter<PlanOverviewView>(isPaidUser) {

    override fun onPlanFeaturesRequested() {
        presenterScope.launch {
            viewState.setFeaturesProgressVisible(true)
            // The features progress is shown before the call, and each of the three results goes
            // to its matching base class handler.
            when (val result = planFeaturesRepository.getPlanFeatures()) {
                is PlanFeaturesRepository.Result.Success -> onPlanFeaturesComparisonObtained(result.groups)
                PlanFeaturesRepository.Result.NotFound -> onPlanFeaturesComparisonNotFound()
                PlanFeaturesRepository.Result.Error -> onPlanFeaturesComparisonError()
            }
        }
    }

    override fun onPlanPricesRequested() {
        presenterScope.launch {
            viewState.queryPrices()
        }
    }

    override fun onMonthlyPlanSelected() {
        presenterScope.launch {
            viewState.purchaseSubscription(BillingHelper.MONTHLY)
        }
    }

    override fun onYearlyPlanSelected() {
        presenterScope.launch {
            viewState.purchaseSubscription(BillingHelper.YEARLY)
        }
    }

    /**
     * The annually price is the monthly amount of the yearly subscription.
     */
    override fun onAnnuallyPlanSelected() {
        presenterScope.launch {
            // This buys the same id as onYearlyPlanSelected, so the Pro page's buy button and the
            // yearly choice start the same purchase.
            viewState.purchaseSubscription(BillingHelper.YEARLY)
        }
    }
}
