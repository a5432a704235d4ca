/*
 * Two loaders for the share screens. Each maps the given ids to models on the injected dispatcher,
 * then passes the list to its listener back in the caller's context.
 */
package com.server.auditor.ssh.client.interactors.sharing

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.models.PackageItem
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.repository.SnippetPackageRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Loads the packages to share (with their snippet counts) off the main thread and reports them.
 */
class PackageSharingInteractor(
    private val repository: SnippetPackageRepository,
    private val dispatcher: CoroutineDispatcher,
    private val listener: Listener
) {
    interface Listener {
        fun onPackageItemsListReady(packages: List<PackageItem>)
    }

    suspend fun loadPackageItems(packageIds: LongArray) {
        val items = withContext(dispatcher) {
            // Ids with no package are skipped, so the list can be shorter than the input: ids 1, 2
            // and 3 with 2 missing give two items, in id order. Each package found also gets its
            // snippet count, looked up by its database id.
            packageIds.asIterable().mapNotNull { repository.getPackageById(it) }.map { model ->
                PackageItem(model).apply { snippetsCount = repository.getSnippetCount(model.idInDatabase) }
            }
        }
        // Runs after withContext returns, in the caller's context, not on the dispatcher.
        listener.onPackageItemsListReady(items)
    }
}

/**
 * Loads the snippets to share off the main thread and reports them.
 */
class SnippetSharingInteractor(
    private val snippetDBAdapter: SnippetDBAdapter,
    private val dispatcher: CoroutineDispatcher,
    private val listener: Listener
) {
    interface Listener {
        fun onSnippetItemsListReady(snippets: List<SnippetItem>)
    }

    suspend fun loadSnippetItems(snippetIds: LongArray) {
        val items = withContext(dispatcher) {
            // Ids without a stored snippet are dropped, and the rest keep the order of the ids
            // given.
            snippetIds.asIterable().mapNotNull { snippetDBAdapter.getItemByLocalId(it) }.map { SnippetItem(it) }
        }
        listener.onSnippetItemsListReady(items)
    }
}
