package com.server.auditor.ssh.client.navigation

/**
 * A message from the backend shown inside the app; an access request names the team member
 * waiting for the user's confirmation.
 */
data class InAppMessage(val id: Long, val teamMemberId: Long)
