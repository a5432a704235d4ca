/*
 * Builds the presentation model of the signed-in user from AppSettings and a stored account type,
 * and publishes it through LiveData. Each refresh derives a fresh UserAccount, but the model is
 * only published when the kind of account or pro mode changed, so observers are not woken when
 * nothing changed. The rate-us runnable fires after such a change. It never fires on the first
 * refresh, which only fills the empty model.
 */
package com.server.auditor.ssh.client.app.sessionwork

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository
import com.server.auditor.ssh.client.models.BasicUser
import com.server.auditor.ssh.client.models.NoAccountUser
import com.server.auditor.ssh.client.models.PersonalUser
import com.server.auditor.ssh.client.models.PremiumUser
import com.server.auditor.ssh.client.models.ProUser
import com.server.auditor.ssh.client.models.SessionWorkPresentationModel
import com.server.auditor.ssh.client.models.StarterUser
import com.server.auditor.ssh.client.models.TeamAdminUser
import com.server.auditor.ssh.client.models.TeamFeatureUser
import com.server.auditor.ssh.client.models.TeamMemberUser
import com.server.auditor.ssh.client.models.TeamOwnerUser
import com.server.auditor.ssh.client.models.UserAccount
import com.server.auditor.ssh.client.storage.secure.SecureStorage

interface SessionWorkHelper {
    fun getPresentationModel(): LiveData<SessionWorkPresentationModel>
    fun refresh()
}

/**
 * Reads the account from the settings on each refresh; when the account changed since the last
 * refresh, the rate-us check runs.
 */
class SessionWorkHelperImpl(
    private val keyValueRepository: InsensitiveKeyValueRepository,
    @Suppress("unused") private val secureStorage: SecureStorage,
    private val appSettings: AppSettings,
    private val onRateUsCheck: Runnable
) : SessionWorkHelper {

    /**
     * Empty until the first refresh. LiveData's setValue needs the main thread, so refresh must
     * run there.
     */
    private val model = MutableLiveData<SessionWorkPresentationModel>()

    override fun getPresentationModel(): LiveData<SessionWorkPresentationModel> = model

    override fun refresh() {
        val previous = model.value
        val next = SessionWorkPresentationModel(account(), appSettings.isProModeActive, appSettings.isLoggedIn)
        // Classes are compared because account() builds a new instance on every call. isLoggedIn
        // needs no check of its own, since logging in or out always swaps NoAccountUser for
        // another class.
        if (previous != null && previous.userAccount.javaClass == next.userAccount.javaClass &&
            previous.isProMode == next.isProMode) return
        model.value = next
        if (previous != null) onRateUsCheck.run()
    }

    /**
     * Order decides: team roles win over the stored type, so a team owner whose account_type is
     * Pro becomes TeamOwnerUser. An unknown or absent type falls back on pro mode.
     */
    private fun account(): UserAccount = when {
        !appSettings.isLoggedIn -> NoAccountUser()
        appSettings.isTeamOwner -> TeamOwnerUser()
        appSettings.isTeamAdmin -> TeamAdminUser()
        appSettings.isTeamMember -> TeamMemberUser()
        appSettings.hasTeamFeatures() -> TeamFeatureUser()
        else -> when (keyValueRepository.getString("account_type", null)) {
            "Pro" -> ProUser()
            "Premium" -> PremiumUser()
            "Starter" -> StarterUser()
            "Basic" -> BasicUser()
            else -> if (appSettings.isProModeActive) PremiumUser() else PersonalUser()
        }
    }
}
