/*
 * Writes a new ApiKey to AppSettings on the IO dispatcher. The key is built from the given user
 * name and the key of apiKey, so the stored user name is always the argument.
 */
package com.server.auditor.ssh.client.repository.auth

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the credentials of a (re-)login: the account's API key under its user name, which makes
 * the app logged in. The password is not kept: nothing on the device is encrypted with it.
 */
class CredentialSyncer {

    @Suppress("UNUSED_PARAMETER")
    suspend fun syncCredentials(apiKey: ApiKey, userName: String, password: ByteArray) = withContext(Dispatchers.IO) {
        AppSettings.getInstance().setApiKey(ApiKey(userName, apiKey.key))
    }
}
