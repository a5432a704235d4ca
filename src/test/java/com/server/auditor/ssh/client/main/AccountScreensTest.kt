/*
 * Exercises the account screens that the main screen starts, following each Intent the way Android
 * would. follow reads the next started activity, checks its class, builds it from that intent and
 * records its controller so the After hook can destroy whatever is still alive. receive hands a
 * finished screen's result code and intent back to the screen that asked. logIn and planEnded seed
 * preferences and trial state, and sync feeds a full-sync callback with a status code to the most
 * recently launched activity.
 */
package com.server.auditor.ssh.client.main

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.billing.PlayBillingClient
import com.server.auditor.ssh.client.debug.DebugPanelActivity
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.interactors.trial.TrialStateRepository
import com.server.auditor.ssh.client.navigation.InstallAuthyActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.PreviewProTrialExpiredActivity
import com.server.auditor.ssh.client.navigation.QuickImportDesktopPromoActivity
import com.server.auditor.ssh.client.navigation.RateUsHelper
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.repository.ReviewDateStore
import com.server.auditor.ssh.client.small.signIn
import com.server.auditor.ssh.client.small.waitUntil
import com.server.auditor.ssh.client.synchronization.stub.ApiServer
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import com.server.auditor.ssh.client.widget.ProgressButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The account's screens as the main screen opens them: settings, plans, two-factor set-up, re-login,
 * team access requests and the rating ask.
 */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : LauncherTest() {

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Controllers of every screen built by follow, in start order. endFollowed tears down only the
     * ones not yet destroyed.
     */
    private val followed = mutableListOf<ActivityController<out Activity>>()

    /** Screens left running keep their static shown flags and bus registrations for the next tests. */
    @After
    fun endFollowed() = followed.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /** Starts the screen the given one asked for, as Android would. */
    private fun <T : Activity> Activity.follow(type: Class<T>): T {
        // Consumes the next started intent, so two follow calls read successive starts rather than
        // the same one twice.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // idle runs after setup so that work the new screen posts during creation is done before
        // the caller reads its views.
        return Robolectric.buildActivity(type, intent).setup().also { followed += it }.get().also { idle() }
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    private fun Activity.receive(from: Activity) {
        // Takes the pending for-result request so that the result is delivered against the same
        // intent, with the finished screen's code and data.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    private fun logIn(username: String) {
        signIn(username)
        // Besides signIn, the logged_in preference is set directly. Tests that call signIn alone
        // leave it unset.
        settings.preferences.edit().putBoolean("logged_in", true).commit()
    }

    /**
     * Stores the plan with a valid-until date one second in the past, so the plan has already
     * ended at the next start.
     */
    private fun planEnded(plan: String) = settings.insensitiveKeyValueRepository.edit()
        .putString(TrialStateRepository.KEY_PLAN, plan).putLong(TrialStateRepository.KEY_VALID_UNTIL, System.currentTimeMillis() - 1000)
        .commit()

    /**
     * Builds the bundle of a full-sync callback with any extra string pairs and hands it, with the
     * status code, to the last launched main screen. Below, 401 leads to re-login and 487 to
     * two-factor set-up.
     */
    private fun sync(code: Int, vararg extras: Pair<String, String>) = Bundle().apply {
        putString("bundle_action", "action_full_sync")
        extras.forEach { (key, value) -> putString(key, value) }
    }.let { launched.last().get().onServiceCallback(code, it) }

    @Test
    fun settingsOpensTheDebugPanel() {
        // Marks the hint as shown so that the debug panel's reset button has something to remove.
        // The wait below passes only once the key is gone.
        settings.insensitiveKeyValueRepository.edit().putBoolean("was_add_to_snippets_hint_presented", true).commit()
        val activity = start()
        activity.select(R.id.settings_nav_item)
        activity.content!!.requireView().findViewById<View>(R.id.plain_screen_action).performClick()

        val panel = activity.follow(DebugPanelActivity::class.java)
        panel.findViewById<View>(R.id.reset_add_to_snippets_presented_button).performClick()
        waitUntil { !settings.insensitiveKeyValueRepository.contains("was_add_to_snippets_hint_presented") }
    }

    @Test
    fun anEndedTrialOpensItsScreenAndABuyMakesThePlanPro() {
        logIn("trial@example.com")
        planEnded("trial")
        val activity = start()

        val trial = activity.follow(PreviewProTrialExpiredActivity::class.java)
        waitUntil { trial.findViewById<TextView>(R.id.subscription_status).text.isNotEmpty() }
        assertEquals("Trial expired", trial.findViewById<TextView>(R.id.subscription_status).text.toString())
        // Buying before purchases are approved leaves the trial screen open.
        trial.findViewById<View>(R.id.buy_yearly_button).performClick()
        idle()
        assertFalse(trial.isFinishing)
        // From here the billing stub approves purchases, so the second tap completes and closes
        // the screen.
        PlayBillingClient.approvePurchases(context)
        trial.findViewById<View>(R.id.buy_yearly_button).performClick()
        waitUntil { trial.isFinishing }
        assertTrue(settings.isProModeActive)

        // With the plan now pro, a fresh launch starts no further screen.
        assertNull(launch().get().started())
    }

    @Test
    fun aTeamWhoseTrialEndedGetsTheTeamDialog() {
        logIn("team@example.com")
        settings.preferences.edit().putBoolean("has_team", true).commit()
        planEnded("trial")
        val activity = start()

        // A team account gets a dialog instead of the trial screen, so nothing is started.
        assertNull(activity.started())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.team_trial_expired_title), dialog.findViewById<TextView>(R.id.title).text.toString())
        dialog.findViewById<View>(R.id.back_button).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun twoFactorSetUpGoesThroughTheAuthyPromptAndActivatesTheDevice() {
        logIn("guarded@example.com")
        val activity = start()
        // Status 487, with its message, opens the two-factor requirement screen.
        sync(487, "bundle_require_two_factor_auth_for_team_members_message" to "Two factor auth should be set up before sync.")
        val twoFactor = activity.follow(RequireTwoFactorAuthActivity::class.java)
        twoFactor.findViewById<View>(R.id.plain_screen_action).performClick()

        // The two-factor screen's action starts the InstallAuthyActivity screen for a result.
        // Approving there and passing the result back finishes the two-factor screen, whose own
        // result then goes to the main screen.
        val authy = twoFactor.follow(InstallAuthyActivity::class.java)
        authy.findViewById<View>(R.id.approve_button).performClick()
        idle()
        twoFactor.receive(authy)
        assertTrue(twoFactor.isFinishing)
        activity.receive(twoFactor)

        // The sync stub answers logout for this device model with 204 once the flow has gone
        // through.
        assertEquals(204, SyncServer.getInstance().logout(Build.MODEL))
    }

    @Test
    fun theHostsMenuOpensTheDesktopPromoThatMailsTheLink() {
        ApiServer.start()
        signIn("promo@example.com")
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.quick_import)

        val promo = activity.follow(QuickImportDesktopPromoActivity::class.java)
        val send = promo.findViewById<ProgressButton>(R.id.send_link_button)
        send.performClick()
        // The wait needs both a request recorded for this address and the button back in its Idle
        // state before the second tap.
        waitUntil { "promo@example.com" in ApiServer.start().downloadLinkRequests && send.state == ProgressButton.State.Idle }
        send.performClick()
        waitUntil { send.state == ProgressButton.State.Idle }
        // After two taps only one link request is recorded for the address.
        assertEquals(1, ApiServer.start().downloadLinkRequests.count { it == "promo@example.com" })
    }

    @Test
    fun aTeamOwnerConfirmsOneAccessRequestAndSnoozesAnother() {
        val server = ApiServer.start()
        // Two members have pending access messages, 61 and 62. The first sheet shown must be the
        // one for member 51.
        server.addTeamMember(51, "first@example.com", null, 0)
        server.addTeamMember(52, "second@example.com", null, 0)
        server.addInAppMessage(61, 51)
        server.addInAppMessage(62, 52)
        logIn("owner@example.com")
        settings.preferences.edit().putBoolean("team_owner", true).commit()

        val activity = start()
        waitUntil { activity.sheet("confirmAccess")?.view?.findViewById<TextView>(R.id.member_email)?.text == "first@example.com" }
        // Back leaves the request open: only its buttons answer it.
        activity.sheet("confirmAccess")!!.requireDialog().onBackPressed()
        idle()
        assertTrue(activity.sheet("confirmAccess")?.dialog?.isShowing == true)
        activity.sheet("confirmAccess")!!.requireView().findViewById<View>(R.id.confirm_button).performClick()
        waitUntil { activity.sheet("confirmAccess") == null }
        assertTrue(51L in server.confirmedMembers)

        // A new launch picks up the request that is still open, the one for the second member.
        val next = launch().get()
        waitUntil { next.sheet("confirmAccess")?.view?.findViewById<TextView>(R.id.member_email)?.text == "second@example.com" }
        next.sheet("confirmAccess")!!.requireView().findViewById<View>(R.id.remind_later_button).performClick()
        // Remind later records a snooze for message 62 on the server and the sheet goes away.
        waitUntil { 62L in server.snoozedMessages }
        assertNull(next.sheet("confirmAccess"))
    }

    @Test
    fun reLoginLogOutEndsTheSessionOnlyWhenTheServerDoes() {
        TermiusApplication.setLoginScreenShown(false) // a static another test's login screen may have left set
        logIn("me@example.com")
        val activity = start()
        sync(401)
        val reLogin = activity.follow(LoginActivity::class.java)
        fun logOut() {
            reLogin.findViewById<View>(R.id.button_logout).performClick()
            idle()
            // The positive button of the confirmation dialog is what asks for the logout.
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }

        // Before the device is activated on the sync stub, the server does not end the session, so
        // the screen stays open and the account stays logged in.
        logOut()
        assertFalse(reLogin.isFinishing)
        assertTrue(settings.isLoggedIn)

        SyncServer.getInstance().activateDevice(Build.MODEL)
        logOut()
        waitUntil { reLogin.isFinishing }
        assertFalse(settings.isLoggedIn)
        activity.receive(reLogin)
        // The returned result makes the main screen start its login flow.
        assertEquals("loginFlowAction", activity.started().action)
    }

    @Test
    fun aRefusedKeyOnTheRestApiOpensReLogin() {
        TermiusApplication.setLoginScreenShown(false)
        ApiServer.start()
        // An empty api_key is refused by the stub, and that refusal sends the team owner to the
        // master-password flow.
        settings.preferences.edit().putString("api_username", "owner@example.com").putString("api_key", "")
            .putBoolean("logged_in", true).putBoolean("team_owner", true).commit()
        val activity = start()

        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("masterPasswordFlow", activity.started().action)
    }

    @Test
    fun aTeamMemberWhoIsNotTheOwnerIsNotAskedToRate() {
        signIn("member@example.com")
        settings.preferences.edit().putBoolean("team_member", true).commit()
        settings.insensitiveKeyValueRepository.edit()
            .putLong(ReviewDateStore.KEY_LAST_REVIEW_DATE, System.currentTimeMillis() - 91L * 24 * 3600 * 1000).commit()
        start()
        assertFalse(settings.insensitiveKeyValueRepository.getBoolean(RateUsHelper.KEY_RATE_US_DUE, false))
        assertNull(launch().get().sheet("rateUsBottomSheet"))
    }

    @Test
    fun aPurchaseOnThePlanOverviewTurnsSnippetsOn() {
        logIn("buyer@example.com")
        val activity = start()
        // Snippets stay hidden in the drawer until a purchase is made.
        assertFalse(activity.menuItem(R.id.snippets_nav_item).isVisible)
        activity.findViewById<View>(R.id.promotion_learn_more).performClick()

        val overview = activity.follow(NavigationRouterActivity::class.java)
        // Purchases are approved before the tap, so the first buy completes and finishes the
        // overview.
        PlayBillingClient.approvePurchases(context)
        overview.findViewById<View>(R.id.buy_yearly_button).performClick()
        waitUntil { overview.isFinishing }
        assertTrue(activity.menuItem(R.id.snippets_nav_item).isVisible)
    }
}
