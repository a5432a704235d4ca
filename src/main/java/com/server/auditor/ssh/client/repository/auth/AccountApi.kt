/*
 * Declares the raw account calls that AuthRepository wraps and that AccountServiceClient
 * implements. Each call returns the Retrofit response as it is, leaving the status codes and error
 * bodies for the caller to read.
 */
package com.server.auditor.ssh.client.repository.auth

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import org.json.JSONObject
import retrofit2.Response

/**
 * The account service's calls, as the API client makes them. Errors come back as the service's
 * status codes with a JSON body; a throttled call carries a Retry-After header.
 */
interface AccountApi {
    /**
     * A 409 answer: the email has an account; a 403 with "captcha_required": a reCAPTCHA token must come along.
     * A single-sign-on sign-up brings the sign-in provider's token and the provider (sourceType).
     */
    fun register(
        email: String, password: String, captchaToken: String? = null, firebaseToken: String? = null, sourceType: Int = 0
    ): Response<AuthResponseModel>

    /**
     * A null otpToken sends no two-factor code. AuthRepository turns otp_required and otp_token in
     * the error body into its two-factor results.
     */
    fun login(email: String, password: String, otpToken: String?): Response<AuthResponseModel>

    fun resetPassword(email: String): Response<JSONObject>

    /** Tells whether a token from a sign-in provider belongs to an account ("sign_in") or not ("sign_up"). */
    fun detectAction(firebaseToken: String, email: String, sourceType: Int): Response<JSONObject>

    /**
     * AuthRepository reads this through its shared call, so a 404 becomes NotFound and a 400
     * becomes Failed with the body's error field.
     */
    fun enterpriseSsoUrl(email: String): Response<JSONObject>

    /** Signs in with a sign-in provider's token or an enterprise domain's one-time token. */
    fun singleSignOnLogin(token: String): Response<AuthResponseModel>
}
