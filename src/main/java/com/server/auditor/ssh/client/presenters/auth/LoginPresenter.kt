/*
 * Runs the login screen on the presenter's coroutine scope. Email and password go to
 * AuthRepository.login. A success, direct or back from the two-factor screen, meets in
 * onAuthenticated, which may send it to team setup first. Both paths end in completeLogin, which
 * stores the credentials with CredentialSyncer and saves the account type. Google and Apple tokens
 * go through SignInInteractor, whose callbacks, implemented here, hide the progress dialog and
 * open the next screen. loginState tracks which sub-form is shown, so back leaves that form before
 * leaving the screen.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.authentication.AuthenticationManager
import com.server.auditor.ssh.client.contracts.auth.AuthFlowView
import com.server.auditor.ssh.client.contracts.auth.AuthStep
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.interactors.signin.SignInInteractor
import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.repository.auth.AuthRepository.CallResult
import com.server.auditor.ssh.client.repository.auth.AuthRepository.LoginResult
import com.server.auditor.ssh.client.repository.auth.CredentialSyncer
import com.server.auditor.ssh.client.repository.auth.LocalDataRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.util.Arrays

/**
 * The login screen: email and password (with a two-factor step when the account asks for one),
 * password reset, enterprise single sign-on, Google and Apple sign-in, team setup after a team
 * login. [source] tells where the login was asked for; it goes on to a sign-up that follows.
 */
