/*
 * Answers whether the user owns the team by asking the injected AppSettings.
 */
package com.server.auditor.ssh.client.repository.team

import com.server.auditor.ssh.client.app.AppSettings

class CheckIsTeamOwnerRepository(private val appSettings: AppSettings) {
    fun isTeamOwner(): Boolean = appSettings.isTeamOwner()
}
