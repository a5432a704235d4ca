/*
 * Posts a team survey result through the sync REST interface on the injected dispatcher and
 * reduces the outcome to a SurveyResult. A 2xx response gives Success. A non-2xx response, or no
 * sync interface being available, gives Failure. An IOException is reported as Cancelled, and any
 * other exception is wrapped in Error.
 */
package com.server.auditor.ssh.client.repository

import com.server.auditor.ssh.client.app.ApiClientFactory
import com.server.auditor.ssh.client.synchronization.api.models.user.PostSurveyPayload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class SendTeamSurveyApiRepository(
    private val apiClientFactory: ApiClientFactory,
    private val networkDispatcher: CoroutineDispatcher
) {

    sealed class SurveyResult {
        data class Error(val exception: Exception) : SurveyResult()
        object Success : SurveyResult()
        object Failure : SurveyResult()
        object Cancelled : SurveyResult()
    }

    suspend fun sendTeamSurvey(score: Int, comment: String?, contact: String): SurveyResult {
        return apiClientFactory.syncRestInterface()?.let { syncRestInterface ->
            val payload = PostSurveyPayload(score, contact, comment)
            try {
                val response = withContext(networkDispatcher) {
                    syncRestInterface.postSurveyResult(payload)
                }
                if (response.isSuccessful) {
                    SurveyResult.Success
                } else {
                    SurveyResult.Failure
                }
            } catch (e: IOException) {
                SurveyResult.Cancelled
            } catch (e: Exception) {
                SurveyResult.Error(e)
            }
        } ?: run {
            // A null syncRestInterface skips the request entirely.
            SurveyResult.Failure
        }
    }
}
