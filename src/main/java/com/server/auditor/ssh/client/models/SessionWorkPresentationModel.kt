package com.server.auditor.ssh.client.models

/**
 * What the drawer shows of the current session: the account and whether it has premium.
 */
data class SessionWorkPresentationModel(val userAccount: UserAccount, val isProMode: Boolean, val isLoggedIn: Boolean)
