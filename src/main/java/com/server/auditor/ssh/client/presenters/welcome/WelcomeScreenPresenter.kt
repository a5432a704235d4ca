/*
 * Runs a welcome slider and the Google and Apple sign-in entry points, reporting each step to an
 * OnboardingView. The slide list comes from the experiment map once, at construction. Button
 * handlers read currentSlide and lastSlideReached, but only onSlideSelected updates them, so the
 * view must report each selection back before the next or neutral buttons can move on. Provider
 * tokens go through authenticateWithFirebase into SignInInteractor. That interactor calls back
 * into the overrides here, which hide the progress dialog and then show an error or open the next
 * screen.
 */
package com.server.auditor.ssh.client.presenters.welcome

import android.content.Intent
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.authentication.AuthenticationManager
import com.server.auditor.ssh.client.interactors.signin.SignInInteractor
import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.onboarding2.OnboardingView
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * experiments may be null or may lack the "android_welcome_screen" key, and both cases fall back
 * to the default pages.
 */
class WelcomeScreenPresenter(
    private val experiments: Map<String, String?>?
) : MvpPresenter<OnboardingView>(), SignInInteractor.Callback, AuthenticationManager.AuthenticationCallback {

    companion object {
        // Slide indices shown when no welcome screen experiment applies
        private val defaultPages = listOf(0, 2, 1)

        // Slide indices for the "TryLaterOnTop" and "NoSignUpButtons" experiments
        private val alternatePages = listOf(3, 4, 2)

        /**
         * Set to true in the insensitive key-value store by continueWithoutAccount and
         * finishByRequest.
         */
        @JvmField
        val ALL_SIGN_IN_OPTIONS_SHOWN: String = "onboarding"
    }

    private val appPreferences: AppPreferences = AppPreferences.getInstance()

    /**
     * Passes this presenter as the callback, so sign-in results come back through the Firebase
     * overrides in this class.
     */
    private val signInInteractor: SignInInteractor =
        SignInInteractor(
            AuthRepository(
                AppContext.instance.getApiHost(),
                AppContext.instance.getApiKey(),
                AppContext.instance.getClientId()
            ),
            this
        )

    /**
     * Position within pages, not a slide value from pages; updated only when the view reports a
     * selection.
     */
    private var currentSlide: Int = 0
    /**
     * Once set it is never reset, and from then on the neutral button continues without an
     * account.
     */
    private var lastSlideReached: Boolean = false

    /**
     * Chosen once from the constructor map, so later experiment lookups do not change the list.
     */
    private var pages: List<Int> = selectPages()

    private fun getWelcomeScreenExperiment(): String? = experiments?.get("android_welcome_screen")

    private fun selectPages(): List<Int> {
        // For example, "NoSignUpButtons" gives [3, 4, 2], while a null map or any other value
        // gives [0, 2, 1].
        return when (getWelcomeScreenExperiment()) {
            ("TryLaterOnTop"),
            ("NoSignUpButtons") -> alternatePages

            else -> defaultPages
        }
    }

    /**
     * Shows progress first; every result callback below hides it or shows an error. Callers pass
     * sourceType 1 for Google and 2 for Apple.
     */
    private suspend fun authenticateWithFirebase(token: String, email: String, sourceType: Int) {
        viewState.updateProgressDialogVisibility(true)
        viewState.performFirebaseAuthManagerSignOut()
        signInInteractor.signIn(token, email, sourceType)
    }

    private fun showError(message: String) {
        viewState.updateProgressDialogVisibility(false)
        viewState.showInfoSnackBar(message)
    }

    private fun finishNotInitiated() {
        viewState.finishNotInitiated()
    }

    private fun prepareOnboarding() {
        appPreferences.onOnboardingStarted()
        appPreferences.setWelcomeScreenExperiment(getWelcomeScreenExperiment())
    }

    private fun markOnboardingShown() {
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit().putBoolean(ALL_SIGN_IN_OPTIONS_SHOWN, true).apply()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        prepareOnboarding()
        viewState.initViews()
        // On first attach currentSlide is still 0, so the slider starts at the first page.
        viewState.initWelcomeSlider(pages, currentSlide)
    }

    override fun onGoogleAuthSuccess(token: String, email: String) {
        presenterScope.launch {
            // Only the Google path signs out of the Google client before the Firebase sign-in.
            viewState.performGoogleClientSignOut()
            authenticateWithFirebase(token, email, 1)
        }
    }

    override fun onAppleAuthSuccess(token: String, email: String) {
        presenterScope.launch {
            authenticateWithFirebase(token, email, 2)
        }
    }

    override fun onGoogleAuthFailed(error: String) {
        presenterScope.launch {
            showError(error)
        }
    }

    override fun onAppleAuthFailed(error: String) {
        presenterScope.launch {
            showError(error)
        }
    }

    override fun onFirebaseAuthWarning(message: String) {
        presenterScope.launch {
            viewState.showInfoSnackBar(message)
        }
    }

    override fun onFirebaseAuthCanceled() {
        presenterScope.launch {
            viewState.updateProgressDialogVisibility(false)
        }
    }

    fun onLoginPressed() {
        presenterScope.launch {
            viewState.showLoginScreen()
        }
    }

    fun onNeutralButtonPressed() {
        presenterScope.launch {
            if (lastSlideReached) {
                continueWithoutAccount()
            } else if (currentSlide in 0..pages.lastIndex - 1) {
                viewState.selectSlide(currentSlide + 1)
            }
        }
    }

    fun continueWithoutAccount() {
        presenterScope.launch {
            markOnboardingShown()
            AppSettings.getInstance().setAccountType("Free")
            // Records the slide the user left from.
            appPreferences.onContinueWithoutAccount(currentSlide)
            viewState.finishWithCancel()
        }
    }

    fun onNextButtonPressed() {
        presenterScope.launch {
            // On the last slide, next opens sign-up instead of advancing.
            if (currentSlide == pages.lastIndex) {
                viewState.showSignUpScreen()
            } else if (currentSlide in 0..pages.lastIndex - 1) {
                viewState.selectSlide(currentSlide + 1)
            }
        }
    }

    /**
     * The parameter shadows the field, which is why the assignment below uses the this@ qualifier.
     */
    fun onSlideSelected(currentSlide: Int) {
        presenterScope.launch {
            appPreferences.onSlideSelected(currentSlide)
            this@WelcomeScreenPresenter.currentSlide = currentSlide
            viewState.playSlideAnimation(currentSlide)

            if (getWelcomeScreenExperiment() == "TryLaterOnTop") {
                viewState.changeSlideDescription(currentSlide)
            }

            // Both page lists have three entries, so this matches index 2.
            if (currentSlide == pages.lastIndex) {
                lastSlideReached = true

                when (getWelcomeScreenExperiment()) {
                    ("TryLaterOnTop") -> {
                        viewState.updateSkipButtonVisibility(true)
                        viewState.updateLearnMoreButtonVisibility(false)
                    }

                    ("NoSignUpButtons") -> {}

                    else -> {
                        viewState.changeLearnMoreToContinue()
                    }
                }
            }
        }
    }

    fun onBackPressed() {
        presenterScope.launch {
            // Back steps one slide back; on slide 0 the view finishes instead.
            if (currentSlide > 0) {
                viewState.selectSlide(currentSlide - 1)
            } else {
                finishNotInitiated()
            }
        }
    }

    fun onCreateAccountPressed() {
        presenterScope.launch {
            viewState.showSignUpScreen()
        }
    }

    fun onSignInWithGooglePressed() {
        presenterScope.launch {
            viewState.authenticateWithGoogle()
        }
    }

    fun onSignInWithApplePressed() {
        presenterScope.launch {
            viewState.authenticateWithApple()
        }
    }

    fun onSignOnWithGoogleDataReceived(data: Intent?) {
        presenterScope.launch {
            // Progress stays visible until a callback such as onGoogleAuthFailed or a Firebase
            // result hides it.
            viewState.updateProgressDialogVisibility(true)
            viewState.startGoogleSignOnProcess(data)
        }
    }

    fun finishByRequest(intent: Intent?) {
        presenterScope.launch {
            markOnboardingShown()
            viewState.finishByRequest(intent)
        }
    }

    override fun onFirebaseNetworkErrorOccurred() {
        presenterScope.launch {
            // A network failure shows a fixed string resource rather than an error message from
            // the caller.
            showError(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
        }
    }

    override fun onFirebaseDetectActionFailed(error: String) {
        presenterScope.launch {
            showError(error)
        }
    }

    override fun onFirebaseSignInRequire(
        firebaseToken: String,
        sourceType: Int,
        ssoForced: Boolean
    ) {
        // Progress is hidden before handing the Firebase token to the SSO sign-in screen.
        presenterScope.launch {
            viewState.updateProgressDialogVisibility(false)
            viewState.showSSOSignInScreen(firebaseToken, sourceType, ssoForced)
        }
    }

    override fun onFirebaseSignUpRequire(firebaseToken: String, email: String, sourceType: Int) {
        presenterScope.launch {
            viewState.updateProgressDialogVisibility(false)
            viewState.showSSOSignUpScreen(firebaseToken, email, sourceType)
        }
    }

    /**
     * The remaining seconds are formatted with formatAsMmSs and inserted into the throttle
     * message.
     */
    override fun onFirebaseDetectActionThrottled(secondsRemaining: Int) {
        presenterScope.launch {
            showError(
                TermiusApplication.getTermiusAppContext().getString(
                    R.string.two_factor_security_token_throttled_mm_ss,
                    secondsRemaining.formatAsMmSs()
                )
            )
        }
    }
}
