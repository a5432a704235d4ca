/*
 * Shows the plan overview screen and acts both as the Moxy view of PlanOverviewPresenter and as
 * the BillingHelper callback. initViews, called through the view interface, wires the pager, the
 * comparison list and the buttons. The show and set methods then fill prices, discounts and
 * features. Button taps and billing results go back to the presenter, and queryPrices,
 * purchaseSubscription and restoreSubscription pass its requests to the BillingHelper made in
 * onViewCreated. The presenter and the adapters belong to the fragment, the helper to each view.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.billing.BillingCallback
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.interactors.trial.AccountFetcher
import com.server.auditor.ssh.client.plans.PlanComparisonAdapter
import com.server.auditor.ssh.client.plans.PlanListItem
import com.server.auditor.ssh.client.plans.PlanPageItem
import com.server.auditor.ssh.client.plans.PlanPagesAdapter
import com.server.auditor.ssh.client.presenters.PlanOverviewPresenter
import com.server.auditor.ssh.client.repository.PlanFeaturesRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes
import com.server.auditor.ssh.client.views.PlanOverviewView
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The plan overview: plan pages, prices in three sections, the feature comparison, purchase and
 * restore. Arguments: PurchasePlanArgs.
 */
class PurchasePlan : MvpAppCompatFragment(), PlanOverviewView, BillingCallback {

    /**
     * Created lazily by moxyPresenter on first use, so requireContext needs the fragment to be
     * attached then. The pro-mode flag is read once at creation, and Moxy keeps the presenter
     * across configuration changes, so the flag is not read again on rotation.
     */
    val presenter by moxyPresenter {
        PlanOverviewPresenter(
            AppSettings.getInstance().isProModeActive(),
            PlanFeaturesRepository(requireContext().assets)
        )
    }

