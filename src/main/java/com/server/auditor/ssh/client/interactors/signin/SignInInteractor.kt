/*
 * Maps the result of one AuthRepository.detectAction call onto exactly one Callback method. signIn
 * sends the provider token, e-mail and source type to the repository, then picks a callback from
 * the result kind. No state is kept between calls, so each signIn call stands on its own.
 */
package com.server.auditor.ssh.client.interactors.signin

import com.server.auditor.ssh.client.repository.auth.AuthRepository
import com.server.auditor.ssh.client.repository.auth.AuthRepository.CallResult

/**
 * After a sign-in provider (Google, Apple) has vouched for the user, asks the account service
 * whether that leads to signing in to an existing account or signing up a new one.
 */
class SignInInteractor(
    private val authRepository: AuthRepository,
    private val callback: Callback
) {
    interface Callback {
        fun onFirebaseNetworkErrorOccurred()
        fun onFirebaseDetectActionFailed(error: String)
        fun onFirebaseSignInRequire(firebaseToken: String, sourceType: Int, ssoForced: Boolean)
        fun onFirebaseSignUpRequire(firebaseToken: String, email: String, sourceType: Int)
        fun onFirebaseDetectActionThrottled(secondsRemaining: Int)
    }

    /**
     * The call suspends while the repository works. Only an "action" field equal to "sign_up"
     * leads to sign-up. Any other value, or no such field (optString then gives an empty string),
     * leads to sign-in.
     */
    suspend fun signIn(firebaseToken: String, email: String, sourceType: Int) {
        when (val result = authRepository.detectAction(firebaseToken, email, sourceType)) {
            is CallResult.Success -> if (result.body.optString("action") == "sign_up") {
                callback.onFirebaseSignUpRequire(firebaseToken, email, sourceType)
            } else {
                // optBoolean gives false when the body has no "sso_forced" field.
                callback.onFirebaseSignInRequire(firebaseToken, sourceType, result.body.optBoolean("sso_forced"))
            }
            is CallResult.Failed -> callback.onFirebaseDetectActionFailed(result.message)
            is CallResult.Throttled -> callback.onFirebaseDetectActionThrottled(result.seconds)
            // NetworkError is a single object, so it is matched by equality rather than by type.
            // Any other result kind falls through to the failure callback.
            CallResult.NetworkError -> callback.onFirebaseNetworkErrorOccurred()
            else -> callback.onFirebaseDetectActionFailed("")
        }
    }
}
