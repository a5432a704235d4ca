/*
 * Holds the current notification message as LiveData, starting from an empty message; callers get
 * it read-only.
 */
package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

data class NotificationsState(val message: String)

/**
 * The message the drawer header shows under the account (the latest notification).
 */
class NotificationsInteractor {

    private val notifications = MutableLiveData(NotificationsState(""))

    fun getNotifications(): LiveData<NotificationsState> = notifications
}
