/*
 * Signs in once with the single-sign-on token from its arguments. It either ends the activity with
 * a result or writes the failure into the message view. The repository is built from the app
 * context's API host, key and client id. The login runs in the lifecycle scope, and on success the
 * credentials are stored and the plan type saved before the activity finishes.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.databinding.ActionBarBinding
import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.repository.auth.AuthRepository.LoginResult
import com.server.auditor.ssh.client.repository.auth.CredentialSyncer
import kotlinx.coroutines.launch

/**
 * The single-sign-on sign-in: signs in with the sign-in provider's token or the enterprise domain's
 * token it is given and ends the auth flow with the login result, as Login does. A failure is shown
 * on the screen; Back leaves it.
 */
class SingleSignOnSignIn : Fragment(R.layout.single_sign_on_sign_in) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarBinding.bind(view.findViewById(R.id.action_bar)).apply {
            title.setText(R.string.log_in)
            backButton.setOnClickListener { navigateUp() }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { navigateUp() }
        // Only the first creation signs in; a view restored after recreation sends no second
        // login.
        if (savedInstanceState == null) {
            signIn()
        }
    }

    private fun signIn() {
        val args = SsoSignInArgs.fromBundle(requireArguments())
        // The provider token wins when both are set; with neither, an empty token is sent.
        val token = args.firebaseToken ?: args.ssoDomainToken.orEmpty()
        val authRepository = AuthRepository(
            AppContext.instance.getApiHost(),
            AppContext.instance.getApiKey(),
            AppContext.instance.getClientId()
        )
        // The request runs in the fragment's lifecycle scope, so it is cancelled if the fragment
        // is destroyed first.
        lifecycleScope.launch {
            when (val result = authRepository.singleSignOnLogin(token)) {
                is LoginResult.Success -> {
                    val apiKey = result.authResponse.apiKey
                    val account = result.authResponse.bulkAccountResponse.account
                    // Both the key and the account are needed to store credentials, so a response
                    // lacking either counts as unexpected.
                    if (apiKey == null || account == null) {
                        showMessage(getString(R.string.login_registration_unexpected_error))
                        return@launch
                    }
                    // The third value is an empty byte array; only the key and the email come from
                    // the response.
                    CredentialSyncer().syncCredentials(apiKey, account.email, ByteArray(0))
                    // A missing plan type leaves the saved account type as it was.
                    account.planType?.let { AppSettings.getInstance().setAccountType(it) }
                    requireActivity().apply {
                        // RESULT_FIRST_USER, not RESULT_OK, is what this screen reports for a
                        // completed sign-in.
                        setResult(Activity.RESULT_FIRST_USER)
                        finish()
                    }
                }
                is LoginResult.InvalidCredentials -> showMessage(result.message)
                LoginResult.NetworkError -> showMessage(getString(R.string.toast_internet_available))
                else -> showMessage(getString(R.string.login_registration_unexpected_error))
            }
        }
    }

    private fun showMessage(message: String) {
        requireView().findViewById<TextView>(R.id.single_sign_on_message).text = message
    }

    private fun navigateUp() {
        // When this is the first screen on the back stack, leaving ends the activity with a
        // cancelled result.
        if (!findNavController().popBackStack()) {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }
}
