/*
 * Hosts the welcome carousel and the sign-up and sign-in buttons, sending every button tap and
 * slide change to WelcomeScreenPresenter and carrying out the view commands that the presenter
 * sends back through OnboardingView. Those commands launch LoginActivity flows or the Google
 * sign-in intent, show snackbars and the progress dialog, or finish the host activity with a
 * result. Results from launched activities come back through two ActivityResult launchers and go
 * straight to the presenter. Most commands are wrapped in launchWhenStarted or launchWhenResumed,
 * so they wait until the fragment reaches that state before touching binding, which throws when no
 * view exists.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.RemoteConfigHolder
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.sso.SsoSignInArgs
import com.server.auditor.ssh.client.fragments.sso.SsoSignUpArgs
import com.server.auditor.ssh.client.databinding.WelcomeScreenBinding
import com.server.auditor.ssh.client.navigation.auth.LoginArgs
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs
import com.server.auditor.ssh.client.onboarding2.OnboardingView
import com.server.auditor.ssh.client.plans.carousel.CarouselAdapter
import com.server.auditor.ssh.client.presenters.welcome.WelcomeScreenPresenter
import com.server.auditor.ssh.client.utils.SnackBarHelper
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.authentication.AuthenticationManager
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.launch

// Welcome screen fragment with carousel and authentication options
class WelcomeScreen : MvpAppCompatFragment(), OnboardingView {
    
    companion object {
        /**
         * Experiment keys looked up in the remote config; the values that come back decide the
         * button layout variant.
         */
        private val experimentNames = listOf("android_welcome_screen")
    }

    /**
     * Read once, when the fragment instance is constructed, and shared by the presenter factory
     * and initViews. It is null when RemoteConfigHolder has no current config.
     */
    private val experimentValues =
        RemoteConfigHolder.holder.current()?.getExperimentValues(experimentNames, null)

    private val presenter by moxyPresenter { WelcomeScreenPresenter(experimentValues) }

    private var _binding: WelcomeScreenBinding? = null
    /**
     * Throws when read before onCreateView or after onDestroyView, so every path that touches
     * views must run only while the view exists.
     */
    private val binding: WelcomeScreenBinding
        get() = _binding ?: throw IllegalStateException()

    /**
     * Assigned in onAttach and removed in onDetach, so onDetach depends on onAttach having run
     * first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    private var progressDialog: ProgressDialogBuilder? = null
    private var authManager: AuthenticationManager? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Adapter positions whose Lottie animation has already played once in this fragment instance;
     * playSlideAnimation uses it to skip straight to the last frame on later visits.
     */
    private val animatedSlides = hashSetOf<Int>()

    /**
     * Both launchers are registered in property initializers because AndroidX requires
     * registerForActivityResult to be called before the fragment is created.
     */
    private val authScreenLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onAuthScreenResultReceived(it)
        }
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only the returned Intent is passed on and the result code is ignored, so a cancelled
            // Google picker still reaches the presenter, possibly with null data.
            presenter.onSignOnWithGoogleDataReceived(it.data)
        }

    //region lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = WelcomeScreenBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding when the view is destroyed; any queued coroutine that later reads
        // binding would throw, which is why they are gated on lifecycle state.
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering with this fragment as the lifecycle owner keeps the callback active only
        // while the fragment is at least STARTED. Back presses then go to the presenter instead of
        // the default back behaviour.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.also {
            onBackPressedCallback = it
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDetach() {
        // Explicit removal keeps a later re-attach from stacking a second callback on the
        // dispatcher.
        onBackPressedCallback.remove()
        super.onDetach()
    }

    override fun initViews() {
        // Deferred until STARTED so binding is available. As a result, progressDialog, the button
        // listeners and authManager all stay null or unset until this block runs.
        lifecycleScope.launchWhenStarted {
            progressDialog = ProgressDialogBuilder(getString(R.string.progressdialog_login))

            // True only if some experiment value equals "NoSignUpButtons"; a null map gives null,
            // and comparing it with true yields false, so the default layout is kept.
            val isNoSignUpButtonsVariant = experimentValues?.containsValue("NoSignUpButtons")  == true
            if (isNoSignUpButtonsVariant) {
                with(binding) {
                    nextButton.visibility = View.VISIBLE
                    slideDescription.visibility = View.GONE
                    signUpOptions.visibility = View.GONE
                    // INVISIBLE, not GONE, so the button still takes up its layout space.
                    learnMoreRegistration.visibility = View.INVISIBLE
                }
            }

            setupViews()
            initAuthManager()
        }
    }

    fun onScreenStarted() {
    }

    fun onScreenResumed() {
    }
    //endregion

    //region Actions
    private fun setupViews() {
        setupContinueButton()
        setupGoogleButton()
        setupSignInButton()
        setupEmailButton()
        setupCreateAccountButton()
        setupNextButton()
        setupSkipButton()
    }

    /**
     * The email button and the create-account button both trigger the same presenter action.
     */
    private fun setupEmailButton() = with(binding) {
        emailButton.setOnClickListener {
            presenter.onCreateAccountPressed()
        }
    }

    private fun setupGoogleButton() = with(binding) {
        googleButton.setOnClickListener {
            presenter.onSignInWithGooglePressed()
        }
    }

    private fun setupSignInButton() = with(binding) {
        signInButton.setOnClickListener {
            presenter.onLoginPressed()
        }
    }

    private fun setupCreateAccountButton() = with(binding) {
        createAccountButton.setOnClickListener {
            presenter.onCreateAccountPressed()
        }
    }

    private fun setupSkipButton() = with(binding) {
        skipButton.setOnClickListener {
            presenter.continueWithoutAccount()
        }
    }

    private fun setupNextButton() = with(binding) {
        nextButton.setOnClickListener {
            presenter.onNextButtonPressed()
        }
    }

    /**
     * The learnMoreRegistration button always reports a neutral press, even after
     * changeLearnMoreToContinue relabels it as continue-without-account.
     */
    private fun setupContinueButton() = with(binding) {
        learnMoreRegistration.setOnClickListener {
            presenter.onNeutralButtonPressed()
        }
    }

    override fun updateSkipButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenResumed {
            with(binding) {
                skipButton.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    override fun updateLearnMoreButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenResumed {
            with(binding) {
                // The spacer and the button swap roles. Visible gives a shown button and a
                // collapsed spacer; hidden gives a collapsed button and an invisible spacer that
                // holds its place.
                learnMoreSpacer.visibility = if (isVisible) View.GONE else View.INVISIBLE
                learnMoreRegistration.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    override fun changeLearnMoreToContinue() {
        lifecycleScope.launchWhenStarted {
            binding.learnMoreRegistration.setText(R.string.welcome_carousel_continue_without_account)
        }
    }
    //endregion

    //region authentication
    private fun onAuthScreenResultReceived(result: ActivityResult) {
        lifecycleScope.launchWhenResumed {
            // Codes 1 and 2 both finish with the returned data, and 3 continues without an
            // account. Any other code, including RESULT_OK (-1) and RESULT_CANCELED (0), is
            // ignored and the welcome screen stays open.
            when (result.resultCode) {
                1, 2 -> {
                    presenter.finishByRequest(result.data)
                }

                3 -> {
                    presenter.continueWithoutAccount()
                }
            }
        }
    }

    /**
     * Builds the manager with the presenter as its collaborator, then signs out of both the
     * manager and its Google client, so no earlier session is active when sign-in is offered.
     */
    private fun initAuthManager() {
        authManager = AuthenticationManager(requireActivity(), presenter)
        authManager?.signOut()
        googleSignInClient = authManager?.googleSignInClient
        googleSignInClient?.signOut()
    }

    override fun authenticateWithApple() {
        lifecycleScope.launchWhenStarted {
            authManager?.signInWithApple()
        }
    }

    override fun authenticateWithGoogle() {
        lifecycleScope.launchWhenStarted {
            // If initAuthManager has not run yet, the client is null and the request is dropped
            // without feedback.
            googleSignInClient?.let { client ->
                val signInIntent = client.signInIntent
                googleSignInLauncher.launch(signInIntent)
            }
        }
    }

    override fun startGoogleSignOnProcess(intent: Intent?) {
        lifecycleScope.launchWhenStarted {
            authManager?.signInWithGoogle(intent)
        }
    }
    //endregion

    //region dialogs
    fun onGoogleAuthFailed(error: String) {
        presenter.onGoogleAuthFailed(error)
    }

    override fun showLoginScreen() {
        lifecycleScope.launchWhenStarted {
            // The action string chooses the login flow inside LoginActivity. Source 109 is
            // attached to the login args, and the same value is used for sign-up and SSO sign-up.
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "loginFlowAction"
                putExtra(
                    "extraTheme",
                    getDefaultTheme()
                )
                putExtras(
                    LoginArgs.Builder()
                        .setSource(109)
                        .build()
                        .toBundle()
                )
            }
            authScreenLauncher.launch(intent)
        }
    }

    override fun showSignUpScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "registrationFlowAction"
                putExtra(
                    "extraTheme",
                    getDefaultTheme()
                )
                putExtras(
                    RegistrationArgs.Builder()
                        .setSource(109)
                        .setFromWelcomeScreen(true)
                        .build()
                        .toBundle()
                )
            }
            authScreenLauncher.launch(intent)
        }
    }

    fun onAppleAuthFailed(error: String) {
        presenter.onAppleAuthFailed(error)
    }

    fun onFirebaseAuthWarning(message: String) {
        presenter.onFirebaseAuthWarning(message)
    }

    override fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            SnackBarHelper
                .createInfoSnackbar(requireActivity(), binding.welcomeScreenLayout, message, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * SSO sign-in opens LoginActivity at start destination 1, while SSO sign-up uses 0. Both share
     * the single-sign-on action.
     */
    override fun showSSOSignInScreen(firebaseToken: String, sourceType: Int, isSsoTeam: Boolean) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "singleSignOnFlowAction"
                putExtra(
                    "extraTheme",
                    getDefaultTheme()
                )
                putExtra(
                    "navigationStartDestination",
                    1
                )
                putExtras(
                    SsoSignInArgs.Builder(
                        "",
                        firebaseToken,
                        null,
                        sourceType
                    )
                        .setIsSsoTeam(isSsoTeam)
                        .build()
                        .toBundle()
                )
            }
            authScreenLauncher.launch(intent)
        }
    }

    override fun showSSOSignUpScreen(firebaseToken: String, email: String, sourceType: Int) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "singleSignOnFlowAction"
                putExtra(
                    "extraTheme",
                    getDefaultTheme()
                )
                putExtra(
                    "navigationStartDestination",
                    0
                )
                putExtras(
                    SsoSignUpArgs.Builder(
                        email,
                        firebaseToken,
                        sourceType,
                        109
                    ).build().toBundle()
                )
            }
            authScreenLauncher.launch(intent)
        }
    }

    override fun updateProgressDialogVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            // If initViews has not yet created the dialog, show and dismiss requests are both
            // dropped.
            progressDialog?.let {
                if (isVisible)  it.show(requireActivity())
                else  it.dismiss()
            }
        }
    }
    //endregion

    //region finish
    override fun finishByRequest(intent: Intent?) {
        lifecycleScope.launchWhenStarted {
            // Skipped when the fragment is no longer attached; otherwise the host activity returns
            // RESULT_OK with the given intent, which may be null.
            activity?.let {
                it.setResult(Activity.RESULT_OK, intent)
                it.finish()
            }
        }
    }

    override fun finishWithCancel() {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                it.setResult(Activity.RESULT_CANCELED)
                it.finish()
            }
        }
    }

    override fun finishNotInitiated() {
        lifecycleScope.launchWhenStarted {
            // Returns the custom result code 2 with no data, unlike the OK and cancel paths above.
            activity?.setResult(2)
            activity?.finish()
        }
    }
    //endregion

    //region google
    override fun performGoogleClientSignOut() {
        lifecycleScope.launchWhenStarted {
            googleSignInClient?.signOut()
        }
    }
    //endregion

    //region firebase
    override fun performFirebaseAuthManagerSignOut() {
        lifecycleScope.launchWhenStarted {
            authManager?.signOut()
        }
    }
    //endregion

    //region view pager
    private fun setupCarousel(
        pager: ViewPager2,
        adapter: CarouselAdapter,
        initialPage: Int
    ) {
        pager.adapter = adapter
        // Keeps up to three pages on each side of the current one laid out, which raises the
        // chance that playSlideAnimation finds a view holder. Turning clipping off lets
        // neighbouring pages draw outside their bounds.
        pager.offscreenPageLimit = 3
        pager.setCurrentItem(initialPage, false)
        pager.clipChildren = false
        pager.clipToPadding = false
        
        // Register callback to track slide changes
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Fires for swipes and for programmatic moves such as selectSlide, so the
                // presenter sees each change from either source.
                presenter.onSlideSelected(position)
            }
        })
    }

    /**
     * Unlike most commands, this one is not lifecycle-gated and reads binding directly, so the
     * presenter must call it while the view exists.
     */
    override fun initWelcomeSlider(slides: List<Int>, initialPage: Int) {
        val adapter = CarouselAdapter(slides)
        val pager: ViewPager2 = binding.welcomeCarouselPager
        setupCarousel(pager, adapter, initialPage)
    }

    override fun selectSlide(position: Int) {
        lifecycleScope.launchWhenResumed {
            // Smooth-scrolls the pager, which in turn fires onPageSelected and reports the new
            // position back to the presenter.
            binding.welcomeCarouselPager.setCurrentItem(position, true)
        }
    }

    override fun changeSlideDescription(position: Int) {
        lifecycleScope.launchWhenStarted {
            // Only positions 0 to 2 have text; for any other position the coroutine returns and
            // the previous description stays on screen.
            val text = when (position) {
                0 -> getString(R.string.signup_to_use_on_different_platforms)
                1 -> getString(R.string.signup_to_enable_secure_sync)
                2 -> getString(R.string.signup_to_sync_with_desktop)
                else -> return@launchWhenStarted
            }
            binding.slideDescription.setText(text)
        }
    }

    override fun playSlideAnimation(position: Int) {
        lifecycleScope.launch {
            // The block runs again every time the view lifecycle re-enters STARTED, and each call
            // to this method starts its own coroutine that repeats this way.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                val adapterPosition = position
                
                val viewPager = binding.welcomeCarouselPager
                // Relies on ViewPager2 holding its internal RecyclerView as child 0.
                val recyclerView = viewPager.getChildAt(0) as RecyclerView
                // Returns null when that page is not currently laid out. The position is still
                // added to animatedSlides, so it will never animate later.
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition)
                val animationView = viewHolder?.itemView?.findViewById<LottieAnimationView>(R.id.animated_image)

                // The first visit plays the animation. For example, slide 1 plays on its first
                // selection, and every later run sets progress to 1.0f, showing the final frame.
                if (animatedSlides.contains(adapterPosition).not()) {
                    animationView?.playAnimation()
                    animatedSlides.add(adapterPosition)
                } else {
                    animationView?.progress = 1.0f
                }
            }
        }
    }
    //endregion

    //region sso
    fun onGoogleAuthSuccess(ssoToken: String, email: String) {
        // Both success callbacks pass the SSO token and email to the presenter unchanged.
        presenter.onGoogleAuthSuccess(ssoToken, email)
    }

    fun onAppleAuthSuccess(ssoToken: String, email: String) {
        presenter.onAppleAuthSuccess(ssoToken, email)
    }
    //endregion

    private fun getDefaultTheme(): Int {
        // Every LoginActivity launch here passes this fixed theme value.
        return 1
    }
}
