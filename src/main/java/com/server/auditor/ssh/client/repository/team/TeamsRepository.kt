/*
 * Keeps the member list in LiveData that TeamInteractor observes, and fills it from the sync REST
 * interface on the network dispatcher. Results are posted rather than set because the request runs
 * off the main thread.
 */
package com.server.auditor.ssh.client.repository.team

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.app.AppContext
import com.server.auditor.ssh.client.repository.team.TeamInteractor.TeamMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The team's members, loaded from the backend.
 */
class TeamsRepository {

    private val members = MutableLiveData<List<TeamMember>>()

    fun getTeamMembers(): LiveData<List<TeamMember>> = members

    /** Loads the list once, or again when forced; a failed request leaves the last list. */
    fun requestTeamMembersList(force: Boolean) {
        // Once a list exists, only a forced call fetches again. A call made while a request is
        // still running starts another one.
        if (!force && members.value != null) return
        CoroutineScope(AppContext.networkDispatcher).launch {
            // An exception, a missing interface or a null body all give null, so nothing is posted
            // and the last list stays. Each member's name is taken from its email.
            runCatching {
                val body = AppContext.apiClientFactory.syncRestInterface()?.getTeamMembers()?.body()
                body?.objects?.map { TeamMember(it.id, it.email, it.online, it.avatar?.let(Uri::parse)) }
            }.getOrNull()?.let { members.postValue(it) }
        }
    }
}
