package com.server.auditor.ssh.client.database

import android.content.ContentValues
import com.server.auditor.ssh.client.app.AppServices
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.connections.ConnectionType2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbAdaptersTest {

    @Test
    fun snippetIsStoredReadBackListedByPackageAndDeleted() {
        val dbAdapter = AppServices.getInstance().snippetDBAdapter
        val apiAdapter = AppServices.getInstance().snippetApiAdapter
        val loose = SnippetDBModel("uptime", "uptime -p", true)
        val packed = SnippetDBModel("disk", "df -h", false).apply { packageId = 5L; isShared = true }
        val looseId = apiAdapter.postItem(loose)
        val packedId = apiAdapter.postItem(packed)

        val readLoose = dbAdapter.getItemByLocalId(looseId)
        assertEquals("uptime", readLoose.title)
        assertEquals("uptime -p", readLoose.script)
        assertTrue(readLoose.isCloseAfterRun)
        assertNull(readLoose.packageId)
        assertFalse(readLoose.isShared)
        val readPacked = dbAdapter.getItemByLocalId(packedId)
        assertEquals(5L, readPacked.packageId)
        assertTrue(readPacked.isShared)
        assertEquals(listOf(packedId), dbAdapter.getSnippetModelsByPackageId(5L).map { it.idInDatabase })

        readPacked.packageId = null
        assertEquals(1, apiAdapter.putItem(readPacked))
        assertTrue(dbAdapter.getSnippetModelsByPackageId(5L).isEmpty())

        apiAdapter.deleteItem(readLoose)
        assertEquals(listOf(packedId), dbAdapter.itemListWhichNotDeleted.map { it.idInDatabase })
    }

    @Test
    fun hostIsBuiltWithGroupConfigIdentityAndKey() {
        val db = DbOpenHelper(RuntimeEnvironment.getApplication()).writableDatabase
        val keyId = db.insert(DbOpenHelper.SSH_KEY, null, ContentValues().apply { put("label", "work") })
        val identityId = db.insert(DbOpenHelper.IDENTITY, null, ContentValues().apply { put("ssh_key_id", keyId) })
        val configId = db.insert(DbOpenHelper.SSH_CONFIG, null, ContentValues().apply {
            put("use_mosh", 1); put("identity_id", identityId)
        })
        val groupId = db.insert(DbOpenHelper.GROUP, null, ContentValues().apply { put("title", "prod") })
        val hostId = db.insert(DbOpenHelper.HOST, null, ContentValues().apply {
            put("address", "10.0.0.7"); put("type", "ssh"); put("group_id", groupId); put("ssh_config_id", configId)
        })
        db.insert(DbOpenHelper.HOST, null, ContentValues().apply { put("alias", "shell"); put("type", "local") })

        val adapter = AppServices.getInstance().hostsDBAdapter
        val host = adapter.getItemByLocalId(hostId)
        assertEquals(ConnectionType2.remote, host.hostType)
        assertEquals("10.0.0.7", host.headerText)
        assertEquals("prod", host.group.title)
        assertTrue(host.sshProperties.isUseMosh)
        assertEquals(keyId, host.safeSshProperties.identity.sshKey.idInDatabase)
        assertEquals(listOf(hostId), adapter.getItemsListByGroupId(groupId).map { it.idInDatabase })
        val local = adapter.itemsForBaseAdapter.single { it.id != hostId }
        assertEquals(ConnectionType.local, local.type)
        assertEquals(ConnectionType2.local, local.hostType)
        assertNull(local.safeSshProperties.identity)
    }
}
