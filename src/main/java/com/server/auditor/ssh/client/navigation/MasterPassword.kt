/*
 * MasterPasswordPresenter drives this re-login screen through the AuthView commands. The fragment
 * forwards clicks and results to the presenter, and the presenter calls back into the view to show
 * dialogs, errors, navigation or the end of the flow. Every command runs through onView, so it
 * waits for the started state. The password leaves the field only as encoded bytes. The two-factor
 * screen reports back through the back stack entry's saved state, and the enterprise SSO screen
 * through an activity result. The flow ends by setting the host activity's result and finishing
 * it.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.databinding.ActionBarBinding
import com.server.auditor.ssh.client.databinding.ResetPasswordBinding
import com.server.auditor.ssh.client.encoding.CharArrayCodec
import com.server.auditor.ssh.client.fragments.sso.SsoSignInArgs
import com.server.auditor.ssh.client.navigation.auth.EnterpriseSsoWebViewActivity
import com.server.auditor.ssh.client.navigation.auth.LoginRequireTwoFactorCode
import com.server.auditor.ssh.client.presenters.MasterPasswordPresenter
import com.server.auditor.ssh.client.utils.SnackBarHelper
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.view.AuthView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.util.Arrays

/**
 * The re-login screen of LoginActivity ("masterPasswordFlow"): the signed-in user gives the
 * account's password again, or logs out. Ends with RESULT_RE_LOGGED_IN, RESULT_LOGGED_OUT or
 * RESULT_CANCELED.
 */
class MasterPassword : MvpAppCompatFragment(R.layout.master_password), AuthView {

    /**
     * Read from the fragment's arguments; the email defaults to an empty string when absent.
     */
    private val args: MasterPasswordArgs by navArgs()

    private val presenter by moxyPresenter { MasterPasswordPresenter(args.email) }

    /**
     * Assigned only inside initView's onView block, so the progress dialog commands need that
     * block to have run first.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    /**
     * Looked up on each access, so it refers to the current view and throws if there is no view.
     */
    private val passwordField: EditText get() = requireView().findViewById(R.id.editTextPassword)

