/*
 * Base for the per-model adapters. Each change is written only to the local table, with a status
 * that SyncServiceHelper's pending-row query picks up later; no network call happens here.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Writes a change into the local table and marks it for the sync, which SyncServiceHelper sends
 * to the server.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {

    protected final DbAdapterAbstract<T> dbAdapter;

    protected ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /**
     * Returns the new local id, or -1 when the item could not be stored.
     */
    public long postItem(T item) {
        // The status is set before the write, so the stored row carries it.
        item.setStatus(SyncableModel.STATUS_CHANGED);
        return dbAdapter.insertItem(item);
    }

    /**
     * Returns the number of rows changed.
     */
    public int putItem(T item) {
        item.setStatus(SyncableModel.STATUS_CHANGED);
        return dbAdapter.updateItem(item);
    }

    public void deleteItem(SyncableModel item) {
        // Only the database id is used, and the item's own status field is left unchanged.
        dbAdapter.markDeleted(item.getIdInDatabase());
    }
}
