/*
 * Drives the trial-expired screen. On first attach it records the screen, shows the stored trial
 * status and renders prices; afterwards it forwards button clicks and billing or account callbacks
 * to the view. Each public entry point launches a coroutine in presenterScope, and the view
 * commands run inside it. Prices are formatted for the default locale from a currency code, and
 * fixed USD strings are shown if formatting throws. When a subscription becomes active, account
 * details are fetched before the view is closed.
 */
package com.server.auditor.ssh.client.presenters.premium.trial

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.billing.BillingPrices
import com.server.auditor.ssh.client.interactors.trial.AccountFetcher
import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.TrialExpiredView
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class PreviewProTrialExpiredPresenter: MvpPresenter<TrialExpiredView>() {

    private val mAnalytics = AppPreferences.getInstance()
    private val insensitiveKeyValueRepository = AppSettings.getInstance().insensitiveKeyValueRepository
    private val mAccountFetcher = AccountFetcher(insensitiveKeyValueRepository)
    /**
     * Both helpers are built on the same insensitive key-value repository instance.
     */
    private val mSubscriptionStatus = TrialStateRepository(insensitiveKeyValueRepository)

    val bulkAccountResult: LiveData<String> = AppSettings.getInstance().bulkAccountResult

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            mAnalytics.trackScreenShown()

            viewState.showSubscriptionStatus(mSubscriptionStatus.getStatus())
            // The first render uses fixed USD values, 9.99 monthly and 99.99 yearly, formatted for
            // the default locale rather than taken from a billing query.
            onObtainBillingPriceSuccess(
                currencyCode = "USD",
                monthlyPrice = 9.99,
                yearlyPrice = 99.99
            )
        }
    }

    fun onRestoreButtonClicked() {
        presenterScope.launch {
            viewState.startRestore()
        }
    }

    /**
     * Resolved once on first use, so a later change of the default locale does not affect
     * formatting in this presenter.
     */
    private val locale: Locale by lazy { Locale.getDefault() }

    fun onObtainBillingPriceSuccess(currencyCode: String, monthlyPrice: Double, yearlyPrice: Double) {
        presenterScope.launch {
            try {
                // Currency.getInstance throws IllegalArgumentException for a code that is not a
                // known currency; that exception and any NullPointerException in this block lead
                // to the fallback prices.
                val currency = Currency.getInstance(currencyCode)
                val currencySymbol = currency.getSymbol(locale)
                BillingPrices.priceCalculator.getCurrencyFormatter(currency, locale)
                    .also { localeCurrencyFormatter ->
                        val monthly = localeCurrencyFormatter.format(monthlyPrice).trim()
                        val yearly = localeCurrencyFormatter.format(yearlyPrice).trim()
                        // Takes the yearly price first and the monthly price second; the fallback
                        // passes its fixed values in the same order.
                        val discount = BillingPrices.priceCalculator.getDiscountPercent(yearlyPrice, monthlyPrice)
                        viewState.showMonthlyPrice(currencySymbol, monthly)
                        viewState.showYearlyPrice(currencySymbol, yearly)
                        viewState.showDiscountPercent(discount)
                        // The discount line is hidden unless getDiscountPercent returns a value
                        // above zero.
                        viewState.setDiscountVisible(discount > 0)
                    }
            } catch (exc: NullPointerException) {
                // The fallback launches its own coroutine from inside this one.
                onObtainBillingPriceFailed()
            } catch (exc: IllegalArgumentException) {
                onObtainBillingPriceFailed()
            }
        }
    }

    fun onBuyYearlyButtonClicked() {
        presenterScope.launch {
            viewState.startBuyYearly()
        }
    }

    fun onBuyMonthlyButtonClicked() {
        presenterScope.launch {
            viewState.startBuyMonthly()
        }
    }

    fun onLearnMoreButtonClicked() {
        presenterScope.launch {
            viewState.openLearnMore()
        }
    }

    fun onFetchAccountDetailsSuccess() {
        presenterScope.launch {
            // When the subscription is not active, the screen stays open and nothing is shown.
            if (mSubscriptionStatus.isSubscriptionActive()) {
                onSubscriptionActive()
            } else {
                noOp()
            }
        }
    }

    fun onFetchAccountDetailsFailed() {
        presenterScope.launch {
            noOp()
        }
    }

    /**
     * No status check is made here; a purchase goes straight to fetching details and closing.
     */
    fun onSubscriptionPurchased() {
        presenterScope.launch {
            onSubscriptionActive()
        }
    }

    private suspend fun onSubscriptionActive() {
        // Suspends until the fetch returns, so closeView runs only afterwards; if the fetch
        // throws, the view is not closed.
        mAccountFetcher.fetchAccountDetails()
        viewState.closeView()
    }

    fun onRestoreSubscriptionFailed() {
        presenterScope.launch {
            viewState.showRestoreSubscriptionFailed()
        }
    }

    fun onSubscriptionAlreadyExistError() {
        presenterScope.launch {
            viewState.showSubscriptionAlreadyExist()
        }
    }

    fun onObtainBillingPriceFailed() {
        presenterScope.launch {
            // Fall back to the default USD prices
            viewState.showMonthlyPrice("$", "9.99")
            viewState.showYearlyPrice("$", "99.99")
            // The discount comes from the same fixed values, so its visibility follows the same
            // rule as in the success path.
            BillingPrices.priceCalculator.getDiscountPercent(99.99, 9.99).also { discount ->
                viewState.showDiscountPercent(discount)
                viewState.setDiscountVisible(discount > 0)
            }
        }
    }

    /**
     * Called where a branch leaves the view unchanged.
     */
    private fun noOp() {

    }
}
