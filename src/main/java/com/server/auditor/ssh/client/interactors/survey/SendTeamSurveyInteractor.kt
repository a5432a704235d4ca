/*
 * Sends a team survey response through the repository and reports the outcome either to a callback
 * or as a returned value. sendTeamSurvey maps each repository SurveyResult to one callback method.
 * sendTeamSurveyBlocking plugs in a callback that resumes a suspended coroutine with the matching
 * SendTeamSurveyResult, so a caller without coroutines gets the same outcome by blocking its
 * thread.
 */
package com.server.auditor.ssh.client.interactors.survey

import com.server.auditor.ssh.client.repository.SendTeamSurveyApiRepository
import com.server.auditor.ssh.client.repository.SendTeamSurveyApiRepository.SurveyResult
import com.server.auditor.ssh.client.utils.exhaustive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class SendTeamSurveyInteractor(
    private val sendTeamSurveyApiRepository: SendTeamSurveyApiRepository
) {

    /**
     * Mirrors the repository's four outcomes so that the blocking call can return them as one
     * value.
     */
    sealed class SendTeamSurveyResult {
        object Success : SendTeamSurveyResult()
        object Failure : SendTeamSurveyResult()
        object Cancelled : SendTeamSurveyResult()
        data class Error(val exception: Exception) : SendTeamSurveyResult()
    }

    interface SendTeamSurveyCallback {
        fun onSuccess()
        fun onFailed()
        fun onCancelled()
        fun onError(exception: Exception)
    }


    suspend fun sendTeamSurvey(
        surveyId: Int,
        body: String?,
        responseType: String,
        callback: SendTeamSurveyCallback
    ) {
        // Exactly one branch runs per call. The exhaustive call makes a new SurveyResult variant
        // fail to compile until it is mapped here.
        when (val result = sendTeamSurveyApiRepository.sendTeamSurvey(surveyId, body, responseType)) {
            SurveyResult.Success -> callback.onSuccess()
            SurveyResult.Failure -> callback.onFailed()
            SurveyResult.Cancelled -> callback.onCancelled()
            is SurveyResult.Error -> callback.onError(result.exception)
        }.exhaustive
    }

    fun sendTeamSurveyBlocking(
        surveyId: Int,
        body: String?,
        responseType: String
    ) = runBlocking {
        // Waits until one callback method resumes the continuation, and that value is what
        // runBlocking, and so this function, returns.
        return@runBlocking suspendCancellableCoroutine<SendTeamSurveyResult> { continuation ->
            // Resumes the waiting coroutine with the result reported to the callback
            val resumeCallback = object : SendTeamSurveyCallback {
                override fun onSuccess() {
                    continuation.resume(SendTeamSurveyResult.Success)
                }

                override fun onFailed() {
                    continuation.resume(SendTeamSurveyResult.Failure)
                }

                override fun onCancelled() {
                    continuation.resume(SendTeamSurveyResult.Cancelled)
                }

                override fun onError(exception: Exception) {
                    continuation.resume(SendTeamSurveyResult.Error(exception))
                }
            }
            // The suspendCancellableCoroutine block is not a suspend lambda, so sendTeamSurvey
            // runs under its own runBlocking here, and the callback resumes the continuation
            // before the block returns.
            runBlocking {
                sendTeamSurvey(
                    surveyId,
                    body,
                    responseType,
                    resumeCallback
                )
            }
        }
    }

}
