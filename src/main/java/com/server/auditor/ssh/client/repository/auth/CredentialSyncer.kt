package com.server.auditor.ssh.client.repository.auth

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the credentials of a (re-)login: the account's API key under its user name, which makes
 * the app logged in, and the password the sync encryption is keyed with.
 */
class CredentialSyncer {

    suspend fun syncCredentials(apiKey: ApiKey, userName: String, password: ByteArray) = withContext(Dispatchers.IO) {
        val settings = AppSettings.getInstance()
        settings.getSecureStorage().putEncryptedBytes(ENCODED_PASSWORD_KEY, password)
        settings.setApiKey(ApiKey(userName, apiKey.key))
    }

    companion object {
        private const val ENCODED_PASSWORD_KEY = "encoded_password"
    }
}
