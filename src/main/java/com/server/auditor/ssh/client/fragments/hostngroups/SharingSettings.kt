package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.SyncableModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The team sharing of the user's data.
 */
class SharingSettings {

    /** Takes every item out of the team's shared data and syncs the change. */
    suspend fun unshareAll() = withContext(Dispatchers.IO) {
        val services = AppServices.getInstance()
        listOf(
            services.hostsDBAdapter, services.identityDBAdapter, services.sshKeyDBAdapter,
            services.snippetDBAdapter, services.snippetPackageDBAdapter, services.snippetHostDBAdapter,
            services.portKnockingDBAdapter, services.pfRulesDBAdapter, services.sshConfigDBAdapter
        ).forEach { unshare(it) }
        services.syncServiceHelper.startFullSync()
    }

    private fun <T : SyncableModel> unshare(adapter: DbAdapterAbstract<T>) {
        adapter.itemListWhichNotDeleted.filter { it.isShared }.forEach { item ->
            item.isShared = false
            item.setStatus(SyncableModel.STATUS_CHANGED)
            adapter.updateItem(item)
        }
    }
}
