package com.server.auditor.ssh.client.synchronization.api

import retrofit2.Response
import retrofit2.http.POST

/**
 * The backend's calls made for the signed-in user outside the sync.
 */
interface RestInterface {
    /** Mails the desktop app's download link to the account's e-mail address. */
    @POST("api/v1/desktop/download-link/")
    suspend fun sendDownloadLinkToEmail(): Response<Void>
}
