/*
 * Exercises the sign-up screen hosted in the login activity's navigation graph. Each test starts
 * the registration flow, types and clicks by view id while idling the main looper, and asks the
 * NavController which step is shown. Outcomes are checked through the UI: dialogs, snackbars,
 * field errors and the strength meter. They are also checked by logging in with a fresh
 * AccountServiceClient, which shows whether an account really exists with the encoded password.
 */
package com.server.auditor.ssh.client.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.auth.Registration
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs
import com.server.auditor.ssh.client.repository.auth.AccountServiceClient
import com.server.auditor.ssh.client.small.encoded
import com.server.auditor.ssh.client.small.register
import com.server.auditor.ssh.client.widget.PasswordStrengthMeter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    /**
     * JUnit makes a new instance per test, so each sign-up uses an address no other test has
     * registered.
     */
    private val email = "new-${UUID.randomUUID()}@example.com"

    private fun start(): FragmentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            .setAction("registrationFlowAction")
            .putExtras(RegistrationArgs.Builder().setSource(109).setFromWelcomeScreen(true).build().toBundle())
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 000 ms, idling the looper and sleeping 5 ms per round, and fails the test
     * on timeout.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(5)
        }
    }

    private fun Activity.field(id: Int): EditText = findViewById(id)

    /**
     * Idles after setting text so updates that typing triggers, such as the strength meter and the
     * register button state, are in place before the next check.
     */
    private fun Activity.type(id: Int, text: String) {
        field(id).setText(text)
        idle()
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Returns false both when the view is absent and when it or an ancestor is hidden, so it can
     * be asked about views only some screens have.
     */
    private fun Activity.visible(id: Int) = findViewById<View>(id)?.isShown == true

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.snackbarText(): String? = findText(window.decorView, com.google.android.material.R.id.snackbar_text)

    /**
     * Depth-first search for the first TextView with the id; null when none exists yet, which the
     * snackbar waits rely on.
     */
    private fun findText(view: View, id: Int): String? {
        if (view.id == id && view is TextView) return view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), id)?.let { return it }
        return null
    }

    /**
     * Returns the id of the destination the auth nav host is on, or null before there is one;
     * tests compare it with destination ids to know which step is shown.
     */
    private fun FragmentActivity.currentDestination() =
        (supportFragmentManager.findFragmentById(R.id.auth_nav_host) as NavHostFragment).navController.currentDestination?.id

    @Test
    fun createAnAccountWithEmailAndPassword() {
        val activity = start()
        assertEquals(activity.getString(R.string.sign_up_title), activity.text(R.id.title))
        activity.type(R.id.editTextLogin, email)
        activity.type(R.id.editTextPassword, "violet-Harbor-42-lantern")
        activity.click(R.id.login_button)
        // Sign-up ends on the pro-trial success destination, and the login through a fresh client
        // below proves the account exists with exactly that password.
        waitUntil { activity.currentDestination() == R.id.proTrialAccountSuccessfullyRegistered }
        assertTrue(AppSettings.getInstance().isLoggedIn())
        assertTrue(AccountServiceClient("", "", "").login(email, encoded("violet-Harbor-42-lantern"), null).isSuccessful)
        activity.click(R.id.pro_trial_continue_button)
        assertTrue(activity.isFinishing)
        assertEquals(2, shadowOf(activity).resultCode)
    }

    @Test
    fun strengthAndRegisterButtonFollowThePassword() {
        val activity = start()
        val meter = activity.findViewById<PasswordStrengthMeter>(R.id.password_strength_view)
        assertFalse(activity.visible(R.id.password_strength_view))

        // A weak password must show the meter with score 0 and the warning text exactly as the
        // meter computed it, plus a suggestion and the check button.
        activity.type(R.id.editTextPassword, "qwerty")
        assertTrue(activity.visible(R.id.password_strength_view))
        assertEquals(0, meter.strength!!.score)
        assertEquals(meter.strength!!.feedback.warning, activity.text(R.id.password_strength_warning))
        assertTrue(activity.visible(R.id.password_strength_warning))
        assertTrue(activity.visible(R.id.password_strength_suggestion1))
        assertTrue(activity.visible(R.id.check_password_hibp_events))

        // A strong password reaches score 4 and hides both the warning and the suggestion.
        activity.type(R.id.editTextPassword, "violet-Harbor-42-lantern")
        assertEquals(4, meter.strength!!.score)
        assertFalse(activity.visible(R.id.password_strength_warning))
        assertFalse(activity.visible(R.id.password_strength_suggestion1))

        // Clearing the field hides the whole strength section and the check button again.
        activity.type(R.id.editTextPassword, "")
        assertFalse(activity.visible(R.id.passphrase_strength_section))
        assertFalse(activity.visible(R.id.check_password_hibp_events))
    }

    @Test
    fun breachedPasswordShowsTheBreachWarning() {
        val activity = start()
        activity.type(R.id.editTextPassword, "P@ssw0rd")
        // The check result arrives later, so the test waits for the info view. A breached password
        // also replaces the warning text and disables the register button.
        activity.click(R.id.check_password_hibp_events)
        waitUntil { activity.visible(R.id.hibp_info) }
        assertEquals(activity.getString(R.string.password_breached_warning), activity.text(R.id.password_strength_warning))
        assertFalse(activity.findViewById<View>(R.id.login_button).isEnabled)

        // Typing a different password clears the breach state without a new check and re-enables
        // the button; checking the new password ends in the not-breached snackbar.
        activity.type(R.id.editTextPassword, "violet-Harbor-42-lantern")
        assertTrue(activity.findViewById<View>(R.id.login_button).isEnabled)
        assertFalse(activity.visible(R.id.hibp_info))
        activity.click(R.id.check_password_hibp_events)
        waitUntil { activity.snackbarText() != null }
        assertEquals(activity.getString(R.string.password_not_breached), activity.snackbarText())
        assertTrue(activity.findViewById<View>(R.id.login_button).isEnabled)
    }

    @Test
    fun existingAccountShowsTheDialogAndGoesToLogIn() {
        // The address already has an account with another password, so signing up with it must
        // raise the existing-account dialog.
        register(email, "first-password")
        val activity = start()
        activity.type(R.id.editTextLogin, email)
        activity.type(R.id.editTextPassword, "violet-Harbor-42-lantern")
        activity.click(R.id.login_button)
        val message = activity.getString(R.string.existing_account_dialog_text)
        // Waits until the latest framework AlertDialog shows this exact message; a missing dialog
        // or message view just keeps the wait going.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Confirming moves to the login destination and carries the typed address over.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(R.id.login, activity.currentDestination())
        assertEquals(email, activity.text(R.id.editTextLogin))
    }

    @Test
    fun emptyOrMalformedEmailAndEmptyPasswordShowFieldErrors() {
        val activity = start()
        activity.type(R.id.editTextPassword, "violet-Harbor-42-lantern")
        // An empty address gives error_incorrect_format here, not the required_field error the
        // login screen shows.
        activity.click(R.id.login_button)
        assertEquals(activity.getString(R.string.error_incorrect_format), activity.field(R.id.editTextLogin).error.toString())

        activity.type(R.id.editTextLogin, "not-an-email")
        activity.click(R.id.login_button)
        assertEquals(activity.getString(R.string.error_incorrect_format), activity.field(R.id.editTextLogin).error.toString())

        activity.type(R.id.editTextLogin, email)
        activity.type(R.id.editTextPassword, "")
        activity.click(R.id.login_button)
        // With a valid address its error clears and only the password error remains. The flow
        // stays on registration, and no account with an empty password is created.
        assertNull(activity.field(R.id.editTextLogin).error)
        assertEquals(activity.getString(R.string.error_empty_password), activity.field(R.id.editTextPassword).error.toString())
        assertEquals(R.id.registration, activity.currentDestination())
        assertFalse(AccountServiceClient("", "", "").login(email, encoded(""), null).isSuccessful)
    }

    @Test
    fun switchToLogInKeepsTheEmail() {
        val activity = start()
        activity.type(R.id.editTextLogin, email)
        activity.click(R.id.alreadyHaveAnAccount)
        assertEquals(R.id.login, activity.currentDestination())
        assertEquals(email, activity.text(R.id.editTextLogin))
    }

    @Test
    fun passphraseStepOfSingleSignOnSignUpExplainsAndGoesOn() {
        val activity = start()
        // The Registration fragment is the nav host's primary navigation fragment, so the test can
        // call its single sign-on entry point directly.
        val registration = (activity.supportFragmentManager.findFragmentById(R.id.auth_nav_host) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as Registration
        registration.showSingleSignOnSignUpScreen(email, "provider-token", 1, 109)
        idle()
        assertEquals(R.id.passphraseExplanation, activity.currentDestination())
        assertEquals(activity.getString(R.string.passphrase_explanation_message), activity.text(R.id.passphrase_explanation_message))
        // Continuing returns to registration with the address filled in from the single sign-on
        // call.
        activity.click(R.id.passphrase_continue_button)
        assertEquals(R.id.registration, activity.currentDestination())
        assertEquals(email, activity.text(R.id.editTextLogin))
    }
}
