/*
 * Clears the shared flag on every shared row in each of the app's tables, then starts a full sync.
 * The work runs on the IO dispatcher, so callers must be in a coroutine. Each table gets one
 * update, which sets is_shared to 0 and marks the row as changed.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.content.ContentValues
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.DbOpenHelper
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
        val database = services.dbOpenHelper.writableDatabase
        val values = ContentValues().apply {
            put("is_shared", 0)
            put("status", SyncableModel.STATUS_CHANGED)
        }
        // The arguments bind to the placeholders in order, as is_shared=1 and a status other than
        // deleted, so deleted rows are left as they are.
        val selection = arrayOf("1", SyncableModel.STATUS_DELETED.toString())
        DbOpenHelper.getTables().forEach { table ->
            database.update(table, values, "is_shared=? AND status!=?", selection)
        }
        services.syncServiceHelper.startFullSync()
    }
}