    /**
     * Registered while the fragment is constructed, as the result API requires. A cancelled
     * sign-in is ignored, and a missing one_token extra reaches the presenter as an empty string.
     */
    private val enterpriseSsoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            presenter.onEnterpriseSsoTokenReceived(result.data?.getStringExtra("one_token").orEmpty())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so back presses reach the presenter only while the
        // fragment lives, and the callback is removed with it.
        requireActivity().onBackPressedDispatcher.addCallback(this) { presenter.onBackPressed() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two-factor result is read from this back stack entry's saved state under
        // LOGIN_2FA_RESULT_KEY; with no current entry nothing is observed.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle.getLiveData<Login2faAuthResponseModel>(LoginRequireTwoFactorCode.LOGIN_2FA_RESULT_KEY)
                .observe(viewLifecycleOwner) { model ->
                    presenter.onTwoFactorAuthResultReceived(model)
                    // Removing the value after handling stops LiveData from delivering the same
                    // result again when the view is recreated and observes anew.
                    entry.savedStateHandle.remove<Login2faAuthResponseModel>(LoginRequireTwoFactorCode.LOGIN_2FA_RESULT_KEY)
                }
        }
    }

    /** View commands wait until the screen is started. */
    private fun onView(block: () -> Unit) {
        // launchWhenStarted suspends the block while the fragment is below STARTED, and cancels it
        // if the lifecycle is destroyed first.
        lifecycleScope.launchWhenStarted { block() }
    }

    private fun click(id: Int, action: () -> Unit) = requireView().findViewById<View>(id).setOnClickListener { action() }

    override fun initView() = onView {
        ActionBarBinding.bind(requireView().findViewById(R.id.toolbar_layout)).apply {
            title.setText(R.string.master_password_title)
            backButton.setOnClickListener { presenter.onBackPressed() }
        }
        // An empty field shows an error on the field and never reaches the presenter. Otherwise
        // the encoded password is handed over before the continue request that uses it.
        click(R.id.button_continue) {
            if (passwordField.text.isNullOrEmpty()) {
                showPasswordFieldError(getString(R.string.error_empty_password))
            } else {
                presenter.setEncodedPassword(readEncodedPassword())
                presenter.onContinueClicked()
            }
        }
        click(R.id.button_forgot_password) { presenter.onForgotPasswordClicked() }
        click(R.id.button_logout) { presenter.onLogoutClicked() }
        progressDialogBuilder = ProgressDialogBuilder(getString(R.string.progressdialog_login))
    }

    /** The password as the bytes of its UTF-8 hex digits; the field and every buffer are wiped. */
    private fun readEncodedPassword(): ByteArray {
        // Copying into a char array keeps the password out of an immutable String, which could not
        // be wiped.
        val editable = passwordField.text
        val chars = CharArray(editable.length)
        editable.getChars(0, editable.length, chars, 0)
        // The field is cleared before encoding, so the text leaves the view even if a later step
        // throws.
        passwordField.setText(null)
        val bytes = CharArrayCodec.toBytes(chars)
        Arrays.fill(chars, '\u0000')
        // For "ab", the bytes 0x61 0x62 become the hex digits 6162, which come back as four bytes.
        // Each intermediate array is zeroed once it is no longer needed.
        val hex = CharArrayCodec.toHexChars(bytes)
        Arrays.fill(bytes, 0)
        return CharArrayCodec.toBytes(hex).also { Arrays.fill(hex, '\u0000') }
    }

    override fun prepareViewForSSO() = onView {
        // The SSO button gets its click action only when the presenter asks for it.
        click(R.id.button_enterprise_sso) { presenter.onEnterpriseSsoClicked() }
    }

    override fun showContinueWithEmailUI(visible: Boolean) = onView {
        // The password section and the enterprise SSO button exclude each other: true shows the
        // section and hides the button, and false does the reverse.
        requireView().findViewById<View>(R.id.password_section).visibility = if (visible) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.button_enterprise_sso).visibility = if (visible) View.GONE else View.VISIBLE
    }

    override fun updateEmailField(email: String) = onView {
        requireView().findViewById<TextView>(R.id.master_password_email).text = email
    }

    override fun showLogoutConfirmation() = onView {
        // Each button reports to the presenter; closing the dialog without a button reports
        // nothing.
        AlertDialog.Builder(activity)
            .setMessage(R.string.logout_confirmation)
            .setPositiveButton(R.string.logout_button) { _, _ -> presenter.onLogoutConfirmed() }
            .setNegativeButton(R.string.cancel) { _, _ -> presenter.onLogoutCanceled() }
            .show()
    }

    override fun showDataLostWarning(message: String) = showMessageDialog(message)

    override fun showUserScheduledToDeleteDialog(email: String) =
        showMessageDialog(getString(R.string.user_scheduled_to_delete, email))

    private fun showMessageDialog(message: String) = onView {
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    override fun showResetPasswordPopupDialog(email: String) = onView {
        // The email field is filled in and disabled, so the reset goes to the given address, which
        // is also what OK passes to the presenter.
        val dialogBinding = ResetPasswordBinding.inflate(layoutInflater)
        dialogBinding.editTextEmail.setText(email)
        dialogBinding.editTextEmail.isEnabled = false
        AlertDialog.Builder(activity)
            .setTitle(R.string.reset_password_dialog_title)
            .setMessage(R.string.reset_password_dialog_message)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.ok) { _, _ -> presenter.onResetPasswordRequested(email) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    override fun showRequireTwoFactorVerificationScreen(email: String, encodedPasswordHex: String) = onView {
        // Hands the email and the hex-encoded password to the two-factor screen as navigation
        // arguments; its result is read in onViewCreated.
        findNavController().navigate(
            R.id.action_masterPassword_to_loginRequireTwoFactorCode,
            bundleOf("email" to email, "encodedPasswordHex" to encodedPasswordHex)
        )
    }

    override fun navigateUp() = onView {
        // popBackStack returns false when there is nothing to pop, and then the whole flow ends as
        // cancelled.
        if (!findNavController().popBackStack()) {
            finishFlow()
        }
    }

    override fun showSsoDomainSignInScreen(ssoDomainToken: String, sourceType: Int, isSsoTeam: Boolean) = onView {
        // Starts the single sign-on flow with this screen's email, the domain token, the source
        // type and the SSO team flag.
        findNavController().navigate(
            R.id.single_sign_on_flow,
            SsoSignInArgs.Builder(args.email, null, ssoDomainToken, sourceType).setIsSsoTeam(isSsoTeam).build().toBundle()
        )
    }

    override fun showEnterpriseSsoWebView(url: String) = onView {
        // The web view's answer comes back through enterpriseSsoLauncher.
        enterpriseSsoLauncher.launch(Intent(requireActivity(), EnterpriseSsoWebViewActivity::class.java).putExtra("auth_url", url))
    }

    override fun showProgressDialog() = onView {
        // The isShowing checks make repeated show or hide commands harmless, so at most one
        // progress dialog is up.
        if (!progressDialogBuilder.isShowing()) {
            progressDialogBuilder.show(context)
        }
    }

    override fun hideProgressDialog() = onView {
        if (progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss()
        }
    }

    override fun showErrorSnackBar(message: String) = onView {
        SnackBarHelper.createErrorSnackbar(requireContext(), requireView(), message, Snackbar.LENGTH_LONG).show()
    }

    override fun showNetworkError() = showErrorSnackBar(getString(R.string.toast_internet_available))

    override fun showUnexpectedError() = showErrorSnackBar(getString(R.string.login_registration_unexpected_error))

    override fun showEnterpriseUserNotExist() = showErrorSnackBar(getString(R.string.enterprise_user_not_exist))

    override fun showEnterpriseUserNotMigrated() = showErrorSnackBar(getString(R.string.enterprise_user_not_migrated))

    override fun showThrottlingError(waitSeconds: Int) = showErrorSnackBar(
        getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, waitSeconds.formatAsMmSs())
    )

    override fun showPasswordResetInstructionMessage() = onView {
        SnackBarHelper.createInfoSnackbar(requireContext(), requireView(), getString(R.string.toast_password_reset_instructions), Snackbar.LENGTH_LONG).show()
    }

    override fun showInvalidPasswordError(errorMessage: String) = showPasswordFieldError(errorMessage)

    override fun showInvalidPassphraseError(errorMessage: String) = showPasswordFieldError(errorMessage)

    /**
     * Both invalid password and invalid passphrase errors end here, as an error on the password
     * field.
     */
    override fun showPasswordFieldError(message: String) = onView { passwordField.error = message }

    override fun showLoginIsBlocked(blockedSeconds: Int?) = onView {
        AlertDialogBuilder(AlertDialog.Builder(activity)).setBlockedMessage(blockedSeconds)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun finishFlowWithSuccess() = finishWith(RESULT_RE_LOGGED_IN)

    override fun makeLogout() = onView {
        // Logout is finished on the activity first, and then the flow ends with RESULT_LOGGED_OUT.
        LogoutHelper.finishLogout(requireActivity(), false)
        finishWith(RESULT_LOGGED_OUT)
    }

    override fun finishFlow() = finishWith(Activity.RESULT_CANCELED)

    private fun finishWith(resultCode: Int) = onView {
        // The result is set before finish so that it reaches whoever started the host activity.
        requireActivity().apply {
            setResult(resultCode)
            finish()
        }
    }

    companion object {
        /**
         * Both codes differ from Activity.RESULT_OK and RESULT_CANCELED, so callers can tell a
         * re-login or a logout from a plain cancel.
         */
        const val RESULT_RE_LOGGED_IN = 191
        const val RESULT_LOGGED_OUT = 192
    }
}
