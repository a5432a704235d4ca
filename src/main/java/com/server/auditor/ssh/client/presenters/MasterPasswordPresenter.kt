/*
 * Handles password re-entry for one fixed email on the presenter's coroutine scope. Continue sends
 * the encoded password to AuthRepository.login. A success, direct or through the two-factor screen
 * via onTwoFactorAuthResultReceived, ends in finishReLogin. Reset and enterprise single sign-on
 * use the same repository, and logout runs through LogoutSyncController after a confirmation. Each
 * network call is wrapped in showProgressDialog and hideProgressDialog, and the password array is
 * zeroed when it is replaced and at destroy.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.repository.LogoutSyncController
import com.server.auditor.ssh.client.repository.OnboardingAnalyticsTracker
import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.repository.auth.AuthRepository.CallResult
import com.server.auditor.ssh.client.repository.auth.AuthRepository.LoginResult
import com.server.auditor.ssh.client.repository.auth.CredentialSyncer
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.AuthView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.Arrays

/**
 * The re-login screen, shown when the account service no longer accepts the stored key: the user
 * gives the account's password again (and a two-factor code if the account asks for one), or logs
 * out (through LogoutSyncController). A re-login stores the new credentials (continueReLoginCoroutine).
 * Its steps and the answer to the logout question go to the onboarding analytics.
 */
class MasterPasswordPresenter(private val email: String) : MvpPresenter<AuthView>() {

    private val authRepository = AuthRepository(
        AppContext.instance.getApiHost(),
        AppContext.instance.getApiKey(),
        AppContext.instance.getClientId()
    )
    val credentialSyncer = CredentialSyncer()
    private val analyticsTracker = OnboardingAnalyticsTracker(AppPreferences.getInstance())
    /**
     * Starts empty, so an early wipe has nothing to clear and a continue before any input sends an
     * empty array.
     */
    private var encodedPassword = ByteArray(0)

    fun userLogin(): String = email

    /**
     * Returns the live array, not a copy, so the caller sees zeros once it is replaced or the
     * presenter is destroyed.
     */
    fun password(): ByteArray = encodedPassword

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        analyticsTracker.trackBeforeYouProceed()
        viewState.initView()
        viewState.prepareViewForSSO()
        // The continue-with-email controls are offered only when the settings don't mark an
        // enterprise single sign-on login.
        viewState.showContinueWithEmailUI(!AppSettings.getInstance().isLoggedEnterpriseSso())
        viewState.updateEmailField(email)
    }

    fun setEncodedPassword(encodedPassword: ByteArray) {
        // Zeroes the previous bytes before dropping them. The presenter then keeps the caller's
        // own array and will zero it later, so the caller must not keep using it.
        Arrays.fill(this.encodedPassword, 0)
        this.encodedPassword = encodedPassword
    }

    fun onContinueClicked() {
        // The step is tracked before the call, so failed attempts count too.
        analyticsTracker.trackEnterPassword()
        presenterScope.launch {
            viewState.showProgressDialog()
            val result = authRepository.login(email, encodedPassword)
            viewState.hideProgressDialog()
            when (result) {
                is LoginResult.Success -> finishReLogin(result.authResponse)
                // The bytes go on as a US-ASCII string, and a screen that turns it back with the
                // same charset gets the same bytes only while each is below 0x80.
                LoginResult.TwoFactorRequired -> viewState.showRequireTwoFactorVerificationScreen(
                    email, String(encodedPassword, Charsets.US_ASCII)
                )
                is LoginResult.InvalidCredentials -> viewState.showInvalidPasswordError(result.message)
                is LoginResult.Throttled -> viewState.showThrottlingError(result.seconds)
                LoginResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    fun onTwoFactorAuthResultReceived(model: Login2faAuthResponseModel) {
        // A login that succeeds on the two-factor screen ends the same way as a direct one.
        presenterScope.launch { finishReLogin(model.authResponseModel) }
    }

    private suspend fun finishReLogin(authResponse: AuthResponseModel) {
        // Suspends until the credentials are stored. Success is tracked and the flow finished only
        // after it returns, so an exception here skips both.
        continueReLoginCoroutine(authResponse)
        analyticsTracker.trackSuccess()
        viewState.finishFlowWithSuccess()
    }

    fun onForgotPasswordClicked() {
        analyticsTracker.trackForgotPassword()
        viewState.showResetPasswordPopupDialog(email)
    }

    /**
     * The parameter shadows the fixed email, so the reset goes to whatever address the dialog
     * returns.
     */
    fun onResetPasswordRequested(email: String) {
        presenterScope.launch {
            viewState.showProgressDialog()
            val result = authRepository.resetPassword(email)
            viewState.hideProgressDialog()
            when (result) {
                is CallResult.Success -> viewState.showPasswordResetInstructionMessage()
                is CallResult.Failed -> viewState.showErrorSnackBar(result.message)
                is CallResult.Throttled -> viewState.showThrottlingError(result.seconds)
                CallResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    fun onEnterpriseSsoClicked() {
        presenterScope.launch {
            viewState.showProgressDialog()
            val result = authRepository.getEnterpriseSsoUrl(email)
            viewState.hideProgressDialog()
            // Throttling and any other unlisted result fall to the unexpected error here, unlike
            // in the reset flow.
            when (result) {
                is CallResult.Success -> viewState.showEnterpriseSsoWebView(result.body.optString("url"))
                CallResult.NotFound -> viewState.showEnterpriseUserNotExist()
                is CallResult.Failed -> viewState.showEnterpriseUserNotMigrated()
                CallResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    /**
     * Passes 0 as the source, where LoginPresenter passes the source it was opened with.
     */
    fun onEnterpriseSsoTokenReceived(token: String) = viewState.showSsoDomainSignInScreen(token, 0, true)

    fun onLogoutClicked() = viewState.showLogoutConfirmation()

    /** The server ends this device's session first; a refused logout shows the error. */
    fun onLogoutConfirmed() {
        analyticsTracker.trackYes()
        presenterScope.launch {
            viewState.showProgressDialog()
            val result = LogoutSyncController(AppServices.getInstance().syncServiceHelper).logout(false)
            viewState.hideProgressDialog()
            // Any result type other than Completed, not only a refusal, ends in the unexpected
            // error.
            if (result is LogoutSyncController.LogoutResult.Completed) viewState.makeLogout() else viewState.showUnexpectedError()
        }
    }

    fun onLogoutCanceled() = analyticsTracker.trackNo()

    /**
     * Ends the flow without the success path that finishReLogin takes.
     */
    fun onBackPressed() = viewState.finishFlow()

    override fun onDestroy() {
        // Zeroes the array held at teardown, which is also the one password() last handed out.
        Arrays.fill(encodedPassword, 0)
        super.onDestroy()
    }
}
