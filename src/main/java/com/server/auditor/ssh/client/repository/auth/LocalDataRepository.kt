/*
 * Gathers the syncable tables from AppServices into one list of adapters and works on their
 * not-deleted items. The two writers run on the IO dispatcher, while hasLocalData runs on the
 * caller's thread. Adapters are fetched again on every call rather than kept.
 */
package com.server.auditor.ssh.client.repository.auth

import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.SyncableModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The data the device has of its own (hosts, groups, keys, identities, snippets, rules), which a login
 * into a team account either adds to the team's data or deletes.
 */
class LocalDataRepository {

    /**
     * The hosts adapter supplies its own list of tables, and the other adapters are appended to
     * it. The combined list is cast unchecked so that every adapter can be treated as one of
     * SyncableModel.
     */
    @Suppress("UNCHECKED_CAST")
    private fun adapters() = with(AppServices.getInstance()) {
        (getHostsDBAdapter().getTables() + listOf(
            getSshKeyDBAdapter(), getIdentityDBAdapter(), getSnippetDBAdapter(),
            getSnippetPackageDBAdapter(), getPortKnockingDBAdapter(), getPFRulesDBAdapter()
        )) as List<DbAdapterAbstract<SyncableModel>>
    }

    /**
     * any stops at the first adapter that has an item, so later tables are not read.
     */
    fun hasLocalData(): Boolean = adapters().any { it.getItemListWhichNotDeleted().isNotEmpty() }

    /** Marks every item shared and changed, so the next sync puts it into the team's data. */
    suspend fun shareWithTeam() = withContext(Dispatchers.IO) {
        for (adapter in adapters()) {
            for (item in adapter.getItemListWhichNotDeleted()) {
                item.setShared(true)
                // The changed status is what makes the next sync pick the item up; the shared flag
                // alone would not.
                item.setStatus(SyncableModel.STATUS_CHANGED)
                adapter.updateItem(item)
            }
        }
    }

    suspend fun deleteAll() = withContext(Dispatchers.IO) {
        for (adapter in adapters()) {
            // Each item is marked deleted by its database id rather than removed outright.
            adapter.getItemListWhichNotDeleted().forEach { adapter.markDeleted(it.getIdInDatabase()) }
        }
    }
}
