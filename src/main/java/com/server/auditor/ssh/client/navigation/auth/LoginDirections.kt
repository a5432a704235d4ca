/*
 * Each function pairs a graph action id with the bundle its destination reads. Action is the plain
 * carrier for actions that take arguments; ActionOnlyNavDirections serves those with none.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

/** The login screen's ways out, as the navigation graph names them. */
object LoginDirections {
    private class Action(private val id: Int, private val args: Bundle) : NavDirections {
        override fun getActionId() = id
        override fun getArguments() = args
    }

    /**
     * The keys must match LoginRequireTwoFactorCodeArgs, which reads "email" and
     * "encodedPasswordHex".
     */
    fun actionLoginToLoginRequireTwoFactorCode(email: String, encodedPasswordHex: String): NavDirections =
        Action(
            R.id.action_login_to_loginRequireTwoFactorCode,
            bundleOf("email" to email, "encodedPasswordHex" to encodedPasswordHex)
        )

    fun actionLoginToSingleSignOnFlow(): NavDirections = ActionOnlyNavDirections(R.id.action_login_to_single_sign_on_flow)

    fun actionLoginToRegistration(email: String, source: Int): NavDirections =
        Action(R.id.action_login_to_registration, bundleOf("email" to email, "source" to source))

    /**
     * bundleOf accepts the model only as a Parcelable or Serializable type and throws otherwise.
     */
    fun actionLoginToTeamSetup(authResponseModel: AuthResponseModel): NavDirections =
        Action(R.id.action_login_to_teamSetup, bundleOf("authResponseModel" to authResponseModel))
}