class LoginPresenter(
    private val source: Int,
    private val initialEmail: String?
) : MvpPresenter<AuthFlowView>(), AuthenticationManager.AuthenticationCallback, SignInInteractor.Callback {

    private val authRepository = AuthRepository(
        AppContext.instance.getApiHost(),
        AppContext.instance.getApiKey(),
        AppContext.instance.getClientId()
    )
    private val signInInteractor = SignInInteractor(authRepository, this)
    private val credentialSyncer = CredentialSyncer()
    private val localDataRepository = LocalDataRepository()

    /**
     * Only showLoginState writes this, which keeps it in step with what the view shows.
     */
    private var loginState = AuthStep.LoginStateDefault
    /**
     * A null initial email becomes the empty string, and onEmailChanged keeps it trimmed of
     * leading and trailing whitespace.
     */
    private var email = initialEmail.orEmpty()
    private var encodedPassword = ByteArray(0)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.prepareViewForSSO()
        showLoginState(AuthStep.LoginStateDefault)
        initialEmail?.let { viewState.updateEmailField(it) }
    }

    private fun showLoginState(state: AuthStep) {
        loginState = state
        viewState.showLoginState(state)
    }

    fun onEmailChanged(email: String) {
        this.email = email.trim()
    }

    fun setEncodedPassword(encodedPassword: ByteArray) {
        // Zeroes the old bytes and then keeps the caller's own array, which it also zeroes at
        // destroy, so the caller must not reuse it.
        Arrays.fill(this.encodedPassword, 0)
        this.encodedPassword = encodedPassword
    }

    fun onContinueWithEmailClicked() = showLoginState(AuthStep.LoginStateSso)

    fun onBackPressed() {
        // From the default form, back leaves the screen. From the single sign-on or enterprise
        // form, it only returns to the default form.
        if (loginState == AuthStep.LoginStateDefault) {
            viewState.navigateUp()
        } else {
            showLoginState(AuthStep.LoginStateDefault)
        }
    }

    /**
     * Passes the typed email and this presenter's source to registration, which hands the source
     * back to a login it opens.
     */
    fun onRegisterClicked() = viewState.showRegistrationScreen(email, source)

    fun onLoginClicked() {
        presenterScope.launch {
            // Inputs are disabled for the call and enabled again before the result is handled, so
            // every outcome leaves them usable.
            viewState.updateInputFieldsEnabling(false)
            viewState.showProgressDialog()
            val result = authRepository.login(email, encodedPassword)
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            when (result) {
                is LoginResult.Success -> onAuthenticated(result.authResponse)
                // The bytes travel as a US-ASCII string and survive being turned back only while
                // every byte is below 0x80.
                LoginResult.TwoFactorRequired -> viewState.showRequireTwoFactorVerificationScreen(
                    email, String(encodedPassword, Charsets.US_ASCII)
                )
                is LoginResult.InvalidCredentials -> viewState.showInvalidCredentialsError(result.message)
                is LoginResult.Throttled -> viewState.showThrottlingError(result.seconds)
                LoginResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    /**
     * The two-factor result joins the direct path, so it also goes through the team check.
     */
    fun onTwoFactorAuthResultReceived(model: Login2faAuthResponseModel) = onAuthenticated(model.authResponseModel)

    /**
     * The team setup screen returns here after onAuthenticated sent the login there, so no second
     * team check is made.
     */
    fun onTeamSetupResultReceived(authResponseModel: AuthResponseModel) = completeLogin(authResponseModel)

    private fun onAuthenticated(authResponse: AuthResponseModel) {
        // Team setup is needed only for the plan type exactly "Team" (case-sensitive) with local
        // data present. A null account gives a null plan type and goes straight to completeLogin.
        if (authResponse.bulkAccountResponse.account?.planType == "Team" && localDataRepository.hasLocalData()) {
            viewState.showTeamSetupScreen(authResponse)
        } else {
            completeLogin(authResponse)
        }
    }

    private fun completeLogin(authResponse: AuthResponseModel) {
        presenterScope.launch {
            val apiKey = authResponse.apiKey
            // Without an API key nothing is stored and the screen stays open with an error.
            if (apiKey == null) {
                viewState.showUnexpectedError()
                return@launch
            }
            val account = authResponse.bulkAccountResponse.account
            // The response's account email wins, and the typed email is the fallback when there is
            // no account or no email. The password is the one last set on this presenter.
            credentialSyncer.syncCredentials(apiKey, account?.email ?: email, encodedPassword)
            // The account type changes only when the response names one.
            account?.planType?.let { AppSettings.getInstance().setAccountType(it) }
            viewState.finishFlowWithSuccess()
        }
    }

    /**
     * The dialog's answer comes back through onResetPasswordRequested, whose parameter shadows
     * this field.
     */
    fun onForgotPasswordClicked() = viewState.showResetPasswordPopupDialog(email)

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

    fun onEnterpriseSsoWithEmptyEmailClicked() = showLoginState(AuthStep.LoginStateEsso)

    fun onEnterpriseSsoLoginClicked() {
        presenterScope.launch {
            viewState.showProgressDialog()
            val result = authRepository.getEnterpriseSsoUrl(email)
            viewState.hideProgressDialog()
            // A throttled or other unlisted result shows the unexpected error here, unlike the
            // reset flow.
            when (result) {
                is CallResult.Success -> viewState.showEnterpriseSsoWebView(result.body.optString("url"))
                CallResult.NotFound -> viewState.showEnterpriseUserNotExist()
                is CallResult.Failed -> viewState.showEnterpriseUserNotMigrated()
                CallResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    fun onEnterpriseSsoTokenReceived(token: String) {
        // An empty token counts as a failed enterprise sign-in, and a non-empty one carries this
        // presenter's source on.
        if (token.isEmpty()) {
            viewState.showUnexpectedError()
        } else {
            viewState.showSsoDomainSignInScreen(token, source, true)
        }
    }

    /** [errorCode] is null when the page was left without an answer. */
    fun onEnterpriseSsoError(errorCode: Int?) {
        // Every non-null code shows the same generic error.
        if (errorCode != null) {
            viewState.showUnexpectedError()
        }
    }

    fun onSsoButtonClicked() = viewState.tryToAuthenticateWithGoogle()

    fun onGoogleSignInResultReceived(data: Intent?) {
        viewState.showProgressDialog()
        // The dialog stays up until one of the callbacks below hides it.
        viewState.startGoogleSignOnProcess(data)
    }

    override fun onGoogleAuthSuccess(token: String, email: String) {
        viewState.makeGoogleClientSignedOut()
        // Source type 1 marks Google and 2 marks Apple for SignInInteractor.
        detectAction(token, email, 1)
    }

    override fun onAppleAuthSuccess(token: String, email: String) = detectAction(token, email, 2)

    private fun detectAction(token: String, email: String, sourceType: Int) {
        presenterScope.launch {
            viewState.makeFirebaseAuthManagerSignedOut()
            // signIn answers through the callbacks below. All but the warning hide the progress
            // dialog.
            signInInteractor.signIn(token, email, sourceType)
        }
    }

    override fun onGoogleAuthFailed(error: String) = showError(error)

    override fun onAppleAuthFailed(error: String) = showError(error)

    override fun onFirebaseAuthWarning(message: String) = viewState.showInfoSnackBar(message)

    override fun onFirebaseAuthCanceled() = viewState.hideProgressDialog()

    private fun showError(message: String) {
        viewState.hideProgressDialog()
        viewState.showErrorSnackBar(message)
    }

    override fun onFirebaseNetworkErrorOccurred() {
        viewState.hideProgressDialog()
        viewState.showNetworkError()
    }

    override fun onFirebaseDetectActionFailed(error: String) = showError(error)

    override fun onFirebaseSignInRequire(firebaseToken: String, sourceType: Int, ssoForced: Boolean) {
        viewState.hideProgressDialog()
        // The provider's token and source type go on, but this presenter's source does not.
        viewState.showSingleSignOnSignInScreen(firebaseToken, sourceType, ssoForced)
    }

    override fun onFirebaseSignUpRequire(firebaseToken: String, email: String, sourceType: Int) {
        viewState.hideProgressDialog()
        // The sign-up screen gets both the provider's source type and this presenter's source.
        viewState.showSingleSignOnSignUpScreen(email, firebaseToken, sourceType, source)
    }

    override fun onFirebaseDetectActionThrottled(secondsRemaining: Int) {
        viewState.hideProgressDialog()
        viewState.showThrottlingError(secondsRemaining)
    }

    override fun onDestroy() {
        // Zeroes the password array held at teardown.
        Arrays.fill(encodedPassword, 0)
        super.onDestroy()
    }
}
