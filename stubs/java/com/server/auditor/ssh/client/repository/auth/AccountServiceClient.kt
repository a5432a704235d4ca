// Stands in for the account service (the sign-in server behind the API client): it keeps the
// accounts registered through it in memory, logs in an account whose password matches, answers a
// wrong one with the invalid-credentials error (and throttles after five wrong tries in a row),
// asks for a one-time code for accounts its own setting marks for two-factor sign-in, and records
// password-reset requests. It knows no enterprise single-sign-on domain until a test registers one
// (registerSsoDomain); for a registered domain it answers the domain's sign-in page, whose address
// carries the one-time token ("relay_state") the page hands back after signing in. It signs in with
// such a token, or with a sign-in provider's token it was asked about (detectAction), the account
// the token was given for; a sign-up with a provider's token must be for the token's email.
package com.server.auditor.ssh.client.repository.auth

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import java.util.UUID

@Suppress("UNUSED_PARAMETER")
class AccountServiceClient(apiHost: String, apiKey: String, clientId: String) : AccountApi {

    private class Account(val password: String) {
        var otpCode: String? = null
        var planType: String = "Free"
        var failedTries = 0
        var throttledUntil = 0L
    }

    companion object {
        private const val MAX_FAILED_TRIES = 5
        private const val THROTTLE_MILLIS = 60_000L

        private val accounts = mutableMapOf<String, Account>()

        /** The enterprise single-sign-on domains set up on the service. */
        private val ssoDomains = mutableSetOf<String>()

        /** One-time sign-in tokens and the email each was given for. */
        private val signInTokens = mutableMapOf<String, String>()

        /** Sets up enterprise single sign-on for the emails of [domain]. */
        @JvmStatic
        fun registerSsoDomain(domain: String) = synchronized(accounts) {
            ssoDomains.add(domain.lowercase())
        }

        /** The emails that asked for a password reset, in order. */
        @JvmStatic
        val resetRequests = mutableListOf<String>()

        /** The service's setting: the account must give [code] (its authenticator's code) to log in. */
        @JvmStatic
        fun requireTwoFactor(email: String, code: String?) = synchronized(accounts) {
            accounts[key(email)]?.otpCode = code
        }

        /** The service's setting: the account's plan ("Free", "Pro", "Team"). */
        @JvmStatic
        fun setPlanType(email: String, planType: String) = synchronized(accounts) {
            accounts[key(email)]?.planType = planType
        }

        private fun key(email: String) = email.trim().lowercase()
    }

    override fun register(
        email: String, password: String, captchaToken: String?, firebaseToken: String?, sourceType: Int
    ): Response<AuthResponseModel> = synchronized(accounts) {
        if (firebaseToken != null && signInTokens[firebaseToken] != key(email)) {
            return error(400, JSONObject().put("error", "The sign-in provider's token is not valid."))
        }
        if (accounts.containsKey(key(email))) {
            return error(409, JSONObject().put("error", "An account with this email already exists."))
        }
        accounts[key(email)] = Account(password)
        Response.success(session(email, accounts.getValue(key(email))))
    }

    override fun login(email: String, password: String, otpToken: String?): Response<AuthResponseModel> = synchronized(accounts) {
        val account = accounts[key(email)]
        val now = System.currentTimeMillis()
        if (account != null && account.throttledUntil > now) {
            return throttled(account.throttledUntil - now)
        }
        if (account == null || account.password != password) {
            account?.let {
                it.failedTries++
                if (it.failedTries >= MAX_FAILED_TRIES) {
                    it.failedTries = 0
                    it.throttledUntil = now + THROTTLE_MILLIS
                }
            }
            return error(401, JSONObject().put("detail", "Unable to log in with provided credentials."))
        }
        val otpCode = account.otpCode
        if (otpCode != null && otpToken == null) {
            return error(401, JSONObject().put("otp_required", true))
        }
        if (otpCode != null && otpCode != otpToken) {
            return error(401, JSONObject().put("otp_token", "Invalid code."))
        }
        account.failedTries = 0
        Response.success(session(email, account))
    }

    override fun resetPassword(email: String): Response<JSONObject> = synchronized(accounts) {
        resetRequests.add(email)
        Response.success(JSONObject())
    }

    override fun detectAction(firebaseToken: String, email: String, sourceType: Int): Response<JSONObject> =
        synchronized(accounts) {
            signInTokens[firebaseToken] = key(email)
            Response.success(JSONObject().put("action", if (accounts.containsKey(key(email))) "sign_in" else "sign_up"))
        }

    override fun enterpriseSsoUrl(email: String): Response<JSONObject> = synchronized(accounts) {
        val domain = key(email).substringAfter('@')
        if (domain !in ssoDomains) {
            return error(404, JSONObject().put("detail", "No single sign-on is set up for this domain."))
        }
        val token = UUID.randomUUID().toString()
        signInTokens[token] = key(email)
        Response.success(JSONObject().put("url", "https://sso.$domain/login?relay_state=$token"))
    }

    override fun singleSignOnLogin(token: String): Response<AuthResponseModel> = synchronized(accounts) {
        val email = signInTokens.remove(token)
        val account = email?.let { accounts[it] }
            ?: return error(401, JSONObject().put("detail", "The single sign-on token is not valid."))
        Response.success(session(email, account))
    }

    private fun session(email: String, account: Account) = AuthResponseModel(
        ApiKey(email, UUID.randomUUID().toString()),
        BulkAccountResponse(AccountResponse(email, account.planType))
    )

    private fun throttled(millisLeft: Long): Response<AuthResponseModel> =
        error(429, JSONObject().put("detail", "Request was throttled."), ((millisLeft + 999) / 1000).toString())

    private fun <T> error(code: Int, body: JSONObject, retryAfter: String? = null): Response<T> {
        val raw = okhttp3.Response.Builder()
            .code(code)
            .message("Error")
            .protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://localhost/").build())
            .apply { retryAfter?.let { header("Retry-After", it) } }
            .build()
        return Response.error(ResponseBody.create(MediaType.get("application/json"), body.toString()), raw)
    }
}
