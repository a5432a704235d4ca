/*
 * Follows the intents the program starts itself. Each step takes the next activity started for
 * result, builds that activity from the captured intent, and answers pickers or web pages by
 * feeding a result back. Users, SSO domains and approved sign-ins are set up first. Success is
 * read from the finishing result code and the stored API key. The last test compares ordered
 * analytics log lines against the expected onboarding steps and confirmation answers.
 */
package com.server.auditor.ssh.client.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.authentication.FirebaseSignIn
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.main.LauncherTest
import com.server.auditor.ssh.client.onboarding.WelcomeActivity
import com.server.auditor.ssh.client.repository.auth.AccountServiceClient
import com.server.auditor.ssh.client.small.register
import com.server.auditor.ssh.client.small.signIn
import com.server.auditor.ssh.client.small.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import java.util.UUID

/** Signing in from where the program opens its sign-in screens: the drawer header, the welcome screen, a re-login. */
@RunWith(RobolectricTestRunner::class)
class SignInFlowsTest : LauncherTest() {

    /**
     * JUnit makes a new instance per test, so each test has its own user and approvals from other
     * tests stay out of the way.
     */
    private val email = "user-${UUID.randomUUID()}@example.com"

    /** An activity the program asked for, started from the program's own intent. */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.field(id: Int): EditText = findViewById(id)

    /**
     * Several header views can exist with only one visible; first { } picks that one and throws if
     * none is. Clicking it makes the main screen start the login for result.
     */
    private fun loginFromTheDrawerHeader(): LoginActivity {
        val main = start()
        val navView = main.findViewById<NavigationView>(R.id.nav_view)
        (0 until navView.headerCount).map { navView.getHeaderView(it) }.first { it.visibility == View.VISIBLE }.performClick()
        return open(LoginActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
    }

    /** Google sign-in on the welcome screen of a first start, as the user [email]; the auth screen it opens. */
    private fun googleSignInOnTheWelcomeScreen(): LoginActivity {
        // The approval is made before the click, so the sign-in helper accepts this user when the
        // account picker answers.
        FirebaseSignIn.approveSignIn(email)
        // On a first start the launched activity starts the welcome screen for result, and that
        // intent opens it here.
        val welcome = open(WelcomeActivity::class.java, shadowOf(launch().get()).nextStartedActivityForResult.intent)
        welcome.click(R.id.google_button)
        val picker = shadowOf(welcome).nextStartedActivityForResult.intent
        // The Google account picker answers with the account the user chose.
        shadowOf(welcome).receiveResult(picker, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()))
        // The welcome screen starts the auth screen only after sign-in completes. peek leaves the
        // intent in place, so the call below can still take it.
        waitUntil { shadowOf(welcome).peekNextStartedActivityForResult() != null }
        return open(LoginActivity::class.java, shadowOf(welcome).nextStartedActivityForResult.intent)
    }

    @Test
    fun enterpriseSsoFromTheDrawerHeaderEndsLoggedIn() {
        // A random domain per test keeps the SSO domain registrations of different tests apart.
        val domain = "corp-${UUID.randomUUID()}.example"
        register("user@$domain")
        AccountServiceClient.registerSsoDomain(domain)
        val login = loginFromTheDrawerHeader()
        login.field(R.id.editTextLogin).setText("user@$domain")
        login.click(R.id.button_enterprise_sso)
        waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val page = shadowOf(login).nextStartedActivityForResult.intent
        // The domain's page signs the user in and hands back the one-time token of its address.
        val token = Uri.parse(page.getStringExtra("auth_url")).getQueryParameter("relay_state")
        // The token is the relay_state query parameter of the auth_url extra, returned under
        // one_token as the domain's page would return it.
        shadowOf(login).receiveResult(page, Activity.RESULT_OK, Intent().putExtra("one_token", token))
        waitUntil { login.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(login).resultCode)
        // The stored API key's username shows the login was saved, not only that the screen
        // closed.
        assertEquals("user@$domain", settings.apiKey.username)
    }

