/*
 * Filters the repository's member list through a MediatorLiveData, dropping the member whose id
 * equals currentUserId. That id starts at -1, so no member is dropped until updateCurrentUser is
 * called.
 */
package com.server.auditor.ssh.client.repository.team

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * The team members other than the signed-in user, for the drawer's team header.
 */
class TeamInteractor(repository: TeamsRepository) {

    data class TeamMember(val id: Long, val name: String, val isOnline: Boolean, val avatarUri: Uri?)

    private var currentUserId = -1L
    private val source = repository.getTeamMembers()
    private val teamMembers = MediatorLiveData<List<TeamMember>>().apply {
        addSource(source) { value = it.filter { member -> member.id != currentUserId } }
    }

    fun getTeamMembers(): LiveData<List<TeamMember>> = teamMembers

    fun updateCurrentUser(userId: Long) {
        currentUserId = userId
        // The mediator reruns only when the source emits, so the latest list is filtered again
        // here. With no list yet, the next emission uses the new id.
        source.value?.let { list -> teamMembers.value = list.filter { it.id != userId } }
    }
}
