/*
 * Builds the directions that leave the registration screen. Only the way to login takes arguments,
 * set on a mutable ActionRegistrationToLogin; the others are ActionOnlyNavDirections with an empty
 * argument bundle.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R

/** The registration screen's ways out, as the navigation graph names them. */
object RegistrationDirections {
    /** To the login screen, with the email to start with and where the sign-in was asked for. */
    class ActionRegistrationToLogin : NavDirections {
        private val arguments = Bundle()

        /**
         * The keys "email" and "source" match what LoginArgs reads.
         */
        fun setEmail(email: String?) = apply { arguments.putString("email", email) }

        fun setSource(source: Int) = apply { arguments.putInt("source", source) }

        override fun getActionId() = R.id.action_registration_to_login

        /**
         * Returns the live bundle, not a copy, so setters called later still change it.
         */
        override fun getArguments() = arguments
    }

    fun actionRegistrationToLogin() = ActionRegistrationToLogin()

    fun actionRegistrationToProTrialAccountSuccessfullyRegistered(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registration_to_proTrialAccountSuccessfullyRegistered)

    fun actionRegistrationToSingleSignOnFlow(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registration_to_single_sign_on_flow)
}
