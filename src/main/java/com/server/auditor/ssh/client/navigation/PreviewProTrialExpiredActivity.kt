/*
 * PreviewProTrialExpiredPresenter runs this screen. Button clicks go to the presenter, which calls
 * back the start methods here, and those hand the purchase or restore to BillingHelper.
 * BillingHelper reports to this activity as its BillingCallback, and each report is passed back to
 * the presenter, which updates the status, prices and discount or closes the view. The result of
 * the account fetch reaches the presenter through the bulkAccountResult LiveData.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.billing.BillingCallback
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.fragments.PurchasePlanArgs
import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository
import com.server.auditor.ssh.client.presenters.premium.trial.PreviewProTrialExpiredPresenter
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes
import com.server.auditor.ssh.client.view.TrialExpiredView
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

/**
 * The Pro trial expired screen. It closes once the subscription is active.
 */
class PreviewProTrialExpiredActivity : MvpAppCompatActivity(), TrialExpiredView, BillingCallback {

    private val presenter by moxyPresenter { PreviewProTrialExpiredPresenter() }
    /**
     * Created in onCreate, before onStart first uses it to query prices.
     */
    private lateinit var billingHelper: BillingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trial_expired)
        findViewById<View>(R.id.buy_monthly_button).setOnClickListener { presenter.onBuyMonthlyButtonClicked() }
        findViewById<View>(R.id.buy_yearly_button).setOnClickListener { presenter.onBuyYearlyButtonClicked() }
        findViewById<View>(R.id.restore_button).setOnClickListener { presenter.onRestoreButtonClicked() }
        findViewById<View>(R.id.learn_more_button).setOnClickListener { presenter.onLearnMoreButtonClicked() }

        // Observed with the activity as owner, so results arrive only while it is started; a null
        // result is treated as a failed fetch.
        presenter.bulkAccountResult.observe(this) { result ->
            // A closing screen no longer asks: an active plan would fetch the account again.
            if (isFinishing) return@observe
            if (result != null) presenter.onFetchAccountDetailsSuccess() else presenter.onFetchAccountDetailsFailed()
        }

        billingHelper = BillingHelper(this)
        // The activity receives the billing outcomes itself, through the onSubscriptionPurchased,
        // onSubscriptionAlreadyExist and onNothingToRestore overrides.
        billingHelper.setCallback(this)
    }

    /**
     * Prices are asked for once the view is attached, so they arrive after the fixed ones the
     * presenter shows on its first attach.
     */
    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first, and the results go straight to the presenter's
        // success and failure handlers.
        billingHelper.queryPrices(presenter::onObtainBillingPriceSuccess, presenter::onObtainBillingPriceFailed)
    }

    override fun showSubscriptionStatus(status: TrialStateRepository.Status) {
        // The when covers each status with no else, so a new status must be mapped here before the
        // code compiles.
        findViewById<TextView>(R.id.subscription_status).setText(
            when (status) {
                TrialStateRepository.Status.ACTIVE -> R.string.trial_expired_status_active
                TrialStateRepository.Status.SUBSCRIPTION_EXPIRED -> R.string.trial_expired_status_subscription_expired
                TrialStateRepository.Status.TRIAL_EXPIRED -> R.string.trial_expired_status_trial_expired
            }
        )
    }

    override fun showMonthlyPrice(currencySymbol: String, price: String) {
        // The symbol and the price are both strings and go into the monthly price resource as
        // given.
        findViewById<TextView>(R.id.monthly_price).text = getString(R.string.plan_price_monthly, currencySymbol, price)
    }

    override fun showYearlyPrice(currencySymbol: String, price: String) {
        findViewById<TextView>(R.id.yearly_price).text = getString(R.string.plan_price_yearly, currencySymbol, price)
    }

    override fun showDiscountPercent(discountPercent: Int) {
        findViewById<TextView>(R.id.discount).text = getString(R.string.plan_discount, discountPercent)
    }

    override fun setDiscountVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden discount takes no space.
        findViewById<View>(R.id.discount).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Both purchases report TRIAL_EXPIRED as their source.
     */
    override fun startBuyMonthly() =
        billingHelper.purchaseSubscription(BillingHelper.MONTHLY, AnalyticsTypes.SubscriptionSource.TRIAL_EXPIRED)

    override fun startBuyYearly() =
        billingHelper.purchaseSubscription(BillingHelper.YEARLY, AnalyticsTypes.SubscriptionSource.TRIAL_EXPIRED)

    override fun startRestore() = billingHelper.restoreSubscription()

    /**
     * Opens the plan overview.
     */
    override fun openLearnMore() {
        // Goes through NavigationRouterActivity: the action picks the purchase plan flow, and
        // these extras become the PurchasePlan fragment's arguments, with LEARN_MORE as the action
        // name.
        val intent = Intent(this, NavigationRouterActivity::class.java)
            .setAction(NavigationRouterActivity.PURCHASE_PLAN_OVERVIEW_FLOW)
            .putExtras(PurchasePlanArgs.Builder(AnalyticsTypes.PurchaseSubscriptionAction.LEARN_MORE.name).build().toBundle())
        startActivity(intent)
    }

    override fun showRestoreSubscriptionFailed() = showMessage(R.string.plan_nothing_to_restore)

    override fun showSubscriptionAlreadyExist() = showMessage(R.string.plan_subscription_already_exists)

    private fun showMessage(@StringRes message: Int) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    override fun closeView() = finish()

    override fun onBillingReady() {
    }

    /**
     * BillingHelper's outcomes are passed to the presenter unchanged, and the presenter decides
     * what the screen shows next.
     */
    override fun onSubscriptionPurchased() = presenter.onSubscriptionPurchased()

    override fun onSubscriptionAlreadyExist() = presenter.onSubscriptionAlreadyExistError()

    override fun onNothingToRestore() = presenter.onRestoreSubscriptionFailed()
}
