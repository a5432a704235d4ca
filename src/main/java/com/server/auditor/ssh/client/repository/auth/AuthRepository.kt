/*
 * Runs each AccountApi call inside withContext(Dispatchers.IO) and turns the response into a
 * sealed result, so callers branch on outcomes rather than status codes. Login, register and
 * single-sign-on login each have their own mapping, and the other calls share call. An IOException
 * during the request becomes NetworkError. A status that matches no branch becomes Unexpected.
 */
package com.server.auditor.ssh.client.repository.auth

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

/**
 * Talks to the account service: log in (with or without a two-factor code), reset the password,
 * ask what a sign-in provider's token leads to, find the enterprise single-sign-on page, and sign in
 * with a single-sign-on token.
 */
class AuthRepository(apiHost: String, apiKey: String, clientId: String) {

    /**
     * The client is built here from the constructor's values, so this class always talks to
     * AccountServiceClient.
     */
    private val api: AccountApi = AccountServiceClient(apiHost, apiKey, clientId)

    sealed class LoginResult {
        data class Success(val authResponse: AuthResponseModel) : LoginResult()
        object TwoFactorRequired : LoginResult()
        object InvalidOtp : LoginResult()
        data class InvalidCredentials(val message: String) : LoginResult()
        data class Throttled(val seconds: Int) : LoginResult()
        object NetworkError : LoginResult()
        object Unexpected : LoginResult()
    }

    sealed class RegisterResult {
        data class Success(val authResponse: AuthResponseModel) : RegisterResult()
        object AccountExists : RegisterResult()
        object CaptchaRequired : RegisterResult()
        data class Failed(val message: String) : RegisterResult()
        data class Throttled(val seconds: Int) : RegisterResult()
        object NetworkError : RegisterResult()
        object Unexpected : RegisterResult()
    }

    sealed class CallResult {
        data class Success(val body: JSONObject) : CallResult()
        data class Failed(val message: String) : CallResult()
        data class Throttled(val seconds: Int) : CallResult()
        object NotFound : CallResult()
        object NetworkError : CallResult()
        object Unexpected : CallResult()
    }

    suspend fun login(email: String, encodedPassword: ByteArray, otpToken: String? = null): LoginResult =
        withContext(Dispatchers.IO) {
            try {
                // The password arrives already encoded as bytes and is turned into the string the
                // API takes as US-ASCII.
                val response = api.login(email, String(encodedPassword, Charsets.US_ASCII), otpToken)
                val body = response.body()
                // The error body is read once, before the branches, because an OkHttp response
                // body can be consumed only once. On a successful response it is null, which gives
                // an empty object.
                val error = errorJson(response)
                // Order matters here. A 429 wins over anything in the body, and the two otp checks
                // come before the 401 check. For example, a 401 whose body is {"otp_required":
                // true} gives TwoFactorRequired, not InvalidCredentials.
                when {
                    // A 2xx response with no body has an empty error object and matches no later
                    // code, so it ends as Unexpected.
                    response.isSuccessful && body != null -> LoginResult.Success(body)
                    response.code() == 429 -> LoginResult.Throttled(retryAfter(response))
                    error.optBoolean("otp_required") -> LoginResult.TwoFactorRequired
                    // The mere presence of otp_token in the error body reports the code as
                    // invalid, whatever that key's value is.
                    error.has("otp_token") -> LoginResult.InvalidOtp
                    response.code() == 401 -> LoginResult.InvalidCredentials(error.optString("detail"))
                    else -> LoginResult.Unexpected
                }
            } catch (e: IOException) {
                LoginResult.NetworkError
            }
        }

    suspend fun register(
        email: String, encodedPassword: ByteArray, captchaToken: String?, firebaseToken: String? = null, sourceType: Int = 0
    ): RegisterResult =
        withContext(Dispatchers.IO) {
            try {
                val response = api.register(email, String(encodedPassword, Charsets.US_ASCII), captchaToken, firebaseToken, sourceType)
                val body = response.body()
                when {
                    response.isSuccessful && body != null -> RegisterResult.Success(body)
                    response.code() == 409 -> RegisterResult.AccountExists
                    // Only a 403 body is checked for captcha_required, so a 403 without it falls
                    // through to Unexpected. For a 409 the body is never read.
                    response.code() == 403 && errorJson(response).optBoolean("captcha_required") -> RegisterResult.CaptchaRequired
                    response.code() == 429 -> RegisterResult.Throttled(retryAfter(response))
                    // The message is the body's error field, or an empty string when the field is
                    // absent or the body is not JSON.
                    response.code() == 400 -> RegisterResult.Failed(errorJson(response).optString("error"))
                    else -> RegisterResult.Unexpected
                }
            } catch (e: IOException) {
                RegisterResult.NetworkError
            }
        }

    suspend fun resetPassword(email: String): CallResult = call { api.resetPassword(email) }

    suspend fun detectAction(firebaseToken: String, email: String, sourceType: Int): CallResult =
        call { api.detectAction(firebaseToken, email, sourceType) }

    suspend fun getEnterpriseSsoUrl(email: String): CallResult = call { api.enterpriseSsoUrl(email) }

    /**
     * Only success and 401 are told apart here. A throttled or any other failed answer becomes
     * Unexpected, and no two-factor result can come out.
     */
    suspend fun singleSignOnLogin(token: String): LoginResult =
        withContext(Dispatchers.IO) {
            try {
                val response = api.singleSignOnLogin(token)
                val body = response.body()
                when {
                    response.isSuccessful && body != null -> LoginResult.Success(body)
                    response.code() == 401 -> LoginResult.InvalidCredentials(errorJson(response).optString("detail"))
                    else -> LoginResult.Unexpected
                }
            } catch (e: IOException) {
                LoginResult.NetworkError
            }
        }

    /**
     * This is shared by the JSON-returning calls. Any 2xx counts as success, and a missing body
     * becomes an empty JSONObject so callers always get an object. Only 429, 404 and 400 have
     * results of their own.
     */
    private suspend fun call(request: () -> Response<JSONObject>): CallResult =
        withContext(Dispatchers.IO) {
            try {
                val response = request()
                val body = response.body()
                when {
                    response.isSuccessful -> CallResult.Success(body ?: JSONObject())
                    response.code() == 429 -> CallResult.Throttled(retryAfter(response))
                    response.code() == 404 -> CallResult.NotFound
                    response.code() == 400 -> CallResult.Failed(errorJson(response).optString("error"))
                    else -> CallResult.Unexpected
                }
            } catch (e: IOException) {
                CallResult.NetworkError
            }
        }

    /**
     * Retry-After is read as whole seconds. A missing header, or a value such as an HTTP date that
     * is not an integer, gives -1. For example, "30" gives 30.
     */
    private fun retryAfter(response: Response<*>): Int =
        response.headers()["Retry-After"]?.toIntOrNull() ?: -1

    /**
     * A null or non-JSON error body yields an empty JSONObject, so opt lookups on it give false or
     * an empty string instead of throwing. An IOException while reading the body is not caught
     * here, so the caller's catch reports NetworkError.
     */
    private fun errorJson(response: Response<*>): JSONObject =
        response.errorBody()?.string()?.let { runCatching { JSONObject(it) }.getOrNull() } ?: JSONObject()
}
