/*
 * Drives a promo screen that lets the user copy a desktop download link or have it sent by email.
 * Button handlers record an analytics event in AppPreferences and then set the matching
 * ProgressButton to Loading. The email path hands off to EmailLinkInteractor, which reports back
 * through this presenter's callback overrides. Those overrides set the send button to Idle or
 * Error and push an EmailLinkState describing the outcome. Handlers and callbacks run their view
 * updates in presenterScope.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.interactors.EmailLinkInteractor
import com.server.auditor.ssh.client.repository.SendDownloadLinkToEmailRepository
import com.server.auditor.ssh.client.utils.preferences.AppPreferences
import com.server.auditor.ssh.client.view.quickimport.QuickImportDesktopPromoScreenView
import com.server.auditor.ssh.client.widget.ProgressButton
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import moxy.MvpPresenter
import moxy.presenterScope

class QuickImportDesktopPromoScreenPresenter :
    MvpPresenter<QuickImportDesktopPromoScreenView>(),
    EmailLinkInteractor.Callback {

    private val appPreferences = AppPreferences.getInstance()
    /**
     * The interactor receives this presenter as its callback, so send results arrive through the
     * override methods below.
     */
    private val emailInteractor = EmailLinkInteractor(
        SendDownloadLinkToEmailRepository(),
        this
    )

    /**
     * These are the values given to showEmailLinkState; CustomError carries the message text
     * passed into onSendDownloadLinkToEmailFailed.
     */
    sealed class EmailLinkState {
        object Sending : EmailLinkState()
        object UnknownError : EmailLinkState()
        object TimeoutError : EmailLinkState()
        object NetworkError : EmailLinkState()
        data class CustomError(val errorMessage: String) : EmailLinkState()
    }

    companion object {
        /**
         * This is how long the copy button waits before returning to Idle after a successful copy.
         */
        private const val IDLE_STATE_DELAY_MILLIS = 500L
        private const val TIMEOUT_SEND_EMAIL_MILLIS = 3_000L
    }

    override fun onSendDownloadLinkToEmailSuccess() {
        presenterScope.launch {
            viewState.setSendButtonState(ProgressButton.State.Idle)
        }
    }

    fun onCloseButtonClicked() {
        presenterScope.launch {
            viewState.close()
        }
    }

    fun onCopyDownloadLinkButtonClicked() {
        presenterScope.launch {
            appPreferences.reportCopyDownloadLinkClicked()

            // The copy button stays Loading until onDownloadLinkCopied or onDownloadLinkNotCopied
            // changes it.
            viewState.setCopyButtonState(ProgressButton.State.Loading)
            viewState.showLinkCopiedMessage()
        }
    }

    fun onDownloadLinkCopied() {
        presenterScope.launch {
            // The 500 ms pause keeps the Loading state visible briefly before the button resets to
            // Idle.
            delay(IDLE_STATE_DELAY_MILLIS)
            viewState.setCopyButtonState(ProgressButton.State.Idle)
        }
    }

    fun onDownloadLinkNotCopied() {
        presenterScope.launch {
            viewState.setCopyButtonState(ProgressButton.State.Error)
        }
    }

    fun onGetLinkViaEmailButtonClicked() {
        presenterScope.launch {
            appPreferences.reportGetLinkViaEmailClicked()

            // The view switches to Sending before the request starts, so the user sees progress
            // during the send.
            viewState.showEmailLinkState(EmailLinkState.Sending)
            viewState.setSendButtonState(ProgressButton.State.Loading)

            // Sending is abandoned if it does not finish within the timeout.
            withTimeout(TIMEOUT_SEND_EMAIL_MILLIS) {
                // When 3,000 ms pass, withTimeout throws TimeoutCancellationException, which ends
                // this launched coroutine as a cancellation.
                emailInteractor.sendEmail()
            }
        }
    }

    override fun onSendDownloadLinkToEmailNetworkError() {
        presenterScope.launch {
            viewState.setSendButtonState(ProgressButton.State.Error)
            viewState.showEmailLinkState(EmailLinkState.NetworkError)
        }
    }

    override fun onSendDownloadLinkToEmailFailed(errorMessage: String) {
        presenterScope.launch {
            viewState.setSendButtonState(ProgressButton.State.Error)
            viewState.showEmailLinkState(EmailLinkState.CustomError(errorMessage))
        }
    }

    /**
     * A throttled send only resets the button to Idle; no EmailLinkState is shown for it.
     */
    override fun onSendDownloadLinkToEmailThrottled(retryAfter: Int) {
        presenterScope.launch {
            viewState.setSendButtonState(ProgressButton.State.Idle)
        }
    }

    override fun onSendDownloadLinkToEmailUnknownError() {
        presenterScope.launch {
            viewState.setSendButtonState(ProgressButton.State.Error)
            viewState.showEmailLinkState(EmailLinkState.UnknownError)
        }
    }

    override fun onSendDownloadLinkToEmailTimeoutError() {
        presenterScope.launch {
            viewState.setSendButtonState(ProgressButton.State.Error)
            viewState.showEmailLinkState(EmailLinkState.TimeoutError)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // This runs once, on the first view attach, and directly rather than inside
        // presenterScope.
        viewState.initViews()
    }
}
