/*
 * Runs the account-creation screen as a Moxy MVP view: the fragment forwards user actions to
 * RegistrationPresenter, and the presenter calls back through the PasswordStrengthView methods to
 * change the UI. Email edits go to the presenter as text, and password edits go as freshly built
 * hex byte arrays; the presenter answers with strength scores, suggestions, warnings and button
 * enabling. Google and Apple sign-in go through an AuthenticationManager that initSSO creates, and
 * the Google result comes back through an activity-result launcher to the presenter. The binding
 * exists only between onCreateView and onDestroyView. The validation managers and the progress
 * dialog builder are assigned in initView, so the callbacks that use them depend on initView
 * having run first. Most callbacks wrap their UI work in launchInViewScope.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.transition.TransitionManager
import com.crystalnix.terminal.utils.reporting.ErrorReporter
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.snackbar.Snackbar
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.RemoteConfigHolder
import com.server.auditor.ssh.client.contracts.auth.PasswordStrengthView
import com.server.auditor.ssh.client.encoding.CharArrayCodec
import com.server.auditor.ssh.client.databinding.RegistrationFragmentBinding
import com.server.auditor.ssh.client.extensions.coroutines.launchInViewScope
import com.server.auditor.ssh.client.authentication.AuthenticationManager
import com.server.auditor.ssh.client.fragments.sso.SsoSignInArgs
import com.server.auditor.ssh.client.fragments.sso.SsoSignUpArgs
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpanUtils
import com.server.auditor.ssh.client.presenters.auth.RegistrationPresenter
import com.server.auditor.ssh.client.utils.ColorUtils
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackBarHelper
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.widget.validation.InputValidationManager
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.util.Arrays
import java.util.Locale

class Registration : MvpAppCompatFragment(), PasswordStrengthView {
    /**
     * Read once, when the fragment object is constructed, from the current remote config's
     * experiment values for the welcome-screen feature list. It is null when the holder has no
     * current config, and it is handed to the presenter unchanged.
     */
    private val remoteConfigValues: Map<String, String>? =
        RemoteConfigHolder.holder.current()?.getExperimentValues(welcomeScreenFeatures, null)
    /**
     * Moxy builds the presenter from the navigation arguments plus the remote-config values, so
     * the source, email, quick-import flag, sign-in token and source type all come from the
     * navigation arguments.
     */
    private val presenter by moxyPresenter {
        RegistrationPresenter(args.source, args.email, args.quickImportRequest, remoteConfigValues, args.firebaseToken, args.sourceType)
    }

    private val args: RegistrationArgs by navArgs()
    /**
     * Non-null only while the view exists. getBinding throws once onDestroyView has cleared it, so
     * every view access must happen inside the view's lifetime.
     */
    private var binding: RegistrationFragmentBinding? = null
    private var googleSignInClient: GoogleSignInClient? = null
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private lateinit var emailValidationManager: InputValidationManager
    private lateinit var passwordValidationManager: InputValidationManager
    /**
     * Stays null until initSSO runs, so the safe calls in the sign-in and sign-out callbacks do
     * nothing before then.
     */
    private var firebaseAuthManager: AuthenticationManager? = null
    /**
     * Registered when the fragment object is constructed, which the Activity Result API requires
     * to happen before the fragment starts. The returned data intent, which may be null, goes to
     * the presenter whatever the result code is.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            presenter.onGoogleSignInDataReceived(result.data)
        }

    /**
     * Counterpart of applySecureFlag, called from onDestroy so the host window does not stay
     * protected after this screen is gone.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Throws an IllegalStateException with no message when the view is not created or is already
     * destroyed.
     */
    private fun getBinding(): RegistrationFragmentBinding =
        binding ?: throw IllegalStateException()

    // Converts the password to hex-encoded bytes, wiping the intermediate buffers.
    private fun getHexPasswordBytes(password: Editable?): ByteArray {
        // A null or empty field yields an empty array, so the presenter always receives a non-null
        // value.
        return if (password != null && password.isNotEmpty()) {
            // getChars copies the text into a char array that can be zeroed afterwards, which a
            // String built from the field could not be.
            val chars = CharArray(password.length)
            password.getChars(0, password.length, chars, 0)
            val rawBytes = CharArrayCodec.toBytes(chars)
            // Each intermediate form is wiped as soon as the next one exists, so only the final
            // hex bytes outlive this call.
            Arrays.fill(chars, Char.MIN_VALUE)
            val hexChars = CharArrayCodec.toHexChars(rawBytes)
            Arrays.fill(rawBytes, 0.toByte())
            val hexBytes = CharArrayCodec.toBytes(hexChars)
            Arrays.fill(hexChars, Char.MIN_VALUE)
            // The returned array is not wiped here; the receiver of the array is left to clear it.
            hexBytes
        } else {
            ByteArray(0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle and hands every back press to the
        // presenter, which decides between navigateUp and other flows.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        // Enabled right away so the system back gesture never bypasses the presenter while this
        // fragment is attached.
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = RegistrationFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        // Removes the secure flag and any showing progress dialog before the fragment is torn
        // down.
        clearSecureFlag()
        hideProgressDialog()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding after super releases the view tree while the fragment instance may
        // live on.
        binding = null
    }

    override fun onDetach() {
        // Removing the callback here means a later re-attach registers exactly one fresh callback
        // in onAttach.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    private fun setupLoginButton() {
        getBinding().actionBarLoginButton.setOnClickListener {
            presenter.onLoginButtonClicked()
        }
    }

    private fun showLoginLink() {
        getBinding().alreadyHaveAnAccountLayout.visibility = View.VISIBLE
        getBinding().alreadyHaveAnAccount.setOnClickListener {
            presenter.onLoginButtonClicked()
        }
    }

    private fun setupAppleButton() {
        getBinding().ssoButtonsInclude.appleSignInButton.setOnClickListener {
            presenter.onAppleSignInButtonClicked()
        }
    }

    private fun setupCreateButton() {
        getBinding().createButton.setOnClickListener {
            presenter.onCreateButtonClicked()
        }
    }

    /**
     * Lets the keyboard action on the password field submit the form through the register button.
     */
    private fun setupImeAction() {
        getBinding().editTextPassword.setOnEditorActionListener { _, actionId, keyEvent ->
            if (keyEvent != null && keyEvent.action != KeyEvent.ACTION_DOWN) {
                return@setOnEditorActionListener false
            }
            // This is a bitwise test, and IME_ACTION_DONE is 6, so it also passes for GO (2),
            // SEARCH (3), SEND (4) and NEXT (5). IME_NULL is what a hardware Enter key reports.
            if ((actionId and EditorInfo.IME_ACTION_DONE) != 0 || actionId == EditorInfo.IME_NULL) {
                // The click only goes through when the presenter has enabled the button via
                // updateRegisterButtonEnabling. Returning true then consumes the action, so the
                // keyboard does not handle it again.
                if (getBinding().loginButton.isEnabled) {
                    getBinding().loginButton.performClick()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
    }

    private fun setupLoginTextWatcher() {
        getBinding().editTextLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // Sends the whole current text on every edit, so the presenter always holds the
                // latest email.
                presenter.onEmailChanged(editable.toString())
            }
        })
    }

    private fun setupGoogleButton() {
        getBinding().ssoButtonsInclude.googleSignInButton.setOnClickListener {
            presenter.onGoogleSignInButtonClicked()
        }
    }

    /**
     * Only wires listeners. initValidationManagers must already have run, because the register
     * button's click handler reads the validation managers.
     */
    private fun setupViews() {
        setupImeAction()
        setupRegisterButton()
        setupLoginTextWatcher()
        setupPasswordTextWatcher()
        setupHibpClick()
        setupLoginButton()
        setupCreateButton()
    }

    private fun setupHibpClick() {
        getBinding().passphraseStrengthSection.hibpInfo.setOnClickListener {
            presenter.onHowDoWeKnowClicked()
        }
    }

    private fun setupPasswordTextWatcher() {
        getBinding().editTextPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(editable: Editable?) {
                // Every keystroke produces a new byte array, and the presenter rescores the
                // password from it.
                presenter.onPasswordChanged(getHexPasswordBytes(editable))
            }
        })
    }

    /**
     * Builds the note text with its "learn more" part as a tappable span that asks the presenter
     * to open the link.
     */
    private fun setupPasswordRequirementNote() {
        val note = getString(R.string.password_requirement_note)
        val builder = SpannableStringBuilder(note)
        val highlightedString = getString(R.string.learn_more_highlight)
        SpanUtils.addClickableSpan(
            builder, highlightedString, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.onLearnMoreClicked()
                }
            }
        )
        // Without LinkMovementMethod, a ClickableSpan inside a TextView never receives taps.
        getBinding().passwordRequirementNote.movementMethod = LinkMovementMethod.getInstance()
        getBinding().passwordRequirementNote.setText(builder, TextView.BufferType.SPANNABLE)
        getBinding().passwordRequirementNote.visibility = View.VISIBLE
    }

    /**
     * Only makes the strength meter visible; the meter gets its values later from
     * updatePasswordStrengthScore.
     */
    private fun initPasswordStrengthView() {
        launchInViewScope {
            getBinding().passphraseStrengthSection.passwordStrengthView.visibility = View.VISIBLE
        }
    }

    private fun initProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(
            resources.getString(R.string.progressdialog_login)
        )
    }

    /**
     * Despite its id, loginButton is the submit button for registration.
     */
    private fun setupRegisterButton() {
        getBinding().loginButton.setOnClickListener {
            // The && short-circuits, so the password is not checked and shows no error while the
            // email is still invalid. The presenter is not told about the click unless both checks
            // pass.
            if (validateEmail() && validatePassword()) {
                // Masks the password again before submission, in case the field was showing it in
                // plain text.
                getBinding().editTextPassword.transformationMethod = PasswordTransformationMethod()
                // No values are passed; the presenter submits the email and password it has
                // already received from the text watchers.
                presenter.onRegisterButtonClicked()
            }
        }
    }

    private fun setupSocialButtons() {
        setupGoogleButton()
        setupAppleButton()
    }

    /**
     * Sets FLAG_SECURE on the host window only when screen security is turned on in AppSettings.
     * That blocks screenshots and display on non-secure screens while the flag stays set.
     */
    private fun applySecureFlag() {
        if (AppSettings.getInstance().isScreenSecurityEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Each manager is bound to its EditText, so this has to run after the binding exists.
     */
    private fun initValidationManagers() {
        emailValidationManager = InputValidationManager(getBinding().editTextLogin)
        passwordValidationManager = InputValidationManager(getBinding().editTextPassword)
    }

    private fun finishCanceled() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

    private fun setupHeader() {
        updateScreenTitleCreateAccount()

        getBinding().actionBar.backButton.setOnClickListener {
            presenter.onBackPressed()
        }
    }

    private fun updateTitle(title: String) {
        getBinding().actionBar.title.text = title
    }

    /**
     * Passes when the email is non-empty and EmailValidator accepts it. On failure, the
     * incorrect-format error resource is handed to the manager.
     */
    private fun validateEmail(): Boolean {
        return emailValidationManager.validate(R.string.error_incorrect_format)
        { input -> !TextUtils.isEmpty(input) && EmailValidator.isValid(input) }
    }

    /**
     * Checks only that the password is non-empty. Strength is judged separately by the presenter.
     */
    private fun validatePassword(): Boolean {
        return passwordValidationManager.validate(R.string.error_empty_password)
        { input -> !TextUtils.isEmpty(input) }
    }

    /**
     * Fallback when no app can open a URL; the dialog shows the URL as its message so the user can
     * still see it.
     */
    private fun showBrowserErrorDialog(url: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.message_could_not_open_browser)
        builder.setMessage(url)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.show()
    }

    /**
     * Opens the nested single-sign-on graph at the passphrase explanation screen. The start
     * destination is changed on the shared graph object first, so this entry replaces whatever
     * start showSingleSignOnSignInScreen last set.
     */
    override fun showSingleSignOnSignUpScreen(email: String, firebaseToken: String, sourceType: Int, source: Int) {
        launchInViewScope {
            val navController = findNavController()

            val mainNavGraph = navController.graph
            val singleSignOnGraph = mainNavGraph.findNode(R.id.single_sign_on_flow)

            // findNode returns null when the graph has no such node; the start destination is then
            // left as it was.
            if (singleSignOnGraph is NavGraph) {
                singleSignOnGraph.setStartDestination(R.id.passphraseExplanation)
            }

            // Navigating by action id with a hand-built bundle lets the SsoSignUpArgs arguments go
            // to the nested graph instead of the direction's own arguments.
            val actionId = RegistrationDirections.actionRegistrationToSingleSignOnFlow().actionId
            val args = SsoSignUpArgs.Builder(email, firebaseToken, sourceType, source)
                .build()
                .toBundle()
            navController.navigate(actionId, args)
        }
    }

    /**
     * Does nothing if the view is already gone, since a Snackbar needs a view to attach to.
     */
    override fun showInfoSnackBar(message: String) {
        launchInViewScope {
            view?.let {
                SnackBarHelper.createInfoSnackbar(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Hands the Google result intent to the auth manager. It is skipped if initSSO has not created
     * the manager.
     */
    override fun startGoogleSignOnProcess(intent: Intent?) {
        launchInViewScope {
            firebaseAuthManager?.signInWithGoogle(intent)
        }
    }

    /**
     * Pushes the presenter's zxcvbn score into the meter widget.
     */
    override fun updatePasswordStrengthScore(strength: Strength) {
        launchInViewScope {
            getBinding().passphraseStrengthSection.passwordStrengthView.strength = strength
        }
    }

    override fun updateEmailField(email: String) {
        launchInViewScope {
            getBinding().editTextLogin.setText(email)
        }
    }

    /**
     * Invalid credentials are shown on the email field, not in a snackbar.
     */
    override fun showInvalidCredentialsError(message: String) {
        launchInViewScope {
            showEmailFieldError(message)
        }
    }

    /**
     * Shows the second suggestion row before filling it in. The text is replaced only when it
     * differs, so unchanged suggestions cause no redundant update on each keystroke.
     */
    override fun setSecondSuggestion(suggestion: String) {
        launchInViewScope {
            updateSecondSuggestionVisibility(true)
            if (getBinding().passphraseStrengthSection.passwordStrengthSuggestion2.text.toString() != suggestion) {
                getBinding().passphraseStrengthSection.passwordStrengthSuggestion2.text = suggestion
            }
        }
    }

    /**
     * Asks SafetyNet for a reCAPTCHA token using the app's key. Exactly one of the presenter's
     * token or failure callbacks runs for each completed task.
     */
    override fun showReCaptcha() {
        launchInViewScope {
            val client = SafetyNet.getClient(requireActivity())
            val recaptchaKey = getString(R.string.recaptcha_key)
            val task = client.verifyWithRecaptcha(recaptchaKey)
            task.addOnSuccessListener { response ->
                val token = response.tokenResult
                // A success response with a null or empty token counts as a failure and is logged,
                // so the presenter never receives a blank token.
                if (!token.isNullOrEmpty()) {
                    presenter.onReCaptchaTokenReceived(token)
                } else {
                    ErrorReporter.log(getString(R.string.recaptcha_empty_token_error))
                    presenter.onReCaptchaFailed()
                }
            }
            task.addOnFailureListener { e ->
                val message = e.message ?: getString(R.string.recaptcha_error)
                ErrorReporter.log(message)
                presenter.onReCaptchaFailed()
            }
        }
    }

    /**
     * Launches Google's sign-in activity. The result comes back through googleSignInLauncher, and
     * nothing happens before initSSO has set the client.
     */
    override fun tryToAuthenticateWithGoogle() {
        launchInViewScope {
            googleSignInClient?.let {
                googleSignInLauncher.launch(it.signInIntent)
            }
        }
    }

    override fun showEmailFieldError(message: String) {
        launchInViewScope {
            getBinding().editTextLogin.error = message
        }
    }

    /**
     * Returns early when the row already has the requested visibility, so no transition starts for
     * a no-op. endTransitions finishes any running animation on contentLayout before a new delayed
     * transition animates this change.
     */
    override fun updateSecondSuggestionVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.passwordStrengthSuggestion2.isVisible == visible) {
                return@launchInViewScope
            }

            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.passwordStrengthSuggestion2.isVisible = visible
        }
    }

    /**
     * Setting empty text also fires the password watcher, so the presenter receives an empty byte
     * array afterwards.
     */
    override fun clearPasswordInputField() {
        launchInViewScope {
            getBinding().editTextPassword.setText("")
        }
    }

    /**
     * Same guarded, animated toggle as the other visibility methods, applied to the progress
     * indicator for the breached-password check.
     */
    override fun updateHibpCheckingProgressVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.hibpCheckingProgress.isVisible == visible) {
                return@launchInViewScope
            }

            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.hibpCheckingProgress.isVisible = visible
        }
    }

    /**
     * Works like setSecondSuggestion for the first suggestion row.
     */
    override fun setFirstSuggestion(suggestion: String) {
        launchInViewScope {
            updateFirstSuggestionVisibility(true)

            if (getBinding().passphraseStrengthSection.passwordStrengthSuggestion1.text.toString() != suggestion) {
                getBinding().passphraseStrengthSection.passwordStrengthSuggestion1.text = suggestion
            }
        }
    }

    /**
     * Replaces the subtitle with the quick-import description and reveals it.
     */
    override fun showSubtitleForQuickImportRequest() {
        launchInViewScope {
            getBinding().subtitle.text = getString(R.string.create_account_quick_import_request_description)
            getBinding().subtitle.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the failure of the breached-password check as an error on the password field.
     */
    override fun showHIBPCheckingError() {
        launchInViewScope {
            val message = getString(R.string.hibp_checking_something_went_wrong)
            showPasswordFieldError(message)
        }
    }

    override fun updateScreenTitleSignUp() {
        launchInViewScope {
            val title = getString(R.string.sign_up_title)
            updateTitle(title)
        }
    }

    /**
     * Works like the suggestion setters: it shows the warning row, then changes its text only when
     * the text differs.
     */
    override fun setPasswordWarning(warning: String) {
        launchInViewScope {
            updatePasswordWarningVisibility(true)
            if (getBinding().passphraseStrengthSection.passwordStrengthWarning.text.toString() != warning) {
                getBinding().passphraseStrengthSection.passwordStrengthWarning.text = warning
            }
        }
    }

    override fun updateScreenTitleSignUpForSync() {
        launchInViewScope {
            val title = getString(R.string.welcome_signup_screen_for_sync)
            updateTitle(title)
        }
    }

    /**
     * Runs the one-time setup in a fixed order: the secure flag, the header, the validation
     * managers, then the listeners that read them, and finally the note, the strength view and the
     * progress dialog builder that later callbacks rely on.
     */
    override fun initView() {
        launchInViewScope {
            applySecureFlag()
            setupHeader()
            initValidationManagers()
            setupViews()
            setupSocialButtons()
            showLoginLink()
            setupPasswordRequirementNote()
            initPasswordStrengthView()
            initProgressDialog()
            // A single-sign-on sign-up keeps the sign-in provider's email and asks only for the passphrase.
            if (args.firebaseToken != null) {
                getBinding().ssoButtonsSection.visibility = View.GONE
                getBinding().editTextLogin.isEnabled = false
            }
        }
    }

    /**
     * Asks the user to confirm an existing account. Only OK reaches the presenter; Cancel just
     * closes the dialog.
     */
    override fun showExistingAccountDialog() {
        launchInViewScope {
            activity?.let { activity ->
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.existing_account)
                builder.setMessage(R.string.existing_account_dialog_text)
                builder.setPositiveButton(resources.getText(R.string.ok)) { _, _ ->
                    presenter.onExistingAccountConfirmed()
                }
                builder.setNegativeButton(
                    resources.getText(R.string.cancel).toString().uppercase(Locale.ENGLISH)
                ) { dialog, _ ->
                    dialog.cancel()
                }

                val dialog = builder.create()
                // The colours are set in the show listener because AlertDialog creates its buttons
                // only when it is shown, and getButton returns null before that.
                dialog.setOnShowListener {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
                        setTextColor(ColorUtils.getColorFromAttr(activity, R.attr.colorAccent))
                    }
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).apply {
                        setTextColor(ContextCompat.getColor(activity, R.color.palette_black_3))
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * popBackStack returns false when there is nothing to pop; the host activity is then finished
     * with RESULT_CANCELED instead.
     */
    override fun navigateUp() {
        launchInViewScope {
            val navController = findNavController()
            if (!navController.popBackStack()) {
                finishCanceled()
            }
        }
    }

    /**
     * Guarded, animated toggle for the "how do we know" link next to the breach check.
     */
    override fun updateHowDoWeKnowVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.hibpInfo.isVisible == visible) {
                return@launchInViewScope
            }
            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.hibpInfo.isVisible = visible
        }
    }

    /**
     * A network failure is shown as an error snackbar.
     */
    override fun showNetworkError() {
        launchInViewScope {
            val err = getString(R.string.toast_internet_available)
            showErrorSnackBar(err)
        }
    }

    /**
     * Unlike the reCAPTCHA error, which uses the same text, an unexpected error is shown on the
     * email field.
     */
    override fun showUnexpectedError() {
        launchInViewScope {
            val err = getString(R.string.login_registration_unexpected_error)
            showEmailFieldError(err)
        }
    }

    /**
     * The isShowing guard keeps repeated calls from stacking several progress dialogs.
     */
    override fun showProgressDialog() {
        launchInViewScope {
            if (!progressDialogBuilder.isShowing()) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun makeFirebaseAuthManagerSignedOut() {
        launchInViewScope {
            firebaseAuthManager?.signOut()
        }
    }

    /**
     * Also called from onDestroy. The guard makes extra calls harmless when nothing is showing.
     */
    override fun hideProgressDialog() {
        launchInViewScope {
            if (progressDialogBuilder.isShowing()) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    /**
     * remainingSeconds is nullable and passed on unchanged to setBlockedMessage.
     */
    override fun showAuthBlockedDialog(remainingSeconds: Int?) {
        // Wraps the platform builder so AlertDialogBuilder can write the blocked message before
        // the dialog is shown.
        launchInViewScope {
            val builder = AlertDialog.Builder(activity)
            AlertDialogBuilder(builder).setBlockedMessage(remainingSeconds)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.apply {
                        cancel()
                        dismiss()
                    }
                }.show()
        }
    }

    /**
     * A reCAPTCHA failure reuses the unexpected-error text, shown as a snackbar.
     */
    override fun showReCaptchaError() {
        launchInViewScope {
            val err = getString(R.string.login_registration_unexpected_error)
            showErrorSnackBar(err)
        }
    }

    /**
     * Shared by the network, reCAPTCHA and throttling errors. It does nothing once the view is
     * gone.
     */
    override fun showErrorSnackBar(message: String) {
        launchInViewScope {
            view?.let {
                SnackBarHelper.createErrorSnackbar(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Navigates forward to the screen shown after a trial account is created.
     */
    override fun showTrialAccountSuccessfullyCreatedScreen() {
        launchInViewScope {
            val direction = RegistrationDirections.actionRegistrationToProTrialAccountSuccessfullyRegistered()
            findNavController().navigate(direction)
        }
    }

    /**
     * The seconds are passed through formatAsMmSs into the throttling message before it is shown
     * as a snackbar.
     */
    override fun showThrottlingError(seconds: Int) {
        launchInViewScope {
            val err = getString(
                R.string.new_crypto_migration_security_token_throttled_mm_ss,
                seconds.formatAsMmSs()
            )
            showErrorSnackBar(err)
        }
    }

    /**
     * Counterpart of showSingleSignOnSignUpScreen. It opens the shared SSO graph at the sign-in
     * screen and passes an empty email and a null third argument to SsoSignInArgs. Unlike the
     * other callbacks, it calls navigation directly.
     */
    override fun showSingleSignOnSignInScreen(firebaseToken: String, sourceType: Int, isSsoTeam: Boolean) {
        val navController = findNavController()

        val mainNavGraph = navController.graph
        val singleSignOnGraph = mainNavGraph.findNode(R.id.single_sign_on_flow)

        if (singleSignOnGraph is NavGraph) {
            singleSignOnGraph.setStartDestination(R.id.singleSignOnSignIn)
        }

        val actionId = RegistrationDirections.actionRegistrationToSingleSignOnFlow().actionId
        val args = SsoSignInArgs.Builder("", firebaseToken, null, sourceType)
            .setIsSsoTeam(isSsoTeam)
            .build()
            .toBundle()
        navController.navigate(actionId, args)
    }

    /**
     * Switches the screen to its sign-in-buttons stage. Two named layout variants also move the
     * login entry into the action bar, and "NoSignUpButtons" additionally swaps the "or" hint for
     * its own layout. Every variant then shows the SSO buttons and hides the register button, the
     * password field, its strength section and the requirement note.
     */
    override fun hidePasswordViewsBeforeAnimation() {
        launchInViewScope {
            when {
                presenter.getSignUpScreenVariant() == "TryLaterOnTop" -> {
                    getBinding().alreadyHaveAnAccountLayout.visibility = View.GONE
                    getBinding().actionBarLoginButton.visibility = View.VISIBLE
                }

                presenter.getSignUpScreenVariant() == "NoSignUpButtons" -> {
                    getBinding().alreadyHaveAnAccountLayout.visibility = View.GONE
                    getBinding().actionBarLoginButton.visibility = View.VISIBLE
                    getBinding().orHint.visibility = View.GONE
                    getBinding().welcomeFlowExperimentBLayout.visibility = View.VISIBLE
                }
            }
            // This part runs for every variant, including ones not named above.
            getBinding().ssoButtonsSection.visibility = View.VISIBLE
            getBinding().loginButton.visibility = View.GONE
            getBinding().passphraseStrengthSection.root.visibility = View.GONE
            getBinding().passwordInputLayout.visibility = View.GONE
            getBinding().passwordRequirementNote.visibility = View.GONE
        }
    }

    override fun updateScreenTitleCreateAccount() {
        launchInViewScope {
            val title = getString(R.string.registration_screen)
            updateTitle(title)
        }
    }

    /**
     * The presenter decides when the register button may be pressed. The IME action in
     * setupImeAction honours the same flag.
     */
    override fun updateRegisterButtonEnabling(enabled: Boolean) {
        launchInViewScope {
            getBinding().loginButton.isEnabled = enabled
        }
    }

    /**
     * Opens the "learn more" page in a browser, or shows the URL in a dialog when that is not
     * possible.
     */
    override fun openPasswordRequirementLink() {
        launchInViewScope {
            val learnMoreUrl = getString(R.string.learn_more_about_encryption_link)
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(learnMoreUrl)
            )

            // Stays null when there is no activity or no package manager, and in that case the
            // dialog below is shown instead.
            var packageManager: PackageManager? = null
            activity?.packageManager?.also {
                // resolveActivity returns null when no installed app handles the view intent, and
                // startActivity would then fail.
                if (intent.resolveActivity(it) != null) {
                    startActivity(intent)
                } else {
                    showBrowserErrorDialog(learnMoreUrl)
                }
                packageManager = it
            }
            if (packageManager == null) {
                showBrowserErrorDialog(learnMoreUrl)
            }
        }
    }

    /**
     * Guarded, animated toggle for the warning row. setPasswordWarning calls it before changing
     * the text.
     */
    override fun updatePasswordWarningVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.passwordStrengthWarning.isVisible == visible) {
                return@launchInViewScope
            }

            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.passwordStrengthWarning.isVisible = visible
        }
    }

    /**
     * Starts Apple sign-in through the auth manager, and only once initSSO has created it.
     */
    override fun tryToAuthenticateWithApple() {
        launchInViewScope {
            firebaseAuthManager?.signInWithApple()
        }
    }

    /**
     * Opens the page that explains the breached-password check, falling back to a dialog with the
     * URL when no app can open it. This needs an attached activity.
     */
    override fun openHowDoWeKnowLink() {
        launchInViewScope {
            val url = getString(R.string.how_we_check_passwords)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(url)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * Signs out of the Google client so the next Google attempt can offer account selection again.
     */
    override fun makeGoogleClientSignedOut() {
        launchInViewScope {
            googleSignInClient?.signOut()
        }
    }

    /**
     * Sets the result on the host activity and finishes it, which also closes this fragment.
     */
    override fun finishWithResult(resultCode: Int) {
        launchInViewScope {
            val parentActivity = requireActivity()

            parentActivity.setResult(resultCode)
            parentActivity.finish()
        }
    }

    /**
     * Toggles the whole strength section, meaning the meter, suggestions, warning and breach
     * controls together, with the same guarded transition.
     */
    override fun updatePasswordStrengthScoreVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.root.isVisible == visible) {
                return@launchInViewScope
            }

            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.root.isVisible = visible
        }
    }

    /**
     * Locks or unlocks both fields together, for example while a request is in progress. initView
     * separately keeps the email locked on the SSO sign-up path.
     */
    override fun updateInputFieldsEnabling(enabled: Boolean) {
        launchInViewScope {
            getBinding().editTextLogin.isEnabled = enabled
            getBinding().editTextPassword.isEnabled = enabled
        }
    }

    /**
     * Creates the auth manager with the presenter as its receiver, then signs out of both the
     * Firebase side and the Google client, so sign-in begins from a signed-out state. The Google
     * client comes from this manager, so it is replaced on every call.
     */
    override fun initSSO() {
        launchInViewScope {
            val parentActivity = requireActivity()

            firebaseAuthManager = AuthenticationManager(parentActivity, presenter)
            firebaseAuthManager?.signOut()
            googleSignInClient = firebaseAuthManager?.getGoogleSignInClient()
            googleSignInClient?.signOut()
        }
    }

    /**
     * Reveals the "check password" button and attaches its click handler, replacing any earlier
     * handler on repeated calls.
     */
    override fun showHibpCheckingSuggestion() {
        launchInViewScope {
            updateHibpButtonVisibility(true)

            getBinding().passphraseStrengthSection.checkPasswordHibpEvents.setOnClickListener {
                presenter.onCheckPasswordHibpClicked()
            }
        }
    }

    /**
     * Guarded, animated toggle for the first suggestion row. setFirstSuggestion calls it with true
     * before changing the text.
     */
    override fun updateFirstSuggestionVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.passwordStrengthSuggestion1.isVisible == visible) {
                return@launchInViewScope
            }

            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.passwordStrengthSuggestion1.isVisible = visible
        }
    }

    /**
     * Not part of the view interface; it is used by showHIBPCheckingError to show errors on the
     * password field.
     */
    fun showPasswordFieldError(message: String) {
        launchInViewScope {
            getBinding().editTextPassword.error = message
        }
    }

    /**
     * Navigates to the login screen with the email and source. Popping up to and including the
     * current destination removes this screen from the back stack, so Back from login does not
     * return here. It assumes a current destination exists.
     */
    override fun showLoginScreen(email: String, source: Int) {
        launchInViewScope {
            val navController = findNavController()
            val directions = RegistrationDirections.actionRegistrationToLogin()
                .setEmail(email)
                .setSource(source)
            navController.navigate(
                directions, NavOptions.Builder()
                    .setPopUpTo(navController.currentDestination!!.id, true)
                    .build()
            )
        }
    }

    /**
     * Guarded, animated toggle for the "check password" button that showHibpCheckingSuggestion
     * wires up.
     */
    override fun updateHibpButtonVisibility(visible: Boolean) {
        launchInViewScope {
            if (getBinding().passphraseStrengthSection.checkPasswordHibpEvents.isVisible == visible) {
                return@launchInViewScope
            }

            TransitionManager.endTransitions(getBinding().contentLayout)
            TransitionManager.beginDelayedTransition(getBinding().contentLayout)
            getBinding().passphraseStrengthSection.checkPasswordHibpEvents.isVisible = visible
        }
    }

    /**
     * Toggles only the meter widget, not the whole strength section, and without a transition.
     */
    override fun updatePasswordViewsVisibility(visible: Boolean) {
        launchInViewScope {
            getBinding().passphraseStrengthSection.passwordStrengthView.isVisible = visible
        }
    }

    /**
     * Feature keys used to look up the experiment values read into remoteConfigValues.
     */
    companion object {
        private val welcomeScreenFeatures = listOf("android_welcome_screen")
    }
}
