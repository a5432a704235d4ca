/*
 * Asks the server to email a download link and turns the outcome into a DownloadLinkResult.
 * sendDownloadLinkToEmail makes the call on the network dispatcher and returns Success for a 2xx
 * response. For any other response it calls toResult, which reads the status code together with
 * either the JSON error body or the Retry-After header. Thrown exceptions and a missing REST
 * interface each map to their own result case.
 */
package com.server.auditor.ssh.client.repository

import com.server.auditor.ssh.client.app.AppContext
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException

class SendDownloadLinkToEmailRepository {
    sealed class DownloadLinkResult {
        object Success : DownloadLinkResult()
        data class Failed(val message: String) : DownloadLinkResult()
        data class Error(val exception: Exception) : DownloadLinkResult()
        data class ThrottlingError(val seconds: Int) : DownloadLinkResult()
        object NetworkError : DownloadLinkResult()
        object Cancelled : DownloadLinkResult()
        object Unknown : DownloadLinkResult()
    }

    /**
     * Only 400, 401 and 429 can give a specific result; any other status code, or a response
     * lacking the expected content, yields Unknown.
     */
    private fun Response<Void>.toResult(): DownloadLinkResult {
        return when (code()) {
            400 -> {
                // The "error" string from the body becomes Failed; a missing body, a missing key
                // or unparsable JSON falls through to Unknown.
                errorBody()?.let(::extractError)?.let { error ->
                    DownloadLinkResult.Failed(error)
                } ?: DownloadLinkResult.Unknown
            }
            401 -> {
                // The same handling as 400, but the message is read from the "detail" key.
                errorBody()?.let(::extractDetail)?.let { detail ->
                    DownloadLinkResult.Failed(detail)
                } ?: DownloadLinkResult.Unknown
            }
            429 -> {
                val retryAfter = headers()["Retry-After"]
                if (retryAfter.isNullOrEmpty()) {
                    DownloadLinkResult.Unknown
                } else {
                    // Retry-After is parsed as whole seconds, so "30" gives ThrottlingError(30); a
                    // non-integer value still reports throttling, with -1 seconds.
                    DownloadLinkResult.ThrottlingError(retryAfter.toIntOrNull() ?: -1)
                }
            }
            else -> DownloadLinkResult.Unknown
        }
    }

    suspend fun sendDownloadLinkToEmail(): DownloadLinkResult {
        // If restInterface() returns null, no request is made and the result is Unknown.
        return AppContext.apiClientFactory.restInterface()?.let { restInterface ->
            try {
                val response = withContext(AppContext.networkDispatcher) {
                    restInterface.sendDownloadLinkToEmail()
                }
                if (response.isSuccessful) {
                    DownloadLinkResult.Success
                } else {
                    response.toResult()
                }
            } catch (e: IOException) {
                DownloadLinkResult.NetworkError
            } catch (e: TimeoutCancellationException) {
                DownloadLinkResult.Cancelled
            } catch (e: Exception) {
                DownloadLinkResult.Error(e)
            }
        } ?: run {
            DownloadLinkResult.Unknown
        }
    }

    companion object {
        private fun extractDetail(errorBody: ResponseBody?): String? {
            return try {
                // A null body becomes an empty string, which JSONObject rejects with
                // JSONException, so the result is null; string() consumes the body, so it can be
                // read only once.
                val rawJson = errorBody?.string() ?: ""
                JSONObject(rawJson).let { json ->
                    if (json.has("detail")) json.getString("detail") else null
                }
            } catch (e: JSONException) {
                null
            }
        }

        private fun extractError(errorBody: ResponseBody?): String? {
            return try {
                val rawJson = errorBody?.string() ?: ""
                JSONObject(rawJson).let { json ->
                    if (json.has("error")) json.getString("error") else null
                }
            } catch (e: JSONException) {
                null
            }
        }
    }

}
