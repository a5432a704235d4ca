/*
 * A Moxy view for the two-factor step. The presenter is built from the email and encoded password
 * the login screen passed, receives code edits, confirm taps and Back, and answers with view
 * commands here. Every command runs through onView, so a command sent while the screen is not
 * started waits instead of touching a missing view. On success, the result is put on the previous
 * back-stack entry's saved state and this screen pops; navigateUp leaves without a result.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.AlertDialog
import android.content.Context
import android.widget.Button
import android.widget.EditText
import androidx.activity.addCallback
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.TwoFactorAuthView
import com.server.auditor.ssh.client.databinding.ActionBarBinding
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.SnackBarHelper
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The two-factor step of a login: asks for the account's one-time code and hands the completed
 * login back to the screen that opened it, under LOGIN_2FA_RESULT_KEY.
 */
class LoginRequireTwoFactorCode : MvpAppCompatFragment(R.layout.login_require_two_factor_code), TwoFactorAuthView {

    private val args: LoginRequireTwoFactorCodeArgs by navArgs()

    private val presenter by moxyPresenter {
        LoginRequireTwoFactorCodePresenter(args.email, args.encodedPasswordHex)
    }

    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    /**
     * Looked up on every access. requireView throws when there is no view, so these are used only
     * inside onView blocks.
     */
    private val codeField: EditText get() = requireView().findViewById(R.id.two_factor_code)

    private val confirmButton: Button get() = requireView().findViewById(R.id.confirm_button)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the callback intercepts Back only while the
        // fragment is started, and it is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
    }

    /** View commands wait until the screen is started. */
    private fun onView(block: () -> Unit) {
        // launchWhenStarted suspends until STARTED. The block has no suspension point, so once
        // begun it runs to the end; if the lifecycle is destroyed first, it never runs.
        lifecycleScope.launchWhenStarted { block() }
    }

    override fun initView() = onView {
        ActionBarBinding.bind(requireView().findViewById(R.id.toolbar_layout)).apply {
            title.setText(R.string.two_factor_code_title)
            backButton.setOnClickListener { presenter.onBackPressed() }
        }
        codeField.doAfterTextChanged { presenter.onCodeChanged(it.toString()) }
        confirmButton.setOnClickListener { presenter.onConfirmClicked() }
        // Created here, so showProgressDialog and hideProgressDialog need initView to have run
        // first; before that, the lateinit access throws.
        progressDialogBuilder = ProgressDialogBuilder(getString(R.string.progressdialog_login))
    }

    override fun navigateUp() = onView {
        // popBackStack returns false when this is the graph's only entry, and then the whole
        // activity closes instead.
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    override fun finishLoginRequireTwoFactorCodeFlow(loginTwoFactorAuthData: Login2faAuthResponseModel) = onView {
        findNavController().let { navController ->
            navController.previousBackStackEntry?.savedStateHandle?.set(LOGIN_2FA_RESULT_KEY, loginTwoFactorAuthData)
            navController.popBackStack()
        }
    }

    override fun showSignInIsBlockedDialog(accountAccessSecondsLeft: Int?) = onView {
        AlertDialogBuilder(AlertDialog.Builder(activity))
            .setBlockedMessage(accountAccessSecondsLeft)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    override fun showInvalidPassphraseError(message: String) = onView { codeField.error = message }

    override fun showOTPTokenError() = onView { codeField.error = getString(R.string.two_factor_code_invalid) }

    override fun showEmptyTwoFactorCodeError() = onView { codeField.error = getString(R.string.required_field) }

    override fun showInvalidCredentialsError(error: String) = showErrorMessage(error)

    override fun updateConfirmButtonEnabling(isEnable: Boolean) = onView { confirmButton.isEnabled = isEnable }

    override fun showNetworkError() = showErrorMessage(getString(R.string.toast_internet_available))

    override fun showUnexpectedError() = showErrorMessage(getString(R.string.login_registration_unexpected_error))

    override fun showErrorMessage(message: String) = onView {
        SnackBarHelper.createErrorSnackbar(requireContext(), requireView(), message, Snackbar.LENGTH_LONG).show()
    }

    override fun showProgressDialog() = onView {
        // A show command is skipped while the dialog is already showing, and a hide command is
        // skipped when it is not.
        if (!progressDialogBuilder.isShowing()) {
            progressDialogBuilder.show(context)
        }
    }

    override fun hideProgressDialog() = onView {
        if (progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss()
        }
    }

    companion object {
        /**
         * The key of the result on the previous entry's saved state; whoever reads the result must
         * use the same string.
         */
        const val LOGIN_2FA_RESULT_KEY = "loginRequireTwoFactorCodeResultKey"
    }
}
