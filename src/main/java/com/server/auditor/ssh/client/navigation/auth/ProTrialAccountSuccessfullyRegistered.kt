/*
 * Continue and the Back callback both call finishFlow, which sets the activity result and closes
 * the whole host activity rather than popping back into the flow.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R

/**
 * Shown after an account was created: the account starts with a Pro trial. Continue (or Back) ends
 * the auth flow with the sign-up result.
 */
class ProTrialAccountSuccessfullyRegistered : Fragment(R.layout.pro_trial_account_successfully_registered) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.pro_trial_continue_button).setOnClickListener { finishFlow() }
        // Registered with the view's lifecycle, so the callback is removed with the view, and a
        // later view registers its own.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { finishFlow() }
    }

    private fun finishFlow() {
        requireActivity().setResult(SIGN_UP_RESULT)
        requireActivity().finish()
    }

    private companion object {
        /** The callers count 1 (logged in) and 2 (signed up) as a successful auth flow. */
        const val SIGN_UP_RESULT = 2
    }
}
