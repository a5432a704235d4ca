/*
 * Extension on MasterPasswordPresenter that disables sync, then hands the response's API key, the
 * account e-mail or the entered login, and the password to credentialSyncer.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

internal suspend fun MasterPasswordPresenter.continueReLoginCoroutine(authResponse: AuthResponseModel) {

    TermiusApplication.setSyncEnabled(false)

    // Fall back to the entered login when the account carries no e-mail
    val apiKey: ApiKey? = authResponse.apiKey
    val userName = authResponse.bulkAccountResponse.account?.email
            ?: userLogin()
    val password = password()
    // Without an API key nothing is synced, and sync remains disabled.
    if (apiKey != null) {
        credentialSyncer.syncCredentials(apiKey, userName, password)
    }

}
