/*
 * Collects the one-time code and repeats the login for the fixed email and encoded password,
 * adding the code. A success is wrapped in Login2faAuthResponseModel, the type the login and
 * re-login presenters take in onTwoFactorAuthResultReceived. Only the code changes on this screen.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.TwoFactorAuthView
import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.repository.auth.AuthRepository.LoginResult
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The two-factor step of a login: the account's one-time code completes the login of [email] with
 * the password the previous screen encoded ([encodedPasswordHex]).
 */
class LoginRequireTwoFactorCodePresenter(
    private val email: String,
    private val encodedPasswordHex: String
) : MvpPresenter<TwoFactorAuthView>() {

    private val authRepository = AuthRepository(
        AppContext.instance.getApiHost(),
        AppContext.instance.getApiKey(),
        AppContext.instance.getClientId()
    )
    private var code = ""

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.updateConfirmButtonEnabling(false)
    }

    fun onCodeChanged(code: String) {
        this.code = code.trim()
        // The button follows the trimmed code, so a code of only spaces leaves it disabled.
        viewState.updateConfirmButtonEnabling(this.code.isNotEmpty())
    }

    fun onConfirmClicked() {
        // Guards a confirm that arrives while the code is still empty, such as before any input.
        if (code.isEmpty()) {
            viewState.showEmptyTwoFactorCodeError()
            return
        }
        presenterScope.launch {
            viewState.showProgressDialog()
            // The string goes back to bytes as US-ASCII, the charset the calling screens used to
            // build it.
            val result = authRepository.login(email, encodedPasswordHex.toByteArray(Charsets.US_ASCII), code)
            viewState.hideProgressDialog()
            when (result) {
                is LoginResult.Success ->
                    viewState.finishLoginRequireTwoFactorCodeFlow(Login2faAuthResponseModel(result.authResponse))
                // A login that carried a code but still gets TwoFactorRequired is treated as a
                // wrong code.
                LoginResult.InvalidOtp, LoginResult.TwoFactorRequired -> viewState.showOTPTokenError()
                is LoginResult.InvalidCredentials -> viewState.showInvalidCredentialsError(result.message)
                is LoginResult.Throttled -> viewState.showSignInIsBlockedDialog(result.seconds)
                LoginResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    fun onBackPressed() = viewState.navigateUp()
}
