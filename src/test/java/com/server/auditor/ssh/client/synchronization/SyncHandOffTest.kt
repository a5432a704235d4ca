package com.server.auditor.ssh.client.synchronization

import android.os.Bundle
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.DbOpenHelper
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.synchronization.stub.SyncServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncHandOffTest {

    @Test
    fun changesHandedToApiAdapterReachTheServerOnSync() {
        val dbAdapter = AppServices.getInstance().snippetDBAdapter
        val apiAdapter = AppServices.getInstance().snippetApiAdapter
        val syncHelper = AppServices.getInstance().syncServiceHelper
        val results = mutableListOf<Pair<Int, String?>>()
        syncHelper.addListener(SyncCallbackResultReceiver { code: Int, data: Bundle -> results.add(code to data.getString("bundle_action")) })
        val server = SyncServer.getInstance()
        fun serverTitles() = server.getItems(DbOpenHelper.SNIPPET).map { it.getAsString("title") }

        val keptId = apiAdapter.postItem(SnippetDBModel("sync-kept", "ls", false))
        val droppedId = apiAdapter.postItem(SnippetDBModel("sync-dropped", "rm", false))
        syncHelper.startFullSync()
        assertTrue(serverTitles().containsAll(listOf("sync-kept", "sync-dropped")))

        apiAdapter.deleteItem(dbAdapter.getItemByLocalId(droppedId))
        syncHelper.startFullSync()
        assertTrue("sync-kept" in serverTitles())
        assertTrue("sync-dropped" !in serverTitles())
        assertNull(dbAdapter.getItemByLocalId(droppedId))
        assertEquals("sync-kept", dbAdapter.getItemByLocalId(keptId).title)
        assertEquals(listOf(200 to "action_full_sync", 200 to "action_full_sync"), results)
    }
}