    /**
     * Set in onViewCreated; calling queryPrices, purchaseSubscription or restoreSubscription
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var billingHelper: BillingHelper
    /**
     * Both adapters are built with the fragment, not the view, so their items survive view
     * recreation and initViews reattaches them. A tap on any page's callback selects the annual
     * plan.
     */
    private val pagesAdapter = PlanPagesAdapter { presenter.onAnnuallyPlanSelected() }
    private val comparisonAdapter = PlanComparisonAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.purchase_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new helper is made for each view, and it reports purchase and restore results to this
        // fragment.
        billingHelper = BillingHelper(requireActivity())
        billingHelper.setCallback(this)
    }

    /**
     * Uses requireView, so it must run between onViewCreated and onDestroyView, or it throws
     * IllegalStateException.
     */
    override fun initViews() {
        val view = requireView()
        view.findViewById<ViewPager2>(R.id.plan_pages).adapter = pagesAdapter
        view.findViewById<RecyclerView>(R.id.features_comparison).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = comparisonAdapter
        }
        view.findViewById<View>(R.id.buy_monthly_button).setOnClickListener { presenter.onMonthlyPlanSelected() }
        view.findViewById<View>(R.id.buy_yearly_button).setOnClickListener { presenter.onYearlyPlanSelected() }
        view.findViewById<View>(R.id.restore_button).setOnClickListener { presenter.onRestoreButtonClicked() }
    }

    override fun showPlanPages(pages: List<PlanPageItem>) = pagesAdapter.updatePages(pages)

    /**
     * The format receives the symbol first and the price second: with "$" and "9.99",
     * plan_price_monthly gets "$" as its first argument and "9.99" as its second.
     */
    private fun showPrice(@IdRes id: Int, @StringRes format: Int, currencySymbol: String, price: String) {
        requireView().findViewById<TextView>(id).text = getString(format, currencySymbol, price)
    }

    private fun showDiscount(@IdRes id: Int, discountPercent: Int) {
        requireView().findViewById<TextView>(id).text = getString(R.string.plan_discount, discountPercent)
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view takes no space.
     */
    private fun setVisible(@IdRes id: Int, visible: Boolean) {
        requireView().findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The overview, comparison and purchase sections share the same three price formats and the
     * same discount text; only the target view ids differ.
     */
    override fun showOverviewAnnuallyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.overview_annually_price, R.string.plan_price_annually, currencySymbol, price)
    override fun showOverviewMonthlyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.overview_monthly_price, R.string.plan_price_monthly, currencySymbol, price)
    override fun showOverviewYearlyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.overview_yearly_price, R.string.plan_price_yearly, currencySymbol, price)
    override fun showOverviewDiscount(discountPercent: Int) = showDiscount(R.id.overview_discount, discountPercent)
    override fun setOverviewDiscountVisible(visible: Boolean) = setVisible(R.id.overview_discount, visible)

    override fun showComparisonAnnuallyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.comparison_annually_price, R.string.plan_price_annually, currencySymbol, price)
    override fun showComparisonMonthlyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.comparison_monthly_price, R.string.plan_price_monthly, currencySymbol, price)
    override fun showComparisonYearlyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.comparison_yearly_price, R.string.plan_price_yearly, currencySymbol, price)
    override fun showComparisonDiscount(discountPercent: Int) = showDiscount(R.id.comparison_discount, discountPercent)
    override fun setComparisonDiscountVisible(visible: Boolean) = setVisible(R.id.comparison_discount, visible)

    override fun showPurchaseAnnuallyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.purchase_annually_price, R.string.plan_price_annually, currencySymbol, price)
    override fun showPurchaseMonthlyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.purchase_monthly_price, R.string.plan_price_monthly, currencySymbol, price)
    override fun showPurchaseYearlyPrice(currencySymbol: String, price: String) =
        showPrice(R.id.purchase_yearly_price, R.string.plan_price_yearly, currencySymbol, price)
    override fun showPurchaseDiscount(discountPercent: Int) = showDiscount(R.id.purchase_discount, discountPercent)
    override fun setPurchaseDiscountVisible(visible: Boolean) = setVisible(R.id.purchase_discount, visible)

    override fun showPlanFeatures(features: List<PlanListItem>) = comparisonAdapter.updateItems(features)
    override fun setFeaturesProgressVisible(visible: Boolean) = setVisible(R.id.features_progress, visible)

    /**
     * Without the comparison, its message shows in its place.
     */
    override fun setFeaturesComparisonVisible(visible: Boolean) {
        setVisible(R.id.features_comparison, visible)
        setVisible(R.id.features_not_available, !visible)
    }

    override fun setFeaturesContainerVisible(visible: Boolean) = setVisible(R.id.features_container, visible)

    /**
     * Prices are requested before features, and each request goes to its own presenter handler.
     */
    override fun loadPlanData() {
        presenter.onPlanPricesRequested()
        presenter.onPlanFeaturesRequested()
    }

    /**
     * The presenter's two handlers are passed as references, so the billing price result goes
     * straight back to it.
     */
    override fun queryPrices() =
        billingHelper.queryPrices(presenter::onObtainBillingPriceSuccess, presenter::onObtainBillingPriceFailed)

    /**
     * The purchase is tagged with the plan-overview source for analytics.
     */
    override fun purchaseSubscription(sku: String) =
        billingHelper.purchaseSubscription(sku, AnalyticsTypes.SubscriptionSource.PLAN_OVERVIEW)

    override fun restoreSubscription() = billingHelper.restoreSubscription()

    override fun showRestoreSubscriptionError() = showMessage(R.string.plan_nothing_to_restore)

    override fun showSubscriptionAlreadyExistError() = showMessage(R.string.plan_subscription_already_exists)

    private fun showMessage(@StringRes message: Int) =
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    override fun onBillingReady() {
    }

    /** The account's plan is fetched before the screen closes, so pro mode follows the purchase. */
    override fun onSubscriptionPurchased() {
        // Runs in the fragment's lifecycle scope. The activity is finished only after
        // fetchAccountDetails returns. If the fragment is destroyed first, the coroutine is
        // cancelled and this code never finishes the activity.
        lifecycleScope.launch {
            AccountFetcher(AppSettings.getInstance().insensitiveKeyValueRepository).fetchAccountDetails()
            requireActivity().finish()
        }
    }

    /**
     * This billing outcome, like nothing-to-restore below, is handed to the presenter rather than
     * shown directly here.
     */
    override fun onSubscriptionAlreadyExist() = presenter.onSubscriptionAlreadyExistError()

    override fun onNothingToRestore() = presenter.onRestoreSubscriptionFailed()
}
