/*
 * Runs the sign-up screen on the presenter's coroutine scope. Each password change replaces the
 * stored encoded password and decodes it briefly to chars for zxcvbn's score, warning and up to
 * two suggestions, then wipes them. The breach check works on decoded bytes and drops its result
 * if the password changed meanwhile. register sends the email, the encoded password, an optional
 * captcha token and the single sign-on token and type to AuthRepository; a success stores the
 * credentials. Google and Apple sign-up go through SignInInteractor and its callbacks, as on the
 * login screen.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.authentication.AuthenticationManager
import com.server.auditor.ssh.client.contracts.auth.PasswordStrengthView
import com.server.auditor.ssh.client.interactors.signin.SignInInteractor
import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.repository.auth.AuthRepository.RegisterResult
import com.server.auditor.ssh.client.repository.auth.CredentialSyncer
import com.server.auditor.ssh.client.repository.auth.PasswordBreachRepository
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.util.Arrays

/**
 * The registration screen: email and password with zxcvbn's strength and an optional breach check
 * (a password found in a breach can't be registered until it is changed),
 * reCAPTCHA when the account service asks for it, Google and Apple sign-up, and the way to log in.
 * [source] tells where the sign-up was asked for; it goes on to a login that follows. A
 * single-sign-on sign-up brings the sign-in provider's [firebaseToken] and the provider ([sourceType]).
 */
