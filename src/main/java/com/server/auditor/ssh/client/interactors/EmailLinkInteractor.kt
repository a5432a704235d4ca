/*
 * Turns the repository's download link result into exactly one callback per sendEmail call. The
 * callback runs after the suspended request returns, in the caller's coroutine.
 */
package com.server.auditor.ssh.client.interactors

import com.server.auditor.ssh.client.repository.SendDownloadLinkToEmailRepository
import com.server.auditor.ssh.client.repository.SendDownloadLinkToEmailRepository.DownloadLinkResult
import com.server.auditor.ssh.client.utils.exhaustive

/**
 * Asks the backend to mail the desktop download link and reports the outcome to the callback.
 */
class EmailLinkInteractor(
    private val repository: SendDownloadLinkToEmailRepository,
    private val callback: Callback
) {
    interface Callback {
        fun onSendDownloadLinkToEmailSuccess()
        fun onSendDownloadLinkToEmailNetworkError()
        fun onSendDownloadLinkToEmailFailed(errorMessage: String)
        fun onSendDownloadLinkToEmailThrottled(retryAfter: Int)
        fun onSendDownloadLinkToEmailUnknownError()
        fun onSendDownloadLinkToEmailTimeoutError()
    }

    suspend fun sendEmail() {
        when (val result = repository.sendDownloadLinkToEmail()) {
            DownloadLinkResult.Success -> callback.onSendDownloadLinkToEmailSuccess()
            is DownloadLinkResult.Failed -> callback.onSendDownloadLinkToEmailFailed(result.message)
            is DownloadLinkResult.ThrottlingError -> callback.onSendDownloadLinkToEmailThrottled(result.seconds)
            DownloadLinkResult.NetworkError -> callback.onSendDownloadLinkToEmailNetworkError()
            // A cancelled request is reported as a timeout.
            DownloadLinkResult.Cancelled -> callback.onSendDownloadLinkToEmailTimeoutError()
            // Unknown and every Error go to the unknown-error callback, and the error's details
            // are not passed on.
            DownloadLinkResult.Unknown, is DownloadLinkResult.Error -> callback.onSendDownloadLinkToEmailUnknownError()
        }.exhaustive
    }
}
