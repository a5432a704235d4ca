/*
 * Drives the login screen end to end through its own views. Each test builds the login activity
 * with an action and extras, types into fields by id and clicks. It then polls the main looper
 * until a result appears as a field error, a snackbar, a new view or the activity finishing.
 * Success is checked through the finishing result code and the stored settings: the logged-in flag
 * and the API key's username. Some tests first set up the account service through its static hooks
 * (two-factor code, plan type, recorded reset requests), and the team tests seed a local snippet.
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
import org.robolectric.RuntimeEnvironment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.MasterPasswordArgs
import com.server.auditor.ssh.client.navigation.auth.LoginArgs
import com.server.auditor.ssh.client.repository.auth.AccountServiceClient
import com.server.auditor.ssh.client.small.register
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own address, and accounts or
     * settings made for one test never reach another.
     */
    private val email = "user-${UUID.randomUUID()}@example.com"

    /**
     * The action picks the flow the activity opens in. The defaults give the plain login, while
     * the re-login test passes the master-password action with its own args.
     */
    private fun start(action: String = "loginFlowAction", extras: android.os.Bundle = LoginArgs.Builder().build().toBundle()): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).setAction(action).putExtras(extras)
        // setup() takes the activity through create, start and resume; idling afterwards lets the
        // first screen's posted work finish before the test touches it.
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Results show up some time after the click, so one idle is not enough. Each round idles the
     * looper so posted callbacks run, then sleeps 5 ms. The assertion fails the test once 10 000
     * ms have passed without the condition holding.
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

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Login takes two steps: the first continue submits the address and the second submits the
     * password, which is why the password is set only after the first click.
     */
    private fun Activity.logIn(email: String, password: String) {
        field(R.id.editTextLogin).setText(email)
        click(R.id.button_continue)
        field(R.id.editTextPassword).setText(password)
        click(R.id.button_continue)
    }

    private fun Activity.snackbarText(): String? = findText(window.decorView, com.google.android.material.R.id.snackbar_text)

    /**
     * Depth-first search that returns the text of the first TextView with the id, or null when no
     * view in the tree has it; the snackbar polls wait on that null.
     */
    private fun findText(view: View, id: Int): String? {
        if (view.id == id && view is TextView) return view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), id)?.let { return it }
        return null
    }

    private fun Activity.finishedWith(code: Int) = isFinishing && shadowOf(this).resultCode == code

    @Test
    fun logInWithEmailAndPassword() {
        register(email)
        val activity = start()
        activity.logIn(email, "secret")
        waitUntil { activity.isFinishing }
        // RESULT_FIRST_USER is the code every successful login path in this class finishes with.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        assertTrue(AppSettings.getInstance().isLoggedIn())
        assertEquals(email, AppSettings.getInstance().getApiKey().username)
    }

    @Test
    fun wrongPasswordShowsInvalidCredentials() {
        register(email)
        val activity = start()
        activity.logIn(email, "wrong")
        // On this screen a wrong password is reported on the address field, whereas the
        // master-password flow below reports it on the password field.
        waitUntil { activity.field(R.id.editTextLogin).error != null }
        assertEquals("Unable to log in with provided credentials.", activity.field(R.id.editTextLogin).error.toString())
        assertFalse(AppSettings.getInstance().isLoggedIn())
    }

    @Test
    fun emptyOrMalformedEmailShowsFieldError() {
        val activity = start()
        activity.click(R.id.button_continue)
        activity.field(R.id.editTextPassword).setText("secret")
        activity.click(R.id.button_continue)
        // An empty address ends in required_field; a non-empty malformed one ends in
        // error_incorrect_format.
        assertEquals(activity.getString(R.string.required_field), activity.field(R.id.editTextLogin).error.toString())
        activity.field(R.id.editTextLogin).setText("not-an-email")
        activity.field(R.id.editTextPassword).setText("secret")
        activity.click(R.id.button_continue)
        assertEquals(activity.getString(R.string.error_incorrect_format), activity.field(R.id.editTextLogin).error.toString())
    }

    @Test
    fun tooManyTriesShowTheThrottlingMessage() {
        register(email)
        val activity = start()
        activity.logIn(email, "wrong")
        // Six wrong passwords in all: the first from logIn, five more here.
        repeat(5) {
            activity.field(R.id.editTextLogin).error = null
            // Each new attempt is typed only once the password field accepts input again after the
            // previous one.
            waitUntil { activity.findViewById<View>(R.id.editTextPassword).isEnabled }
            activity.field(R.id.editTextPassword).setText("wrong")
            activity.click(R.id.button_continue)
        }
        waitUntil { activity.snackbarText() != null }
        // The remaining time must read 00 or 01 minutes with two-digit seconds. The snackbar text
        // is passed as the assertion message, so a mismatch prints what actually appeared.
        assertTrue(activity.snackbarText()!!, activity.snackbarText()!!.matches(Regex("Too many attempts. Try again in 0[01]:\\d\\d.")))
    }

    @Test
    fun resetPasswordSendsTheLink() {
        // No account is registered here; the test checks only that the success snackbar shows and
        // that the address was recorded among the reset requests.
        val activity = start()
        activity.field(R.id.editTextLogin).setText(email)
        activity.click(R.id.button_continue)
        activity.click(R.id.button_forgot_password)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.snackbarText() != null }
        assertEquals(activity.getString(R.string.toast_password_reset_instructions), activity.snackbarText())
        assertTrue(AccountServiceClient.resetRequests.contains(email))
    }

    @Test
    fun twoFactorCodeCompletesTheLogin() {
        register(email)
        // The service is told to demand this code for the user, so the password step leads to the
        // two-factor screen instead of finishing.
        AccountServiceClient.requireTwoFactor(email, "123456")
        val activity = start()
        activity.logIn(email, "secret")
        waitUntil { activity.findViewById<View>(R.id.two_factor_code) != null }
        // A wrong code comes first: its error shows on the code field and the activity stays open,
        // so the right code can still be entered.
        activity.field(R.id.two_factor_code).setText("000000")
        activity.click(R.id.confirm_button)
        waitUntil { activity.field(R.id.two_factor_code).error != null }
        assertEquals(activity.getString(R.string.two_factor_code_invalid), activity.field(R.id.two_factor_code).error.toString())
        activity.field(R.id.two_factor_code).setText("123456")
        activity.click(R.id.confirm_button)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        assertTrue(AppSettings.getInstance().isLoggedIn())
    }

    private fun snippets() = AppServices.getInstance().getSnippetDBAdapter()

    /**
     * A Team plan plus one snippet stored before login brings up the screen that asks what to do
     * with local data. The helper returns as soon as that screen's button exists.
     */
    private fun teamLoginWithLocalData(): Activity {
        register(email)
        AccountServiceClient.setPlanType(email, "Team")
        snippets().insertItem(SnippetDBModel("uptime", "uptime -p", false))
        val activity = start()
        activity.logIn(email, "secret")
        waitUntil { activity.findViewById<View>(R.id.add_data_to_team_account) != null }
        return activity
    }

    @Test
    fun teamSetupAddsLocalDataToTheTeam() {
        val activity = teamLoginWithLocalData()
        activity.click(R.id.add_data_to_team_account)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        // single() also fails if the snippet was lost or duplicated while being moved to the team.
        assertTrue(snippets().getItemListWhichNotDeleted().single().isShared)
        assertTrue(AppSettings.getInstance().isLoggedIn())
    }

    @Test
    fun teamSetupDeletesLocalDataOrLeavesIt() {
        val activity = teamLoginWithLocalData()
        // Deleting asks for confirmation in an appcompat AlertDialog, which ShadowDialog finds
        // where ShadowAlertDialog would not.
        activity.click(R.id.delete_data_from_device)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).resultCode)
        assertTrue(snippets().getItemListWhichNotDeleted().isEmpty())

        // A second login in the same test seeds a new snippet. The first run deleted the old one,
        // so single() sees only this one, and dismissing leaves it unshared.
        val kept = teamLoginWithLocalData()
        kept.click(R.id.dismiss_team_login)
        waitUntil { kept.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(kept).resultCode)
        assertFalse(snippets().getItemListWhichNotDeleted().single().isShared)
    }

    @Test
    fun googleSignInEndsInTheErrorPath() {
        val activity = start()
        activity.click(R.id.button_sso)
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // Cancelling the sign-in picker must show an error snackbar and leave the activity open.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        waitUntil { activity.snackbarText() != null }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun enterpriseSsoEndsInTheUnknownUserError() {
        val activity = start()
        activity.field(R.id.editTextLogin).setText(email)
        // The address's domain was never registered for SSO, so the enterprise path ends in the
        // unknown-user error on the address field.
        activity.click(R.id.button_enterprise_sso)
        waitUntil { activity.field(R.id.editTextLogin).error != null }
        assertEquals(activity.getString(R.string.enterprise_user_not_exist), activity.field(R.id.editTextLogin).error.toString())
    }

    @Test
    fun reLoginStoresTheNewCredentials() {
        register(email)
        // The master-password flow opens with the address already given, so only the password is
        // typed.
        val activity = start("masterPasswordFlow", MasterPasswordArgs.Builder(email).build().toBundle())
        activity.field(R.id.editTextPassword).setText("wrong")
        activity.click(R.id.button_continue)
        waitUntil { activity.field(R.id.editTextPassword).error != null }
        assertEquals("Unable to log in with provided credentials.", activity.field(R.id.editTextPassword).error.toString())
        activity.field(R.id.editTextPassword).setText("secret")
        activity.click(R.id.button_continue)
        waitUntil { activity.isFinishing }
        assertEquals(191, shadowOf(activity).resultCode)
        assertEquals(email, AppSettings.getInstance().getApiKey().username)
    }
}