    @Test
    fun googleSignInForAnExistingAccountEndsLoggedIn() {
        register(email)
        val signIn = googleSignInOnTheWelcomeScreen()
        waitUntil { signIn.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(signIn).resultCode)
        assertEquals(email, settings.apiKey.username)
    }

    @Test
    fun aNewAccountsSsoSignUpGoesThroughThePassphraseStep() {
        // No account exists for this user, so Google sign-in turns into a sign-up that opens on
        // the passphrase explanation.
        val signUp = googleSignInOnTheWelcomeScreen()
        assertEquals(signUp.getString(R.string.passphrase_explanation_message),
            signUp.findViewById<TextView>(R.id.passphrase_explanation_message).text.toString())
        signUp.click(R.id.passphrase_continue_button)
        assertEquals(email, signUp.field(R.id.editTextLogin).text.toString())
        // After the explanation the address is fixed to the signed-in account: the field is
        // disabled and the SSO buttons are gone.
        assertFalse(signUp.field(R.id.editTextLogin).isEnabled)
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.sso_buttons_section).visibility)
        signUp.field(R.id.editTextPassword).setText("correct horse battery staple")
        signUp.click(R.id.login_button)
        waitUntil { signUp.findViewById<View>(R.id.pro_trial_continue_button) != null }
        assertEquals(email, settings.apiKey.username)
    }

    @Test
    fun loginsCreateAnAccountOpensTheRegistration() {
        val login = loginFromTheDrawerHeader()
        login.click(R.id.button_register)
        // The registration screen is recognised by its layout that links back to login.
        assertNotNull(login.findViewById(R.id.alreadyHaveAnAccountLayout))
    }

    @Test
    fun theReLoginStepsAndTheLogoutAnswerReachTheAnalytics() {
        TermiusApplication.setLoginScreenShown(false)
        register(email)
        signIn(email)
        // commit() writes synchronously, so the flag is already stored when the main screen
        // starts.
        settings.preferences.edit().putBoolean("logged_in", true).commit()
        val main = start()
        // A 401 answer for a full sync makes the main screen start the re-login screen; its intent
        // is reused twice below.
        main.onServiceCallback(401, Bundle().apply { putString("bundle_action", "action_full_sync") })
        val reLoginIntent = shadowOf(main).nextStartedActivityForResult.intent
        // Clearing the log just before the re-login screen opens leaves only these steps' events
        // to compare.
        ShadowLog.clear()
        // Clicks a button of the latest framework AlertDialog, then idles so the answer's effects
        // run.
        fun answer(button: Int) {
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(button).performClick()
            idle()
        }

        val reLogin = open(LoginActivity::class.java, reLoginIntent)
        reLogin.click(R.id.button_forgot_password)
        answer(DialogInterface.BUTTON_NEGATIVE)
        reLogin.click(R.id.button_logout)
        answer(DialogInterface.BUTTON_NEGATIVE)
        reLogin.field(R.id.editTextPassword).setText("secret")
        reLogin.click(R.id.button_continue)
        waitUntil { reLogin.isFinishing }
        // The first re-login screen has finished, so a second one is built from the same intent to
        // test the logout confirmation.
        val loggingOut = open(LoginActivity::class.java, reLoginIntent)
        loggingOut.click(R.id.button_logout)
        answer(DialogInterface.BUTTON_POSITIVE)

        // Only lines starting with Onboarding or Confirmation are kept, in order. There is one
        // BEFORE_YOU_PROCEED per screen opened, and the two negative answers yield a single
        // ConfirmationAnswer [NO].
        assertEquals(
            listOf("OnboardingStep [BEFORE_YOU_PROCEED]", "OnboardingStep [FORGOT_PASSWORD]", "ConfirmationAnswer [NO]",
                "OnboardingStep [ENTER_PASSWORD]", "OnboardingStep [SUCCESS]",
                "OnboardingStep [BEFORE_YOU_PROCEED]", "ConfirmationAnswer [YES]"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("Onboarding") || it.startsWith("Confirmation") })
    }
}
