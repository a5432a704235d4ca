/*
 * Shows the passphrase explanation as the view of a Moxy presenter, which gets the sign-up email,
 * token, provider and source from this screen's arguments. The fragment only forwards taps and
 * Back to the presenter. It then carries out what the presenter asks: show the message, open the
 * explanatory page, go on to registration or leave.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.PassphraseView
import com.server.auditor.ssh.client.databinding.ActionBarBinding
import com.server.auditor.ssh.client.navigation.auth.RegistrationArgs
import com.server.auditor.ssh.client.presenters.sso.PassphraseExplanationPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The first step of a single-sign-on sign-up: explains that the account's data is encrypted with a
 * passphrase, then goes on to the sign-up screen.
 */
class PassphraseExplanation : MvpAppCompatFragment(R.layout.passphrase_explanation), PassphraseView {

    /**
     * Built once by Moxy from the navigation arguments and kept by it when the fragment is
     * recreated.
     */
    private val presenter by moxyPresenter {
        val args = SsoSignUpArgs.fromBundle(requireArguments())
        PassphraseExplanationPresenter(args.email, args.firebaseToken, args.sourceType, args.source)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view's lifecycle, so system Back reaches the presenter only while this view
        // exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            presenter.onBackPressed()
        }
    }

    /**
     * Wires the action bar and both buttons; what each tap does is decided by the presenter.
     */
    override fun initView() {
        val view = requireView()
        val actionBar = ActionBarBinding.bind(view.findViewById(R.id.action_bar))
        actionBar.title.setText(R.string.passphrase_explanation_title)
        actionBar.backButton.setOnClickListener { presenter.onBackPressed() }
        view.findViewById<View>(R.id.passphrase_learn_more).setOnClickListener { presenter.onLearnMoreClicked() }
        view.findViewById<View>(R.id.passphrase_continue_button).setOnClickListener { presenter.onContinueClicked() }
    }

    override fun showStartupMessage() {
        requireView().findViewById<TextView>(R.id.passphrase_explanation_message)
            .setText(R.string.passphrase_explanation_message)
    }

    override fun openPassphraseExplanationLink() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.passphrase_explanation_link)))
        // Without an app that can open the page, the tap does nothing rather than letting
        // startActivity throw.
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * The sign-up screen with the email, token and provider the sign-in provider gave; the
     * single-sign-on steps are left.
     */
    override fun navigateToSignUpScreen(email: String, firebaseToken: String, sourceType: Int, source: Int) {
        val args = RegistrationArgs.Builder().setEmail(email).setSource(source)
            .setFirebaseToken(firebaseToken).setSourceType(sourceType).build().toBundle()
        // Popping up to and including the single-sign-on flow means Back from registration skips
        // these steps.
        findNavController().navigate(
            R.id.registration, args,
            NavOptions.Builder().setPopUpTo(R.id.single_sign_on_flow, true).build()
        )
    }

    override fun navigateUp() {
        // When this screen is the first on the back stack, the activity ends with a cancelled
        // result.
        if (!findNavController().popBackStack()) {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }
}
