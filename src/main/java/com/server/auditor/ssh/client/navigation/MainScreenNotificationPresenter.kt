/*
 * Derives the badge flag from the shared notifications LiveData: true while the message is
 * non-empty, so the initial empty message gives false.
 */
package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import com.server.auditor.ssh.client.app.AppContext

/**
 * Whether the drawer toggle shows its badge: while there is a notification to read.
 */
class MainScreenNotificationPresenter : ViewModel() {

    fun onToggleCreated(): LiveData<Boolean> =
        Transformations.map(AppContext.instance.notificationsInteractor.getNotifications()) { it.message.isNotEmpty() }
}
