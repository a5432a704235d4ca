/*
 * Reads and deletes history rows on the IO dispatcher and reports each result back on the main
 * dispatcher. Every public call goes through run, which turns any exception into false, so callers
 * see only a Boolean. loadPage also fills the caller's list, which the caller reads after the
 * callback.
 */
package com.server.auditor.ssh.client.fragments.history

import android.database.Cursor
import com.server.auditor.ssh.client.database.DbOpenHelper
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.ConnectionType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URI

/**
 * The connection history (the used hosts), newest first. The database work runs off the main
 * thread; each call then tells its callback on the main thread whether it succeeded.
 */
class HistoryRepository(private val dbHelper: DbOpenHelper) {

    /**
     * The Main dispatcher makes callbacks run on the main thread, and SupervisorJob keeps one
     * failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Puts into [page] up to [PAGE_SIZE] entries whose ids are below [beforeId].
     */
    fun loadPage(beforeId: Long, page: MutableList<UsedHost>, callback: (Boolean) -> Unit) = run(callback) {
        // The list is cleared before the query, so on failure it may be empty or only partly
        // filled.
        page.clear()
        // Keyset paging: rows below beforeId, newest first, at most PAGE_SIZE of them; with
        // beforeId 81 the page holds ids 80 downward.
        dbHelper.readableDatabase.query(DbOpenHelper.HISTORY, null, "_id<?", arrayOf(beforeId.toString()),
            null, null, "_id DESC", PAGE_SIZE.toString()).use { cursor ->
            while (cursor.moveToNext()) {
                page.add(toUsedHost(cursor))
            }
        }
        true
    }

    fun delete(ids: LongArray, callback: (Boolean) -> Unit) = run(callback) {
        val placeholders = ids.joinToString(",") { "?" }
        val args = ids.map { it.toString() }.toTypedArray()
        // Succeeds only when every id removed exactly one row; a repeated id or an already deleted
        // row makes the count fall short and gives false.
        dbHelper.writableDatabase.delete(DbOpenHelper.HISTORY, "_id IN ($placeholders)", args) == ids.size
    }

    fun clear(callback: (Boolean) -> Unit) = run(callback) {
        dbHelper.writableDatabase.delete(DbOpenHelper.HISTORY, null, null)
        true
    }

    private fun run(callback: (Boolean) -> Unit, work: () -> Boolean) {
        scope.launch {
            // Any exception thrown by the work, such as one from a bad URI or type, becomes false.
            val result = withContext(Dispatchers.IO) { runCatching(work).getOrDefault(false) }
            callback(result)
        }
    }

    private fun toUsedHost(cursor: Cursor): UsedHost {
        fun column(name: String) = cursor.getColumnIndexOrThrow(name)
        // getLong would read a SQL NULL as 0, so the null check keeps a missing remote id as null.
        val remoteId = if (cursor.isNull(column("remote_id"))) null else cursor.getLong(column("remote_id"))
        val uri = cursor.getString(column("uri"))?.let { URI(it) }
        // A missing type falls back to none; an unknown name throws, and the whole page load then
        // reports false.
        val type = cursor.getString(column("type"))?.let { ConnectionType.valueOf(it) } ?: ConnectionType.none
        return UsedHost(cursor.getLong(column("_id")), remoteId, cursor.getString(column("alias")), uri, type,
            cursor.getString(column("os_name")), cursor.getString(column("created_at")))
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