class RegistrationPresenter(
    private val source: Int,
    private val initialEmail: String?,
    private val quickImportRequest: Boolean,
    private val remoteConfigValues: Map<String, String>?,
    private val firebaseToken: String?,
    private val sourceType: Int
) : MvpPresenter<PasswordStrengthView>(), AuthenticationManager.AuthenticationCallback, SignInInteractor.Callback {

    private val authRepository = AuthRepository(
        AppContext.instance.getApiHost(),
        AppContext.instance.getApiKey(),
        AppContext.instance.getClientId()
    )
    private val signInInteractor = SignInInteractor(authRepository, this)
    private val breachRepository = PasswordBreachRepository()
    private val credentialSyncer = CredentialSyncer()
    private val zxcvbn = Zxcvbn()

    /**
     * A null initial email becomes the empty string, and onEmailChanged keeps it trimmed.
     */
    private var email = initialEmail.orEmpty()
    /** The password as the view hands it on: the ASCII bytes of the hex of its UTF-8 bytes. */
    private var encodedPassword = ByteArray(0)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initSSO()
        if (source == WELCOME_SCREEN_SOURCE) {
            viewState.updateScreenTitleSignUp()
        }
        if (quickImportRequest) {
            viewState.showSubtitleForQuickImportRequest()
        }
        // With a remote variant set, the password views start hidden until onCreateButtonClicked
        // shows them.
        if (getSignUpScreenVariant() != null) {
            viewState.hidePasswordViewsBeforeAnimation()
        }
        initialEmail?.let { viewState.updateEmailField(it) }
    }

    /** The sign-up screen variant the remote config picks, or null for the default screen. */
    fun getSignUpScreenVariant(): String? = remoteConfigValues?.get(WELCOME_SCREEN_EXPERIMENT)

    fun onEmailChanged(email: String) {
        this.email = email.trim()
    }

    fun onPasswordChanged(encodedPassword: ByteArray) {
        // Zeroes the old bytes and then keeps the caller's own array, which it zeroes again on the
        // next change or at destroy.
        Arrays.fill(this.encodedPassword, 0)
        this.encodedPassword = encodedPassword
        // Every change hides the breach explanation link and enables register again, so a password
        // found in a breach can be replaced and then registered.
        viewState.updateHowDoWeKnowVisibility(false)
        viewState.updateRegisterButtonEnabling(true)
        // An empty password hides every strength and breach control and skips zxcvbn, while
        // register stays enabled.
        if (encodedPassword.isEmpty()) {
            viewState.updatePasswordStrengthScoreVisibility(false)
            viewState.updatePasswordWarningVisibility(false)
            viewState.updateFirstSuggestionVisibility(false)
            viewState.updateSecondSuggestionVisibility(false)
            viewState.updateHibpButtonVisibility(false)
            return
        }
        val chars = decodePassword(encodedPassword)
        // zxcvbn reads the array through a CharBuffer wrapping it, so the wipe right after also
        // clears what it read.
        val strength = zxcvbn.measure(CharBuffer.wrap(chars))
        Arrays.fill(chars, Char.MIN_VALUE)
        viewState.updatePasswordStrengthScoreVisibility(true)
        viewState.updatePasswordStrengthScore(strength)
        val warning = strength.feedback.warning
        if (warning.isNullOrEmpty()) {
            viewState.updatePasswordWarningVisibility(false)
        } else {
            viewState.setPasswordWarning(warning)
        }
        val suggestions = strength.feedback.suggestions.orEmpty()
        // Each let yields the setter's result, so the hide branch runs only when that index is
        // missing. With one suggestion the first line is set and the second hidden; with none,
        // both are hidden.
        suggestions.getOrNull(0)?.let { viewState.setFirstSuggestion(it) }
            ?: viewState.updateFirstSuggestionVisibility(false)
        suggestions.getOrNull(1)?.let { viewState.setSecondSuggestion(it) }
            ?: viewState.updateSecondSuggestionVisibility(false)
        viewState.showHibpCheckingSuggestion()
    }

    fun onCheckPasswordHibpClicked() {
        // The reference is kept so that, after the check, identity shows whether onPasswordChanged
        // replaced the array.
        val checkedPassword = encodedPassword
        // Decoded before launching, while the array still holds the password, because a
        // replacement zeroes the old array.
        val password = hexToBytes(checkedPassword)
        presenterScope.launch {
            viewState.updateHibpButtonVisibility(false)
            viewState.updateHibpCheckingProgressVisibility(true)
            // Register stays disabled during the check, and after FOUND it stays disabled until
            // the password changes.
            viewState.updateRegisterButtonEnabling(false)
            val result = breachRepository.check(password)
            Arrays.fill(password, 0)
            viewState.updateHibpCheckingProgressVisibility(false)
            // Any newer array, even one with equal content, makes this result stale, and it is
            // dropped without touching the warning or buttons.
            if (checkedPassword !== encodedPassword) {
                return@launch
            }
            when (result) {
                PasswordBreachRepository.Result.FOUND -> {
                    viewState.setPasswordWarning(getString(R.string.password_breached_warning))
                    viewState.updateHowDoWeKnowVisibility(true)
                }
                PasswordBreachRepository.Result.NOT_FOUND -> {
                    viewState.showInfoSnackBar(getString(R.string.password_not_breached))
                    viewState.updateRegisterButtonEnabling(true)
                }
                // A failed check offers the button again and doesn't hold up registration.
                PasswordBreachRepository.Result.ERROR -> {
                    viewState.showHIBPCheckingError()
                    viewState.updateHibpButtonVisibility(true)
                    viewState.updateRegisterButtonEnabling(true)
                }
            }
        }
    }

    fun onHowDoWeKnowClicked() = viewState.openHowDoWeKnowLink()

    fun onLearnMoreClicked() = viewState.openPasswordRequirementLink()

    fun onRegisterButtonClicked() = register(null)

    /**
     * The button's first attempt sends no token; after reCAPTCHA the same registration is repeated
     * with its token.
     */
    fun onReCaptchaTokenReceived(token: String) = register(token)

    fun onReCaptchaFailed() = viewState.showReCaptchaError()

    private fun register(captchaToken: String?) {
        presenterScope.launch {
            // Inputs are disabled for the call and enabled again before any outcome is handled.
            viewState.updateInputFieldsEnabling(false)
            viewState.showProgressDialog()
            val result = authRepository.register(email, encodedPassword, captchaToken, firebaseToken, sourceType)
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            when (result) {
                is RegisterResult.Success -> {
                    val apiKey = result.authResponse.apiKey
                    // A success without an API key stores nothing and the form stays open with an
                    // error.
                    if (apiKey == null) {
                        viewState.showUnexpectedError()
                        return@launch
                    }
                    // The typed email is stored here, not one from the response as in the login
                    // screen.
                    credentialSyncer.syncCredentials(apiKey, email, encodedPassword)
                    result.authResponse.bulkAccountResponse.account?.planType?.let {
                        AppSettings.getInstance().setAccountType(it)
                    }
                    viewState.clearPasswordInputField()
                    viewState.showTrialAccountSuccessfullyCreatedScreen()
                }
                RegisterResult.AccountExists -> viewState.showExistingAccountDialog()
                // The view's reCAPTCHA answers through onReCaptchaTokenReceived or
                // onReCaptchaFailed.
                RegisterResult.CaptchaRequired -> viewState.showReCaptcha()
                is RegisterResult.Failed -> viewState.showInvalidCredentialsError(result.message)
                is RegisterResult.Throttled -> viewState.showThrottlingError(result.seconds)
                RegisterResult.NetworkError -> viewState.showNetworkError()
                else -> viewState.showUnexpectedError()
            }
        }
    }

    /**
     * Both this and the login button hand the typed email and this presenter's source to the login
     * screen.
     */
    fun onExistingAccountConfirmed() = viewState.showLoginScreen(email, source)

    fun onLoginButtonClicked() = viewState.showLoginScreen(email, source)

    fun onCreateButtonClicked() = viewState.updatePasswordViewsVisibility(true)

    fun onBackPressed() = viewState.navigateUp()

    fun onGoogleSignInButtonClicked() = viewState.tryToAuthenticateWithGoogle()

    fun onAppleSignInButtonClicked() = viewState.tryToAuthenticateWithApple()

    fun onGoogleSignInDataReceived(data: Intent?) {
        viewState.showProgressDialog()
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

    /**
     * The parameters shadow the constructor's firebaseToken and sourceType, so the provider's new
     * values go on, not the ones this screen was opened with.
     */
    override fun onFirebaseSignInRequire(firebaseToken: String, sourceType: Int, ssoForced: Boolean) {
        viewState.hideProgressDialog()
        viewState.showSingleSignOnSignInScreen(firebaseToken, sourceType, ssoForced)
    }

    override fun onFirebaseSignUpRequire(firebaseToken: String, email: String, sourceType: Int) {
        viewState.hideProgressDialog()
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

    private fun getString(resId: Int) = TermiusApplication.getTermiusAppContext().getString(resId)

    /**
     * Reads each pair of ASCII hex digits as one byte, high digit first: "4a" gives 4 times 16
     * plus 10, which is 74, and "ff" gives 255, stored as -1. An odd trailing digit is ignored,
     * and Character.digit gives -1 for a non-hex digit.
     */
    private fun hexToBytes(hex: ByteArray) = ByteArray(hex.size / 2) {
        ((Character.digit(hex[2 * it].toInt(), 16) shl 4) + Character.digit(hex[2 * it + 1].toInt(), 16)).toByte()
    }

    /** The password's chars; the intermediate bytes are wiped. */
    private fun decodePassword(encoded: ByteArray): CharArray {
        // For example, "c3a9" becomes the bytes 0xC3 0xA9, which UTF-8 reads as the single char é.
        val bytes = hexToBytes(encoded)
        val buffer = Charsets.UTF_8.decode(ByteBuffer.wrap(bytes))
        Arrays.fill(bytes, 0)
        val chars = CharArray(buffer.remaining())
        buffer.get(chars)
        // The decoder's backing array can be longer than the chars copied out, so all of it is
        // filled.
        Arrays.fill(buffer.array(), Char.MIN_VALUE)
        return chars
    }

    private companion object {
        /** The source the welcome screen passes when it opens the sign-up. */
        const val WELCOME_SCREEN_SOURCE = 109
        /**
         * The remote config key whose value names the sign-up screen variant.
         */
        const val WELCOME_SCREEN_EXPERIMENT = "android_welcome_screen"
    }
}
