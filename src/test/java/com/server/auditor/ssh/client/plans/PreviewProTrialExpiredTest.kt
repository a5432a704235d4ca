package com.server.auditor.ssh.client.plans

import org.robolectric.RuntimeEnvironment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.billing.PlayBillingClient
import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.PreviewProTrialExpiredActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PreviewProTrialExpiredTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun open(): PreviewProTrialExpiredActivity {
        val activity = Robolectric.buildActivity(PreviewProTrialExpiredActivity::class.java).setup().get()
        waitUntil { activity.text(R.id.subscription_status).isNotEmpty() }
        return activity
    }

    private fun PreviewProTrialExpiredActivity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    @Test
    fun showsTheSubscriptionStatusAndTheBillingPrices() {
        val activity = open()

        assertEquals("Trial expired", activity.text(R.id.subscription_status))
        assertEquals("€10.99/month", activity.text(R.id.monthly_price))
        assertEquals("€99.99/year", activity.text(R.id.yearly_price))
        assertEquals("Save 24%", activity.text(R.id.discount))
    }

    @Test
    fun showsTheFallbackPricesWhenBillingFails() {
        PlayBillingClient.setServiceAvailable(context, false)

        val activity = open()

        assertEquals("$9.99/month", activity.text(R.id.monthly_price))
        assertEquals("$99.99/year", activity.text(R.id.yearly_price))
        assertEquals("Save 16%", activity.text(R.id.discount))
    }

    @Test
    fun buyRestoreAndLearnMoreDoWhatThePresenterSays() {
        val activity = open()

        activity.click(R.id.buy_monthly_button)
        activity.click(R.id.buy_yearly_button)
        activity.click(R.id.restore_button)
        waitUntil { ShadowToast.getTextOfLatestToast() == "There is no subscription to restore." }
        assertFalse(activity.isFinishing)
        assertTrue(PlayBillingClient(context).queryPurchases().isEmpty())

        activity.click(R.id.learn_more_button)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NavigationRouterActivity::class.java.name, started.component!!.className)
        assertEquals("purchasePlanOverviewFlow", started.action)
    }

    @Test
    fun aCompletedPurchaseFetchesTheAccountAndCloses() {
        val activity = open()
        PlayBillingClient.approvePurchases(context)

        activity.click(R.id.buy_yearly_button)

        waitUntil { activity.isFinishing }
        val trialState = TrialStateRepository(AppSettings.getInstance().insensitiveKeyValueRepository)
        assertTrue(trialState.isSubscriptionActive())
        assertEquals(TrialStateRepository.Status.ACTIVE, trialState.getStatus())
        assertTrue(AppSettings.getInstance().isProModeActive())
    }
}
