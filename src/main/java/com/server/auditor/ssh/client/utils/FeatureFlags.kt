/*
 * Reports whether team features are on, reading the app settings again on each call.
 */
package com.server.auditor.ssh.client.utils

import com.server.auditor.ssh.client.app.AppSettings

/**
 * Features switched on for the account.
 */
class FeatureFlags {

    fun isTeamFeatureEnabled(): Boolean = AppSettings.getInstance().hasTeamFeatures()
}
