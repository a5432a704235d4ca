/*
 * Robolectric tests of the welcome carousel and the feature onboarding pages: slide navigation,
 * back handling, the sign-in and sign-up hand-offs and their results, and the flag marking that
 * all sign-in options were shown. Local helpers drive the main looper after each click or back
 * press, so posted work has run before an assertion. Results from the login screen are fed back
 * with the shadow's receiveResult, using the same intents the activity started.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.presenters.welcome.WelcomeScreenPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenTest {

    /**
     * Runs every task queued on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The condition is checked before each idle, so a condition that is already true returns at
     * once; after 10 seconds the assertion fails the test instead of looping forever.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(5)
        }
    }

    /**
     * setup drives the activity through create, start and resume, and idle then flushes the work
     * those steps posted.
     */
    private fun start(): WelcomeActivity =
        Robolectric.buildActivity(WelcomeActivity::class.java).setup().get().also { idle() }

    /**
     * Idles after the click so handlers posted by the click, such as page changes or finishing,
     * have run before the caller asserts.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.pager(): ViewPager2 = findViewById(R.id.welcome_carousel_pager)

    /**
     * Goes through the dispatcher so the activity's registered back callbacks decide what back
     * does.
     */
    private fun WelcomeActivity.back() {
        onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /**
     * Defaults to false, so a flag that was never written counts as not shown.
     */
    private fun shownFlag() = AppSettings.getInstance().getInsensitiveKeyValueRepository()
        .getBoolean(WelcomeScreenPresenter.ALL_SIGN_IN_OPTIONS_SHOWN, false)

    /**
     * Depth-first search that returns the text of the first TextView with the id, or null when
     * none is found; snackbarText uses null to mean "no snackbar yet".
     */
    private fun findText(view: View, id: Int): String? {
        if (view.id == id && view is TextView) return view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), id)?.let { return it }
        return null
    }

    /**
     * Searches the whole decor view by the Material library's snackbar text id, not only the
     * activity's content view.
     */
    private fun Activity.snackbarText() = findText(window.decorView, com.google.android.material.R.id.snackbar_text)

    @Test
    fun carouselMovesBetweenTheDefaultSlidesAndBackOnTheFirstEndsWithResult2() {
        val activity = start()
        val pager = activity.pager()
        val adapter = pager.adapter!!
        assertEquals(3, adapter.itemCount)
        // The pager's first child is its RecyclerView; binding a hand-made holder at position 1
        // checks the second slide's title without scrolling there.
        val holder = adapter.createViewHolder(pager.getChildAt(0) as RecyclerView, 0)
        adapter.bindViewHolder(holder, 1)
        assertEquals(activity.getString(R.string.welcome_slide_2),
            holder.itemView.findViewById<TextView>(R.id.slide_title).text.toString())

        // On the first slide this button moves to the next slide; on the last slide its text
        // becomes "continue without account".
        activity.click(R.id.learn_more_registration)
        assertEquals(1, pager.currentItem)
        activity.click(R.id.next_button)
        assertEquals(2, pager.currentItem)
        assertEquals(activity.getString(R.string.welcome_carousel_continue_without_account),
            activity.findViewById<TextView>(R.id.learn_more_registration).text.toString())
        // Back on a later slide goes back one slide; only on slide 0 does it finish with result
        // code 2, and that path leaves the shown flag unset.
        activity.back()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        idle()
        assertFalse(activity.isFinishing)
        activity.back()
        assertTrue(activity.isFinishing)
        assertEquals(2, shadowOf(activity).resultCode)
        assertFalse(shownFlag())
    }

    @Test
    fun continueWithoutAccountSetsFreeAccountAndTheShownFlag() {
        val activity = start()
        // Skipping finishes with RESULT_CANCELED, stores "Free" as the account type and sets the
        // shown flag.
        activity.click(R.id.skip_button)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals("Free", AppSettings.getInstance().getPreferences().getString("account_type", null))
        assertTrue(shownFlag())
    }

    @Test
    fun signInAndCreateAccountOpenTheAuthActivityAndSuccessEndsTheWelcomeScreen() {
        val activity = start()
        activity.click(R.id.sign_in_button)
        // The sign-in intent must carry the login action, source 109 and extraTheme 1; the sign-up
        // intent below carries the same source plus fromWelcomeScreen.
        val login = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("loginFlowAction", login.action)
        assertEquals(109, login.getIntExtra("source", 0))
        assertEquals(1, login.getIntExtra("extraTheme", 0))

        activity.click(R.id.create_account_button)
        val signUp = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("registrationFlowAction", signUp.action)
        assertEquals(109, signUp.getIntExtra("source", 0))
        assertTrue(signUp.getBooleanExtra("fromWelcomeScreen", false))

        // A cancelled login leaves the welcome screen open. A RESULT_FIRST_USER answer from
        // sign-up carrying an email finishes it with RESULT_OK, passes the email on and sets the
        // shown flag. The finish is asynchronous, so it is polled.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null)
        idle()
        assertFalse(activity.isFinishing)
        val data = Intent().putExtra("email", "user@example.com")
        shadowOf(activity).receiveResult(signUp, Activity.RESULT_FIRST_USER, data)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("user@example.com", shadowOf(activity).resultIntent.getStringExtra("email"))
        assertTrue(shownFlag())
    }

    @Test
    fun googleSignInEndsInTheErrorPath() {
        val activity = start()
        // A cancelled Google sign-in is reported through a snackbar, and the welcome screen stays
        // open.
        activity.click(R.id.google_button)
        val signIn = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        waitUntil { activity.snackbarText() != null }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun featureOnboardingPagesShowTheirTitleTextAndButtons() {
        // Pages 100, 104, 120 and 121 share the automation title and differ only in their
        // descriptions.
        val automation = R.string.onboarding_automation_title
        val pages = mapOf(
            100 to (automation to R.string.onboarding_snippets_description),
            101 to (R.string.onboarding_dark_agent_forwarding_title to R.string.onboarding_dark_agent_forwarding_description),
            102 to (R.string.onboarding_dark_host_chaining_title to R.string.onboarding_dark_host_chaining_description),
            103 to (R.string.onboarding_dark_proxies_title to R.string.onboarding_dark_proxies_description),
            104 to (automation to R.string.onboarding_snippets_description),
            105 to (R.string.onboarding_dark_sync_title to R.string.onboarding_dark_sync_description),
            106 to (R.string.onboarding_dark_fingerprint_unlock_title to R.string.onboarding_dark_fingerprint_unlock_description),
            107 to (R.string.onboarding_dark_environment_variables_title to R.string.onboarding_dark_environment_variables_description),
            111 to (R.string.onboarding_dark_full_set_title to R.string.onboarding_dark_full_set_description),
            112 to (R.string.onboarding_dark_pattern_lock_title to R.string.onboarding_dark_pattern_lock_description),
            118 to (R.string.onboarding_dark_fingerprint_gestures_title to R.string.onboarding_dark_fingerprint_gestures_description),
            119 to (R.string.onboarding_serial_connect_title to R.string.onboarding_serial_connect_description),
            120 to (automation to R.string.onboarding_snippets_multi_exec_description),
            121 to (automation to R.string.onboarding_port_knocking_description)
        )
        // Keeps the login intent from the last page so it can be opened after the loop.
        var login: Intent? = null
        // Each page id gets a fresh activity, and the id is used as the assertion message to show
        // which page failed.
        for ((id, texts) in pages) {
            val intent = Intent(RuntimeEnvironment.getApplication(), OnboardingActivity::class.java)
                .putExtra(OnboardingActivity.EXTRA_PAGE_ID, id)
            val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
            assertEquals("$id", activity.getString(texts.first), activity.findViewById<TextView>(R.id.onboarding_title).text.toString())
            assertEquals("$id", activity.getString(texts.second), activity.findViewById<TextView>(R.id.onboarding_description).text.toString())
            assertNotNull("$id", activity.findViewById<ImageView>(R.id.onboarding_image).drawable)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.onboarding_not_now_button).visibility)
            // The log-in button starts the login flow and finishes the onboarding page.
            activity.findViewById<View>(R.id.onboarding_log_in_button).performClick()
            login = shadowOf(activity).nextStartedActivity
            assertEquals("loginFlowAction", login.action)
            assertTrue(activity.isFinishing)
        }
        // Opening the captured intent checks that the login screen it targets inflates its login
        // field; the activity is destroyed afterwards.
        val loginScreen = Robolectric.buildActivity(LoginActivity::class.java, login).setup()
        assertNotNull(loginScreen.get().findViewById(R.id.editTextLogin))
        loginScreen.destroy()
    }
}
