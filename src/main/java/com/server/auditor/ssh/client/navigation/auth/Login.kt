/*
 * Runs the sign-in screen as the passive view of a Moxy LoginPresenter. Clicks, email edits and
 * back presses go to the presenter, which calls back through AuthFlowView to switch between the
 * default, SSO and ESSO states, show errors and dialogs, or navigate. Results from other screens
 * return in two ways: Google and enterprise SSO through activity result launchers, and team setup
 * and two-factor results through the current back stack entry's SavedStateHandle. initView must
 * run before buttons, validation or the progress dialog are used, because it creates the lateinit
 * helpers. prepareViewForSSO must run before Google sign-in can start, because it creates the
 * Google client.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.transition.TransitionManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.authentication.AuthenticationManager
import com.server.auditor.ssh.client.contracts.auth.AuthFlowView
import com.server.auditor.ssh.client.contracts.auth.AuthStep
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.databinding.LoginBinding
import com.server.auditor.ssh.client.databinding.ResetPasswordBinding
import com.server.auditor.ssh.client.encoding.CharArrayCodec
import com.server.auditor.ssh.client.extensions.coroutines.launchInViewScope
import com.server.auditor.ssh.client.fragments.loginregistration.TeamSetupRequest
import com.server.auditor.ssh.client.fragments.sso.SsoSignInArgs
import com.server.auditor.ssh.client.fragments.sso.SsoSignUpArgs
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackBarHelper
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilder
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.widget.validation.InputValidationManager
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.util.Arrays

class Login : MvpAppCompatFragment(), AuthFlowView {
    /**
     * Created in prepareViewForSSO. Until then, every call made through it with ?. does nothing.
     */
    private var authenticationManager: AuthenticationManager? = null

    private val args: LoginArgs by navArgs()
    /**
     * The view's copy of the current step, written only by showLoginState. onContinueClicked reads
     * it to choose which presenter path a Continue click takes.
     */
    private var loginState: AuthStep = AuthStep.LoginStateDefault

    private var _binding: LoginBinding? = null
    /**
     * Fails fast with IllegalStateException if the binding is touched before onCreateView or after
     * onDestroyView has nulled it.
     */
    private val binding: LoginBinding get() = _binding ?: throw IllegalStateException()

    private lateinit var emailValidationManager: InputValidationManager
    private lateinit var passwordValidationManager: InputValidationManager

    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The presenter is built from the navigation arguments, so the screen's source and any
     * prefilled email reach it from the start.
     */
    private val presenter by moxyPresenter {
        LoginPresenter(args.source, args.email)
    }
    /**
     * Both launchers are created as field initializers, because the Activity Result API requires
     * registration before the fragment is created. The Google result goes straight to the
     * presenter.
     */
    private val googleSignInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        with(presenter) { onGoogleSignInResultReceived(result.data) }
    }
    /**
     * Receives the outcome of the enterprise SSO web activity started in showEnterpriseSsoWebView.
     */
    private val enterpriseSsoLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onSsoActivityResult(result)
    }

    /**
     * Sends the system back button to presenter.onBackPressed, the same handler the toolbar back
     * arrow uses. This lets the presenter decide whether to step back inside the screen or leave
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing this as the lifecycle owner removes the callback automatically when the fragment
        // is destroyed. The callback is created disabled and switched on just below.
        val callback = requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            presenter.onBackPressed()
        }
        onBackPressedCallback = callback
        onBackPressedCallback.isEnabled = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LoginBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listens for the AuthResponseModel that the team setup screen leaves on this entry's
        // SavedStateHandle when the user comes back.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle.getLiveData<AuthResponseModel>(TeamSetupRequest.TEAM_LOGIN_INFO_KEY).observe(viewLifecycleOwner) { authResponseModel ->
                    onAuthResponse(authResponseModel)
            }
        }

        // Listens the same way for the two-factor screen's result. The entry is captured so the
        // key is removed from the same entry that delivered it.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle.getLiveData<Login2faAuthResponseModel>(LoginRequireTwoFactorCode.LOGIN_2FA_RESULT_KEY).observe(viewLifecycleOwner) { login2faAuthResponseModel ->
                onLogin2faResponse(entry, login2faAuthResponseModel)
            }
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // FLAG_SECURE is cleared here even when setWindowSecure did not set it, so the host window
        // is left unsecured after this screen.
        clearWindowSecure()
        hideProgressDialog()
        super.onDestroy()
    }

    /**
     * The key is removed after forwarding, so a recreated view does not deliver the same result to
     * the presenter a second time.
     */
    private fun onAuthResponse(authResponseModel: AuthResponseModel) {
        presenter.onTeamSetupResultReceived(authResponseModel)
        findNavController().currentBackStackEntry?.savedStateHandle?.remove<AuthResponseModel>(TeamSetupRequest.TEAM_LOGIN_INFO_KEY)
    }

    /**
     * Same one-shot pattern as onAuthResponse, which keeps a two-factor result from being replayed
     * when the view is rebuilt.
     */
    private fun onLogin2faResponse(entry: NavBackStackEntry, login2faAuthResponseModel: Login2faAuthResponseModel) {
        presenter.onTwoFactorAuthResultReceived(login2faAuthResponseModel)
        entry.savedStateHandle.remove<Login2faAuthResponseModel>(LoginRequireTwoFactorCode.LOGIN_2FA_RESULT_KEY)
    }

    /**
     * Only these three steps change the layout; any other AuthStep is just recorded in loginState.
     * TransitionManager captures the scene when beginDelayedTransition is called, so changes made
     * before that call appear at once and only later changes animate.
     */
    override fun showLoginState(loginState: AuthStep) = launchInViewScope {
        if (loginState == AuthStep.LoginStateDefault) {
            binding.passwordInputLayout.visibility = View.GONE
            binding.buttonForgotPassword.visibility = View.GONE

            TransitionManager.beginDelayedTransition(view as ViewGroup)
            binding.ssoButtonsSection.visibility = View.VISIBLE
            binding.buttonContinue.setText(R.string.continue_with_email_title)
            binding.toolbarLayout.title.text = getString(R.string.log_in)
            // Setting the text fires the email TextWatcher, so the presenter also receives
            // onEmailChanged with an empty string.
            binding.editTextLogin.setText("")
            binding.editTextLogin.error = null
        } else if (loginState == AuthStep.LoginStateSso) {
            binding.ssoButtonsSection.visibility = View.GONE

            TransitionManager.beginDelayedTransition(view as ViewGroup)
            binding.passwordInputLayout.visibility = View.VISIBLE
            binding.buttonForgotPassword.visibility = View.VISIBLE
            binding.buttonContinue.setText(R.string.continue_title)
        } else if (loginState == AuthStep.LoginStateEsso) {
            binding.ssoButtonsSection.visibility = View.GONE
            TransitionManager.beginDelayedTransition(view as ViewGroup)
            binding.buttonContinue.setText(R.string.continue_title)
            binding.toolbarLayout.title.text = getString(R.string.log_in_with_esso)
        }
        // Qualified with this@Login because the parameter has the same name as the field.
        this@Login.loginState = loginState
    }

    /**
     * remainingSeconds may be null. setBlockedMessage receives it unchanged and picks the message
     * text.
     */
    override fun showLoginIsBlocked(remainingSeconds: Int?) = launchInViewScope {
        val builder = AlertDialogBuilder(AlertDialog.Builder(activity))
        builder.setBlockedMessage(remainingSeconds)
            .setPositiveButton(R.string.ok) { dialogInterface, _ ->
                dialogInterface.cancel()
                dialogInterface.dismiss()
            }
            .show()
    }

    /**
     * The password arrives already hex-encoded as a String. The two-factor screen's answer comes
     * back through LOGIN_2FA_RESULT_KEY, which onViewCreated observes.
     */
    override fun showRequireTwoFactorVerificationScreen(email: String, encodedPasswordHex: String) = launchInViewScope {
        findNavController().navigate(
            LoginDirections.actionLoginToLoginRequireTwoFactorCode(email, encodedPasswordHex)
        )
    }

    /**
     * The presenter is passed as AuthenticationManager's second argument. Both the manager and the
     * Google client are signed out at once, so each SSO attempt starts without a leftover session.
     */
    override fun prepareViewForSSO() = launchInViewScope {
        authenticationManager = AuthenticationManager(requireActivity(), presenter)
        authenticationManager?.signOut()
        googleSignInClient = authenticationManager?.getGoogleSignInClient()
        googleSignInClient?.signOut()
    }

    /**
     * setWindowSecure runs first, so the window is secured before anything else is set up.
     * createValidationManagers and createProgressDialog fill lateinit fields that later clicks and
     * progress calls read.
     */
    override fun initView() = launchInViewScope {
        setWindowSecure()
        setupLoginButton()
        createValidationManagers()
        setupViews()
        setupListeners()
        createProgressDialog()
    }

    override fun showKeyGenerationError(message: String) = launchInViewScope {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setTitle(R.string.error_dialog_title)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun navigateUp() = launchInViewScope {
        with(findNavController()) {
            // When popBackStack() returns false, the whole activity closes with RESULT_CANCELED.
            if (!popBackStack()) {
                finishFlow()
            }
        }
    }

    override fun showNetworkError() = launchInViewScope {
        showErrorSnackBar(getString(R.string.toast_internet_available))
    }

    /**
     * The nested SSO graph's start destination is changed before navigating, and that change stays
     * on the graph. Each of the three SSO entry points therefore sets it explicitly. The arguments
     * are built as a bundle because the generated direction for this action carries none.
     */
    override fun showSingleSignOnSignUpScreen(
        email: String,
        firebaseToken: String,
        sourceType: Int,
        source: Int
    ) = launchInViewScope {
        with(findNavController()) {
            when (val graph = graph.findNode(R.id.single_sign_on_flow)) {
                is NavGraph -> {
                    graph.setStartDestination(R.id.passphraseExplanation)
                }
            }

            navigate(
                LoginDirections.actionLoginToSingleSignOnFlow().actionId,
                SsoSignUpArgs.Builder(email, firebaseToken, sourceType, source)
                    .build()
                    .toBundle()
            )
        }
    }

    override fun showUnexpectedError() = launchInViewScope {
        showEmailFieldError(getString(R.string.login_registration_unexpected_error))
    }

    /**
     * Same navigation as showSingleSignOnSignInScreen, except the builder gets the domain token
     * and a null Firebase token, not the other way round.
     */
    override fun showSsoDomainSignInScreen(
        ssoDomainToken: String,
        sourceType: Int,
        isSsoTeam: Boolean
    ) = launchInViewScope {
        with(findNavController()) {
            when (val graph = graph.findNode(R.id.single_sign_on_flow)) {
                is NavGraph -> {
                    graph.setStartDestination(R.id.singleSignOnSignIn)
                }
            }

            navigate(
                LoginDirections.actionLoginToSingleSignOnFlow().actionId,
                SsoSignInArgs
                    .Builder("", null, ssoDomainToken, sourceType)
                    .setIsSsoTeam(isSsoTeam)
                    .build()
                    .toBundle()
            )
        }
    }

    /**
     * The isShowing check stops a second dialog from opening when the presenter asks for progress
     * twice.
     */
    override fun showProgressDialog() = launchInViewScope {
        if (!progressDialogBuilder.isShowing()) {
            progressDialogBuilder.show(context)
        }
    }

    override fun makeFirebaseAuthManagerSignedOut() = launchInViewScope {
        authenticationManager?.signOut()
    }

    /**
     * The check makes repeated hide calls harmless, including the one made from onDestroy.
     */
    override fun hideProgressDialog() = launchInViewScope {
        if (progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss()
        }
    }

    override fun showErrorSnackBar(error: String) = launchInViewScope {
        view?.let {
            SnackBarHelper
                .createErrorSnackbar(it.context, it, error, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * The seconds are formatted with formatAsMmSs and inserted into the throttling message, which
     * is shown as an ordinary error snackbar.
     */
    override fun showThrottlingError(seconds: Int) = launchInViewScope {
        val message = getString(
            R.string.new_crypto_migration_security_token_throttled_mm_ss,
            seconds.formatAsMmSs()
        )
        showErrorSnackBar(message)
    }

    /**
     * The email passed in prefills the field, which the user can change before confirming.
     */
    override fun showResetPasswordPopupDialog(email: String) = launchInViewScope {
        val builder = AlertDialog.Builder(activity)
        var dialogBinding: ResetPasswordBinding? = ResetPasswordBinding.inflate(LayoutInflater.from(activity))
        dialogBinding?.let { resetPasswordBinding ->
            resetPasswordBinding.editTextEmail.setText(email)
            resetPasswordBinding.editTextEmail.setHint(R.string.email_hint)

            val dialog = builder
                .setTitle(R.string.reset_password_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(resetPasswordBinding.root)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create()

            dialog.show()

            // The positive button's handler is replaced after show(), because getButton only
            // returns the button once the dialog is shown. The replacement stops the dialog from
            // closing on an invalid address.
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                // A fresh InputValidationManager on the dialog's own field shows the
                // required-field and format errors inside the dialog, not on the login form.
                if (validateEmailField(InputValidationManager(resetPasswordBinding.editTextEmail))) {
                    // The trim drops leading and trailing characters up to and including space,
                    // which covers control characters as well as blanks.
                    val emailText = resetPasswordBinding.editTextEmail.text.toString().trim { it <= ' ' }
                    presenter.onResetPasswordRequested(emailText)
                    dialog.dismiss()
                }
            }

            // Drops the dialog's binding reference once the dialog closes, whether through OK,
            // Cancel or outside touch.
            dialog.setOnDismissListener { dialogBinding = null }
        }
    }

    override fun showSingleSignOnSignInScreen(firebaseToken: String, sourceType: Int, isSsoTeam: Boolean) = launchInViewScope {
        with(findNavController()) {
            when (val graph = graph.findNode(R.id.single_sign_on_flow)) {
                is NavGraph -> {
                    graph.setStartDestination(R.id.singleSignOnSignIn)
                }
            }

            navigate(
                LoginDirections.actionLoginToSingleSignOnFlow().actionId,
                SsoSignInArgs
                    .Builder("", firebaseToken, null, sourceType)
                    .setIsSsoTeam(isSsoTeam)
                    .build()
                    .toBundle()
            )
        }
    }

    /**
     * The Intent is passed through as it is; a null value is forwarded to signInWithGoogle.
     */
    override fun startGoogleSignOnProcess(intent: Intent?) = launchInViewScope {
        authenticationManager?.signInWithGoogle(intent)
    }

    override fun makeGoogleClientSignedOut() = launchInViewScope {
        googleSignInClient?.signOut()
    }

    /**
     * Unlike most view commands, this waits with launchWhenStarted, so the error is applied only
     * once the fragment is at least STARTED.
     */
    override fun showInvalidCredentialsError(message: String) {
        lifecycleScope.launchWhenStarted {
            showEmailFieldError(message)
        }
    }

    /**
     * Nothing happens until prepareViewForSSO has created the client. The sign-in result returns
     * through googleSignInLauncher.
     */
    override fun tryToAuthenticateWithGoogle() = launchInViewScope {
        googleSignInClient?.let { client ->
            googleSignInLauncher.launch(client.signInIntent)
        }
    }

    override fun tryToAuthenticateWithApple() = launchInViewScope {
        authenticationManager?.signInWithApple()
    }

    /**
     * The field is re-enabled before the text is set. The TextWatcher then reports the new email
     * back to the presenter.
     */
    override fun updateEmailField(email: String) = launchInViewScope {
        binding.editTextLogin.isEnabled = true
        binding.editTextLogin.setText(email)
    }

    override fun showInfoSnackBar(message: String) = launchInViewScope {
        view?.let {
            SnackBarHelper
                .createInfoSnackbar(it.context, it, message, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    override fun showEmailFieldError(message: String) = launchInViewScope {
        binding.editTextLogin.error = message
    }

    private fun isRequiredFieldFilled(text: String): Boolean {
        return !TextUtils.isEmpty(text)
    }

    private fun isEmailFormatValid(email: String): Boolean {
        return EmailValidator.isValid(email)
    }

    /**
     * Sets the activity's result code and finishes it, which ends the whole auth flow, not just
     * this fragment.
     */
    private fun finishWithResultOf(resultCode: Int) {
        requireActivity().apply {
            setResult(resultCode)
            finish()
        }
    }

    private fun isPasswordFilled(password: String): Boolean {
        return !TextUtils.isEmpty(password)
    }

    private fun validateEmail(): Boolean {
        return validateEmailField(emailValidationManager)
    }

    /**
     * The && short-circuits, so a blank field shows only the required-field error and the format
     * check never runs. Format is checked only once something is typed.
     */
    private fun validateEmailField(validationManager: InputValidationManager): Boolean {
        return validationManager.validate(R.string.required_field) { text ->
            isRequiredFieldFilled(text)
        } && validationManager.validate(R.string.error_incorrect_format) { text ->
            isEmailFormatValid(text)
        }
    }

    private fun validatePassword(): Boolean {
        return passwordValidationManager.validate(R.string.error_empty_password) { password ->
            isPasswordFilled(password)
        }
    }

    /**
     * On RESULT_OK, a missing one_token extra becomes an empty string. On any other code, a
     * missing error extra becomes WebViewClient.ERROR_UNKNOWN, but a missing Intent passes null to
     * the presenter.
     */
    private fun onSsoActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            presenter.onEnterpriseSsoTokenReceived(
                result.data?.getStringExtra("one_token")
                    .orEmpty()
            )
        } else {
            presenter.onEnterpriseSsoError(
                result.data?.getIntExtra(
                    "web_client_error_result_code",
                    WebViewClient.ERROR_UNKNOWN
                )
            )
        }
    }

    // The password is re-rawBytes as hex bytes; every hexChars buffer is wiped afterwards.
    private fun readEncodedPassword(): ByteArray {
        // The password is copied into a CharArray and never into a String. Each intermediate
        // buffer is zero-filled as soon as the next one is derived, so only the returned hexBytes
        // keeps the secret, and the presenter receives it through setEncodedPassword.
        val editable = binding.editTextPassword.text
        if (editable != null && editable.isNotEmpty()) {
            // The input field is emptied as soon as a password is found, so the text does not stay
            // in the widget while the login request runs.
            binding.editTextPassword.setText(null)
            val chars = CharArray(editable.length)
            editable.getChars(0, editable.length, chars, 0)
            val rawBytes = CharArrayCodec.toBytes(chars)
            Arrays.fill(chars, '\u0000')
            val hexChars = CharArrayCodec.toHexChars(rawBytes)
            Arrays.fill(rawBytes, 0x00.toByte())
            val hexBytes = CharArrayCodec.toBytes(hexChars)
            Arrays.fill(hexChars, '\u0000')
            return hexBytes
        }
        // A null or empty field gives a zero-length array, which is what the ESSO branch passes on
        // when no password was entered.
        return ByteArray(0)
    }

    private fun setWindowSecure() {
        // FLAG_SECURE is applied only when screen security is on in AppSettings. It keeps the
        // window out of screenshots and the recent-apps preview.
        if (AppSettings.getInstance().isScreenSecurityEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Set in prepareViewForSSO. tryToAuthenticateWithGoogle and makeGoogleClientSignedOut do
     * nothing while it is null.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    private fun clearWindowSecure() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Each manager is tied to one EditText and shows its errors on that field.
     */
    private fun createValidationManagers() {
        emailValidationManager = InputValidationManager(binding.editTextLogin)
        passwordValidationManager = InputValidationManager(binding.editTextPassword)
    }

    private fun createProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    private fun setupListeners() {
        setupRegisterButton()
        setupSsoButtonListener()

        // An empty email goes down a separate presenter path with no validation. Otherwise the
        // email must pass the required and format checks before the enterprise SSO login starts.
        binding.buttonEnterpriseSso.setOnClickListener {
            if (binding.editTextLogin.text.isNullOrEmpty()) {
                presenter.onEnterpriseSsoWithEmptyEmailClicked()
            } else if (validateEmail()) {
                presenter.onEnterpriseSsoLoginClicked()
            }
        }
    }

    private fun onRegisterClicked(view: View) {
        presenter.onRegisterClicked()
    }

    private fun setupSsoButtonListener() {
        binding.ssoButtons.buttonSso.setOnClickListener(::onSsoButtonClicked)
    }

    private fun onSsoButtonClicked(view: View) {
        presenter.onSsoButtonClicked()
    }

    private fun setupEditorAction() {
        binding.editTextPassword.setOnEditorActionListener(::onEditorAction)
    }

    /**
     * A soft keyboard action usually arrives with a null event. A hardware key event is handled
     * only on ACTION_DOWN, so the matching ACTION_UP does not press Continue again.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        // Because && binds tighter than ||, the action is refused when the Continue button is
        // disabled, or when the action id shares no bits with IME_ACTION_DONE and is not IME_NULL.
        // For example, IME_ACTION_DONE (6) and IME_NULL (0) both go on to the click.
        if ((actionId and EditorInfo.IME_ACTION_DONE) == 0 && actionId != EditorInfo.IME_NULL || !binding.buttonContinue.isEnabled) {
            return false
        }
        // Performing the click sends the keyboard action through onContinueClicked, so it gets the
        // same validation as a tap.
        binding.buttonContinue.performClick()
        return true
    }

    private fun setupRegisterButton() {
        binding.ssoButtons.buttonRegister.setOnClickListener(::onRegisterClicked)
    }

    private fun setupLoginButton() {
        binding.toolbarLayout.title.text = getString(R.string.log_in)
        binding.toolbarLayout.backButton.setOnClickListener(::onHeaderBackClicked)
    }

    private fun setupViews() {
        setupEditorAction()
        setupForgotPasswordButton()
        setupContinueButton()
        setupEmailTextWatcher()
    }

    /**
     * Every text change is reported, including programmatic ones from showLoginState and
     * updateEmailField. The presenter therefore always holds the current field contents.
     */
    private fun setupEmailTextWatcher() {
        binding.editTextLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                presenter.onEmailChanged(s.toString())
            }
        })
    }

    private fun setupForgotPasswordButton() {
        // Hidden from the start; only the SSO step in showLoginState makes it visible.
        binding.buttonForgotPassword.visibility = View.GONE
        binding.buttonForgotPassword.setOnClickListener(::onForgotPasswordClicked)
    }

    private fun onForgotPasswordClicked(view: View) {
        presenter.onForgotPasswordClicked()
    }

    private fun setupContinueButton() {
        binding.buttonContinue.setOnClickListener(::onContinueClicked)
    }

    /**
     * In the default step no field is validated here. In the SSO step the email and password must
     * both pass. In the ESSO step only the email is checked, and any typed password is still read
     * and handed over.
     */
    private fun onContinueClicked(view: View) {
        if (loginState == AuthStep.LoginStateDefault) {
            presenter.onContinueWithEmailClicked()
        } else if (loginState == AuthStep.LoginStateSso) {
            if (validateEmail() && validatePassword()) {
                presenter.setEncodedPassword(readEncodedPassword())
                // Resetting the transformation method masks the field again in case the user
                // switched it to visible text.
                binding.editTextPassword.transformationMethod = PasswordTransformationMethod()
                presenter.onLoginClicked()
            }
        } else if (loginState == AuthStep.LoginStateEsso) {
            if (validateEmail()) {
                presenter.setEncodedPassword(readEncodedPassword())
                binding.editTextPassword.transformationMethod = PasswordTransformationMethod()
                presenter.onEnterpriseSsoLoginClicked()
            }
        }
    }

    override fun showEnterpriseUserNotMigrated() = launchInViewScope {
        showEmailFieldError(getString(R.string.enterprise_user_not_migrated))
    }

    override fun showEnterpriseUserNotExist() = launchInViewScope {
        showEmailFieldError(getString(R.string.enterprise_user_not_exist))
    }

    override fun updateInputFieldsEnabling(enabled: Boolean) = launchInViewScope {
        binding.editTextLogin.isEnabled = enabled
        binding.editTextPassword.isEnabled = enabled
    }

    override fun showPasswordResetInstructionMessage() = launchInViewScope {
        showInfoSnackBar(getString(R.string.toast_password_reset_instructions))
    }

    override fun showEnterpriseSsoWebView(url: String) = launchInViewScope {
        val intent = Intent(requireActivity(), EnterpriseSsoWebViewActivity::class.java).apply {
            putExtra("auth_url", url)
        }
        enterpriseSsoLauncher.launch(intent)
    }

    private fun onHeaderBackClicked(view: View) {
        presenter.onBackPressed()
    }

    /**
     * RESULT_FIRST_USER is the code this flow uses to tell the calling activity that sign-in
     * succeeded.
     */
    override fun finishFlowWithSuccess() = launchInViewScope {
        finishWithResultOf(Activity.RESULT_FIRST_USER)
    }

    /**
     * The cancel result is deferred with launchWhenStarted, so the activity is finished only once
     * the fragment is at least STARTED.
     */
    private fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            finishWithResultOf(Activity.RESULT_CANCELED)
        }
    }

    /**
     * The team setup result comes back through TEAM_LOGIN_INFO_KEY, which onViewCreated observes,
     * and then goes to presenter.onTeamSetupResultReceived.
     */
    override fun showTeamSetupScreen(authResponseModel: AuthResponseModel) = launchInViewScope {
        findNavController().navigate(
            LoginDirections.actionLoginToTeamSetup(authResponseModel)
        )
    }

    override fun showRegistrationScreen(email: String, source: Int) = launchInViewScope {
        findNavController().navigate(LoginDirections.actionLoginToRegistration(email, source))
    }

    companion object
}
