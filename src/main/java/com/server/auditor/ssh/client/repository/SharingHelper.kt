/*
 * Each share method looks up the given local ids and skips any with no stored item. It flags the
 * rest shared, puts them through the API adapter, and then starts one full sync. The return value
 * counts only the items found: for ids [3, 7] where 7 has no snippet, shareSnippets returns 1. The
 * full sync starts even when nothing was found.
 */
package com.server.auditor.ssh.client.repository

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.utils.preferences.AppPreferences

/**
 * Shares snippets and packages with the team: they are marked shared (a package's snippets with
 * it) and the change goes to the server with a full sync.
 */
class SharingHelper(private val appPreferences: AppPreferences) {

    fun cancelSharing() {
        // Cancelling only records the event; no item is changed.
        appPreferences.trackSharingCancelled()
    }

    fun shareSnippets(snippetIds: LongArray): Int {
        val services = AppServices.getInstance()
        var count = 0
        snippetIds.asIterable().mapNotNull { services.snippetDBAdapter.getItemByLocalId(it) }.forEach {
            it.isShared = true
            services.snippetApiAdapter.putItem(it)
            count++
        }
        services.syncServiceHelper.startFullSync()
        return count
    }

    fun sharePackages(packageIds: LongArray): Int {
        val services = AppServices.getInstance()
        var count = 0
        packageIds.asIterable().mapNotNull { services.snippetPackageDBAdapter.getItemByLocalId(it) }.forEach { snippetPackage ->
            snippetPackage.isShared = true
            services.snippetPackageApiAdapter.putItem(snippetPackage)
            // The snippets are looked up by the package's database id, and they are not counted in
            // the returned number.
            services.snippetDBAdapter.getSnippetModelsByPackageId(snippetPackage.idInDatabase).forEach {
                it.isShared = true
                services.snippetApiAdapter.putItem(it)
            }
            count++
        }
        services.syncServiceHelper.startFullSync()
        return count
    }
}
