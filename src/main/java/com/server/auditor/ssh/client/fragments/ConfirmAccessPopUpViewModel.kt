/*
 * Fetches one team member for an access request as soon as it is created. Later it confirms that
 * member's access or snoozes the message on request. The network calls run on
 * AppContext.networkDispatcher; lookup and confirmation publish their outcome through uiState, and
 * the snooze call reports nothing.
 */
package com.server.auditor.ssh.client.fragments

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.navigation.InAppMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the team member an access request is about and confirms their access on the team backend.
 */
class ConfirmAccessPopUpViewModel(
    application: Application,
    private val inAppMessage: InAppMessage
) : AndroidViewModel(application) {

    /**
     * Loading, then Success or Failure, come from the member lookup; Indeterminate, then Idle or
     * Error, come from confirming.
     */
    sealed class UiState {
        object Loading : UiState()
        data class Success(val contactAvatarInfo: ContactAvatarInfo) : UiState()
        data class Failure(val message: String) : UiState()
        data class Error(val message: String) : UiState()
        object Idle : UiState()
        object Indeterminate : UiState()
    }

    /**
     * Starts as Loading, so an observer sees it before the lookup finishes.
     */
    private val state = MutableLiveData<UiState>(UiState.Loading)
    val uiState: LiveData<UiState> = state

    init {
        viewModelScope.launch {
            // The state is set after withContext returns, back on the main thread where
            // viewModelScope runs, as LiveData.value requires.
            state.value = try {
                val response = withContext(AppContext.networkDispatcher) {
                    api()?.getTeamMember(inAppMessage.teamMemberId)
                }
                val member = response?.body()
                // A null api, a null response or a null body all end as member-not-found; only a
                // thrown exception gives the network message.
                if (member != null) {
                    UiState.Success(ContactAvatarInfo(member.email, member.avatar?.let(Uri::parse), member.avatarId))
                } else {
                    UiState.Failure(getApplication<Application>().getString(R.string.confirm_access_member_not_found))
                }
            } catch (e: Exception) {
                UiState.Failure(getApplication<Application>().getString(R.string.confirm_access_network_error))
            }
        }
    }

    fun confirmAccessToTeamMember() {
        // Set before launching, so the sheet reacts to the tap at once.
        state.value = UiState.Indeterminate
        viewModelScope.launch {
            state.value = try {
                val response = withContext(AppContext.networkDispatcher) {
                    api()?.confirmTeamMemberAccess(inAppMessage.teamMemberId)
                }
                // A null response counts as not confirmed.
                if (response?.isSuccessful == true) {
                    UiState.Idle
                } else {
                    UiState.Error(getApplication<Application>().getString(R.string.confirm_access_not_confirmed))
                }
            } catch (e: Exception) {
                UiState.Error(getApplication<Application>().getString(R.string.confirm_access_network_error))
            }
        }
    }

    /** Sent on its own scope: the sheet closes right after, which clears this model. */
    fun sendNotificationSnoozedEvent() {
        CoroutineScope(AppContext.networkDispatcher).launch {
            // Failures are swallowed by runCatching, and the outcome is never reported.
            runCatching { api()?.snoozeInAppMessage(inAppMessage.id) }
        }
    }

    private fun api() = AppContext.apiClientFactory.syncRestInterface()
}
